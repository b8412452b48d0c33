/*
 * Button whose height follows its wrapped text plus fixed padding. onMeasure reports the new
 * height, onLayout replaces the layout params when the laid-out height differs, and each text
 * change requests a new layout so both steps run again.
 */
package com.eldato.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GraphButton extends android.support.v7.widget.AppCompatButton {

	/**
	 * Shared by all instances and overwritten by each constructor with the current display
	 * density.
	 */
	static float density;
	static int linePadding = 10;		//extra padding (in dp) added to the text height
	
	public GraphButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		density = getResources().getDisplayMetrics().density;
	}

	public GraphButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
	}

	public GraphButton(Context context) {
		super(context);
		density = getResources().getDisplayMetrics().density;
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (getLayout() != null) {
			setMeasuredDimension(getMeasuredWidth(), getNewMeasuredHeight());
		}
	}
	
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    	super.onLayout(changed, left, top, right, bottom);
    	adjustHeight();
    }
    
    private void adjustHeight() {
    	//adjust height for more wrapping
		int measuredHeight = getNewMeasuredHeight();
		if (getHeight() != measuredHeight) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, measuredHeight);
			this.setLayoutParams(params);
		}
    }

	@Override protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		requestLayout();
	}
	
	private int getNewMeasuredHeight() {
		// Converts the text layout height to dp, adds the padding and converts back to pixels; at
		// density 2.0 a 75 px layout gives round(37.5)=38 dp, plus 10 is 48 dp, times 2 is 96 px.
		int measuredHeight = Math.round(getLayout().getHeight() / density) + linePadding;
		measuredHeight = Math.round(measuredHeight * density);
		return measuredHeight;
	}
	
}
