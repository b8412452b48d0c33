/*
 * Abstract field layout that shows a numeric value as text in a TextView it holds as a child.
 * normalizeValue maps a value into a 0 to 1 range from optional bounds, formatValue turns a value
 * into display text through the ${n} pattern in valueFormat, and layoutLabel sizes, colors and
 * positions the label from the stored center ratios, or removes it. Placement, center, size, color
 * and format live in fields whose setters each push the text size to the label. Its presenter is a
 * ComponentFieldPresenter bound to this view.
 */
package com.eldato.android.component;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.base.data.model.RecordBase;
import app.dialog.client.FieldDef;
import app.dialog.client.PropertyDef;
import com.eldato.android.field.ComponentFieldPresenter;
import com.eldato.android.field.FieldPresenter;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtils;

import java.text.NumberFormat;

/**
 * A view that overlays a TextView with a label at a given position in a container view.
 */
public abstract class ValueLabelView extends FieldLayout {

    /**
     * Placement values that layoutLabel compares against; only absolute shows the label, and any
     * other value, including none or null, removes it from this layout.
     */
    public final static String PLACEMENT_NONE = "none";
    public final static String PLACEMENT_ABSOLUTE = "absolute";

    /**
     * Default size in dp, converted to pixels once in the constructor; the default color is
     * applied there as well.
     */
    private final static Integer DEFAULT_TEXT_SIZE = 18;
    private final static Integer DEFAULT_TEXT_COLOR = Color.BLACK;

    /**
     * Center of the label as fractions of the gauge width and height; both start at 0.5, the
     * middle.
     */
    private Double valueCenterX;
    private Double valueCenterY;
    private Integer valueColor;
    private String valueFormat;
    /**
     * Optional fixed label height; when null, the measured height is used. valueWidth works the
     * same way for width.
     */
    private Integer valueHeight;
    private TextView valueLabel;
    private String valuePlacement;
    private Integer valueTextSizePxls;
    private Integer valueWidth;
    /**
     * When true, layoutLabel reads the size from the layout params instead of the laid-out width
     * and height.
     */
    private boolean useFormsSizing;

	public ValueLabelView( Context context, TextView label ){
		super(context);

        valueCenterX = 0.5;
        valueCenterY = 0.5;
        valuePlacement = PLACEMENT_NONE;

        // The label must be assigned before the setters below run, because each setter calls
        // applyTextSize, which uses it.
        this.valueLabel = label;
        this.setValueTextSizePxls(DisplayUtils.dpToPx(DEFAULT_TEXT_SIZE));
        // The default pattern shows the value with no fraction digits, followed by a percent sign,
        // so 25.6 becomes 26%.
        this.setValueFormat("${0}%");
        this.setValueColor(DEFAULT_TEXT_COLOR);

	}

    @Override
    protected FieldPresenter createFieldController(RecordBase r, PropertyDef propDef, boolean readOnly, FieldDef fieldDef,
            AsyncImageLoader imageLoader, ComponentListener listener, LinearLayout layout) {
        // The presenter gets the record, the property and the image loader, together with this
        // view.
        return new ComponentFieldPresenter(r, propDef, imageLoader, this);
    }

    /**
     * Pushes the stored size to the label; every setter below calls this after it stores its
     * value.
     */
    protected void applyTextSize() {
        valueLabel.setTextSize(valueTextSizePxls);
    }

    protected int getHeightHack() {
        // When sizing for forms, use the layout params instead of the laid-out size
        return getUseFormsSizing() ? getLayoutParams().height : getHeight();
    }

    protected boolean getUseFormsSizing() {
        return useFormsSizing;
    }

    public Double getValueCenterX() {
        return valueCenterX;
    }

    public Double getValueCenterY() {
        return valueCenterY;
    }

    public Integer getValueColor() {
        return valueColor;
    }

    public String getValueFormat() {
        return valueFormat;
    }

    public Integer getValueHeight() {
        return valueHeight;
    }

    protected TextView getValueLabel() {
        return valueLabel;
    }

    public String getValuePlacement() {
        return valuePlacement;
    }

    public Integer getValueTextSizePxls() {
        return valueTextSizePxls;
    }

    public Integer getValueWidth() {
        return valueWidth;
    }

    protected int getWidthHack() {
        return getUseFormsSizing() ? getLayoutParams().width : getWidth();
    }

    public void initWith(RecordBase r, PropertyDef propDef, AsyncImageLoader imageLoader){
        super.initWith( r, propDef.getName(), propDef, false, null, null, imageLoader, null);
    }

    protected void setUseFormsSizing(boolean useFormsSize) {
        this.useFormsSizing = useFormsSize;
    }

    public void setValueCenterX(Double valueCenterX) {
        this.valueCenterX = valueCenterX;
        this.applyTextSize();
    }

    public void setValueCenterY(Double valueCenterY) {
        this.valueCenterY = valueCenterY;
        this.applyTextSize();
    }

