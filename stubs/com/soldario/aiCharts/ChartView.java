/*
 * Stand-in for aiCharts' ChartView (com.soldario.aiCharts, a chart library Maven does not serve): a plain View that
 * holds the areas, series and legends it is given and draws them. Only the members the app calls, under its names.
 */
package com.soldario.aiCharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartPalette;
import com.soldario.aiCharts.Base.ChartSeries;

import java.util.ArrayList;
import java.util.List;

public class ChartView extends View {
	private final List<ChartArea> areas = new ArrayList<ChartArea>();
	private final List<ChartSeries> series = new ArrayList<ChartSeries>() {
		@Override
		public boolean add(ChartSeries s) {
			postInvalidate();
			return super.add(s);
		}

		@Override
		public void clear() {
			postInvalidate();
			super.clear();
		}
	};
	private final List<ChartLegend> legends = new ArrayList<ChartLegend>();
	private final ChartPalette palette = new ChartPalette();
	private boolean hitTestEnabled;
	private int panning;
	private float lastX, lastY;

	public ChartView(Context context) {
		this(context, null);
	}

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		areas.add(new ChartArea("Default"));
	}

	public List<ChartArea> getAreas() {
		return areas;
	}

	public List<ChartSeries> getSeries() {
		return series;
	}

	public List<ChartLegend> getLegends() {
		return legends;
	}

	public ChartPalette getPalette() {
		return palette;
	}

	/** The default (first) area. */
	public ChartArea a() {
		return areas.get(0);
	}

	/** The view renders its chart itself. */
	public ChartView getChart() {
		return this;
	}

	/** Hit test: what was drawn at x, y (view coordinates), topmost first; empty unless hit testing is enabled. */
	public List<Object> a(int x, int y) {
		List<Object> hits = new ArrayList<Object>();
		if (hitTestEnabled) {
			for (ChartArea area : areas) {
				hits.addAll(area.hitTest(x, y));
			}
		}
		return hits;
	}

	public void setHitTestEnabled(boolean enabled) {
		hitTestEnabled = enabled;
	}

	/** Panning mode; any mode but 0 lets a drag move the visible ranges of a zoomed default area. */
	public void setPanning(int mode) {
		panning = mode;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		for (ChartLegend legend : legends) {
			bounds.top += legend.draw(this, canvas, bounds);
		}
		for (ChartArea area : areas) {
			area.draw(this, canvas, bounds);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (panning == 0) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			Rect plot = a().g();
			pan(a().i().j(), (lastX - event.getX()) / Math.max(1, plot.width()));
			pan(a().j().j(), (event.getY() - lastY) / Math.max(1, plot.height()));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	private static void pan(ChartAxisScale scale, double fraction) {
		if (scale.k() != null) {
			double shift = fraction * scale.j();
			scale.b(scale.i() + shift, scale.h() + shift);
		}
	}
}
