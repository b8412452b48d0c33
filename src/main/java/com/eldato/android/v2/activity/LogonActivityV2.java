/*
 * Empty subclass that reuses LogonActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.LogonActivity;

public class LogonActivityV2 extends LogonActivity {}
