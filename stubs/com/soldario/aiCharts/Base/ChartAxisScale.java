/*
 * Stand-in for aiCharts' ChartAxisScale (com.soldario.aiCharts, a chart library Maven does not serve): an axis' range
 * (set, or else the data's) and the zoomed part of it that is visible.
 */
package com.soldario.aiCharts.Base;

public class ChartAxisScale {
	private final ChartAxis axis;
	private Double minimum;
	private Double maximum;
	private Double zoomMin;
	private Double zoomMax;
	private double dataMin = 0;
	private double dataMax = 1;

	ChartAxisScale(ChartAxis axis) {
		this.axis = axis;
	}

	/** Start of the zoomed range; null when not zoomed. */
	public Double k() {
		return zoomMin;
	}

	/** End of the zoomed range; null when not zoomed. */
	public Double l() {
		return zoomMax;
	}

	/** Zooms to the range from, to. */
	public void b(double from, double to) {
		zoomMin = from;
		zoomMax = to;
		changed();
	}

	/** Zooms by a factor of the visible length (below 1 zooms in) about its middle, within the range. */
	public void b(double factor) {
		double middle = (i() + h()) / 2;
		double length = j() * factor;
		if (length >= e()) {
			zoomMin = null;
			zoomMax = null;
		} else {
			double to = Math.min(max(), Math.max(min(), middle - length / 2) + length);
			zoomMin = to - length;
			zoomMax = to;
		}
		changed();
	}

	/** Maximum; null takes the data's. */
	public void b(Double maximum) {
		this.maximum = maximum;
		changed();
	}

	/** Minimum; null takes the data's. */
	public void c(Double minimum) {
		this.minimum = minimum;
		changed();
	}

	/** Length of the whole range. */
	public double e() {
		return max() - min();
	}

	/** Visible maximum. */
	public double h() {
		return zoomMax != null ? zoomMax : max();
	}

	/** Visible minimum. */
	public double i() {
		return zoomMin != null ? zoomMin : min();
	}

	/** Visible length. */
	public double j() {
		return h() - i();
	}

	double min() {
		return minimum != null ? minimum : dataMin;
	}

	double max() {
		return maximum != null ? maximum : dataMax;
	}

	void dataRange(double from, double to) {
		if (!(to > from)) {
			from -= 1;
			to += 1;
		}
		dataMin = from;
		dataMax = to;
	}

	private void changed() {
		if (axis.area.view != null) {
			axis.area.view.postInvalidate();
		}
	}
}
