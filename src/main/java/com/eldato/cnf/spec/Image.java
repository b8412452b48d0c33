/*
 * Describes an image component. make reads each setting from the assocs with a fallback and passes
 * them to the constructor, which stores them in final fields after turning the URL text "null"
 * into a real null. defaultFormatted joins most of the fields into one line of text.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Image extends Component {
	
	public final String URLString;
	public final AspectMode aspectMode;
	public final ResizeMode resizeMode;
	public final Edges capInsets;
	public final boolean allowPicker;
	public final boolean allowPickOptions;
	public final boolean allowAnnotations;
	public final CaptureBounds captureBounds;
	
	public Image(
			String id,
			String URLString,
			AspectMode aspectMode,
			ResizeMode resizeMode,
			Edges capInsets, 
			Edges padding, 
			Binding binding, 
			Layout layout,
			Color backgroundColor,
			boolean allowPicker,
			boolean allowPickOptions,
			boolean allowAnnotations,
			CaptureBounds captureBounds) {
		super(id, padding, binding, layout, backgroundColor);
		// URLString is tested for null first so that equals is never called on a null reference;
		// the match is case-sensitive, so "NULL" is kept as given.
		if(URLString!=null && URLString.equals("null"))
		    this.URLString = null; // the literal string "null" means no URL
		else
			this.URLString = URLString;
		this.aspectMode = aspectMode;
		this.resizeMode = resizeMode;
		this.capInsets = capInsets;
		this.allowPicker = allowPicker;
		this.allowPickOptions = allowPickOptions;
		this.allowAnnotations = allowAnnotations;
		this.captureBounds = captureBounds;
	}
	
	public static Image make(Vector<Assoc<String, Object>> assocs ) {
		// Without a URL entry the fallback is the empty string, not null. The other fallbacks are
		// Fit, Stretch, zero cap insets and padding, and false for all three allow flags. Argument
		// order differs from GaugeChart, with the URL and the modes coming before padding.
		return new Image(
				ImportTools.getId(assocs),
				ImportTools.getString(Globals.URL,assocs, ""), 
				ImportTools.getAspectMode(assocs, AspectMode.Fit),
				ImportTools.getResizeMode(assocs, ResizeMode.Stretch),				
				ImportTools.getEdges("CapInsets",assocs, Padding.ZERO), 
				ImportTools.getEdges(Globals.PADDING,assocs, Padding.ZERO), 
				ImportTools.getBinding(Globals.BINDING,assocs, null), 
				ImportTools.getLayout(Globals.LAYOUT,assocs, null),
				ImportTools.getColor(Globals.BACKGROUND_COLOR,assocs, null),
				ImportTools.getBoolean("AllowPicker",assocs, false),
				ImportTools.getBoolean("AllowPickOptions",assocs, false),
				ImportTools.getBoolean("AllowAnnotations",assocs, false),
				ImportTools.getCaptureBounds(Globals.CAPTURE_BOUNDS,assocs, null));
	}
	
	@Override
	public String defaultFormatted() {
		// allowPickOptions and allowAnnotations are not included in this text.
		return "Image(id=" + this.id 
		+ ",URLString=" + this.URLString
		+ ",aspectMode=" + this.aspectMode
		+ ",resizeMode=" + this.resizeMode
		+ ",capInsets=" + this.capInsets
		+ ",padding=" + this.padding 
		+ ",binding=" + this.binding
		+ ",layout=" + this.layout
		+ ",backgroundColor=" + this.backgroundColor
		+ ",allowPicker=" + this.allowPicker
		+ ",captureBounds=" + this.captureBounds
		+ ")";
	}
}
