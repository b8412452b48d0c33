/*
 * Binds an image spec to a RealImage view. make creates the view, sets its source from the spec's
 * URL, wraps it and adds it to the top form's delegate with fit-center scaling. Each render starts
 * or stops the view as it enters or leaves the parent's clipped area and refreshes its layout once
 * a drawable exists. setValue accepts a BinaryRef, a String or null, and getValue hands back PNG
 * bytes of the current bitmap.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.dialog.client.BinaryRef;
import app.dialog.client.PropertyDef;

import com.eldato.android.util.BitmapHelper;
import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.real.RealImage;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

public class GUIImage extends GUIComponent implements GUIValueHolder, GUITappable {

	private Point layoutPoint = new Point();
	/**
	 * Starts true; true means the next visible render calls cvActivate, false means the view is
	 * active and cvDeactivate runs once it leaves the clip area.
	 */
	private boolean activated = true;
	private final RealImage imageView;


	/**
	 * An empty URL string still counts as a path here, although setupReal ignores it.
	 */
	public static boolean hasPath(Image img) { return img.URLString != null; }
	public static boolean hasPath(GUIImage img) { return hasPath(img.image()); }


	public GUIImage(Component comp, GUIViewDelegate viewDelegate, RealImage imageView) {
		super(comp, viewDelegate);
        this.imageView = imageView;
        imageView.setGUIImage(this);
	}

	public static GUIImage make(Spec spec, GUIViewDelegate viewDelegate) {
		final Component comp = (Component) spec;
		GUIForm form = topForm(comp, viewDelegate);
		RealImage real = new RealImage(form.getViewDelegate().getContext(),
				viewDelegate.getImageLoader());
		setupReal(spec, real);
		final GUIImage g = new GUIImage((Image) spec, viewDelegate, real);
		g.topForm().getViewDelegate().addView(real);
		real.setScaleType(ImageView.ScaleType.FIT_CENTER);
		return g;
	}

	public static void setupReal(Spec spec, RealImage real) {

		final Image img = (Image) spec;

		// Null or empty URLs leave the view without a binary reference.
		if (img.URLString != null && !img.URLString.isEmpty()) {

			final BinaryRef binaryRef = new BinaryRef(img.URLString);
			real.setBinaryRef(binaryRef);
		}

	}

    @Override
    protected void renderSelf(Canvas canvas, Rect r, Rect parentClippedRect) {
        // Each transition fires once: entering view activates, leaving view deactivates, and
        // renders in between change nothing.
        if (intersects(parentClippedRect)) {
            if (activated) {
                activated = false;
				imageView.cvActivate();
            }
        } else if (!activated) {
            activated = true;
			imageView.cvDeactivate();
        }

        // Layout is refreshed only after a drawable has loaded and a canvas is supplied.
        if (imageView.getDrawable() != null && canvas != null) {
            resize2();
        }
    }

	@Override
	protected final void resize2() {

		Rect cnfRect    = component.rectWithInsets();   // comp spec rectangle
		GUIPageMetrics metrics = pageMetrics();
		double px       = metrics.xInGUIUnits(cnfRect.left());
		double py       = metrics.yInGUIUnits(cnfRect.top());
		double pw       = metrics.widthInGUIUnits(cnfRect.width);
		double ph       = metrics.heightInGUIUnits(cnfRect.height);

		RelativeLayout.LayoutParams vll = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		vll.leftMargin  = (int)px;
		vll.topMargin   = (int)py;
		vll.width       = (int)pw;
		vll.height      = (int)ph;

		imageView.setLayoutParams(vll);
	}


	@Override
	public void setValue(Object value) {

		// Null is cast and passed so the view clears its reference.
		if (value == null || value instanceof BinaryRef) {
			imageView.setBinaryRef((BinaryRef) value);

		} else if (value instanceof String) {
			final BinaryRef bref = new BinaryRef((String) value);
			imageView.setBinaryRef(bref);

		} else {
			// Any type other than BinaryRef, String or null throws instead of being logged.
			throw new RuntimeException("Unexpected type on GUIImage.setValue: " + value.getClass().getName());
		}
	}

	public final Image image() { return (Image) component; }

	public void requestImagePick() {
		getViewDelegate().imagePickValue(image());
	}
	@Override
	protected boolean shouldInteract() {
		return this.getViewDelegate().imageShouldInteract(image());
	}
	@Override
	public void setInError() {
		this.imageView.setInError();
	}
	@Override
	public void prepareForMode(boolean editable) { }
	@Override
	public void requestFocusWithKeyboard() { }
	@Override
	public Object getValue() { return imageView.getDrawable() instanceof BitmapDrawable ? BitmapHelper.toPngBytes(((BitmapDrawable)imageView.getDrawable()).getBitmap()) : null; }
	@Override
	public boolean isBoundCorrectly(GUIViewDelegate viewDelegate) {
		// With a picker, a binding path whose property definition is a binary reference is
		// required; a missing definition returns false without logging. Without a picker, either a
		// URL or a binding path suffices.
		if (image().allowPicker) {
			if (GUIComponent.hasBindingPath(component)) {
				PropertyDef pd = viewDelegate.getPropertyDef(component);
				if (pd != null) {
					if (pd.isBinaryRef()) return true;
					CNFErrorLog.INSTANCE.add(String.format("Binding error: %s  (Not LargeBinary)", component.binding));
				}
			}
			return false;
		} else {
			return hasPath(this) || GUIComponent.hasBindingPath(this);
		}
	}

	public final ImageView realImage() { return imageView; }
}
