package com.eldato.android.form.field;

import android.view.View;

/**
 * A field presenter whose input is a list of choices.
 */
public interface ListFieldPresenter {
    View getInputView();
}
