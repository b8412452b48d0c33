/*
 * Empty subclass that reuses ForcedCloseActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ForcedCloseActivity;

public class ForcedCloseActivityV2 extends ForcedCloseActivity {}
