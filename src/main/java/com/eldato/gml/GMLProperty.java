package com.eldato.gml;

/**
 * Base for layout properties; the current orientation is shared by all of them.
 *
 */
public class GMLProperty {
	/**
	 * A single static orientation shared by every property; changing it affects all of them at
	 * once.
	 */
	private static String orientation = "portrait";
	private CascadingGML cascadingGml;

	public GMLProperty(CascadingGML cascadingGml){
		this.cascadingGml = cascadingGml;
	}
	public static String getOrientation() {
		return orientation;
	}

	public static void setOrientation(String orientation) {
		GMLProperty.orientation = orientation;
	}

	protected CascadingGML getCascadingGml() {
		return cascadingGml;
	}
}
