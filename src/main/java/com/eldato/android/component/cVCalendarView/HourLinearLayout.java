/*
 * LinearLayout that, after its normal drawing, draws a one-pixel horizontal line in the calendar
 * divider color along the bottom of the current clip bounds.
 */
package com.eldato.android.component.cVCalendarView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.eldato.android.resources.ColorIds;

public class HourLinearLayout extends LinearLayout {
	
	/**
	 * The paint and the rect are reused on every draw instead of being allocated there.
	 */
	private Paint dividerPaint = new Paint();
	private Rect clipRect = new Rect();
	
	public HourLinearLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Uses the clip bounds, not the view bounds, so the line follows the region being redrawn.
		canvas.getClipBounds(clipRect);									
		dividerPaint.setStyle(Paint.Style.FILL);
		dividerPaint.setStrokeWidth(1);
		dividerPaint.setColor(getResources().getColor(ColorIds.calendar_divider));
		// Divider along the bottom of the clip bounds
		canvas.drawLine(clipRect.left,  clipRect.bottom, clipRect.right, clipRect.bottom, dividerPaint);
	}
}
