/*
 * An immutable checkbox spec with checked, unchecked and line colors, a line width and an optional
 * radio group name. It exposes entrySeq through EntryCapable. make reads each value through
 * ImportTools with a default, except the line color, which is fixed.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class CheckBox extends Component implements EntryCapable {
	public final int entrySeq;
	public final Color checkedColor;
	public final Color uncheckedColor;
	public final Color lineColor;
	public final double lineWidth;
	public final String radioGroup;

	public CheckBox(String id, int entrySeq, Color checkedColor, Color uncheckedColor, Color lineColor, double lineWidth, String radioGroup,
			           Edges padding, Binding binding, Layout layout, Color backgroundColor) {
		super(id, padding, binding, layout, backgroundColor);
		this.entrySeq = entrySeq;
		this.checkedColor = checkedColor;
		this.uncheckedColor = uncheckedColor;
		this.lineColor = lineColor;
		this.lineWidth = lineWidth;
		this.radioGroup = radioGroup;
	}
	
	public static CheckBox make(Vector<Assoc<String,Object>> avs) {
		String id = ImportTools.getId(avs);		
		// -1 stands for an absent EntrySeq entry.
		int entrySeq = ImportTools.getInteger("EntrySeq", avs, -1);
		// The checked color falls back to the Globals default, but the unchecked color is null
		// when absent.
		Color checkedColor = ImportTools.getColor(Globals.CHECKED_COLOR, avs, Globals.defaultCheckedColor);
		Color uncheckedColor = ImportTools.getColor(Globals.UNCHECKED_COLOR, avs, null);
		// The line color is always Black; no attribute is read for it.
		Color lineColor = Color.Black;
		// Line width defaults to 0.0, and the radio group is null when absent.
		double lineWidth = ImportTools.getDouble("LineWidth", avs, 0.0);
		String radioGroup = ImportTools.getString("RadioGroup", avs, null);
		Edges padding = ImportTools.getEdges(Globals.PADDING, avs, Padding.ZERO);
		Binding binding = ImportTools.getBinding(Globals.BINDING, avs, null);
		Layout layout = ImportTools.getLayout(Globals.LAYOUT, avs, null);
		Color backgroundColor = ImportTools.getColor(Globals.BACKGROUND_COLOR, avs, null);
		return new CheckBox(id, entrySeq, checkedColor, uncheckedColor, lineColor, lineWidth, radioGroup, padding, binding, layout, backgroundColor);
	}

	@Override
	public String defaultFormatted() {
		// The output leaves out uncheckedColor and ends with a trailing comma before ")".
		return "CheckBox(id="+this.id+",entrySeq="+entrySeq+",checkedColor="+checkedColor+",lineColor="+lineColor+",lineWidth="+
				lineWidth+",padding="+padding+",radioGroup="+radioGroup+",binding="+binding+",layout="+layout+",backgroundColor="+backgroundColor+",)";
	}

	@Override
	public int entrySeq() {
		return this.entrySeq;
	}

}
