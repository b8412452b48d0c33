/*
 * Stand-in for aiCharts' DoubleRange (com.soldario.aiCharts, a chart library Maven does not serve): a range of values
 * from a to b.
 */
package com.soldario.aiCharts.Base;

public class DoubleRange {
	public final double a;
	public final double b;

	public DoubleRange(double a, double b) {
		this.a = a;
		this.b = b;
	}
}
