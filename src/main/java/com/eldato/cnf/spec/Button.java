/*
 * An immutable spec for a button showing an image URL, with aspect and resize modes, cap insets
 * and a read-mode flag. make reads each attribute from the key/value list with a default and hands
 * the values to the constructor. The constructor turns the literal string "null" into a null URL.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Button extends Component {

	public final String URLString;
	public final AspectMode aspectMode;
	public final ResizeMode resizeMode;
	public final Edges capInsets;
	public final boolean enabledInReadMode;
	
	public Button(	String id, 
					String  URLString,
					AspectMode aspectMode,
					ResizeMode resizeMode,
					Edges capInsets,
					Edges padding,
					Binding binding,
					Layout layout,
					Color backgroundColor,
					boolean enabledInReadMode) {
		super(id, padding, binding, layout, backgroundColor);
		// treat the string value 'null' as no URL
		if(URLString != null && URLString.equals("null")){
			this.URLString = null;
		}else{
			this.URLString = URLString;
		}
		this.aspectMode = aspectMode;
		this.resizeMode = resizeMode;
		this.capInsets = capInsets;
		this.enabledInReadMode = enabledInReadMode;
	}
	
	public static Button make(Vector<Assoc<String,Object>> avs) {
		String id = ImportTools.getId(avs);

		String URLString = ImportTools.getString("URL",avs,"");
		// Absent entries give Fit, Stretch and zero cap insets.
		AspectMode aspectMode = ImportTools.getAspectMode(avs,AspectMode.Fit);		
		ResizeMode resizeMode = ImportTools.getResizeMode(avs,ResizeMode.Stretch);		
		Edges capInsets = ImportTools.getEdges("CapInsets", avs, Padding.ZERO);
		Edges padding = ImportTools.getEdges(Globals.PADDING, avs, Padding.ZERO);
		// Binding, layout and background color are null when absent.
		Binding binding = ImportTools.getBinding(Globals.BINDING, avs, null);
		Layout layout = ImportTools.getLayout(Globals.LAYOUT, avs, null);
		Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, avs, null);
		// A missing entry leaves the button disabled in read mode.
		boolean enabledInReadMode = ImportTools.getBoolean("EnabledInReadMode", avs, false);
		
		return new Button(id, 
						URLString,
						aspectMode, 
						resizeMode,
						capInsets,
						padding,
						binding, 
						layout,
						backgroundColor,
						enabledInReadMode);
	}

	@Override
	public String defaultFormatted() {
		return "Image(id="+this.id+",URLString="+this.URLString+",aspectMode="+this.aspectMode+",resizeMode="+this.resizeMode+
				",capInsets="+this.capInsets+",padding="+this.padding+
				",binding="+this.binding+",layout="+this.layout+",backgroundColor="+this.backgroundColor+",enabledInReadMode="+this.enabledInReadMode+")";
	}

}
