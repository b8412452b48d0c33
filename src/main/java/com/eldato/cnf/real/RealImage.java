package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.MotionEvent;

import app.dialog.client.BinaryRef;

import com.eldato.android.IdFactory;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.ImageViewTarget;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIImage;
import com.eldato.cnf.gui.GUIOnResolveLargeBinaryListener;

/**
 * Image field that loads on binary updates and reloads when the layout size changes.
 */
public class RealImage extends AppCompatImageView implements IRealField, GUIOnResolveLargeBinaryListener {
	private BinaryRef binaryRef;
	private GUIImage image;
	private boolean inError;
	private BinaryRef pendingBinary;
	private AsyncImageLoader loader;
	private Point lastSize = new Point(-1, -1);
	private boolean activated = false;
	private Point layoutSize = new Point(-1, -1);

	public RealImage(Context context, AsyncImageLoader loader) {
		super(context);
		this.loader = loader;
		this.setId(IdFactory.nextId());
	}

	private void applyBinary(BinaryRef element, boolean evictOnExtraLargeBinary) {
		if (activated) {
			// std case
			this.binaryRef = element;
			// clear the previous image when there is nothing to show.
			if ((this.binaryRef == null) || (this.binaryRef.getUrl() == null)) {
				this.setImageDrawable(null);
			}
			// Cache is invalidated only for valid binaries on direct updates, not when replaying a
			// pending binary.
			if (binaryRef != null && binaryRef.getUrl() != null && evictOnExtraLargeBinary) {
				loader.invalidate(binaryRef, lastSize);
			}
			this.requestLayout();
		} else {
			// delayed case
			this.pendingBinary = element;
		}
		// Loading runs only when activated and laid out; otherwise onLayout or activation loads it.
		if (activated && element != null && layoutSize.x >= 0) {
			// load at the last known layout size
			loadBinary(element, new Point(layoutSize));
		}
	}

	public void cvActivate() {
		if (!activated) {
			activated = true;
			// updates are deferred while not activated:
			// apply a binary that arrived in the meantime.
			if (binaryRef != pendingBinary) {
				applyBinary(pendingBinary, false);
			}
		}
	}

	public void cvDeactivate() {
		if (activated) {
			// keep the current binary, it is applied again upon activation.
			pendingBinary = binaryRef;
			// release large binaries while not activated.
			int binarySize = this.getWidth() * this.getHeight();
			// Pixel count threshold: views above 1024 x 1024 pixels give up their binary.
			if (binarySize > 1024 * 1024) {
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
		return image;
	}

	public GUIImage getGUIImage() {
		return image;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		layoutSize.x = right - left;
		// Reloads the current binary when the layout size differs from the last loaded size.
		layoutSize.y = bottom - top;
		if (activated && binaryRef != null && !layoutSize.equals(lastSize)) {
			loadBinary(binaryRef, new Point(layoutSize));
		}
	}

	@Override
	public void onResolveLargeBinary(BinaryRef binaryRef) {
		setBinaryRef(binaryRef);
	}

	@Override
	public void onTap(MotionEvent event) {
		if (!inError) {
			image.requestImagePick();
		}
	}

	public void setBinaryRef(BinaryRef binaryRef) {
		this.applyBinary(binaryRef, true);
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
	}

	@Override
	public void setFocusable() {
		setFocusable(false);
	}

	public void setGUIImage(GUIImage image) {
		this.image = image;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	public void setInError() {
		inError = true;
		setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
	}

	private void loadBinary(BinaryRef binary, Point size) {
		lastSize = size;
		loader.setPlaceholderMode(AsyncImageLoader.PlaceholderMode.placeholder);
		ImageViewTarget target = new ImageViewTarget(this, size);
		target.setCircleEnabled(false);
		// The resolve task captures this binary, so a later update does not change what it
		// resolves.
		loader.loadImage(binary, createResolveTask(binary), target, size);
	}

	private Runnable createResolveTask(final BinaryRef extraLargeBinary) {
		return new Runnable() {
			@Override
			public void run() {
				try {
					getGUIImage().getViewDelegate().resolveLargeBinary(extraLargeBinary, getGUIImage().component);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
}
