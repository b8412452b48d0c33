/*
 * Empty subclass that reuses AppConsoleActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.AppConsoleActivity;

public class AppConsoleActivityV2 extends AppConsoleActivity {}
