/*
 * Stand-in for aiCharts' ChartRenderArgs (com.soldario.aiCharts, a chart library Maven does not serve): the room a
 * series' point takes on the x axis.
 */
package com.soldario.aiCharts.Base;

import com.soldario.aiCharts.Types.ChartTypes;

public class ChartRenderArgs {

	/**
	 * The x range, relative to a point's x value, that a point of the series covers: columns share 0.8 of one x unit
	 * among the area's column series (stacked series take one share together); other types cover no width.
	 */
	public static DoubleRange a(ChartSeries series, ChartType type, ChartArea area) {
		if (!(type instanceof ChartTypes.Column || type instanceof ChartTypes.StackedColumn)) {
			return new DoubleRange(0, 0);
		}
		int slots = 0;
		int slot = 0;
		int stackedSlot = -1;
		for (ChartSeries s : area.seriesList()) {
			if (s.D() instanceof ChartTypes.Column) {
				if (s == series) {
					slot = slots;
				}
				slots++;
			} else if (s.D() instanceof ChartTypes.StackedColumn) {
				if (stackedSlot < 0) {
					stackedSlot = slots++;
				}
				if (s == series) {
					slot = stackedSlot;
				}
			}
		}
		double width = 0.8 / Math.max(1, slots);
		double start = -0.4 + slot * width;
		return new DoubleRange(start, start + width);
	}
}
