/*
 * Stand-in for aiCharts' ChartTypes (com.soldario.aiCharts, a chart library Maven does not serve): the chart kinds a
 * series can be drawn as, under the names the app uses.
 */
package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartType;

public final class ChartTypes {
	/** Columns side by side at each x value. */
	public static final class Column extends ChartType {
	}

	/** Columns stacked at each x value. */
	public static final class StackedColumn extends ChartType {
	}

	/** Columns. */
	public static final Class<? extends ChartType> c = Column.class;
	/** Line. */
	public static final Class<? extends ChartType> d = ChartLineType.class;
	/** Pie. */
	public static final Class<? extends ChartType> e = ChartPieType.class;
	/** Bubbles (scatter when all bubbles have one size). */
	public static final Class<? extends ChartType> f = ChartBubbleType.class;
	/** Stacked columns. */
	public static final Class<? extends ChartType> g = StackedColumn.class;
}
