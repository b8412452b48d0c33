/*
 * A label and a value child view are measured side by side. Child 0 is always the label and child
 * 1 is the value, so they must be added in that order. Callers first ask for natural widths
 * through getLabelMeasuredWidth and getValueMeasuredWidth, then pass the chosen widths to
 * measureChildrenWithWidths or measureChildrenAtWidths. Those two methods set this view's size
 * from the children's measurements plus their margins. The three optional field widths are used by
 * activeFieldWidth, and which one applies depends on whether the value view can be edited or
 * picked.
 */
package com.eldato.gml;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.client.PropertyDef;

import com.eldato.android.util.BitmapHelper;

public class LabelValuePair extends LinearLayout
{
    private PropertyDef propertyDef;
    /**
     * Any of these may be null; activeFieldWidth falls back to FieldWidthProperty.DEFAULT or to
     * the default width.
     */
    private FieldWidthProperty defaultFieldWidth, editFieldWidth, otherFieldWidth;
    /**
     * Text seen at the last unspecified measurement, so a child is measured again only when its
     * text has changed since then.
     */
    private String lastLabelText = "", lastValueText = "";
    private boolean hasPlaceholder;
    private boolean constant;


    public LabelValuePair(Context context)
    {
        this(context, null, null, null, null);
    }

    public LabelValuePair(Context context, PropertyDef propertyDef)
    {
        this(context, propertyDef, null, null, null);
    }

    public LabelValuePair(Context context, PropertyDef propertyDef, FieldWidthProperty defaultFieldWidth,
                          FieldWidthProperty editFieldWidth, FieldWidthProperty otherFieldWidth)
    {
        super(context);
        this.propertyDef = propertyDef;
        this.defaultFieldWidth = defaultFieldWidth;
        this.editFieldWidth = editFieldWidth;
        this.otherFieldWidth = otherFieldWidth;
    }

    /**
     * Widths are summed because children sit side by side: children 100 and 200 wide, each with 4
     * px left and right margins, give 316.
     */
    private int totalChildrenWidth()
    {
        int sum = 0;
        for(int idx = 0; idx < getChildCount(); idx++)
        {
            View child = getChildAt(idx);
            sum += child.getMeasuredWidth();
            sum += getLayoutParamsOf(child).leftMargin + getLayoutParamsOf(child).rightMargin;
        }
        return sum;
    }

    /**
     * Casts without checking, so children must carry LinearLayout.LayoutParams or a
     * ClassCastException is thrown.
     */
    private LinearLayout.LayoutParams getLayoutParamsOf(View view)
    {
        return (LayoutParams) view.getLayoutParams();
    }


    /**
     * Subclasses override this hook to report a fixed height in place of the measured one.
     */
    protected int measuredHeightOf(View view)
    {
        return view.getMeasuredHeight();
    }

    /**
     * Despite the name, this takes the tallest child plus its vertical margins rather than a sum:
     * heights 40 and 60 with 2 px top and bottom margins give 64.
     */
    private int totalChildrenHeight()
    {
        int maxSum = 0;
        for(int idx = 0; idx < getChildCount(); idx++)
        {
            View child = getChildAt(idx);
            maxSum = Math.max(measuredHeightOf(child) + getLayoutParamsOf(child).topMargin + getLayoutParamsOf(child).bottomMargin, maxSum);
        }

        return maxSum;
    }

    public int horizontalMargins()
    {
        int sum = 0;
        for(int idx = 0; idx < getChildCount(); idx++)
        {
            View child = getChildAt(idx);
            sum += getLayoutParamsOf(child).leftMargin + getLayoutParamsOf(child).rightMargin;
        }
        return sum;
    }

    private boolean isInHorizontalParent()
    {
        return (getParent() instanceof LinearLayout) && ((LinearLayout)getParent()).getOrientation() == LinearLayout.HORIZONTAL;
    }

    /**
     * Only an ImageView value gets an exact height, which BitmapHelper.scaleValue derives from
     * this layout's own layout-param width and height and the value width; every other value view
     * is left unspecified.
     */
    protected int valueMeasureSpec(int valueWidth)
    {
        return (getValueView() instanceof ImageView) ? MeasureSpec.makeMeasureSpec(BitmapHelper.scaleValue(getLayoutParams().width, getLayoutParams().height,valueWidth), MeasureSpec.EXACTLY) : GMLLayout.UNSPECIFIED_MEASURE;
    }


