/*
 * Empty subclass that reuses GeoLocationActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.GeoLocationActivity;

public class GeoLocationPanelActivityV2 extends GeoLocationActivity {}
