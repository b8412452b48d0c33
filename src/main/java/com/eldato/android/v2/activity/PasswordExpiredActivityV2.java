/*
 * Empty subclass that reuses PasswordExpiredActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.PasswordExpiredActivity;

public class PasswordExpiredActivityV2 extends PasswordExpiredActivity {}