    public void setValueColor(Integer valueColor) {
        this.valueColor = valueColor;
        this.applyTextSize();
    }

    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
        this.applyTextSize();
    }

    public void setValueHeight(Integer valueHeight) {
        this.valueHeight = valueHeight;
        this.applyTextSize();
    }

    public void setValuePlacement(String valuePlacement) {
        this.valuePlacement = valuePlacement;
        this.applyTextSize();
    }

    public void setValueTextSizePxls(Integer valueTextSizePxls) {
        this.valueTextSizePxls = valueTextSizePxls;
        this.applyTextSize();
    }

    public void setValueWidth(Integer valueWidth) {
        this.valueWidth = valueWidth;
        this.applyTextSize();
    }

    protected String formatValue(double value, Double min, Double max) {
    	// If neither bound is given, the value is read as a fraction and scaled to a percent, so
    	// 0.256 becomes 25.6. If either bound is given, the value is kept as it is.
    	boolean normalized = min != null || max != null;
        if (!normalized)
        	value = value*100;
        return this.valueFormat != null ? formatWithPattern(value) : String.valueOf(value);
    }

    // Value is between nominal bounds, this normalizes relative to the min/max values
    protected float normalizeValue(double value, Double min, Double max) {
    	// Rescales only when both bounds exist and min is below max. For value 30, min 10 and max
    	// 50 the result is (30-10)/(50-10) = 0.5. The result is not clamped, so 60 gives 1.25. In
    	// every other case the value comes back unchanged.
    	boolean normalized = min != null && max != null && min < max;
        if (!normalized)
        	return (float)value;
        if (normalized && (min < max)) {
        	value = (value - min)/(max - min);
        }
        return (float)value;
    }
    
	// Formats object based on a pattern of the format ${[number]}. 
	// The pattern looks for the first instance of "${" and "}" and if present reformats the value with the index.
	protected String formatWithPattern(double value) {
		if (valueFormat == null)
			return String.valueOf(value);
		String formatted = valueFormat;
		// Only the first "${" and the first "}" count; if that "}" comes before "${", the format
		// is returned as it is.
		int preIndex = valueFormat.indexOf("${");
		int postIndex = valueFormat.indexOf("}");
		//We need both indicies to filter the string
		if ((preIndex > -1) && (postIndex > preIndex)) {
			String format = valueFormat.substring(preIndex, postIndex + 1);
			// The text between the braces, for example "1" for ${1}.
			String number = format.substring(2, format.length() - 1);
			//Filter the numeric characters
			String singleDigit = "";
			// Only a single digit from 0 to 9 sets the fraction digits; "${10}" or "${}" go to the
			// else branch and get the plain String.valueOf text.
			if ((number.length() == 1) && (number.charAt(0) >= '0') && (number.charAt(0) <= '9')) {
				singleDigit = number;
			}
			if (singleDigit.length() == 1) {
				//Format with a fixed number of fraction digits, so ${0} has no digits after the decimal point.
	    		NumberFormat formatter = NumberFormat.getNumberInstance();
	    		// The minimum and maximum fraction digits are equal, so ${1} gives 3.1 for 3.14159
	    		// and 3.0 for 3. Grouping and decimal marks follow the default locale.
	    		formatter.setMinimumFractionDigits(Integer.valueOf(singleDigit));
	    		formatter.setMaximumFractionDigits(Integer.valueOf(singleDigit));
	    		formatted = formatter.format(value);
			    // replace swaps every occurrence of the placeholder text, not only the first one.
			    formatted = valueFormat.replace(format, formatted);
			}
			else {
				//Replace without rounding
			    formatted = valueFormat.replace(format, String.valueOf(value));
			}
		}
		return formatted;
	}
	
    protected void layoutLabel(int margin, double scale) {
        // Only absolute placement positions the label; every other placement takes the removal
        // branch at the end.
        if (PLACEMENT_ABSOLUTE.equals(valuePlacement)) {
            if (getLayoutParams() != null){
                int gaugeWidth = getWidthHack();
                int gaugeHeight = getHeightHack();

                // Handle re-layout
                if( valueLabel.getParent()==null ){
                    // The label is added with wrap-content params only when it has no parent, so
                    // repeated layouts reuse the existing child and its params.
                    RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    addView(valueLabel, layout);
                }
                RelativeLayout.LayoutParams textLayout = (RelativeLayout.LayoutParams)valueLabel.getLayoutParams();

                // The text size is the stored pixel size times scale, set in raw pixels.
                valueLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(getValueTextSizePxls() * scale));
                valueLabel.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                valueLabel.setTextColor(valueColor);

                int labelWidth = valueLabel.getMeasuredWidth();
                // An explicit width replaces the measured one, both for positioning and in the
                // layout params; height below works the same way.
                if (getValueWidth() != null) {
                    labelWidth = getValueWidth();
                    textLayout.width = getValueWidth();
                }
                int labelHeight = valueLabel.getMeasuredHeight();
                if (getValueHeight() != null) {
                    labelHeight = getValueHeight();
                    textLayout.height = getValueHeight();
                }
                // Centers the label on the ratio point, then clamps it between margin and the far
                // edge minus label size and margin. With width 400, ratio 0.5, label 100 and
                // margin 10 the result is 150; ratio 1.0 gives 350, which is clamped to 290. The
                // upper clamp runs last, so on a gauge narrower than the label plus two margins it
                // wins over margin.
                int labelX = (int)(gaugeWidth*valueCenterX) - labelWidth/2;
                int xBound = labelWidth + margin;
                labelX = Math.max(margin, labelX);
                labelX = Math.min(gaugeWidth - xBound, labelX);
                int labelY = (int)(gaugeHeight*valueCenterY) - labelHeight/2;
                int yBound = labelHeight + margin;
                labelY = Math.max(margin, labelY);
                labelY = Math.min(gaugeHeight - yBound, labelY);
                textLayout.leftMargin = labelX;
                textLayout.topMargin = labelY;
            }
        } else {
            // Removes the label, so a later switch back to absolute placement adds it again.
            if(valueLabel.getParent()!=null)
                removeView(valueLabel);
        }
    }

    /**
     * Left empty, so a keyboard focus request does nothing for this view.
     */
    @Override
    public void requestFocusWithKeyboard() {

    }
}
