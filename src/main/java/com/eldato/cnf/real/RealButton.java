package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;

import app.dialog.client.BinaryRef;

import com.eldato.android.IdFactory;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.ImageViewTarget;
import com.eldato.cnf.gui.GUIButton;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIOnResolveLargeBinaryListener;

/**
 * Image button whose binary updates are held back while not activated and reloaded whenever the
 * layout size changes.
 */
public class RealButton extends AppCompatImageView implements IRealField, GUIOnResolveLargeBinaryListener {
	private BinaryRef binaryRef;
	private GUIButton button;
	private boolean inError;
	private boolean layoutPending = true;
	private BinaryRef pendingBinary;
	private AsyncImageLoader loader;
	private Point lastSize = new Point(-1, -1);
	private boolean activated = false;
	private Point layoutSize = new Point(-1, -1);

	public RealButton(Context context, AsyncImageLoader loader) {
		super(context);
		this.loader = loader;
		this.setId(IdFactory.nextId());
	}

	public void cvActivate() {
		// Repeated activation is a no-op, so a pending binary is applied at most once per
		// activation.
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
			if (binarySize > 1024 * 1024) {
				// Runs while still activated, so the binary is really cleared rather than just
				// queued as pending.
				setBinaryRef(null);
			}
			activated = false;
		}
	}

	public BinaryRef getBinaryRef() {
		return binaryRef;
	}

	public GUIButton getGUIButton() {
		return button;
	}

	@Override
	public GUIComponent getGUIComponent() {
		return button;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutSize.x = right - left;
		layoutSize.y = bottom - top;
		// Reloads only when the size differs from the last load or a reload was forced.
		loadBinaryAtSize(layoutSize);
	}

	@Override
	public void onResolveLargeBinary(BinaryRef binaryRef) {
		setBinaryRef(binaryRef);
	}

	@Override
	public void onTap(MotionEvent event) {
		// A button in error swallows taps instead of sending a click.
		if (!inError) {
			button.requestButtonClick();
		}
	}

	public void setBinaryRef(BinaryRef binaryRef) {
		if (activated) {
			// std case
			this.binaryRef = binaryRef;
			// clear the previous image when there is nothing to show.
			if ((this.binaryRef == null) || (this.binaryRef.getUrl() == null)) {
				this.setImageDrawable(null);
			}
			// Drops the cached image at the old size, so the new binary is not served from stale
			// cache.
			loader.invalidate(binaryRef, lastSize);
			// force a reload at the current layout size.
			layoutPending = true;
			// Before the first layout the size is still -1 x -1; the load then waits for onLayout.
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
	public void setFocusable() {
		setFocusable(false);
	}

	public void setGUIButton(GUIButton button) {
		this.button = button;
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
					getGUIButton().getViewDelegate().resolveLargeBinary(loadingBinary, getGUIButton().component);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
	}
}
