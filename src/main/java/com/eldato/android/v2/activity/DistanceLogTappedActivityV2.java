/*
 * Empty subclass that reuses DistanceLogTappedActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.DistanceLogTappedActivity;

public class DistanceLogTappedActivityV2 extends DistanceLogTappedActivity {}
