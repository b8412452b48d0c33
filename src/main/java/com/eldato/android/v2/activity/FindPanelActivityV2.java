/*
 * Empty subclass that reuses FindPanelActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.FindPanelActivity;

public class FindPanelActivityV2 extends FindPanelActivity {}
