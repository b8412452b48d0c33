/*
 * Multi-line text input up to 20 lines high that keeps the keyboard's enter action available.
 */
package com.eldato.android.component;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class MultiLineEditText extends android.support.v7.widget.AppCompatEditText {

    public MultiLineEditText(Context context) {
        super(context);
        configure();
    }

    private void configure() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        setSingleLine(false);
        setMaxLines(20);
    }

    @Override public InputConnection onCreateInputConnection (EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        // Multi-line TextViews set IME_FLAG_NO_ENTER_ACTION in outAttrs, so clearing it afterwards
        // restores the enter action.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return conn;
    }

}
