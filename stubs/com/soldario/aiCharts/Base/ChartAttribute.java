/*
 * Stand-in for aiCharts' chart type attribute keys (com.soldario.aiCharts, a chart library Maven does not serve): a key
 * under which a series or point holds an int setting of its chart type (marker size, bubble sizes, slice offset).
 */
package com.soldario.aiCharts.Base;

public final class ChartAttribute {
	private final String name;

	public ChartAttribute(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
