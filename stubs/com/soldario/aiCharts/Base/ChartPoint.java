/*
 * Stand-in for aiCharts' ChartPoint (com.soldario.aiCharts, a chart library Maven does not serve): one x value with its
 * y values (the first is the value, a bubble's second its size), a tag, labels, colours and a marker.
 */
package com.soldario.aiCharts.Base;

import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class ChartPoint {
	final double x;
	final double[] y;
	private Object tag;
	Integer color;
	Integer outlineColor;
	Drawable marker;
	String label;
	String axisLabel;
	ChartSeries series;
	private final Map<ChartAttribute, Integer> attributes = new HashMap<ChartAttribute, Integer>();

	public ChartPoint(double x, double... y) {
		this.x = x;
		this.y = y;
	}

	/** Tag. */
	public void a(Object tag) {
		this.tag = tag;
	}

	public Object r() {
		return tag;
	}

	/** Fill colour; null takes the series'. */
	public void a(Integer color) {
		this.color = color;
	}

	/** Outline colour; null draws none. */
	public void b(Integer color) {
		this.outlineColor = color;
	}

	/** Marker drawn at a line's point; null takes the series'. */
	public void b(Drawable marker) {
		this.marker = marker;
	}

	public void a(ChartAttribute key, int value) {
		attributes.put(key, value);
	}

	/** Label. */
	public void c(String label) {
		this.label = label;
	}

	public String g() {
		return label;
	}

	/** Label of this x value on the x axis (ChartAxis.L). */
	public void d(String axisLabel) {
		this.axisLabel = axisLabel;
	}

	/** The series the point was added to. */
	public ChartSeries x() {
		return series;
	}

	double value() {
		return y.length > 0 ? y[0] : 0;
	}

	int attribute(ChartAttribute key, int otherwise) {
		Integer value = attributes.get(key);
		return value != null ? value : series != null ? series.attribute(key, otherwise) : otherwise;
	}
}
