package com.eldato.gml;

import android.content.Context;
import android.view.View;

import com.eldato.android.EldatoLog;

/**
 * View whose measured width can be locked to a fixed size.
 *
 */
public class GMLFiller extends View {
	Integer lockedSize = null;

	static {
		new EldatoLog.TaggedLogger(GMLLayout.class, false);
	}
	
	public GMLFiller(Context context) {
		super(context);
	}

	public Integer getLockedSize() {
		return lockedSize;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// setLockedSize also sets the dimension at once, but a later measure would reset it
		// without this override.
		if (getLockedSize() != null){
			//the locked width replaces the measured one
			setMeasuredDimension(getLockedSize(), getMeasuredHeight());
		}
	}
	
	public void resetLocked() {
		// Locks at zero width rather than clearing the lock.
		setLockedSize(0);
	}
	public void setLockedSize(Integer lockedRefSize) {
		this.lockedSize = lockedRefSize;
		setMeasuredDimension(lockedRefSize, getMeasuredHeight()); // set our size directly
	}
}
