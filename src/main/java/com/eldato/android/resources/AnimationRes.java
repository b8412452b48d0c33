package com.eldato.android.resources;

/**
 * This class uses type byte 0x01 (anim) with indices in name order. The values are compile-time
 * constants and are inlined into callers.
 */
public final class AnimationRes {
    public final static int panel_zoom_controls_fade_out = 0x7f010000;
}
