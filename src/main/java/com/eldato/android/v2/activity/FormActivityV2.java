/*
 * Empty subclass that reuses TabbedFormActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.TabbedFormActivity;

public class FormActivityV2 extends TabbedFormActivity {}
