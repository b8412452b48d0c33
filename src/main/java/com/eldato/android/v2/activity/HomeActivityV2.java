/*
 * Empty subclass that reuses HomePageActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.HomePageActivity;

public class HomeActivityV2 extends HomePageActivity {}