    /**
     * A constant inside a horizontal LinearLayout parent squeezes its placeholder label to zero
     * width. When fillParent is false the value may be narrower than valueWidth, because AT_MOST
     * only sets a ceiling.
     */
    void measureChildrenWithWidths(int labelWidth, int valueWidth, boolean fillParent)
    {
        if(!isConstant() || !isInHorizontalParent())
            getLabelView().measure(MeasureSpec.makeMeasureSpec(labelWidth, MeasureSpec.EXACTLY), GMLLayout.UNSPECIFIED_MEASURE);
        else
            getLabelView().measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), GMLLayout.UNSPECIFIED_MEASURE);

        if(fillParent)
            getValueView().measure(MeasureSpec.makeMeasureSpec(valueWidth, MeasureSpec.EXACTLY), valueMeasureSpec(valueWidth));
        else
            getValueView().measure(MeasureSpec.makeMeasureSpec(valueWidth, MeasureSpec.AT_MOST), valueMeasureSpec(valueWidth));

        setMeasuredDimension(totalChildrenWidth(), totalChildrenHeight());
    }

    /**
     * Both children are forced to exactly the given widths, whatever their content.
     */
    void measureChildrenAtWidths(int labelWidth, int valueWidth)
    {
        getLabelView().measure(MeasureSpec.makeMeasureSpec(labelWidth, MeasureSpec.EXACTLY), GMLLayout.UNSPECIFIED_MEASURE);
        int spec = valueMeasureSpec(valueWidth);
        getValueView().measure(MeasureSpec.makeMeasureSpec(valueWidth, MeasureSpec.EXACTLY), spec);
        setMeasuredDimension(totalChildrenWidth(), totalChildrenHeight());
    }

    public View getLabelView()
    {
        return getChildAt(0);
    }

    /**
     * When the label is not a TextView, this returns whatever width its last measure call left.
     */
    public int getLabelMeasuredWidth()
    {
        // If the label is a TextView and a text change has occurred since last measurement, refresh our memory
        if(getLabelView() instanceof TextView && !lastLabelText.equals(((TextView) getLabelView()).getText().toString())) {
            getLabelView().measure(GMLLayout.UNSPECIFIED_MEASURE, GMLLayout.UNSPECIFIED_MEASURE);
            lastLabelText = ((TextView) getLabelView()).getText().toString();
        }

        return getLabelView().getMeasuredWidth();
    }


    public PropertyDef getPropertyDef()
    {
        return propertyDef;
    }

    /**
     * Adds a zero-size view so the value can still sit at index 1; this must run before the value
     * view is added.
     */
    public void assignPlaceholderLabel(Context context)
    {
        hasPlaceholder = true;
        LayoutParams params = new LayoutParams(0,0);
        addView(new View(context), params); // add empty space where the label will go.
    }

    public boolean hasPlaceholderLabel()
    {
        return hasPlaceholder;
    }


    public boolean hasRealLabel()
    {
        return !hasPlaceholderLabel();
    }


    /**
     * The placeholder and the flag go together, which lets measureChildrenWithWidths collapse the
     * label.
     */
    public void assignAsConstant(Context context)
    {
        // Constants use a placeholder label.
        assignPlaceholderLabel(context);
        constant = true;
    }


    public boolean isConstant()
    {
        return constant;
    }


    public View getValueView()
    {
        return getChildAt(1);
    }

    /**
     * A meta-definition width is computed from the property definition and the value view. Any
     * other width is the value's own measured width, refreshed only if its text changed.
     */
    public int getValueMeasuredWidth()
    {
        FieldWidthProperty property = activeFieldWidth();
        int value;
        if(property.isMetaDefinition())
            value = property.asPixels(propertyDef, getValueView());
        else {
            // If the value is a TextView and a text change has occurred since last measurement, refresh our memory
            if (getValueView() instanceof TextView && !lastValueText.equals(((TextView) getValueView()).getText().toString())) {
                getValueView().measure(GMLLayout.UNSPECIFIED_MEASURE, GMLLayout.UNSPECIFIED_MEASURE);
                lastValueText = ((TextView) getValueView()).getText().toString();
            }
            value = getValueView().getMeasuredWidth();
        }
        return value;
    }

    /**
     * A Spinner always counts as interactive, an EditText only while it is enabled, and a missing
     * value view never does.
     */
    private boolean isValueInteractive()
    {
        View valueView = getValueView();
        if(valueView != null)
        {
            if(valueView instanceof Spinner)
                return true;

            if(valueView instanceof EditText)
                return ((EditText)valueView).isEnabled();
        }
        return false;
    }

    /**
     * For an enabled EditText with editFieldWidth set, that width wins. For a Spinner,
     * otherFieldWidth is used if set. Otherwise the default width applies, or
     * FieldWidthProperty.DEFAULT when it is null.
     */
    public FieldWidthProperty activeFieldWidth()
    {
        FieldWidthProperty activeWidth = (defaultFieldWidth != null ? defaultFieldWidth : FieldWidthProperty.DEFAULT);

        if(isValueInteractive())
        {
            // Special case: if we have an editFieldWidth and an EditText, use it.
            if(editFieldWidth != null && getValueView() instanceof EditText)
                activeWidth = editFieldWidth;
            else if(otherFieldWidth != null)
                activeWidth = otherFieldWidth;
        }

        return activeWidth;
    }
}
