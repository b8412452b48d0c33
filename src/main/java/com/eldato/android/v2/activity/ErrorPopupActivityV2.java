/*
 * Empty subclass that reuses ErrorPopupActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ErrorPopupActivity;

public class ErrorPopupActivityV2 extends ErrorPopupActivity {}
