/*
 * ScrollView that reports each scroll position change to one optional listener, after the platform
 * has handled the change.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {
	private ScrollViewListener scrollListener = null;
	
	@Override
	protected void onScrollChanged(int x, int y, int oldX, int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);
		// No call is made while no listener is set.
		if (scrollListener != null)
			scrollListener.onScrollChanged(this, x, y, oldX, oldY);
	}
	
	/**
	 * Replaces any earlier listener; passing null stops the notifications.
	 */
	public void setScrollViewListener(ScrollViewListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
