package com.eldato.android.form.field;

import android.widget.CompoundButton;

/**
 * A field presenter whose input is an on/off switch.
 */
public interface SwitchFieldPresenter {
    CompoundButton getInputView();
}
