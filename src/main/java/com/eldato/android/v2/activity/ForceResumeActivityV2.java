/*
 * Empty subclass that reuses ForceResumeActivity unchanged under its own class name.
 */
package com.eldato.android.v2.activity;

import com.eldato.android.activity.ForceResumeActivity;

public class ForceResumeActivityV2 extends ForceResumeActivity {}
