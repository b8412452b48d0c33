/*
 * Empty subclass that reuses ImageAnnotaterActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ImageAnnotaterActivity;

public class ImageAnnotaterActivityV2 extends ImageAnnotaterActivity {}
