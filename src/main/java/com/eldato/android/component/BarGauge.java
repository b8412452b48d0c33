/*
 * Shows a numeric value as a bar with a formatted text label, built on ValueLabelView with one
 * AnimatedBarView child. The color and border setters write straight into the bar's paints. The
 * value, range and display flags reach the bar only through applyTextSize, which their setters
 * call, so each change re-renders both the label and the bar. When the layout changes, a posted
 * task reapplies the text and copies getWidthHack/getHeightHack onto the bar's layout params.
 * applyCnfScaling multiplies the border stroke and the label offset by a factor.
 */
package com.eldato.android.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.util.DisplayUtils;

/**
 * Bar gauge field component.
 */
public class BarGauge extends ValueLabelView {
    /**
     * Orientation values copied to the bar in applyTextSize; the constructor starts the gauge
     * vertical.
     */
    public static final String ORIENTATION_HORIZONTAL = "horizontal";
    public static final String ORIENTATION_VERTICAL = "vertical";

    private static final Integer DEFAULT_BACK_COLOR = 0xFFFFFF00; // yellow
    private static final Integer DEFAULT_FORE_COLOR = 0xFF0000FF; // blue
    private static final Integer DEFAULT_BORDER_COLOR = Color.BLACK;
    private static final Integer DEFAULT_TEXT_SIZE2 = 18;
    private static final Integer DEFAULT_VALUE_COLOR = Color.BLACK;

    // the child widgets
    private AnimatedBarView    bar;

    // our layout params
    private boolean    animate = true;
    /**
     * setBackColor maps null to the yellow default, so after construction this never holds null.
     */
    private Integer    backColor = DEFAULT_BACK_COLOR;
    /**
     * May stay null; the border paint then uses black.
     */
    private Integer    borderColor;
    private int        borderThickness = 0;
    private boolean    drawBack = false;
    /**
     * May stay null; the fill paint then uses the blue default.
     */
    private Integer    foreColor;
    private String     orientation;
    private boolean    reverse;

    // scaling values
    private double scale = 1;

    // our data
    private Double value;
    private Double minValue;
    private Double maxValue;

    // auto-layout on the main thread
    private Runnable redrawTask;

