/*
 * Wraps a gauge-chart spec in a GUI component that drives a RealGaugeChart view. make builds the
 * view, initializes it from the binding's property definition when one exists, and creates this
 * wrapper, whose constructor links the view back to it. It then adds the view to the top form's
 * view delegate and copies the spec's optional settings into it through setupReal. resize2 places
 * the view by converting the spec rectangle to GUI units and passes on the horizontal scale.
 * setValue accepts only null or a Number; any other value is logged and the view is put into its
 * error state.
 */
package com.eldato.cnf.gui;

import android.widget.RelativeLayout;

import app.dialog.client.PropertyDef;

import com.eldato.cnf.CNFAnnotations;
import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.real.RealGaugeChart;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.GaugeChart;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

public class GUIGaugeChart  extends GUIComponent implements GUIValueHolder, GUIAnnotation {

	final private RealGaugeChart realGauge;

	public GUIGaugeChart(Component spec, GUIViewDelegate viewDelegate, RealGaugeChart realGauge) {
		super(spec, viewDelegate);
		this.realGauge = realGauge;
		// Back-link so the real view can reach this wrapper, for example its page metrics.
		realGauge.setGUIChartGauge(this);
	}

	public static GUIGaugeChart make(Spec spec, GUIViewDelegate viewDelegate) {
		final Component comp = (Component) spec;
		GUIForm form = topForm(comp, viewDelegate);
		RealGaugeChart real = new RealGaugeChart(form.getViewDelegate().getContext());
		PropertyDef pd = viewDelegate.getPropertyDef(comp);
		if (pd != null) {
			// Without a property definition initWith is skipped, and the view keeps its
			// construction-time state.
			real.initWith(viewDelegate.getEditorModel(), pd, viewDelegate.getImageLoader());
		}
		// The spec is cast to GaugeChart here, so make throws ClassCastException for any other
		// spec type.
		final GUIGaugeChart c = new GUIGaugeChart((GaugeChart) spec, viewDelegate, real);
		c.topForm().getViewDelegate().addView(real);
		setupReal(spec, real);
		return c;
	}


	/**
	 * Each nullable spec field is applied only when set, so a null leaves the view's own default
	 * in place; animate and reverse are written unconditionally.
	 */
	public static void setupReal(Spec spec, RealGaugeChart real) {

		final GaugeChart gaugeChart = (GaugeChart) spec;

		real.setAnimate(gaugeChart.animate);

		if (gaugeChart.gaugeImageURL != null) {
			real.setGaugeImageURL(gaugeChart.gaugeImageURL);
		}
		if (gaugeChart.gaugeImageMode != null) {
			real.setGaugeImageMode(gaugeChart.gaugeImageMode);
		}

		if (gaugeChart.minDegrees != null) {
			real.setMinDegrees(gaugeChart.minDegrees);
		}
		if (gaugeChart.maxDegrees != null) {
			real.setMaxDegrees(gaugeChart.maxDegrees);
		}

		if (gaugeChart.minValue != null) {
			real.setMinValue(gaugeChart.minValue);
		}
		if (gaugeChart.maxValue != null) {
			real.setMaxValue(gaugeChart.maxValue);
		}

		if (gaugeChart.pointerColor != null) {
			// Colors pass through toArgb, which forces full opacity whatever the spec's alpha.
			real.setPointerColor(toArgb(gaugeChart.pointerColor));
		}
		if (gaugeChart.pointerHorizontalLength != null) {
			real.setPointerHorizontalLength(gaugeChart.pointerHorizontalLength.floatValue());
		}
		if (gaugeChart.pointerVerticalLength != null) {
			real.setPointerVerticalLength(gaugeChart.pointerVerticalLength.floatValue());
		}
		if (gaugeChart.pointerPivotX != null) 
			real.setPointerPivotX(gaugeChart.pointerPivotX.floatValue());
		if (gaugeChart.pointerPivotY != null) 
			real.setPointerPivotY(gaugeChart.pointerPivotY.floatValue());
		if (gaugeChart.pointerStyle != null) {
			real.setPointerStyle(gaugeChart.pointerStyle);
		}
		if (gaugeChart.pointerThickness != null) {
			real.setPointerThickness(gaugeChart.pointerThickness);
		}

		if (gaugeChart.valueCenterX != null) {
			real.setValueCenterX(gaugeChart.valueCenterX);
		}
		if (gaugeChart.valueCenterY != null) {
			real.setValueCenterY(gaugeChart.valueCenterY);
		}
		if (gaugeChart.valueColor != null) {
			real.setValueColor(toArgb(gaugeChart.valueColor));
		}
		if (gaugeChart.valueFormat != null) {
			real.setValueFormat(gaugeChart.valueFormat);
		}
		if (gaugeChart.valueHeight != null) {
			real.setValueHeight(gaugeChart.valueHeight);
		}
		if (gaugeChart.valuePlacement != null) {
			// Placement reaches the view as its toString text, so the view must recognise that
			// exact spelling.
			real.setValuePlacement(gaugeChart.valuePlacement.toString());
		}
		if (gaugeChart.valueTextSize != null) {
			real.setValueTextSizePxls(gaugeChart.valueTextSize);
		}

		if (gaugeChart.valueWidth != null) {
			real.setValueWidth(gaugeChart.valueWidth);
		}

		real.setReverse(gaugeChart.reverse);
	}

