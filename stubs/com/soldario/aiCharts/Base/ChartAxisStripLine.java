/*
 * Stand-in for aiCharts' ChartAxisStripLine (com.soldario.aiCharts, a chart library Maven does not serve): a band of
 * colour across the plot, from a value of its axis over a width in that axis' values.
 */
package com.soldario.aiCharts.Base;

public class ChartAxisStripLine {
	int color;
	double start;
	double width;

	/** Colour. */
	public void a(int color) {
		this.color = color;
	}

	/** Start value. */
	public void a(double start) {
		this.start = start;
	}

	/** Width in axis values. */
	public void b(double width) {
		this.width = width;
	}
}
