package com.eldato.cnf.gui;

import android.graphics.Canvas;

import com.eldato.cnf.spec.Rect;

/**
 * Delegate methods for a SpecCanvas's corresponding GUICanvas instance.
 * 
 */
public interface GUICanvasDelegate {
	
	/**
	 * Called after the canvas has been resized, so components can recompute their layout.
	 */
	abstract public void handleCanvasResized();
	/**
	 * Paints only what lies in dirtyRect; visibleRect bounds what is on screen.
	 */
	abstract public void handleCanvasPaint(Canvas g, Rect visibleRect, Rect dirtyRect);
}