    @Override
    protected final void resize2() {

        Rect cnfRect    = component.rectWithInsets();   // comp spec rectangle
        GUIPageMetrics metrics = pageMetrics();
        double px       = metrics.xInGUIUnits(cnfRect.left());
        double py       = metrics.yInGUIUnits(cnfRect.top());
        double pw       = metrics.widthInGUIUnits(cnfRect.width);
        double ph       = metrics.heightInGUIUnits(cnfRect.height);

        // The cast requires RelativeLayout.LayoutParams on the view; any other params type throws
        // ClassCastException.
        RelativeLayout.LayoutParams vll = (RelativeLayout.LayoutParams) realGauge.getLayoutParams();
        // Casting to int truncates fractions, so 10.9 GUI units becomes a 10 pixel margin.
        vll.leftMargin  = (int)px;
        vll.topMargin   = (int)py;
        vll.width       = (int)pw;
        vll.height      = (int)ph;

        realGauge.setLayoutParams(vll);

        // Scale equals pointsPerUOM, since pw is width times that factor; for example, width 50
        // with 3 points per unit gives pw 150 and scale 3.
        double scale = pw / cnfRect.width; // horz scale factor to stretch/shrink el to pw pixels wide

        realGauge.applyCnfScaling(scale);
	}

	@Override
	public void setValue(Object value) {
		// Null goes through unchanged so the view can clear its value.
		if (value == null) {
			realGauge.setValue(value);
		} else if (value instanceof Number) {
			realGauge.setValue((Number) value);
		} else {
			CNFErrorLog.INSTANCE.add(String.format("Unexpected value: %s  for binding: %s", value, component.binding.path));
			realGauge.setInError();
		}
	}

	@Override
	public Object getValue() { return realGauge.getValue(); }

	public final GaugeChart gaugeChart() { return (GaugeChart) component; }

	public GUIPageMetrics getPageMetrics() {
		return pageMetrics();
	}
	@Override
	public void setInError() {
		realGauge.setInError();
	}
	@Override
	public void prepareForMode(boolean editable) { }
	@Override
	public void requestFocusWithKeyboard() { }
	@Override
	public void applyAnnotations(CNFAnnotations annotations) {
		realGauge.applyAnnotations(annotations.foregroundColor, annotations.backgroundColor);
	}

	/**
	 * Channels are truncated to int and alpha is fixed at 255; a null color yields 0. Example: red
	 * 200.6, green 10, blue 0 gives argb(255, 200, 10, 0).
	 */
	private final static Integer toArgb(final Color c) {
		return c != null ? android.graphics.Color.argb(255, (int)c.red, (int)c.green, (int)c.blue) : 0;
	}

	public final RealGaugeChart realGaugeChart() { return realGauge; }
}
