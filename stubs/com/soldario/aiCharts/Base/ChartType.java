/*
 * Stand-in for aiCharts' ChartType (com.soldario.aiCharts, a chart library Maven does not serve): the kind of chart a
 * series is drawn as; Types.ChartTypes names the kinds and ChartArea draws each.
 */
package com.soldario.aiCharts.Base;

public abstract class ChartType {
}
