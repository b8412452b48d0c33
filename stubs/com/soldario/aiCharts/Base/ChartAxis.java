/*
 * Stand-in for aiCharts' ChartAxis (com.soldario.aiCharts, a chart library Maven does not serve): an area's x or y
 * axis: its scale, labels (from an adapter, else evenly stepped values), paints, strip lines and title.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChartAxis {

	public enum ValueType {
		Double
	}

	public enum LabelLayoutMode {
		/** Neighbouring labels alternate between two rows. */
		MultiRows
	}

	public interface LabelsAdapter {
		/** Fills the list with the axis' labels. */
		void a(ChartAxis axis, List list);
	}

	public static class Label {
		final String text;
		final double value;
		final int flags;

		/** A label at a value; flags: 1 draws a tick mark, 2 a grid line. */
		public Label(String text, double value, int flags) {
			this.text = text;
			this.value = value;
			this.flags = flags;
		}
	}

	/** Labels each x value with the axis label its points carry (ChartPoint.d). */
	public static final LabelsAdapter L = new LabelsAdapter() {
		@Override
		public void a(ChartAxis axis, List labels) {
			labels.clear();
			Set<Double> done = new HashSet<Double>();
			for (ChartSeries series : axis.area.seriesList()) {
				for (ChartPoint point : series.B()) {
					if (point.axisLabel != null && done.add(point.x)) {
						labels.add(new Label(point.axisLabel, point.x, 1));
					}
				}
			}
		}
	};

	final ChartArea area;
	private final ChartAxisScale scale = new ChartAxisScale(this);
	private LabelsAdapter labelsAdapter;
	ValueType valueType;
	LabelLayoutMode layoutMode;
	private final TextPaint labelPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ChartAxisStripLine> stripLines = new ArrayList<ChartAxisStripLine>();
	String title;

	ChartAxis(ChartArea area) {
		this.area = area;
		linePaint.setColor(Color.GRAY);
	}

	public ChartAxisScale j() {
		return scale;
	}

	public void a(LabelsAdapter labelsAdapter) {
		this.labelsAdapter = labelsAdapter;
	}

	/** Kind of the axis' values (held; the stand-in shows all values as numbers). */
	public void a(ValueType valueType) {
		this.valueType = valueType;
	}

	public void a(LabelLayoutMode layoutMode) {
		this.layoutMode = layoutMode;
	}

	/** Paint of the labels. */
	public TextPaint f() {
		return labelPaint;
	}

	/** Paint of the title. */
	public Paint g() {
		return titlePaint;
	}

	/** Paint of the axis line and tick marks. */
	public Paint l() {
		return linePaint;
	}

	public List<ChartAxisStripLine> k() {
		return stripLines;
	}

	/** Title. */
	public void c(String title) {
		this.title = title;
	}

	@SuppressWarnings("unchecked")
	List<Label> labels() {
		List<Label> labels = new ArrayList<Label>();
		if (labelsAdapter != null) {
			labelsAdapter.a(this, labels);
			return labels;
		}
		double min = scale.i();
		double max = scale.h();
		double step = step((max - min) / 5);
		DecimalFormat format = new DecimalFormat("#,##0.##");
		for (double value = Math.ceil(min / step) * step; value <= max + step / 1000; value += step) {
			labels.add(new Label(format.format(value), value, 3));
		}
		return labels;
	}

	/** The round step (1, 2 or 5 times a power of ten) nearest above raw. */
	private static double step(double raw) {
		if (!(raw > 0)) {
			return 1;
		}
		double power = Math.pow(10, Math.floor(Math.log10(raw)));
		double n = raw / power;
		return (n <= 1 ? 1 : n <= 2 ? 2 : n <= 5 ? 5 : 10) * power;
	}
}
