/*
 * Stand-in for aiCharts' ChartPieType (com.soldario.aiCharts, a chart library Maven does not serve): a series drawn as a
 * pie, one slice per point.
 */
package com.soldario.aiCharts.Types;

import com.soldario.aiCharts.Base.ChartAttribute;
import com.soldario.aiCharts.Base.ChartType;

public class ChartPieType extends ChartType {
	/** How far a slice is pulled out of the pie, in pixels. */
	public static final ChartAttribute j = new ChartAttribute("ExplodedOffset");
}
