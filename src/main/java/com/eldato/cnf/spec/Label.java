/*
 * An immutable text component. make reads its settings from a parsed key/value list through
 * ImportTools and fills in defaults for absent keys. It passes id, padding, binding, layout and
 * background color to Component and stores the text-specific fields itself. defaultFormatted
 * renders the instance as a single Label(...) string.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class Label extends Component {
	
	public final String text;
	public final int numberOfLines;
	public final boolean bold;
	public final boolean italic;
	public final boolean underline;
	public final TextAlignment textAlignment;
	public final Color textColor;
	
	public Label(
			String id, 
			String text, 
			int numberOfLines,
			boolean bold,
			boolean italic,
			boolean underline,
			TextAlignment textAlignment, 
			Color textColor, 
			Edges padding, 
			Binding binding, 
			Layout layout, 
			Color backgroundColor) {
		
		super(id, padding, binding, layout, backgroundColor);

		this.text = text;
		this.numberOfLines = numberOfLines;
		this.bold = bold;
		this.italic = italic;
		this.underline = underline;
		this.textAlignment = textAlignment;
		this.textColor = textColor;
	}

	/**
	 * Defaults for absent keys are empty text, one line, bold, italic and underline off, left
	 * alignment, black text and zero padding. Binding, layout and background color default to
	 * null, and a missing Id gets a generated one.
	 */
	public static Label make(Vector<Assoc<String,Object>> pairs) {
		String id = ImportTools.getId(pairs);
		String text = ImportTools.getString("Text", pairs, ""); 
		// NumberOfLines is parsed from a string, so a non-integer value throws
		// NumberFormatException.
		int numberOfLines = ImportTools.getInteger("NumberOfLines", pairs, 1);
		// booleanValue never sees null here, because the default is false and a present value maps
		// to true or false.
		boolean bold = ImportTools.getBoolean("Bold", pairs, false).booleanValue(); 
		boolean italic = ImportTools.getBoolean("Italic", pairs, false).booleanValue();
		boolean underline = ImportTools.getBoolean("Underline", pairs, false).booleanValue();
		TextAlignment textAlignment = ImportTools.getTextAlignment(pairs, TextAlignment.Left);
		Color textColor = ImportTools.getColor("TextColor", pairs, Color.Black);
		Edges padding = ImportTools.getEdges(Globals.PADDING, pairs, Padding.ZERO); 
		Binding binding = ImportTools.getBinding(Globals.BINDING, pairs, null);
		Layout layout = ImportTools.getLayout(Globals.LAYOUT, pairs, null);
		Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, pairs, null);
		
		return new Label(id, text, numberOfLines, bold, italic, underline, textAlignment, textColor, padding, binding, layout, backgroundColor);
	}	
	
    @Override
    public String defaultFormatted() {
		return "Label(id="   + this.id + 
			   ",text="   + this.text + 
			   ",numberOfLines="    + this.numberOfLines + 
			   ",bold="    + this.bold + 
			   ",textAlignment=" + this.textAlignment + 
			   ",textColor=" + this.textColor + 
			   ",padding=" + this.padding + 
			   ",binding=" + this.binding + 
			   ",layout=" + this.layout + 
			   ",backgroundColor=" + this.backgroundColor + ")";
	}	
}
