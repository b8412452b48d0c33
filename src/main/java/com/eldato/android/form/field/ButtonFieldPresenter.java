package com.eldato.android.form.field;

import android.widget.Button;

/**
 * A field presenter whose input is a button; focusing the field clicks it.
 */
public interface ButtonFieldPresenter {
    Button getButton();
}
