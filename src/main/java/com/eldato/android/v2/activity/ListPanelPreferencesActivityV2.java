/*
 * Empty subclass that reuses SettingsActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.SettingsActivity;

public class ListPanelPreferencesActivityV2 extends SettingsActivity {}
