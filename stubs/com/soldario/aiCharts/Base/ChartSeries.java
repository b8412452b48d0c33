/*
 * Stand-in for aiCharts' ChartSeries (com.soldario.aiCharts, a chart library Maven does not serve): a named list of
 * points drawn as one chart type in one area, with its colour, marker, label paint and type settings.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Types.ChartPieType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartSeries {
	private String name;
	private final ChartType type;
	boolean labelsShown;
	private Integer color;
	Drawable marker;
	String areaName;
	/** The area that drew the series last. */
	ChartArea area;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Map<ChartAttribute, Integer> attributes = new HashMap<ChartAttribute, Integer>();
	private final List<ChartPoint> points = new ArrayList<ChartPoint>() {
		@Override
		public boolean add(ChartPoint point) {
			point.series = ChartSeries.this;
			return super.add(point);
		}
	};

	public ChartSeries(String name, Class<? extends ChartType> type) {
		this.name = name;
		try {
			this.type = type.getConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Not a chart type: " + type, e);
		}
	}

	/** Name. */
	public void a(String name) {
		this.name = name;
	}

	public String a() {
		return name;
	}

	/** Whether the points' labels are drawn, with the paint s(). */
	public void a(boolean labelsShown) {
		this.labelsShown = labelsShown;
	}

	public void a(ChartAttribute key, int value) {
		attributes.put(key, value);
	}

	/** Colour; null takes the view's palette colour. */
	public void a(Integer color) {
		this.color = color;
	}

	/** Marker drawn at each point of a line. */
	public void b(Drawable marker) {
		this.marker = marker;
	}

	public ChartType D() {
		return type;
	}

	/** Paint of the points' labels. */
	public Paint s() {
		return labelPaint;
	}

	public List<ChartPoint> B() {
		return points;
	}

	/** Name of the area the series is drawn in; null is the view's default area. */
	public void d(String areaName) {
		this.areaName = areaName;
	}

	int attribute(ChartAttribute key, int otherwise) {
		Integer value = attributes.get(key);
		return value != null ? value : otherwise;
	}

	int colorIn(ChartView view) {
		return color != null ? color : view.getPalette().b(view.getSeries().indexOf(this));
	}

	/** A point's colour: its own, else a pie slice's from the palette, else the series'. */
	int colorOf(ChartView view, ChartPoint point, int index) {
		if (point.color != null) {
			return point.color;
		}
		return type instanceof ChartPieType ? view.getPalette().b(index) : colorIn(view);
	}
}
