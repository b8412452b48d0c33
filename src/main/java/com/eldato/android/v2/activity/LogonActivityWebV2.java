/*
 * Empty subclass that reuses LogonActivityWeb unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.LogonActivityWeb;

public class LogonActivityWebV2 extends LogonActivityWeb {}
