/*
 * Callback for scroll changes, receiving the view and its new and old offsets.
 */
package com.eldato.android.component.cVCalendarView;

public interface ScrollViewListener {
	void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY);
}
