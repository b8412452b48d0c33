package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;

import app.dialog.client.BinaryRef;

import com.eldato.android.IdFactory;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.ImageViewTarget;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIOnResolveLargeBinaryListener;
import com.eldato.cnf.gui.GUISignatureCapture;

/**
 * Signature view whose binary updates are held back while not activated and reloaded on layout
 * size changes.
 */
public class RealSignatureCapture extends AppCompatImageView implements IRealField, GUIOnResolveLargeBinaryListener {
	private BinaryRef binaryRef;
	private GUISignatureCapture signature;
	private boolean inError;
	private boolean layoutPending = true;
	private BinaryRef pendingBinary;
	private AsyncImageLoader loader;
	private Point lastSize = new Point(-1, -1);
	private boolean touchEnabled = true;
	private boolean activated = false;
	private Point layoutSize = new Point(-1, -1);

	public RealSignatureCapture(Context context, AsyncImageLoader loader) {
		super(context);
		this.loader = loader;
		this.setId(IdFactory.nextId());
	}

	public void cvActivate() {
		if (!activated) {
			activated = true;
			// updates are deferred while not activated:
			// apply a binary that arrived in the meantime.
			if (binaryRef != pendingBinary) {
				setBinaryRef(pendingBinary);
			}
		}
	}

	public void cvDeactivate() {
		if (activated) {
			// keep the current binary, it is applied again upon activation.
			pendingBinary = binaryRef;
			// release large binaries while not activated.
			int binarySize = this.getWidth() * this.getHeight();
			// Lower threshold than images: above 524,288 pixels, for example 800 x 700 = 560,000,
			// the binary is released.
			if (binarySize > 512 * 1024) {
				setBinaryRef(null);
			}
			activated = false;
		}
	}

	public BinaryRef getBinaryRef() {
		return binaryRef;
	}

	@Override
	public GUIComponent getGUIComponent() {
		return signature;
	}

	public GUISignatureCapture getGUISignature() {
		return signature;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutSize.x = right - left;
		layoutSize.y = bottom - top;
		loadBinaryAtSize(layoutSize);
	}

	@Override
	public void onResolveLargeBinary(BinaryRef binaryRef) {
		setBinaryRef(binaryRef);
	}

	@Override
	public void onTap(MotionEvent event) {
		if (!inError) {
			signature.requestSignaturePick();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When touch is disabled, events are reported as unhandled so they pass on to parent
		// views.
		return touchEnabled ? super.onTouchEvent(event) : false;
	}

	public void setBinaryRef(BinaryRef binaryRef) {
		if (activated) {
			// std case
			this.binaryRef = binaryRef;
			// clear the previous image when there is nothing to show.
			if ((this.binaryRef == null) || (this.binaryRef.getUrl() == null)) {
				this.setImageDrawable(null);
			}
			// Drops the cached image at the old size before loading the new binary.
			loader.invalidate(binaryRef, lastSize);
			// force a reload at the current layout size.
			layoutPending = true;
			if (layoutSize.x > 0 && layoutSize.y > 0) {
				loadBinaryAtSize(layoutSize);
			}
			this.requestLayout();
		} else {
			// delayed case
			this.pendingBinary = binaryRef;
		}
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
		this.touchEnabled = enableTouch;
	}

	@Override
	public void setFocusable() {
		setFocusable(false);
	}

	public void setGUISignature(GUISignatureCapture signature) {
		this.signature = signature;
	}

	public void setInError() {
		inError = true;
		setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
	}

	private void loadBinaryAtSize(Point size) {
		if (binaryRef == null) {
			return;
		}
		// Reloads when a reload was forced or the size differs from the size of the last load.
		if (layoutPending || size.x != lastSize.x || size.y != lastSize.y) {
			layoutPending = false;
			lastSize.set(size.x, size.y);
			loader.setPlaceholderMode(AsyncImageLoader.PlaceholderMode.placeholder);
			ImageViewTarget target = new ImageViewTarget(this, size);
			target.setCircleEnabled(false);
			loader.loadImage(binaryRef, createResolveTask(), target, size);
		}
	}

	private Runnable createResolveTask() {
		final BinaryRef loadingBinary = binaryRef;
		return new Runnable() {
			@Override
			public void run() {
				try {
					// Resolves the binary captured at load, not the one current at run time.
					getGUISignature().getViewDelegate().resolveLargeBinary(loadingBinary, getGUISignature().component);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
}
