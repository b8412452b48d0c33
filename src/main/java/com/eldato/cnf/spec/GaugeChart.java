/*
 * Holds the settings of one gauge chart component as public final fields, built by make from a
 * vector of string-keyed assocs. make reads each key through an ImportTools getter with a fallback
 * and passes the results positionally to the constructor, which copies them unchanged, so the
 * object cannot be altered afterwards. defaultFormatted gives a short text form that carries only
 * the id.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Assoc;
import com.eldato.cnf.util.Vector;

public class GaugeChart extends Component {

	public final boolean animate;
	public final String gaugeImageURL;
	public final String gaugeImageMode;
	/**
	 * These boxed Integer and Double fields are null whenever make supplies its null fallback, so
	 * readers must check them before unboxing.
	 */
	public final Integer maxDegrees;
	public final Integer minDegrees;
	public final Double minValue;
	public final Double maxValue;
	public final Color pointerColor;
	public final Double pointerHorizontalLength;
	public final Double pointerVerticalLength;
	public final Double pointerPivotX;
	public final Double pointerPivotY;
	public final String pointerStyle;
	public final Integer pointerThickness;
	public final Double valueCenterX;
	public final Double valueCenterY;
	public final Color valueColor;
	public final String valueFormat;
	public final Integer valueHeight;
	public final ValuePlacement valuePlacement;
	public final Integer valueTextSize;
	public final Integer valueWidth;
	public final boolean reverse;

	/**
	 * Arguments are positional and several neighbours share a type, such as minValue and maxValue
	 * or the four pointer Doubles, so swapping two still compiles; make must list them in exactly
	 * this order.
	 */
	public GaugeChart(
			String id,
			Edges padding,
			Binding binding,
			Layout layout,
			boolean animate,
			String gaugeImageURL,
			String gaugeImageMode,
			Integer maxDegrees,
			Integer minDegrees,
			Double minValue,
			Double maxValue,
			Color pointerColor,
			Double pointerHorizontalLength,
			Double pointerVerticalLength,
			Double pointerPivotX,
			Double pointerPivotY,
			String pointerStyle,
			Integer pointerThickness,
			Double valueCenterX,
			Double valueCenterY,
			Color valueColor,
			String valueFormat,
			Integer valueHeight,
			ValuePlacement valuePlacement,
			Integer valueTextSize,
			Integer valueWidth,
			boolean reverse) {
		// The fifth argument, which Image fills with a background color, is null here, and make
		// reads no BackgroundColor key, so a gauge never carries one.
		super( id, padding, binding, layout, null );
		this.animate = animate;
		this.gaugeImageURL = gaugeImageURL;
		this.gaugeImageMode = gaugeImageMode;
		this.maxDegrees = maxDegrees;
		this.minDegrees = minDegrees;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.pointerColor = pointerColor;
		this.pointerHorizontalLength = pointerHorizontalLength;
		this.pointerVerticalLength = pointerVerticalLength;
		this.pointerPivotX = pointerPivotX;
		this.pointerPivotY = pointerPivotY;
		this.pointerStyle = pointerStyle;
		this.pointerThickness = pointerThickness;
		this.valueCenterX = valueCenterX;
		this.valueCenterY = valueCenterY;
		this.valueColor = valueColor;
		this.valueFormat = valueFormat;
		this.valueHeight = valueHeight;
		this.valuePlacement = valuePlacement;
		this.valueTextSize = valueTextSize;
		this.valueWidth = valueWidth;
		this.reverse = reverse;
	}

	public static GaugeChart make(Vector<Assoc<String, Object>> assocs ) {
		// The literal keys equal the CHART_ and GAUGE_ constants in Globals, for example
		// "MinDegrees" and GAUGE_MIN_DEGREES, so the two must be kept equal. Only Animate (true),
		// PointerStyle ("basic"), PointerThickness (2), Reverse (false) and padding (Padding.ZERO)
		// have non-null fallbacks; ValuePlacement is looked up without a key argument.
		return new GaugeChart(
				ImportTools.getId(assocs),
				ImportTools.getEdges(Globals.PADDING,assocs, Padding.ZERO),
				ImportTools.getBinding(Globals.BINDING,assocs, null),
				ImportTools.getLayout(Globals.LAYOUT,assocs, null),
				ImportTools.getBoolean("Animate",assocs, true),
				ImportTools.getString("GaugeImageURL",assocs, null),
				ImportTools.getString("GaugeImageMode",assocs, null),
				ImportTools.getInteger("MaxDegrees",assocs, null),
				ImportTools.getInteger("MinDegrees",assocs, null),
				ImportTools.getDouble("MinValue",assocs, null),
				ImportTools.getDouble("MaxValue",assocs, null),
				ImportTools.getColor("PointerColor",assocs, null),
				ImportTools.getDouble("PointerHorizontalLength",assocs, null),
				ImportTools.getDouble("PointerVerticalLength",assocs, null),
				ImportTools.getDouble("PointerPivotX",assocs, null),
				ImportTools.getDouble("PointerPivotY",assocs, null),
				ImportTools.getString("PointerStyle",assocs, "basic"),
				ImportTools.getInteger("PointerThickness",assocs, 2),
				ImportTools.getDouble("ValueCenterX",assocs, null),
				ImportTools.getDouble("ValueCenterY",assocs, null),
				ImportTools.getColor("ValueColor",assocs, null),
				ImportTools.getString("ValueFormat",assocs, null),
				ImportTools.getInteger("ValueHeight",assocs, null),
				ImportTools.getValuePlacement(assocs, null),
				ImportTools.getInteger("ValueTextSize",assocs, null),
				ImportTools.getInteger("ValueWidth",assocs, null),
				ImportTools.getBoolean("Reverse",assocs, false) );
	}
	
	@Override
	public String defaultFormatted() {
		// Only the id goes into the text, so id g1 gives GaugeChart(id=g1,) whatever the other
		// settings are.
		return "GaugeChart(id=" + this.id + ",)";
	}
}