    /**
     * The bar must be created and added before the setters run, because they write into its
     * paints. Null color fields fall back to the defaults: black border, blue fill. redrawTask is
     * assigned last, and only onLayout posts it.
     */
    public BarGauge(Context context) {
        super(context, new TextView(context));
        this.bar = new AnimatedBarView(context);
        addView(bar, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A square cap keeps the stroked border's corners filled.
        this.bar.borderPaint.setStrokeCap(Paint.Cap.SQUARE);
        setOrientation(ORIENTATION_VERTICAL);
        setValueTextSizePxls(DisplayUtils.dpToPx(DEFAULT_TEXT_SIZE2));
        setValueFormat("${0}%");
        setValueColor(DEFAULT_VALUE_COLOR);
        setBackColor(backColor);
        setBorderColor(borderColor);
        setBorderThickness(borderThickness);
        setForeColor(foreColor);

        redrawTask = new Runnable() {
            @Override public void run() {
                applyTextSize();
                // The bar's layout params are set from inside the posted task, after the layout
                // pass that triggered it has finished.
                bar.getLayoutParams().width = getWidthHack();
                bar.getLayoutParams().height = getHeightHack();
            }
        };
    }

    /**
     * Annotation colors override the paints without changing the stored colors. A null annotation
     * restores the stored fore or back color, and a null foreColor again falls back to blue.
     */
    public void applyAnnotations(Integer foreAnnotation, Integer backAnnotation) {
        if(foreAnnotation != null) {
            bar.fillPaint.setColor(foreAnnotation);
        } else {
            setForeColor(foreColor);
        }
        if(backAnnotation != null) {
            bar.backgroundPaint.setColor(backAnnotation);
        } else {
            bar.backgroundPaint.setColor(backColor);
        }
    }


    /**
     * The stored border thickness is scaled at paint level: thickness 2 at scale 1.5 gives a 3px
     * stroke. A later setBorderThickness call writes the unscaled width again.
     */
    public void applyCnfScaling(double scale){
        this.scale = scale;
        this.setUseFormsSizing(true);

        bar.borderPaint.setStrokeWidth((float)((double) this.borderThickness * scale));
        this.applyTextSize();
    }

    @Override protected void applyTextSize() {
        super.applyTextSize();

        // show the formatted value
        getValueLabel().setText(formatValue(getValueAsDouble(), minValue, maxValue));

        // The label is offset by half the scaled border width: thickness 4 at scale 1 gives 2.
        layoutLabel( (int)((double) this.borderThickness * scale / 2d),scale);

        // Guards any call made before the constructor assigns bar.
        if (bar != null) {
            bar.animateOnChange = getAnimate();
            bar.showBackground = getDrawBack();
            bar.orientation = getOrientation();
            bar.inverted = getReverse();
            // An unset value is read as zero before it is normalized against minValue and
            // maxValue.
            bar.targetValue = normalizeValue(getValueAsDouble(), minValue, maxValue);
            bar.invalidate();
        }
    }

    // getters ----------------------------------------------------------

    public boolean getAnimate() {
        return animate;
    }

    public Integer getBackColor() {
        return backColor;
    }

    public Integer getBorderColor() {
        return borderColor;
    }

    public int getBorderThickness() {
        return borderThickness;
    }

    public boolean getDrawBack() {
        return drawBack;
    }

    public Integer getForeColor() {
        return foreColor;
    }

    public Double getMaxValue() {
        return maxValue;
    }

    public Double getMinValue() {
        return minValue;
    }

    public String getOrientation() {
        return orientation;
    }

    public boolean getReverse() {
        return reverse;
    }

    @Override public Object getValue() {
        return value;
    }

    public double getValueAsDouble() {
        // an unset value reads as zero
        return value == null ? 0 : value;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The redraw is posted only when the bounds actually changed, so repeated layouts at the
        // same size do not queue work.
        if(changed){
            post(redrawTask);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    // setters ----------------------------------------------------------

    public void setAnimate(boolean animate) {
        this.animate = animate;
        applyTextSize();
    }

    public void setBackColor(Integer backColor) {
        if(backColor == null){
            this.backColor = DEFAULT_BACK_COLOR;
            bar.backgroundPaint.setColor(this.backColor);
        } else {
            this.backColor = backColor;
            bar.backgroundPaint.setColor(backColor);
        }
    }

    /**
     * Unlike setBackColor, a null here is kept in the field and only the paint gets the default.
     */
    public void setBorderColor(Integer borderColor) {
        this.borderColor = borderColor;
        if(borderColor != null){
            bar.borderPaint.setColor(borderColor);
        } else {
            bar.borderPaint.setColor(DEFAULT_BORDER_COLOR);
        }
    }

    /**
     * Sets the unscaled stroke width and does not re-layout the label; the offset updates on the
     * next applyTextSize.
     */
    public void setBorderThickness(int borderThickness) {
        this.borderThickness = borderThickness;
        bar.borderPaint.setStrokeWidth(borderThickness);
    }

    public void setDrawBack(boolean drawBack) {
        this.drawBack = drawBack;
        applyTextSize();
    }

    public void setForeColor(Integer foreColor) {
        this.foreColor = foreColor;
        if(foreColor != null){
            bar.fillPaint.setColor(foreColor);
        } else {
            bar.fillPaint.setColor(DEFAULT_FORE_COLOR);
        }
    }

    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
        applyTextSize();
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
        applyTextSize();
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
        applyTextSize();
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        applyTextSize();
    }

    /**
     * Non-Number input, including null or a numeric string, is ignored and the previous value
     * stays shown.
     */
    @Override public void setValue(Object value) {
        if(value instanceof Number) {
            this.value = ((Number) value).doubleValue();

            applyTextSize();
        }
    }
}
