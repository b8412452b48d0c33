/*
 * Binds a signature-capture spec component to an ImageView-based real view that shows the
 * signature image. make builds the real view and registers it with the top form's delegate.
 * renderSelf activates or deactivates the view as it enters or leaves the content area, and
 * resize2 positions it from the component's inset rectangle. Values go into the view as BinaryRef
 * objects and come back out as PNG bytes. Picking a new signature and deciding whether to interact
 * are both handed to the view delegate.
 */
package com.eldato.cnf.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dialog.client.BinaryRef;
import app.dialog.client.PropertyDef;

import com.eldato.android.util.BitmapHelper;
import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.real.RealSignatureCapture;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.spec.Spec;

public class GUISignatureCapture extends GUIComponent implements GUIValueHolder, GUITappable {

	/**
	 * Starts true, so the first render inside the visible area calls cvActivate. It flips only
	 * when visibility changes, so cvActivate and cvDeactivate each run once per transition rather
	 * than on every render.
	 */
	private boolean activated = true;
	private final RealSignatureCapture realCapture;

	public GUISignatureCapture(Component component, GUIViewDelegate viewDelegate, RealSignatureCapture realCapture) {
		super(component, viewDelegate);
		this.realCapture = realCapture;
		// Registers this wrapper with the real view so the real view can call back into it.
		realCapture.setGUISignature(this);
	}

	public static GUISignatureCapture make(Spec spec, GUIViewDelegate viewDelegate) {
		final GUIForm form = topForm(((Component)spec), viewDelegate);
		// The context comes from the top form's delegate, while the wrapper itself keeps the
		// delegate that was passed in.
		final Context context = form.getViewDelegate().getContext();
		final RealSignatureCapture real = new RealSignatureCapture(context, viewDelegate.getImageLoader());
		setupReal(spec, real);

		final GUISignatureCapture gc = new GUISignatureCapture(((SignatureCapture)spec), viewDelegate, real);

		gc.topForm().getViewDelegate().addView(real);
		real.setScaleType(ImageView.ScaleType.FIT_CENTER);

		return gc;
	}

	@Override protected void renderSelf(final Canvas canvas, final Rect dirty, final Rect content) {
		// Activate the real view while it is visible, deactivate it once it leaves the visible area
		final boolean visible = intersects(content);
		if (visible) {
			if (activated) {
				activated = false;
				realCapture.cvActivate();
			}
		} else {
			if (!activated) {
				activated = true;
				realCapture.cvDeactivate();
			} 
		}
	}

	@Override protected boolean shouldInteract() {
		return getViewDelegate().signatureCaptureShouldInteract(signatureCapture());
	}

	@Override public Object getValue() { 
		return BitmapHelper.toPngBytes(((BitmapDrawable)realCapture.getDrawable()).getBitmap());
	}

	/**
	 * Returns true only when there is a binding with a path whose property definition is a binary
	 * reference. A non-binary property also logs a binding error; a missing binding, path or
	 * property definition returns false without logging.
	 */
	@Override public boolean isBoundCorrectly(final GUIViewDelegate viewDelegate) {
		final Component c = component;
		final Binding binding = c.binding;
		if (binding != null) {
			if (binding.path != null) {
				final PropertyDef pdef = viewDelegate.getPropertyDef(c);
				if (pdef != null) {
					if (!pdef.isBinaryRef()) {
						CNFErrorLog.INSTANCE.add(String.format("Binding error: %s  (Not LargeBinary)", component.binding));
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	public final ImageView realSignature() {
		return realCapture;
	}

	@Override public void requestFocusWithKeyboard() {
		requestSignaturePick();
	}

	public void requestSignaturePick() {
		getViewDelegate().signatureCapturePickValue(signatureCapture());
	}

	@Override public void setInError() {
		realCapture.setInError();
	}

	@Override public void setValue(final Object v) {
		if (v == null) {
			realCapture.setImageBitmap(null);
		} else if (v instanceof BinaryRef) {
			realCapture.setBinaryRef(((BinaryRef)v));
		} else {
			// Any value other than null or a BinaryRef, such as a String, fails here with its
			// runtime class name in the message.
			throw new RuntimeException("Unexpected type on GUISignature.setValue: " + v.getClass().getName());
		}
	}

	public final SignatureCapture signatureCapture() {
		return (SignatureCapture) component;
	}

	@Override protected final void resize2() {
		final Rect content = component.rectWithInsets();
		final GUIPageMetrics metrics = pageMetrics();

		final double x2 = metrics.xInGUIUnits(content.left());
		final double y2 = metrics.yInGUIUnits(content.top());
		final double width2 = metrics.widthInGUIUnits(content.width);
		final double height2 = metrics.heightInGUIUnits(content.height);

		final RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) realCapture.getLayoutParams();
		// The int casts truncate, so a computed left position of 12.9 becomes a margin of 12.
		p.leftMargin = (int)x2;
		p.topMargin = (int)y2;
		p.width = (int)width2;
		p.height = (int)height2;
		realCapture.setLayoutParams(p);
	}

	public static void setupReal(final Spec spec, final RealSignatureCapture real) {
	}

	@Override public void prepareForMode(boolean editMode) {
	}

}
