/*
 * ListView that turns off over-scroll when it is constructed and otherwise draws exactly as the
 * platform list does.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ListView;

/**
 * List view with overscrolling turned off.
 */
public class DayListView extends ListView {
	
	public DayListView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		new Paint();
		new Rect();
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics()); 
		
		// OVER_SCROLL_NEVER stops the list from showing an edge effect when it is dragged past its
		// first or last row.
		this.setOverScrollMode(OVER_SCROLL_NEVER);
		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);						
	}


}
