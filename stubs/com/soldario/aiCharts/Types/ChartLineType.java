/*
 * Stand-in for aiCharts' ChartLineType (com.soldario.aiCharts, a chart library Maven does not serve): a series drawn as
 * a line through its points, with a marker at each.
 */
package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartAttribute;
import com.soldario.aiCharts.Base.ChartType;

public class ChartLineType extends ChartType {
	/** Marker size in pixels. */
	public static final ChartAttribute l = new ChartAttribute("MarkerSize");
}
