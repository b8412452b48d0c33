/*
 * Empty subclass that reuses RedirectActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.RedirectActivity;

public class SplashActivityV2 extends RedirectActivity {}
