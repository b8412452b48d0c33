package com.eldato.gml;

import com.eldato.android.util.DisplayUtils;

/**
 * Width of a div, plist, alist or style
 * <nnn> - a discrete size in dp
 * <nnn>% - a percentage of the parent; -1 percent is the special 100% width (see ConditionalGML.isSpecial100)
 * @const/... - resolved from the top GML's constants for the current orientation
 */
public class WidthProperty extends GMLProperty {
	public static enum Type{
		discrete,
		percent;
	}
	private String constantKey; //if set, we always use this rule
	private Integer rawSize;
	private Type sizeType;

	public WidthProperty(CascadingGML cascadingGml, String constantKeyOrSize){
		super(cascadingGml);
		// A constant key is kept unparsed and resolved on every use, so it follows orientation
		// changes.
		if (constantKeyOrSize.startsWith("@const/")){
			this.constantKey = constantKeyOrSize;
		}else{
			this.sizeType = parseType(constantKeyOrSize);
			this.rawSize = parseSize(constantKeyOrSize, this.sizeType);
		}
	}

	public WidthProperty(int size, Type type){
		super(null);
		this.rawSize = size;
		this.sizeType = type;
	}

	public void adjustRawSize(int size) {
		this.rawSize = size;
	}

	/**
	 * A percent is taken of parentWidth (the special -1 percent as 100); a discrete size is dp.
	 */
	public int asPixels(int parentWidth){
		if (isPercentDefinition()){
			int percent = getRawSize() == -1 ? 100 : getRawSize();
			return parentWidth * percent / 100;
		}
		return DisplayUtils.dpToPx(getRawSize());
	}

	public String getConstantKey() {
		return constantKey;
	}

	public Integer getRawSize() {
		return constantKey != null ? parseSize(resolveConstant(), parseType(resolveConstant())) : rawSize;
	}

	public boolean isPercentDefinition() {
		return (constantKey != null ? parseType(resolveConstant()) : sizeType) == Type.percent;
	}

	private String resolveConstant(){
		return getCascadingGml().getTopGML().getConstant(getOrientation(), constantKey);
	}

	private static Type parseType(String value){
		return value.trim().endsWith("%") ? Type.percent : Type.discrete;
	}

	private static Integer parseSize(String value, Type type){
		String adjustedValue = value.trim();
		if (type == Type.percent){
			adjustedValue = adjustedValue.substring(0, adjustedValue.length() - 1);
		}
		return Integer.parseInt(adjustedValue.trim());
	}
}
