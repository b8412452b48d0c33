/*
 * Text view coloured once, in each constructor, with the GlobalGML detail label colour when one is
 * set, otherwise with the accent colour from ActivityController.
 */
package com.eldato.android.component;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.eldato.android.activity.ActivityController;
import com.eldato.gml.GlobalGML;

public class TextViewAccented extends AppCompatTextView {
    public TextViewAccented(Context context) {
        super(context);
        applyTextColor();
    }
    public TextViewAccented(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor();
    }
    public TextViewAccented(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor();
    }
    /**
     * Runs only during construction, so later GlobalGML colour changes do not reach existing
     * views.
     */
    private void applyTextColor() {
        if (GlobalGML.getDetailLabelTextColor() != null) {
            this.setTextColor(GlobalGML.getDetailLabelTextColor());
        } else {
            this.setTextColor(ActivityController.getAccentColor(getResources()));
        }
    }
}
