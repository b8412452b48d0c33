/*
 * Text view coloured in each constructor with the warning colour that ActivityController reads
 * from the resources.
 */
package com.eldato.android.component;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.eldato.android.activity.ActivityController;

public class TextViewWarning extends AppCompatTextView {
    public TextViewWarning(Context context) {
        super(context);
        applyTextColor();
    }
    public TextViewWarning(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor();
    }
    public TextViewWarning(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextColor();
    }
    /**
     * The colour is set once per construction and not re-read later.
     */
    private void applyTextColor() {
        this.setTextColor(ActivityController.getWarningColor(getResources()));
    }
}
