/*
 * Empty subclass that reuses BarcodeScanActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.BarcodeScanActivity;

public class BarcodeScanPanelActivityV2 extends BarcodeScanActivity {}
