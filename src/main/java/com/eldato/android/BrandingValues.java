/*
 * Holds launch-time branding values that BrandingSettings reads through these getters. Colours are
 * hex strings converted by the reader. The background resource and both logo fields are Integer
 * resource ids passed to Resources.getDrawable. Any field left null makes BrandingSettings apply
 * its own default or return null. Only font family, font colour, tile colour and background
 * resource have setters here.
 */
package com.eldato.android;

public class BrandingValues {
	private String backgroundColor;
	/**
	 * Its presence alone makes BrandingSettings.hasBackgroundUrl true on the launch-config path.
	 */
	private Integer backgroundResource;
	private String backgroundPlacement;
	/**
	 * Read by BrandingSettings as a drawable resource id for the bottom logo; topLogoURL is used
	 * the same way.
	 */
	private Integer bottomLogoURL;
	private Integer bottomLogoMaxUpScale;
	private String bottomLogoPlacement;
	private Integer bottomLogoSize;
	private String fontFamily;
	private String fontColor;
	private Boolean imageIsTile;
	private Float tileAlpha;
	private String tileColor;
	private Integer tileSizeL;
	private Integer tileSizeM;
	private Integer tileSizeS;
	private Integer topLogoURL;
	private Integer topLogoMaxUpScale;
	private String topLogoPlacement;
	private Integer topLogoSize;
	private Float backgroundAlpha;
	
	public void setFontFamily(String fontFamily){
		this.fontFamily = fontFamily;
	}

	public void setFontColor(String fontColor){
		this.fontColor = fontColor;
	}

	public void setTileColor(String tileColor){
		this.tileColor = tileColor;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public Integer getBackgroundResource(){
		return backgroundResource;
	}

	public String getBackgroundPlacement() {
		return backgroundPlacement;
	}

	public Integer getBottomLogoURL() {
		return bottomLogoURL;
	}

	public Integer getBottomLogoMaxUpScale() {
		return bottomLogoMaxUpScale;
	}

	public String getBottomLogoPlacement() {
		return bottomLogoPlacement;
	}

	public Integer getBottomLogoSize() {
		return bottomLogoSize;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public String getFontColor() {
		return fontColor;
	}

	public Boolean getImageIsTile() {
		return imageIsTile;
	}

	public Float getTileAlpha() {
		return tileAlpha;
	}

	public String getTileColor() {
		return tileColor;
	}

	public Integer getTileSizeL() {
		return tileSizeL;
	}

	public Integer getTileSizeM() {
		return tileSizeM;
	}

	public Integer getTileSizeS() {
		return tileSizeS;
	}

	public Integer getTopLogoURL() {
		return topLogoURL;
	}

	public Integer getTopLogoMaxUpScale() {
		return topLogoMaxUpScale;
	}

	public String getTopLogoPlacement() {
		return topLogoPlacement;
	}

	public Integer getTopLogoSize() {
		return topLogoSize;
	}

	public Float getBackgroundAlpha() {
		return backgroundAlpha;
	}

	public void setBackgroundResource(Integer id){
		backgroundResource = id;
	}

}
