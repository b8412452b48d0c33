/*
 * Holds the app-wide GML styling as static state and hands it to views. setGlobalGML first resets
 * every value through initDefaultValues, where the action bar colors and title color come from
 * AppPreferences for the branding name and the rest from constants. It then overrides them from
 * each non-ignored Android element of the given TopGML, and finally writes the action bar values
 * back to AppPreferences. Colors are kept as hex strings and converted with
 * StyleAttributes.colorFromHex on each getter call; multi-color values become GradientDrawables
 * through parseColors and buildGradientDrawable.
 */
package com.eldato.gml;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.base.data.model.StyleAttributes;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.AppPreferences;

public class GlobalGML {
	private static String workbenchSelectorIndicatorColor;
	private static boolean showPanelBorder;
	
	/**
	 * Document given to the last setGlobalGML call, reset to null by initDefaultValues;
	 * GmlXmlHandler reads it through getTopGml to seed each newly parsed root with its styles and
	 * constant elements.
	 */
	private static TopGML topGml;
	/**
	 * Multi-color fields hold hex strings, one per gradient stop; arrays filled by parseValues
	 * always have at least two entries.
	 */
	private static String[] actionBarColors;
	private static String actionBarTextColor;
	private static String[] detailConstantBackgroundColors;
	private static String detailConstantTextColor;
	private static String detailLabelTextColor;
	private static String detailTextColor;
	private static String selectedTabIndicatorColor;
	private static String tabTextColor;
	private static boolean styleEnabled;
	private static String[] listHeaderColors;
	private static String listHeaderTextColor;
	private static String listItemSelectedColor;
	private static String listLabelTextColor;
	/**
	 * Unlike the other colors, the separator is stored as a ready color int, taken either from
	 * defaultSeparatorColor or from ColorProperty.toColorNumber.
	 */
	private static int listSeparatorColor;
	private static String listTextColor;
	private static String[] panelColors;
	private static String panelBorderColor;
	private static String[] panelGutterColors;
	private static String sectionTitleTextColor;
	private static String workbenchSelectorTextColor;
	private static String[] tabLayoutColors;

	static TopGML getTopGml() {
		return topGml;
	}

