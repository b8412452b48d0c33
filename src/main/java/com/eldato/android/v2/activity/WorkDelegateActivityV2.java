/*
 * Empty subclass that reuses WorkDelegateActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.WorkDelegateActivity;

public class WorkDelegateActivityV2 extends WorkDelegateActivity {}
