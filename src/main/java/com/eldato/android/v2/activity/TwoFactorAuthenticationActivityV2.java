/*
 * Empty subclass that reuses TwoFactorAuthActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.TwoFactorAuthActivity;

public class TwoFactorAuthenticationActivityV2 extends TwoFactorAuthActivity {}
