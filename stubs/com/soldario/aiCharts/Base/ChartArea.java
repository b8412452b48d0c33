/*
 * Stand-in for aiCharts' ChartArea (com.soldario.aiCharts, a chart library Maven does not serve): a plot with an x and
 * a y axis that draws the view's series placed in it (columns, stacked columns, lines, bubbles, or a pie) and
 * remembers where it drew each point for hit tests.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Types.ChartBubbleType;
import com.soldario.aiCharts.Types.ChartLineType;
import com.soldario.aiCharts.Types.ChartPieType;
import com.soldario.aiCharts.Types.ChartTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChartArea {

	/** Where a point was drawn: a rectangle, or a pie slice within the oval. */
	private static class Hit {
		final ChartPoint point;
		final RectF bounds;
		final float start;
		final float sweep;

		Hit(ChartPoint point, RectF bounds, float start, float sweep) {
			this.point = point;
			this.bounds = bounds;
			this.start = start;
			this.sweep = sweep;
		}

		boolean contains(float x, float y) {
			if (sweep < 0) {
				return bounds.contains(x, y);
			}
			float dx = x - bounds.centerX();
			float dy = y - bounds.centerY();
			if (dx * dx + dy * dy > bounds.width() * bounds.width() / 4) {
				return false;
			}
			double angle = Math.toDegrees(Math.atan2(dy, dx)) - start;
			return ((angle % 360) + 360) % 360 <= sweep;
		}
	}

	private final String name;
	private final ChartAxis xAxis = new ChartAxis(this);
	private final ChartAxis yAxis = new ChartAxis(this);
	private final Rect plot = new Rect();
	private final List<Hit> hits = new ArrayList<Hit>();
	/** The view that drew the area last. */
	ChartView view;

	public ChartArea(String name) {
		this.name = name;
	}

	/** Name. */
	public String a() {
		return name;
	}

	/** Plot rectangle, as last drawn. */
	public Rect g() {
		return plot;
	}

	/** X axis. */
	public ChartAxis i() {
		return xAxis;
	}

	/** Y axis. */
	public ChartAxis j() {
		return yAxis;
	}

	/** The points drawn at x, y, topmost first (ChartView's hit test). */
	public List<Object> hitTest(int x, int y) {
		List<Object> found = new ArrayList<Object>();
		for (int i = hits.size() - 1; i >= 0; i--) {
			if (hits.get(i).contains(x, y)) {
				found.add(hits.get(i).point);
			}
		}
		return found;
	}

	/** The view's series placed in this area (those without an area name go to the view's default area). */
	List<ChartSeries> seriesList() {
		List<ChartSeries> list = new ArrayList<ChartSeries>();
		if (view != null) {
			for (ChartSeries series : view.getSeries()) {
				if (series.areaName == null ? this == view.a() : series.areaName.equals(name)) {
					list.add(series);
				}
			}
		}
		return list;
	}

	/** Draws the area's axes and series within bounds (ChartView calls this). */
	public void draw(ChartView view, Canvas canvas, Rect bounds) {
		this.view = view;
		hits.clear();
		List<ChartSeries> list = seriesList();
		for (ChartSeries series : list) {
			series.area = this;
		}
		if (!list.isEmpty() && list.get(0).D() instanceof ChartPieType) {
			plot.set(bounds);
			drawPie(canvas, list.get(0));
			return;
		}
		computeDataRanges(list);

		List<ChartAxis.Label> xLabels = xAxis.labels();
		List<ChartAxis.Label> yLabels = yAxis.labels();
		float line = xAxis.f().getFontSpacing();
		float yLabelWidth = 0;
		for (ChartAxis.Label label : yLabels) {
			yLabelWidth = Math.max(yLabelWidth, yAxis.f().measureText(label.text));
		}
		int rows = xAxis.layoutMode == ChartAxis.LabelLayoutMode.MultiRows ? 2 : 1;
		float yTitle = yAxis.title != null ? yAxis.g().getFontSpacing() : 0;
		float xTitle = xAxis.title != null ? xAxis.g().getFontSpacing() : 0;
		plot.set(bounds.left + (int) (yTitle + yLabelWidth + 6), bounds.top + (int) (line / 2),
				bounds.right - (int) (line / 2), bounds.bottom - (int) (rows * line + xTitle + 6));
		if (plot.width() <= 0 || plot.height() <= 0) {
			return;
		}
		ChartTransform t = new ChartTransform(this);
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		Paint grid = new Paint();
		grid.setColor(Color.LTGRAY);

		for (ChartAxisStripLine strip : xAxis.k()) {
			fill.setColor(strip.color);
			canvas.drawRect(t.x(strip.start), plot.top, t.x(strip.start + strip.width), plot.bottom, fill);
		}
		for (ChartAxisStripLine strip : yAxis.k()) {
			fill.setColor(strip.color);
			canvas.drawRect(plot.left, t.y(strip.start + strip.width), plot.right, t.y(strip.start), fill);
		}
		for (int i = 0; i < xLabels.size(); i++) {
			ChartAxis.Label label = xLabels.get(i);
			if (label.value < xAxis.j().i() || label.value > xAxis.j().h()) {
				continue;
			}
			float x = t.x(label.value);
			if ((label.flags & 2) != 0) {
				canvas.drawLine(x, plot.top, x, plot.bottom, grid);
			}
			if ((label.flags & 1) != 0) {
				canvas.drawLine(x, plot.bottom, x, plot.bottom + 4, xAxis.l());
			}
			float width = xAxis.f().measureText(label.text);
			canvas.drawText(label.text, x - width / 2, plot.bottom + 4 + line * (1 + i % rows), xAxis.f());
		}
		for (ChartAxis.Label label : yLabels) {
			if (label.value < yAxis.j().i() || label.value > yAxis.j().h()) {
				continue;
			}
			float y = t.y(label.value);
			if ((label.flags & 2) != 0) {
				canvas.drawLine(plot.left, y, plot.right, y, grid);
			}
			if ((label.flags & 1) != 0) {
				canvas.drawLine(plot.left - 4, y, plot.left, y, yAxis.l());
			}
			canvas.drawText(label.text, plot.left - 5 - yAxis.f().measureText(label.text), y + line / 3, yAxis.f());
		}
		canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, xAxis.l());
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, yAxis.l());
		if (xAxis.title != null) {
			canvas.drawText(xAxis.title, plot.centerX() - xAxis.g().measureText(xAxis.title) / 2, bounds.bottom - 2, xAxis.g());
		}
		if (yAxis.title != null) {
			canvas.save();
			canvas.rotate(-90, bounds.left + yTitle, plot.centerY());
			canvas.drawText(yAxis.title, bounds.left + yTitle - yAxis.g().measureText(yAxis.title) / 2, plot.centerY(), yAxis.g());
			canvas.restore();
		}

		canvas.save();
		canvas.clipRect(plot);
		Map<Double, double[]> stacks = new HashMap<Double, double[]>();
		for (ChartSeries series : list) {
			ChartType type = series.D();
			List<ChartPoint> points = series.B();
			if (type instanceof ChartTypes.Column || type instanceof ChartTypes.StackedColumn) {
				DoubleRange slot = ChartRenderArgs.a(series, type, this);
				for (ChartPoint point : points) {
					double from = 0;
					if (type instanceof ChartTypes.StackedColumn) {
						from = stack(stacks, point, true);
					}
					double to = from + point.value();
					RectF rect = new RectF(t.x(point.x + slot.a), t.y(Math.max(from, to)), t.x(point.x + slot.b), t.y(Math.min(from, to)));
					fill.setColor(series.colorOf(view, point, 0));
					canvas.drawRect(rect, fill);
					drawPoint(canvas, series, point, rect);
				}
			} else if (type instanceof ChartLineType) {
				fill.setColor(series.colorIn(view));
				fill.setStrokeWidth(3);
				PointF last = null;
				for (ChartPoint point : points) {
					PointF p = new PointF(t.x(point.x), t.y(point.value()));
					if (last != null) {
						canvas.drawLine(last.x, last.y, p.x, p.y, fill);
					}
					last = p;
				}
				for (ChartPoint point : points) {
					Drawable marker = point.marker != null ? point.marker : series.marker;
					int size = point.attribute(ChartLineType.l, marker != null && marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : 8);
					float x = t.x(point.x);
					float y = t.y(point.value());
					RectF rect = new RectF(x - size / 2f, y - size / 2f, x + size / 2f, y + size / 2f);
					if (marker != null) {
						marker.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
						marker.draw(canvas);
					}
					drawPoint(canvas, series, point, rect);
				}
			} else if (type instanceof ChartBubbleType) {
				int smallest = series.attribute(ChartBubbleType.i, 10);
				int largest = series.attribute(ChartBubbleType.j, smallest);
				double low = Double.MAX_VALUE;
				double high = -Double.MAX_VALUE;
				for (ChartPoint point : points) {
					if (point.y.length > 1) {
						low = Math.min(low, point.y[1]);
						high = Math.max(high, point.y[1]);
					}
				}
				for (ChartPoint point : points) {
					double size = point.y.length > 1 && high > low ? smallest + (largest - smallest) * (point.y[1] - low) / (high - low) : smallest;
					float x = t.x(point.x);
					float y = t.y(point.value());
					float radius = (float) size / 2;
					fill.setColor(series.colorOf(view, point, 0));
					canvas.drawCircle(x, y, radius, fill);
					drawPoint(canvas, series, point, new RectF(x - radius, y - radius, x + radius, y + radius));
				}
			}
		}
		canvas.restore();
	}

	/** Outline, label and hit record of a point drawn in rect. */
	private void drawPoint(Canvas canvas, ChartSeries series, ChartPoint point, RectF rect) {
		if (point.outlineColor != null) {
			Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
			outline.setStyle(Paint.Style.STROKE);
			outline.setStrokeWidth(3);
			outline.setColor(point.outlineColor);
			canvas.drawRect(rect, outline);
		}
		if (series.labelsShown && point.label != null) {
			canvas.drawText(point.label, rect.centerX() - series.s().measureText(point.label) / 2, rect.top - 2, series.s());
		}
		hits.add(new Hit(point, rect, 0, -1));
	}

	/** Adds the point's value to its x value's stack and returns where the point starts. */
	private static double stack(Map<Double, double[]> stacks, ChartPoint point, boolean add) {
		double[] sums = stacks.get(point.x);
		if (sums == null) {
			sums = new double[2];
			stacks.put(point.x, sums);
		}
		int side = point.value() >= 0 ? 0 : 1;
		double from = sums[side];
		if (add) {
			sums[side] += point.value();
		}
		return from;
	}

	/** Sets the scales' data ranges: columns get half an x unit either side and include 0, stacks their sums. */
	private void computeDataRanges(List<ChartSeries> list) {
		double xLow = Double.MAX_VALUE;
		double xHigh = -Double.MAX_VALUE;
		double yLow = Double.MAX_VALUE;
		double yHigh = -Double.MAX_VALUE;
		boolean columns = false;
		Map<Double, double[]> stacks = new HashMap<Double, double[]>();
		for (ChartSeries series : list) {
			boolean stacked = series.D() instanceof ChartTypes.StackedColumn;
			columns |= stacked || series.D() instanceof ChartTypes.Column;
			for (ChartPoint point : series.B()) {
				double value = stacked ? stack(stacks, point, true) + point.value() : point.value();
				xLow = Math.min(xLow, point.x);
				xHigh = Math.max(xHigh, point.x);
				yLow = Math.min(yLow, value);
				yHigh = Math.max(yHigh, value);
			}
		}
		if (xLow > xHigh) {
			xLow = 0;
			xHigh = 1;
			yLow = 0;
			yHigh = 1;
		}
		if (columns) {
			xLow -= 0.5;
			xHigh += 0.5;
			yLow = Math.min(yLow, 0);
			yHigh = Math.max(yHigh, 0);
		}
		xAxis.j().dataRange(xLow, xHigh);
		yAxis.j().dataRange(yLow, yHigh + (yHigh - yLow) * 0.05);
	}

	private void drawPie(Canvas canvas, ChartSeries series) {
		double total = 0;
		for (ChartPoint point : series.B()) {
			total += Math.abs(point.value());
		}
		float radius = Math.min(plot.width(), plot.height()) * 0.4f;
		float start = -90;
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		for (int i = 0; i < series.B().size(); i++) {
			ChartPoint point = series.B().get(i);
			float sweep = total > 0 ? (float) (Math.abs(point.value()) / total * 360) : 0;
			double middle = Math.toRadians(start + sweep / 2);
			int offset = point.attribute(ChartPieType.j, 0);
			float cx = plot.centerX() + (float) Math.cos(middle) * offset;
			float cy = plot.centerY() + (float) Math.sin(middle) * offset;
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			fill.setStyle(Paint.Style.FILL);
			fill.setColor(series.colorOf(view, point, i));
			canvas.drawArc(oval, start, sweep, true, fill);
			if (point.outlineColor != null) {
				fill.setStyle(Paint.Style.STROKE);
				fill.setStrokeWidth(3);
				fill.setColor(point.outlineColor);
				canvas.drawArc(oval, start, sweep, true, fill);
			}
			if (series.labelsShown && point.label != null) {
				canvas.drawText(point.label, cx + (float) Math.cos(middle) * radius * 0.6f - series.s().measureText(point.label) / 2,
						cy + (float) Math.sin(middle) * radius * 0.6f, series.s());
			}
			hits.add(new Hit(point, oval, start, sweep));
			start += sweep;
		}
	}
}
