/*
 * An immutable spec for a bar chart component. make reads each attribute from a key/value list
 * through ImportTools, using a default when it is absent, and passes the results positionally to
 * the constructor, which only stores them. The Component background color is always null here; the
 * chart's own backColor is a separate field. defaultFormatted reports only the id.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class BarChart extends Component {
	public final boolean animate;
	public final Color backColor;
	public final Color borderColor;
	public final Integer borderThickness;
	public final boolean drawBack;
	public final Color foreColor;
	public final BarOrientation orientation;
	public final Double maxValue;
	public final Double minValue;
	public final boolean reverse;
	public final Double valueCenterX;
	public final Double valueCenterY;
	public final Color valueColor;
	public final String valueFormat;
	public final Integer valueHeight;
	public final ValuePlacement valuePlacement;
	public final Integer valueTextSize;
	public final Integer valueWidth;

	/**
	 * Parameter order differs from the field order (minValue before maxValue, reverse last);
	 * because several neighbors share the Double or Integer type, a swapped argument would still
	 * compile.
	 */
	public BarChart (String id, 
					Edges padding, 
					Binding binding,
					Layout layout,
					boolean animate, 
					Color backColor, 
					Color borderColor, 
					Integer borderThickness, 
					boolean drawBack, 
					Color foreColor,
					BarOrientation orientation,
					Double minValue,
					Double maxValue,
					Double valueCenterX,
					Double valueCenterY, 
					Color valueColor,
					String valueFormat,
					Integer valueHeight,
					ValuePlacement valuePlacement,
					Integer valueTextSize,
					Integer valueWidth,
					boolean reverse) {
		// Passes no background color to Component; backColor carries the chart's color instead.
		super(id, padding, binding, layout, null);
		this.animate = animate;
		this.backColor = backColor;
		this.borderColor = borderColor;
		this.borderThickness = borderThickness;
		this.drawBack = drawBack;
		this.foreColor = foreColor;
		this.orientation = orientation;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.reverse = reverse;
		this.valueCenterX = valueCenterX;
		this.valueCenterY = valueCenterY;
		this.valueColor = valueColor;
		this.valueFormat = valueFormat;
		this.valueHeight = valueHeight;
		this.valuePlacement = valuePlacement;
		this.valueTextSize = valueTextSize;
		this.valueWidth = valueWidth;
	}
	
	public static BarChart make(Vector<Assoc<String,Object>> avs) {
		String id = ImportTools.getId(avs);

		Edges padding = ImportTools.getEdges(Globals.PADDING, avs, Padding.ZERO);
		Binding binding = ImportTools.getBinding(Globals.BINDING, avs, null);
		Layout layout = ImportTools.getLayout(Globals.LAYOUT, avs, null);
		// A missing Animate entry turns animation on, while DrawBack and Reverse default to false.
		boolean animate = ImportTools.getBoolean("Animate", avs, true);

		Color backColor = ImportTools.getColor("BackColor", avs, null);
		Color borderColor = ImportTools.getColor("BorderColor", avs, null);
		// Held as a primitive int with default 0, so borderThickness is never null, unlike the
		// value-label Integers below, which default to null.
		int borderThickness = ImportTools.getInteger("BorderThickness", avs, 0);
		boolean drawBack = ImportTools.getBoolean("DrawBack", avs, false);
		Color foreColor = ImportTools.getColor("ForeColor", avs, null);

		// A chart with no orientation entry is vertical.
		BarOrientation orientation = ImportTools.getBarOrientation(avs, BarOrientation.vertical);
		// Both bounds are null when absent, and nothing here checks that minValue does not exceed
		// maxValue.
		Double minValue = ImportTools.getDouble("MinValue", avs, null);
		Double maxValue = ImportTools.getDouble("MaxValue", avs, null);
		Double valueCenterX = ImportTools.getDouble("ValueCenterX", avs, null);
		Double valueCenterY = ImportTools.getDouble("ValueCenterY", avs, null);

		Color valueColor = ImportTools.getColor("ValueColor", avs, null);
		String valueFormat = ImportTools.getString("ValueFormat", avs, null);
		Integer valueHeight = ImportTools.getInteger("ValueHeight", avs, null);
		// Placement, format, color and size of the value label all default to null when absent.
		ValuePlacement valuePlacement = ImportTools.getValuePlacement(avs, null);
		Integer valueTextSize = ImportTools.getInteger("ValueTextSize", avs, null);
		Integer valueWidth = ImportTools.getInteger("ValueWidth", avs, null);

		boolean reverse = ImportTools.getBoolean("Reverse", avs, false);
		
		return new BarChart(id, 
							padding, 
							binding, 
							layout, 
							animate, 
							backColor, 
							borderColor, 
							borderThickness, 
							drawBack, 
							foreColor, 
							orientation, 
							minValue, 
							maxValue, 
							valueCenterX, 
							valueCenterY,
							valueColor, 
							valueFormat,
							valueHeight,
							valuePlacement,
							valueTextSize,
							valueWidth,
							reverse);
	}

	@Override
	public String defaultFormatted() {
		// Example: id "c1" gives "BarChart(id=c1,)", trailing comma included.
		return "BarChart(id="+this.id+",)";
	}
}
