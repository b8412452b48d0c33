/*
 * Wraps a RealBarChart view for a BarChart spec. make creates the view, initializes it from the
 * property definition when there is one, adds it to the top form and copies the spec's styling via
 * setupReal. resize2 lays the view out in GUI units and scales it. Values set through
 * GUIValueHolder must be numbers or null; other values are logged and mark the chart in error.
 */
package com.eldato.cnf.gui;

import android.widget.RelativeLayout;

import app.dialog.client.PropertyDef;

import com.eldato.cnf.CNFAnnotations;
import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.real.RealBarChart;
import com.eldato.cnf.spec.BarChart;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

/**
 * Instance wrapper around a BarChart spec
 */
public class GUIBarChart extends GUIComponent implements GUIValueHolder, GUIAnnotation {
    private final RealBarChart chart;

    public GUIBarChart(Component component, GUIViewDelegate viewDelegate, RealBarChart chart) {
        super(component, viewDelegate);
        this.chart = chart;
        // Gives the view a back reference to this wrapper, so the two stay linked.
        this.chart.setGUIChartBar(this);
    }

    public static GUIBarChart make(Spec spec, GUIViewDelegate viewDelegate) {
        final Component component = (Component)spec;

        // The Android context comes from the top form's view delegate, not from viewDelegate
        // itself.
        RealBarChart chart = new RealBarChart(topForm(component, viewDelegate).getViewDelegate().getContext());
        PropertyDef propertyDef = viewDelegate.getPropertyDef(component);
        // Without a PropertyDef the chart is not initialized with the editor model or the image
        // loader.
        if(propertyDef != null)
            chart.initWith(viewDelegate.getEditorModel(), propertyDef, viewDelegate.getImageLoader());

        // The spec is cast to BarChart here and in setupReal, so make fails for any other spec
        // type.
        GUIBarChart barChart = new GUIBarChart((BarChart) spec, viewDelegate, chart);
        barChart.topForm().getViewDelegate().addView(chart);

        setupReal(spec, chart);

        return barChart;
    }

    /**
     * Opaque ARGB for a spec color, or 0 for null. setupReal checks for null before each call.
     */
    private static final Integer toArgb(Color c) {
        return c != null ? android.graphics.Color.argb((int) 255, (int) c.red, (int) c.green, (int) c.blue) : 0;
    }

    /**
     * Optional settings are copied only when non-null, so unset spec fields keep the chart's own
     * defaults, while animate, drawBack and reverse are always applied. Orientation and value
     * placement are passed by their toString names.
     */
    public static void setupReal(Spec spec, RealBarChart chart) {
        BarChart bc = (BarChart)spec;

        chart.setAnimate(bc.animate);
        if(bc.backColor != null) chart.setBackColor(toArgb(bc.backColor));
        if(bc.borderColor != null) chart.setBorderColor(toArgb(bc.borderColor));
        if(bc.borderThickness != null) chart.setBorderThickness(bc.borderThickness);


        chart.setDrawBack(bc.drawBack);
        if(bc.foreColor != null) chart.setForeColor(toArgb(bc.foreColor));
        if(bc.orientation != null) chart.setOrientation(bc.orientation.toString());
        if(bc.minValue != null) chart.setMinValue(bc.minValue);
        if(bc.maxValue != null) chart.setMaxValue(bc.maxValue);
        if(bc.valueCenterX != null) chart.setValueCenterX(bc.valueCenterX);
        if(bc.valueCenterY != null) chart.setValueCenterY(bc.valueCenterY);
        if(bc.valueColor != null) chart.setValueColor(toArgb(bc.valueColor));
        if(bc.valueFormat != null) chart.setValueFormat(bc.valueFormat);
        if(bc.valueHeight != null) chart.setValueHeight(bc.valueHeight);
        if(bc.valuePlacement != null) chart.setValuePlacement(bc.valuePlacement.toString());
        if(bc.valueTextSize != null) chart.setValueTextSizePxls(bc.valueTextSize);
        if(bc.valueWidth != null) chart.setValueWidth(bc.valueWidth);
        chart.setReverse(bc.reverse);

    }


    @Override
    protected final void resize2() {
        Rect r = component.rectWithInsets();

        GUIPageMetrics m = pageMetrics();
        double myLeft = m.xInGUIUnits(r.left());
        double myTop = m.yInGUIUnits(r.top());
        double myWidth = m.widthInGUIUnits(r.width);
        double myHeight = m.heightInGUIUnits(r.height);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chart.getLayoutParams();
        params.leftMargin = (int) myLeft;
        params.topMargin = (int) myTop;
        params.width = (int) myWidth;
        params.height = (int) myHeight;

        chart.setLayoutParams(params);
        // Scale is the laid-out width over the spec width; a chart 200 units wide laid out 300
        // pixels wide gives 1.5.
        final double scale = myWidth / (double)r.width;

        chart.applyCnfScaling(scale);


    }

    @Override
    public void applyAnnotations(CNFAnnotations note) {
        // Only the annotation's foreground and background colors are passed on.
        chart.applyAnnotations(note.foregroundColor, note.backgroundColor);
    }

    public final BarChart barChart() {
        return (BarChart)this.component;
    }

    public GUIPageMetrics getPageMetrics() {
        return pageMetrics();
    }

    @Override
    public Object getValue() {
        return this.chart.getValue();
    }

    public final RealBarChart realBarChart() {
        return this.chart;
    }

    @Override
    public void requestFocusWithKeyboard() {
        // We will ignore this...
    }

    @Override
    public void setInError() {
        this.chart.setInError();
    }

    /**
     * Null is passed through to the chart and any Number is accepted. Anything else is logged to
     * CNFErrorLog with the binding path and puts the chart in error rather than throwing.
     */
    @Override
    public void setValue(Object value) {
        if(value == null)
            this.chart.setValue(value);
        else if(value instanceof Number) {
            this.chart.setValue((Number) value);
        }
        else
        {
            CNFErrorLog.INSTANCE.add(String.format("Unexpected value: %s  for binding: %s", value, this.component.binding.path));
            this.chart.setInError();
        }
    }

    /**
     * No mode-specific behavior for charts.
     */
    @Override
    public void prepareForMode(boolean isWriteMode) {

    }

}