	/**
	 * Only configured parts are applied: a null title color leaves the title alone and a null
	 * color array leaves the background alone. An exception from setBackgroundDrawable is printed
	 * and not passed on to the caller.
	 */
	public static void applyActionBarStyle(android.support.v7.app.ActionBar actionBar){
		// use the title color, if provided
		if(actionBarTextColor != null)
			setActionBarTitleColor(Color.parseColor(actionBarTextColor));
		
		// use the gradient colors if provided
		if(actionBarColors !=null){
			GradientDrawable actionBarGradient = buildGradientDrawable(parseColors(actionBarColors));
			if(actionBarGradient != null){
				try {
					actionBar.setBackgroundDrawable(actionBarGradient);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * One color is used for both normal and selected tab text, so selection shows only through the
	 * indicator. The gradient goes on tabHost, not on tabLayout, and only when both tabHost and
	 * tabLayoutColors are non-null; tabLayoutColors stays null unless an Android element set
	 * actionBarTabBackgroundColor.
	 */
	public static void applyTabLayoutStyle(final TabLayout tabLayout, final ViewGroup tabHost){
		if(tabLayout != null){
			Integer tabTextColor = getTabTextColor();
			if(tabTextColor != null){
				tabLayout.setTabTextColors(tabTextColor.intValue(), tabTextColor.intValue());
			}
			Integer selectedTabIndicatorColor = getSelectedTabIndicatorColor();
			if(selectedTabIndicatorColor != null){
				tabLayout.setSelectedTabIndicatorColor(selectedTabIndicatorColor);
			}
			if(tabHost !=null && tabLayoutColors !=null){
				GradientDrawable tabLayoutGradient = buildGradientDrawable(parseColors(tabLayoutColors));
				if(tabLayoutGradient != null){
					try {
						tabHost.setBackgroundDrawable(tabLayoutGradient);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}

	/**
	 * True when the last applied Android element set honorUserPreferenceTextSize; false after
	 * initDefaultValues.
	 */
	static boolean isStyleEnabled() {
		return styleEnabled;
	}
	
	/**
	 * Returns null for a null array. When AndroidApplicationProvider.isJellyBeanOrLater() is true
	 * every color becomes a gradient stop; otherwise a single color is used as a solid fill.
	 */
	@SuppressLint("NewApi")
	public static GradientDrawable buildGradientDrawable(final int[] colors){
		GradientDrawable gradient = null;
		if(colors != null){
			gradient = new GradientDrawable();
				if (AndroidApplicationProvider.isJellyBeanOrLater()) {
					gradient.setColors(colors);
				} else {
					// The index is colors.length / 2 rounded half up: two colors give round(1.0) =
					// 1, the second stop, and three give round(1.5) = 2, the last stop.
					final int index = Math.round(colors.length / (float) 2);
					gradient.setColor(colors[index]);
				}
		}
		return gradient;
	}
	
	private static Integer getSelectedTabIndicatorColor() {
		Integer color = null;
		if(selectedTabIndicatorColor  != null){
			color = StyleAttributes.colorFromHex(selectedTabIndicatorColor);
		}
		return color;
	}
	
	private static Integer getTabTextColor(){
		Integer color = null;
		if(tabTextColor != null){
			color = StyleAttributes.colorFromHex(tabTextColor);
		}
		return color;
	}

	/**
	 * Builds a new drawable on each call from the current detailConstantBackgroundColors, grey by
	 * default.
	 */
	public static Drawable getDetailConstantBackgroundColor(){
		return buildGradientDrawable(parseColors(detailConstantBackgroundColors));
	} 
	
	public static int getDetailConstantTextColor(){
		return StyleAttributes.colorFromHex(detailConstantTextColor);
	}
	
	/**
	 * Returns null when no label color is configured, which is the default left by
	 * initDefaultValues; the other Integer getters follow the same null-when-unset rule.
	 */
	public static Integer getDetailLabelTextColor(){
		Integer color = null;
		if(detailLabelTextColor !=null){
			color = StyleAttributes.colorFromHex(detailLabelTextColor);
		}
		return color;
	}
	
	public static Integer getDetailTextColor(){
		Integer color = null;
		if(detailTextColor !=null){
			color = StyleAttributes.colorFromHex(detailTextColor);
		}
		return color;
	}

	public static Drawable getListHeaderBackgroundColor(){
		return buildGradientDrawable(parseColors(listHeaderColors));
	}
	
	/**
	 * Masks the first header color with 0x30FFFFFF: the RGB bits pass through and alpha keeps only
	 * its 0x30 bits, so a fully opaque alpha of 0xFF becomes 0x30.
	 */
	public static int getListHeaderPinchColor(){
		return 0x30FFFFFF & StyleAttributes.colorFromHex(listHeaderColors[0]);
	}
	
	public static int getListHeaderTextColor(){
		return StyleAttributes.colorFromHex(listHeaderTextColor);
	}
	
	
	public static int getListItemSelectedColor(){
		return StyleAttributes.colorFromHex(listItemSelectedColor);
	}

	public static int getListLabelTextColor(){
		return StyleAttributes.colorFromHex(listLabelTextColor);
	}

	public static int getListSeparatorColor(){
		return listSeparatorColor;
	}
	
	public static Integer getListTextColor(){
		Integer color = null;
		if(listTextColor != null){
			color = StyleAttributes.colorFromHex(listTextColor);
		}
		return color;
	}

	public static int getPanelBorderColor(){
		return StyleAttributes.colorFromHex(panelBorderColor);
	}
	
	public static int[] getPanelColor(){
		return parseColors(panelColors);
	}
	public static Drawable getPanelColorGradient(){
		return buildGradientDrawable(parseColors(panelColors));
	}
	
	public static Drawable getPanelGutterColorGradient(){
		return buildGradientDrawable(parseColors(panelGutterColors));
	}

	public static int getSectionTitleTextColor(){
		return StyleAttributes.colorFromHex(sectionTitleTextColor);
	}

	public static boolean getShowPanelBorder(){
		return showPanelBorder;
	} 	
	
	public static Integer getWorkbenchSelectorIndicatorColor(){
		Integer color = null;
		if(workbenchSelectorIndicatorColor != null){
			color = StyleAttributes.colorFromHex(workbenchSelectorIndicatorColor);
		}
		return color;
	}
	
	public static Integer getWorkbenchSelectorTextColor(){
		Integer color = null;
		if(workbenchSelectorTextColor != null){
			color = StyleAttributes.colorFromHex(workbenchSelectorTextColor);
		}
		return color;
	}
	
	/**
	 * Default gradients repeat one color, so they draw as a flat fill; blueGradientColors is the
	 * only default with two distinct stops.
	 */
	private final static String[] greyGradientColors = {"#969696", "#969696"};
	private final static int defaultSeparatorColor = StyleAttributes.colorFromHex("#969696");
	private final static String[] lightGreyGradientColors = {"#E3E3E3", "#E3E3E3"};
	private final static String[] whiteGradientColors = {"#ffffff", "#ffffff"};
	private final static String[] blueGradientColors = {"#A9BEFC","#7293F7"};

	/**
	 * Resets every style value to its default and clears topGml. The action bar colors and title
	 * color are the only values read from AppPreferences for brandingName, looked up through the
	 * activity held by the application provider; all others are fixed.
	 */
	public static void initDefaultValues(String brandingName){
		Activity activity = AndroidApplicationProvider.getInstance().getActivityHolder().getActivity();
		actionBarColors = AppPreferences.getInstance(activity).getBrandingActionBarBackgroundColors(brandingName);
		actionBarTextColor = AppPreferences.getInstance(activity).getBrandingActionBarTitleTextColor(brandingName);
		detailConstantBackgroundColors = greyGradientColors;
		detailConstantTextColor = "#FFFFFF";
		detailLabelTextColor = null;
		detailTextColor = "#3A3A3A";
		listHeaderColors = blueGradientColors;
		listHeaderTextColor = "#000000";
		listItemSelectedColor = "#dedede";
		listLabelTextColor = "#888888";
		listSeparatorColor = defaultSeparatorColor;
		listTextColor = "#3A3A3A";
		panelBorderColor = "#969696";
		panelColors = whiteGradientColors;
		panelGutterColors = lightGreyGradientColors;
		sectionTitleTextColor = "#787878";
		showPanelBorder = false;
		styleEnabled = false;
		tabLayoutColors = null;
		selectedTabIndicatorColor = null;
		tabTextColor = null;
		workbenchSelectorTextColor = null;
		workbenchSelectorIndicatorColor = null;
		topGml = null;
	}
	
	/**
	 * Applies a parsed document on top of fresh defaults. Each non-ignored Android child is
	 * applied in document order, so with several of them a later one overrides earlier values.
	 * Most properties keep the default when absent, but the action bar background and title colors
	 * become null when a child lacks them, and styleEnabled and showPanelBorder are always taken
	 * from the child. The resulting action bar values are then stored in AppPreferences for
	 * brandingName.
	 */
	public static void setGlobalGML(final String brandingName, final TopGML gml){
		initDefaultValues(brandingName);
		Activity activity = AndroidApplicationProvider.getInstance().getActivityHolder().getActivity();
		
		topGml = gml;
		boolean parsedGml = false;
		// A null document or one qualified ignore keeps all defaults, apart from the action bar
		// colors cleared below.
		if(topGml != null && !topGml.hasQualifier("ignore")){
			for(CascadingGML childGml : topGml.getElements()){
				// Children that are not Android elements or that carry the ignore qualifier are
				// skipped.
				if(childGml.isAndroid() && !childGml.hasQualifier("ignore")){
					AndroidGML androidGml = (AndroidGML)childGml;
					
					StringProperty[] actionBarColorsArray = androidGml.actionBarBackgroundColor;
					// parsedGml records that an Android child supplied action bar colors;
					// parseValues pads a single color to two, so one #FF0000 becomes {#FF0000,
					// #FF0000}.
					if(actionBarColorsArray != null){
						actionBarColors = parseValues(actionBarColorsArray);
						parsedGml = true;
					}else{
						actionBarColors = null;
					}
					
					StringProperty[] actionBarTabLayoutColorsArray = androidGml.actionBarTabBackgroundColor;
					if(actionBarTabLayoutColorsArray != null){
						// When this property is absent, tabLayoutColors keeps the null set by
						// initDefaultValues.
						tabLayoutColors = parseValues(actionBarTabLayoutColorsArray);
					}
					
					StringProperty actionBarTitleTextColorProperty = androidGml.actionBarTitleTextColor;
					if(actionBarTitleTextColorProperty != null){
						actionBarTextColor = actionBarTitleTextColorProperty.getValue();
					}else{
						actionBarTextColor = null;
					}
					
					StringProperty[] constantBackgroundProperty = androidGml.detailConstantBackgroundColor;
					if(constantBackgroundProperty != null){
						detailConstantBackgroundColors = parseValues(constantBackgroundProperty);
					}
		
					StringProperty detailConstantTextColorProperty = androidGml.detailConstantTextColor;
					if(detailConstantTextColorProperty != null){
						detailConstantTextColor = detailConstantTextColorProperty.getValue();
					}
		
					StringProperty detailLabelTextColorProperty = androidGml.detailLabelTextColor;
					if(detailLabelTextColorProperty != null){
						detailLabelTextColor = detailLabelTextColorProperty.getValue();
					}
					
					StringProperty detailTextColorProperty = androidGml.detailTextColor;
					if(detailTextColorProperty != null){
						detailTextColor = detailTextColorProperty.getValue();
					}
					
					// styleEnabled mirrors honorUserPreferenceTextSize of this child, overwriting
					// the value from any earlier Android child.
					styleEnabled = androidGml.honorUserPreferenceTextSize;
					
					StringProperty[] listHeaderColorsProperty = androidGml.listHeaderBackgroundColor;
					if(listHeaderColorsProperty != null){
						listHeaderColors = parseValues(listHeaderColorsProperty);
					}
		
					StringProperty listHeaderTextColorProperty = androidGml.listHeaderTextColor;
					if(listHeaderTextColorProperty != null){
						listHeaderTextColor = listHeaderTextColorProperty.getValue();
					}
					
					StringProperty listItemSelectedColorProperty = androidGml.listItemSelectedColor;
					if(listItemSelectedColorProperty != null){
						listItemSelectedColor = listItemSelectedColorProperty.getValue();
					}
					
					StringProperty listLabelTextColorProperty = androidGml.listLabelTextColor;
					if(listLabelTextColorProperty != null){
						listLabelTextColor = listLabelTextColorProperty.getValue();
					}
					
					// The separator comes from a ColorProperty converted straight to an int,
					// matching the int listSeparatorColor field.
					ColorProperty listSeparatorColorProperty = androidGml.listSeparatorColor;
					if(listSeparatorColorProperty != null){
						listSeparatorColor = listSeparatorColorProperty.toColorNumber();
					}
					
					StringProperty listTextColorProperty = androidGml.listTextColor;
					if(listTextColorProperty != null){
						listTextColor = listTextColorProperty.getValue();
					}
					
					StringProperty panelBorderColorProperty = androidGml.panelBorderColor;
					if(panelBorderColorProperty != null){
						panelBorderColor = panelBorderColorProperty.getValue();
					}
					
					StringProperty[] panelColorsProperty = androidGml.panelColor;
					if(panelColorsProperty != null){
						panelColors = parseValues(panelColorsProperty);
					}
					
					StringProperty[] panelGutterColorsProperty = androidGml.panelGutterColor;
					if(panelGutterColorsProperty != null){
						panelGutterColors = parseValues(panelGutterColorsProperty);
					}
					
					StringProperty sectionTitleTextColorProperty = androidGml.sectionTitleTextColor;
					if(sectionTitleTextColorProperty != null){
						sectionTitleTextColor = sectionTitleTextColorProperty.getValue();
					}

					StringProperty workbenchSelectorTextColorProperty = androidGml.workbenchSelectorTextColor;
					if(workbenchSelectorTextColorProperty != null){
						workbenchSelectorTextColor = workbenchSelectorTextColorProperty.getValue();
					}
					
					StringProperty workbenchSelectorIndicatorColorProperty = androidGml.workbenchSelectorIndicatorColor;
					if(workbenchSelectorIndicatorColorProperty != null){
						workbenchSelectorIndicatorColor = workbenchSelectorIndicatorColorProperty.getValue();
					}
					
					// The panel selector properties feed the TabLayout styling:
					// panelSelectorTextColor becomes tabTextColor and panelSelectorIndicatorColor
					// becomes selectedTabIndicatorColor, both read by applyTabLayoutStyle.
					StringProperty panelSelectorTextColorProperty = androidGml.panelSelectorTextColor;
					if(panelSelectorTextColorProperty != null){
						tabTextColor = panelSelectorTextColorProperty.getValue();
					}
					
					StringProperty panelSelectorIndicatorColorProperty = androidGml.panelSelectorIndicatorColor;
					if(panelSelectorIndicatorColorProperty != null){
						selectedTabIndicatorColor = panelSelectorIndicatorColorProperty.getValue();
					}
					
					showPanelBorder = androidGml.showPanelBorder;
				}
			}
		}
		// Without action bar colors from any Android child, the colors loaded from preferences by
		// initDefaultValues are dropped, so null is saved below.
		if(!parsedGml){
			actionBarColors = null;
		}
		// Saving here lets the next initDefaultValues for the same branding name start from these
		// action bar values.
		AppPreferences.getInstance(activity).setBrandingActionBarBackgroundColors(brandingName, actionBarColors);
		AppPreferences.getInstance(activity).setBrandingActionBarTitleTextColor(brandingName, actionBarTextColor);
	}
	
	/**
	 * Converts each hex string in order into a new array of the same length; the argument is
	 * dereferenced directly, so a null array throws.
	 */
	private static int[] parseColors(final String[] colorStrArray){
		int[] colorIntArray = new int[colorStrArray.length];
		int index = 0;
		for(String color : colorStrArray){
			colorIntArray[index++] = StyleAttributes.colorFromHex(color);
		}
		return colorIntArray;
	}

	/**
	 * The result length is max(2, propArray.length), so a one-entry array yields two equal stops
	 * for a gradient; longer arrays are copied value by value in order.
	 */
	private static String[] parseValues(final StringProperty[] propArray){
		final String[] retArray = new String[Math.max(2, propArray.length)];
		int index = 0;
		for(StringProperty prop : propArray){
			retArray[index++] = prop.getValue();
		}
		if(propArray.length == 1){
			retArray[1] = propArray[0].getValue();
		}
		return retArray;
	}
	
	
	
	   /**
     * Set the text color of the ActionBar title view.
     */
    private static void setActionBarTitleColor(final int color){

         // Looks up the platform action_bar_title view id in the current activity context and
         // colors the view when found; if the view is absent nothing changes. The context is cast
         // to Activity, so the provider's activity context has to be one.
         Context context = AndroidApplicationProvider.getInstance().getActivityContext();


        int actionBarTitleId = context.getResources().getIdentifier("action_bar_title", "id", "android");

        TextView title = (TextView) ((Activity) context).findViewById(actionBarTitleId);
        if (title != null) {
            title.setTextColor(color);
        }
    }


}
