/*
 * Empty subclass that reuses BrandingDownloadActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.BrandingDownloadActivity;

public class BrandingDownloadActivityV2 extends BrandingDownloadActivity {}
