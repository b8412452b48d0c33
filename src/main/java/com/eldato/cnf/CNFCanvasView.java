/*
 * Custom view that paints a GUIForm onto its canvas, showing a drawn loading box until a form is
 * first supplied through invalidateWith. Each draw hands the canvas clip area and the stored
 * viewport rectangle to the form's handleCanvasPaint.
 */
package com.eldato.cnf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.eldato.android.util.DisplayUtils;
import com.eldato.cnf.gui.GUIForm;

public class CNFCanvasView extends View {
		
	private GUIForm form;

	private com.eldato.cnf.spec.Rect viewPortRect = new com.eldato.cnf.spec.Rect(0,0,0,0);
	
	private Rect clipBounds =  new Rect();
	
	private boolean formShown;
	
	public CNFCanvasView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Fills the canvas white and outlines a black box inset by 20dp and one 30sp text line plus
	 * 10dp tall. It then writes the label 1.5 margins from the left, with its baseline one font
	 * size below the box top; with a 20px margin the text starts at x = 30.
	 */
	protected void drawLoadingPlaceholder(Canvas canvas) {
		final int margin = DisplayUtils.dpToPx(20);
		final float width = getWidth();
		final float fontSize = DisplayUtils.spToPx(30);
		final float height = fontSize + DisplayUtils.dpToPx(10);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);       
        paint.setARGB(255, 255, 255, 255);        
        canvas.drawRGB(255, 255, 255);        
        paint.setARGB(255, 0, 0, 0);
		canvas.drawLine(margin, margin, width - margin, margin, paint);
		canvas.drawLine(margin, margin, margin, margin + height, paint);
		canvas.drawLine(width - margin, margin + height, width - margin, margin, paint);
		canvas.drawLine(width - margin, margin + height, margin, margin + height, paint);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(fontSize);
		canvas.drawText("Loading...", (float)(margin * 1.5), margin + fontSize, paint);
	}
	
	public void invalidateWith(GUIForm form) {
		this.form = form;
		// TODO: don't always force invalidation, but rather invalidate only the
		// outstanding changes??
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (form == null) {
			// formShown stays true after the first form paint, so a later null form leaves the
			// view blank rather than bringing the placeholder back.
			if (!formShown) {
				drawLoadingPlaceholder(canvas);
			}
		} else {
			formShown = true;
			canvas.getClipBounds(clipBounds);
			Rect clip = clipBounds;
			// Converts Android's left/top/right/bottom clip into origin plus size; a clip of (10,
			// 20, 110, 220) becomes (10, 20, 100, 200).
			com.eldato.cnf.spec.Rect clipRect = new com.eldato.cnf.spec.Rect(clip.left, clip.top, clip.right - clip.left, clip.bottom - clip.top);
			form.handleCanvasPaint(canvas, clipRect, viewPortRect);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the layout params' width and height verbatim and ignores the measure specs, so the
		// params must hold concrete pixel sizes; MATCH_PARENT or WRAP_CONTENT would be passed on
		// as their negative constants.
		setMeasuredDimension(getLayoutParams().width, getLayoutParams().height);
	}

	public void setViewPortRect(com.eldato.cnf.spec.Rect viewPortRect) {
		// we use it later during paint operations
		this.viewPortRect = viewPortRect;
	}

	public boolean isCanvasViewTop() {
		return true;
	}

	public boolean isCanvasViewBottom() {
		return true;
	}

}
