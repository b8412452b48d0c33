/*
 * Empty subclass that reuses GpsActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.GpsActivity;

public class GpsPanelActivityV2 extends GpsActivity {}
