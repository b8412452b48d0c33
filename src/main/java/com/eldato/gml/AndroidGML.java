/*
 * Holds Android styling options read from element attributes. importAttribute picks a field by
 * attribute name. Array fields are filled by parseStringProperties, single colors by parseColor,
 * and the two flags by parseBoolean. A value of "undefined" leaves a field as it was. Unknown
 * names go to the superclass. Parse failures are dropped unless strictMode is set. The element
 * takes no children.
 */
package com.eldato.gml;

class AndroidGML extends CascadingGML {

	/**
	 * The value that makes listSeparatorColor fully transparent.
	 */
	public static final String TRANSPARENT = "transparent";

	/**
	 * Both flags stay false unless an attribute sets them.
	 */
	Boolean showPanelBorder = false;
	Boolean honorUserPreferenceTextSize = false;
	/**
	 * Array-typed fields receive whatever parseStringProperties returns for the attribute value.
	 * The single fields hold one parsed color.
	 */
	StringProperty panelColor[];
	StringProperty panelGutterColor[];
	StringProperty panelBorderColor;
	StringProperty workbenchSelectorTextColor;
	StringProperty workbenchSelectorIndicatorColor;
	StringProperty panelSelectorTextColor;
	StringProperty panelSelectorIndicatorColor;
	StringProperty sectionTitleTextColor;
	StringProperty actionBarBackgroundColor[];
	StringProperty actionBarTabBackgroundColor[];
	StringProperty actionBarTitleTextColor;
	StringProperty detailConstantBackgroundColor[];
	StringProperty detailConstantTextColor;
	StringProperty detailLabelTextColor;
	StringProperty detailTextColor;
	StringProperty listLabelTextColor;
	StringProperty listTextColor;
	StringProperty listHeaderTextColor;
	StringProperty listItemSelectedColor;
	StringProperty listHeaderBackgroundColor[];
	/**
	 * Unlike the other colors, this one carries an alpha: 0 for transparent, otherwise 1.
	 */
	ColorProperty  listSeparatorColor;
	
	public AndroidGML(TopGML top) {
		super(top);
	}

	@Override
	public boolean isAndroid() {
		return true;
	}

	@Override
	public void addElement(CascadingGML e, String defForError)
			throws GMLException {
		throw new GMLException("Invalid heirarchy.  "
				+ "android may not have children.");
	}

	@Override
	public void importAttribute(String k, String v, Boolean parseOnly)
			throws GMLException {
		try {
			switch(k){
			// In every case, "undefined" means no change: the field keeps its default or an
			// earlier value.
			case "showPanelBorder":                   if(!v.equals("undefined")) showPanelBorder                      = this.parseBoolean(v);                   break;
			case "honorUserPreferenceTextSize":       if(!v.equals("undefined")) honorUserPreferenceTextSize          = this.parseBoolean(v);                   break;
			case "panelColor":			              if(!v.equals("undefined")) panelColor                           = this.parseStringProperties(v,k);              break;
			case "panelGutterColor":		          if(!v.equals("undefined")) panelGutterColor                     = this.parseStringProperties(v,k);              break;
			case "panelBorderColor":                  if(!v.equals("undefined")) panelBorderColor                     = this.parseColor(v,k);                   break;
			case "workbenchSelectorTextColor":        if(!v.equals("undefined")) workbenchSelectorTextColor           = this.parseColor(v,k);                   break;
			case "workbenchSelectorIndicatorColor":   if(!v.equals("undefined")) workbenchSelectorIndicatorColor      = this.parseColor(v,k);                   break;
			case "panelSelectorTextColor":            if(!v.equals("undefined")) panelSelectorTextColor               = this.parseColor(v,k);                   break;
			case "panelSelectorIndicatorColor":       if(!v.equals("undefined")) panelSelectorIndicatorColor          = this.parseColor(v,k);                   break;
			case "sectionTitleTextColor":             if(!v.equals("undefined")) sectionTitleTextColor                = this.parseColor(v,k);                   break;
			case "actionBarBackgroundColor":          if(!v.equals("undefined")) actionBarBackgroundColor             = this.parseStringProperties(v,k);              break;
			case "actionBarTabBackgroundColor":       if(!v.equals("undefined")) actionBarTabBackgroundColor          = this.parseStringProperties(v,k);              break;
			case "actionBarTitleTextColor":           if(!v.equals("undefined")) actionBarTitleTextColor              = this.parseColor(v,k);                   break;
			case "detailConstantBackgroundColor":     if(!v.equals("undefined")) detailConstantBackgroundColor        = this.parseStringProperties(v,k);              break;
			case "detailConstantTextColor":           if(!v.equals("undefined")) detailConstantTextColor              = this.parseColor(v,k);                   break;
			case "detailLabelTextColor":              if(!v.equals("undefined")) detailLabelTextColor                 = this.parseColor(v,k);                   break;
			case "detailTextColor":                   if(!v.equals("undefined")) detailTextColor                      = this.parseColor(v,k);                   break;
			case "listLabelTextColor":                if(!v.equals("undefined")) listLabelTextColor                   = this.parseColor(v,k);                   break;
			case "listTextColor":                     if(!v.equals("undefined")) listTextColor                        = this.parseColor(v,k);                   break;
			case "listHeaderTextColor":               if(!v.equals("undefined")) listHeaderTextColor                  = this.parseColor(v,k);                   break;
			case "listItemSelectedColor":             if(!v.equals("undefined")) listItemSelectedColor                = this.parseColor(v,k);                   break;
			case "listHeaderBackgroundColor":         if(!v.equals("undefined")) listHeaderBackgroundColor            = this.parseStringProperties(v,k);              break;
			case "listSeparatorColor":                if(!v.equals("undefined")) {
				// "transparent" becomes value "000000" with alpha 0. Any other value is parsed as
				// a color and given alpha 1. A bad color throws before anything is assigned.
				if(v.equals(TRANSPARENT)) listSeparatorColor = new ColorProperty(this, "000000", 0);
				else     listSeparatorColor = new ColorProperty(this, this.parseColor(v,k).getValue(), 1);  
			}                                                 
																break;
			// The superclass imports the attribute first. In parse-only mode every inherited key
			// except strictMode is then rejected as not allowed for android, while normal imports
			// accept it.
			default: super.importAttribute(k, v, parseOnly);
			if(!k.equals("strictMode") && parseOnly) throw new GMLException("Property not allowed for android: "+k);

			}
		} catch (GMLException e) {
			// Errors from parsing or the parse-only check are thrown only in strict mode.
			// Otherwise the failing attribute is skipped and the field keeps its earlier value.
			if(this.strictMode)
				throw e;
		}
	}
}
