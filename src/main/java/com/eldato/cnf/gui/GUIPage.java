/*
 * Page container that keeps its own metrics carrying its page index, so y positions land in that
 * page's band of the form. The metrics are rebuilt from the inherited metrics and the form's
 * separator height on construction, before every relayout and before every render.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;

import com.eldato.cnf.spec.Page;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

/**
 * Container for a form "Page" component.
 */
public class GUIPage extends GUIContainer {


	final int pageIndex;
	GUIPageMetrics metrics;

	public GUIPage(Page comp, GUIViewDelegate viewDelegate, int pageIndex) {
		super(comp, viewDelegate);
		this.pageIndex = pageIndex;
		updateMetrics();
	}

	private void updateMetrics() {
		// The superclass metrics supply the base values, since this class's own pageMetrics would
		// return the previous copy.
		GUIPageMetrics basisMetrics = super.pageMetrics();
		GUIPageMetrics adjustedMetrics = new GUIPageMetrics(basisMetrics.formWidth, basisMetrics.formHeight, basisMetrics.pointsPerUOM, this.pageIndex);
		metrics = adjustedMetrics;
		// The separator height is set after assignment, which still works because yInGUIUnits
		// reads it at call time.
		final double pageSpacerHeight = topForm().singlePageSeperatorHeight();
		adjustedMetrics.setPageSeparatorHeight(pageSpacerHeight);
	}

	public static GUIPage make(final Spec spec, GUIViewDelegate viewDelegate) {
		final Page comp = (Page) spec;
		GUIForm f = topForm(comp, viewDelegate);
		int p = f.pageIndex(comp);
		final GUIPage g = new GUIPage(comp, viewDelegate, p);
		return g;
	}

	@Override
	protected void relayout() {
		updateMetrics();
		super.relayout();
	}

	public Page page() { return (Page) component; }

	@Override
	public GUIPageMetrics pageMetrics() {
		return metrics;
	}

	@Override
	public void render(Canvas canvas, Rect r, Rect parentClippedRect) {
		updateMetrics();
		super.render(canvas, r, parentClippedRect);
	}
}
