package com.eldato.android.resources;

/**
 * The app's animations. The first commit gives no number for this type, so the id is the one aapt
 * assigns.
 */
public final class AnimationRes {
    public final static int panel_zoom_controls_fade_out = com.eldato.android.v4.R.anim.panel_zoom_controls_fade_out;
}
