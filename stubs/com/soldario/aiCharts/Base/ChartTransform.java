/*
 * Stand-in for aiCharts' ChartTransform (com.soldario.aiCharts, a chart library Maven does not serve): maps values to
 * pixels in the plot rectangle of the area a series was last drawn in.
 */
package com.soldario.aiCharts.Base;

import android.graphics.PointF;
import android.graphics.Rect;

public class ChartTransform {
	private final ChartArea area;

	ChartTransform(ChartArea area) {
		this.area = area;
	}

	public static ChartTransform a(ChartSeries series) {
		return new ChartTransform(series.area);
	}

	/** The pixel position of x, y; 0, 0 while the series has not been drawn. */
	public void a(double x, double y, PointF out) {
		out.set(x(x), y(y));
	}

	float x(double value) {
		if (area == null) {
			return 0;
		}
		ChartAxisScale scale = area.i().j();
		Rect plot = area.g();
		return (float) (plot.left + (value - scale.i()) / scale.j() * plot.width());
	}

	float y(double value) {
		if (area == null) {
			return 0;
		}
		ChartAxisScale scale = area.j().j();
		Rect plot = area.g();
		return (float) (plot.bottom - (value - scale.i()) / scale.j() * plot.height());
	}
}
