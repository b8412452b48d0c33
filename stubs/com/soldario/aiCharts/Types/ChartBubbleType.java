/*
 * Stand-in for aiCharts' ChartBubbleType (com.soldario.aiCharts, a chart library Maven does not serve): a series drawn
 * as circles at x, y whose diameters scale the points' second y value between a smallest and a largest size.
 */
package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartAttribute;
import com.soldario.aiCharts.Base.ChartType;

public class ChartBubbleType extends ChartType {
	/** Smallest bubble diameter in pixels. */
	public static final ChartAttribute i = new ChartAttribute("MinSize");
	/** Largest bubble diameter in pixels. */
	public static final ChartAttribute j = new ChartAttribute("MaxSize");
}
