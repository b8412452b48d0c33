/*
 * Holds the optional login branding values that BrandedLogin reads ahead of its cache when an
 * instance is set. Each field is boxed or a String, so null means "not set", and BrandedLogin then
 * returns null, or 500 for the up-scale limits, instead of falling back to the cache.
 */
package com.eldato.android;

public class BrandingSettings2 {

    private String title;
    /**
     * Read and written through getBackgroundURL and setBackgroundURL, and BrandedLogin parses it
     * as a hex colour.
     */
    private String backgroundColor;
    /**
     * An Android drawable resource id that BrandedLogin loads directly and also uses as the "has
     * background" test.
     */
    private Integer backgroundResource;
    private String backgroundPlacement;
    private String fontColor;

    private String topLogoPlacement;
    private Integer topLogoResource;
    private Integer topLogoColor;
    private Integer topLogoSize;
    /**
     * Maximum up-scale in percent, where 100 keeps the image size.
     */
    private Integer topLogoMaxUpScale;

    private String bottomLogoPlacement;
    private Integer bottomLogoResource;
    private Integer bottomLogoSize;
    private Integer bottomLogoMaxUpScale;


    public BrandingSettings2() {

    }

    /**
     * Returns the backgroundColor field, which is why BrandedLogin passes its result to
     * colorFromHex.
     */
    public String getBackgroundURL() {
        return backgroundColor;
    }

    public Integer getBackgroundResource() {
        return backgroundResource;
    }

    public Integer getBottomLogoMaxUpScale() {
        return bottomLogoMaxUpScale;
    }

    public String getBottomLogoPlacement() {
        return bottomLogoPlacement;
    }

    public Integer getBottomLogoResource() {
        return bottomLogoResource;
    }

    public Integer getBottomLogoSize() {
        return bottomLogoSize;
    }

    public String getFontColor() {
        return fontColor;
    }


    public Integer getTopLogoColor() {
        return topLogoColor;
    }

    public Integer getTopLogoMaxUpScale() {
        return topLogoMaxUpScale;
    }

    public String getTopLogoPlacement() {
        return topLogoPlacement;
    }

    public Integer getTopLogoResource() {
        return topLogoResource;
    }

    public Integer getTopLogoSize() {
        return topLogoSize;
    }

    public void setBackgroundURL(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundPlacement(String backgroundPlacement) {
        this.backgroundPlacement = backgroundPlacement;
    }

    public String getBackgroundPlacement() {
        return backgroundPlacement;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public void setTopLogoPlacement(String topLogoPlacement) {
        this.topLogoPlacement = topLogoPlacement;
    }

    public void setBackgroundResource(Integer backgroundResource) {
        this.backgroundResource = backgroundResource;
    }

    public void setTopLogoResource(Integer topLogoResource) {
        this.topLogoResource = topLogoResource;
    }

    public void setTopLogoSize(Integer topLogoSize) {
        this.topLogoSize = topLogoSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
