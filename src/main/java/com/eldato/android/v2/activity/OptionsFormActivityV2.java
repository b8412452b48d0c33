/*
 * Empty subclass that reuses OptionsFormActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.OptionsFormActivity;

public class OptionsFormActivityV2 extends OptionsFormActivity {}
