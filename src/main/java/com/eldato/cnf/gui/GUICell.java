/*
 * Draws a cell container. When it intersects the visible rectangle, renderSelf fills the cell's
 * background and draws its borders in GUI units; children are rendered through GUIContainer
 * unchanged.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;

import com.eldato.cnf.spec.Cell;
import com.eldato.cnf.spec.Edges;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

public class GUICell extends GUIContainer {

    public GUICell(Cell component, final GUIViewDelegate viewDelegate) {
		super(component, viewDelegate);
    }

    public static GUICell make(Spec spec, final GUIViewDelegate viewDelegate) {
		Cell c = (Cell)spec;
		GUICell cell = new GUICell(c, viewDelegate);
		return cell;
    }

    @Override
	protected void renderSelf(Canvas g, Rect visibleRect, Rect dirtyRect) {
		if( intersects(visibleRect) ) {
			GUIPageMetrics m = pageMetrics();
			Rect renderRect = m.convertToGUISpace(cell().rectWithInsets());
	        Edges theInsets = m.edgesInGUIUnits(cell().borderWidths);
	        if(cell().backgroundColor != null)
	        	GUIGraphics.fillRect(renderRect, cell().backgroundColor, g);
	        // Borders are drawn only when at least one inset is non-empty and a border color is
	        // set. The background is filled first, so the edges stay on top of it.
	        if (!theInsets.notEmpty() || cell().borderColor == null) {
	        } else {
	        	GUIGraphics.drawEdges(theInsets, renderRect, cell().borderColor, g);
	        }
		}
    }

    @Override
	protected void renderChildren(Canvas g, Rect visibleRect, Rect dirtyRect) {
    	super.renderChildren(g, visibleRect, dirtyRect);
    }

    public Cell cell() {
    	return (Cell)component;
    }

}
