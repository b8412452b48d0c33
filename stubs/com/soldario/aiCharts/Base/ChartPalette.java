/*
 * Stand-in for aiCharts' palette (com.soldario.aiCharts, a chart library Maven does not serve): the colours a ChartView
 * gives series and pie slices that have none of their own.
 */
package com.soldario.aiCharts.Base;

public class ChartPalette {
	private static final int[] COLORS = { 0xFF4F81BD, 0xFFC0504D, 0xFF9BBB59, 0xFF8064A2, 0xFF4BACC6, 0xFFF79646, 0xFF2C4D75, 0xFF772C2A };

	/** The colour for the index-th series or slice; the palette repeats after its last colour. */
	public int b(int index) {
		return COLORS[Math.abs(index) % COLORS.length];
	}
}
