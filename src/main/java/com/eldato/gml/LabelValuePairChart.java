/*
 * Changes the label-value pair so that a BarGauge or DialGauge value gets a configured width and
 * height rather than its own measurements. The width replaces the field width chosen by the parent
 * class, and the height replaces both the reported child height and the value's height measure
 * spec.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;

import app.dialog.client.PropertyDef;

import com.eldato.android.component.BarGauge;
import com.eldato.android.component.DialGauge;
import com.eldato.android.util.DisplayUtils;

public class LabelValuePairChart extends LabelValuePair
{
    private Integer chartHeightPx;
    private FieldWidthProperty chartFieldWidth;

    /**
     * Without explicit sizes the chart is 50 wide as a discrete field width and 50 dp tall
     * converted to pixels.
     */
    public LabelValuePairChart(Context context, PropertyDef propertyDef,
                               SizeProperty widthProperty, SizeProperty heightProperty)
    {
        super(context, propertyDef);
        if(widthProperty != null)
            this.chartFieldWidth = widthProperty.asFieldWidthProperty();
        else
            chartFieldWidth = new FieldWidthProperty(50, FieldWidthProperty.Type.discrete);

        if(heightProperty != null)
            this.chartHeightPx = heightProperty.asPixels();
        else
            chartHeightPx = DisplayUtils.dpToPx(50);
    }


    /*
     * Used to override the width from a gml chart if required
     */
    @Override
    public FieldWidthProperty activeFieldWidth()
    {
        // The parent's choice is still computed but is discarded for gauge values.
        FieldWidthProperty width = super.activeFieldWidth();
        return (isChartWithWidth(getValueView()) || isPlotWithWidth(getValueView()))? chartFieldWidth:width;
    }



    @Override
    protected int measuredHeightOf(View view)
    {
        // A gauge reports the configured height even if it measured taller or shorter.
        int height = view.getMeasuredHeight();
        return (isChartWithHeight(view) || isPlotWithHeight(view))? chartHeightPx : height;  // override specified height
    }

    private boolean isChartWithHeight(View view)
    {
        // override with specified value
        return (isChartView(view) && chartHeightPx != null);
    }

    private boolean isChartWithWidth(View view)
    {
        return (isChartView(view) && chartFieldWidth != null);
    }

    private boolean isPlotWithHeight(View view)
    {
        return (isPlotView(view) && chartHeightPx != null);
    }

    private boolean isPlotWithWidth(View view)
    {
        return (isPlotView(view) && chartFieldWidth != null);
    }

    /**
     * In this class "chart" means BarGauge and "plot" means DialGauge.
     */
    private boolean isChartView(View view)
    {
        return view instanceof BarGauge;
    }

    private boolean isPlotView(View view)
    {
        return view instanceof DialGauge;
    }


    /**
     * A bar or dial gauge value view is measured at exactly the chart height; any other value
     * view uses the normal measure spec.
     */
    @Override
    protected int valueMeasureSpec(int valueWidth)
    {
        return (isChartWithHeight(getValueView()) || isPlotWithHeight(getValueView())) ? MeasureSpec.makeMeasureSpec(chartHeightPx, MeasureSpec.EXACTLY): super.valueMeasureSpec(valueWidth);
    }
}
