/*
 * A view whose measured size is set directly instead of by layout. The lock methods overwrite one
 * dimension and remember which one. resetLocked zeroes only that dimension and does nothing if
 * neither was locked. The thickness property is only stored here.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;

/**
 * Line is designed to be locked down, either in height or in width.
 *
 */
public class GMLLine extends View {
	private enum LOCK_TYPE { HEIGHT, WIDTH };
	
	// which dimension was locked last
	private LOCK_TYPE lockType;

	private SizeProperty thickness;
	
	public GMLLine(Context context) {
		super(context);
	}

	public SizeProperty getThickness(){
		return thickness;
	}
	
	public void resetLocked(){
		if (lockType == LOCK_TYPE.HEIGHT){
			setMeasuredDimension(getMeasuredWidth(), 0);
		}else if (lockType == LOCK_TYPE.WIDTH){
			setMeasuredDimension(0, getMeasuredHeight());
		}
	}
	public void setLockedHeight(int height){
		this.lockType = LOCK_TYPE.HEIGHT;
		setMeasuredDimension(getMeasuredWidth(), height);
	}
	public void setLockedWidth(int width){
		this.lockType = LOCK_TYPE.WIDTH;
		setMeasuredDimension(width, getMeasuredHeight());
	}
	public void setThickness(SizeProperty thickness){
		this.thickness = thickness;
	}
}
