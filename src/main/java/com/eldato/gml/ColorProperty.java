package com.eldato.gml;

import app.core.base.data.model.StyleAttributes;

/**
 * This class is a StringProperty with an alpha setting from 0.0 to 1.0
 * inclusive.
 *
 */
public class ColorProperty extends StringProperty {
	private float alpha;

	public ColorProperty(CascadingGML body, String val, float alpha) {
		super(body, val);
		// allow an alpha of 0
		if(alpha<0 || alpha>1)
			throw new RuntimeException("Alpha mustbe >= 0 or <= 1");
		
		this.alpha = alpha;
	}
	
	public float getAlpha(){ return alpha; }
	
	/**
	 * Return an int with the right color bits and alpha bits set
	 * @return
	 */
	public int toColorNumber(){ 
		return StyleAttributes.colorWithAlpha(getValue(), alpha); 
	 }
}
