/*
 * Empty subclass that reuses DistanceLogAllActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.DistanceLogAllActivity;

public class DistanceLogAllActivityV2 extends DistanceLogAllActivity {}
