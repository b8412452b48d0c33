/*
 * Empty subclass that reuses PreferencesActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.PreferencesActivity;

public class PreferencesActivityV2 extends PreferencesActivity {}
