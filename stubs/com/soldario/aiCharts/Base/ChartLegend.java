/*
 * Stand-in for aiCharts' ChartLegend (com.soldario.aiCharts, a chart library Maven does not serve): a legend drawn
 * above the chart, a colour box and a text per item of its adapter, wrapped into rows.
 */
package com.soldario.aiCharts.Base;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.soldario.aiCharts.ChartView;

import java.util.ArrayList;
import java.util.List;

public class ChartLegend {
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ChartLegendAdapter adapter = new ChartLegendAdapter.DefaultItemsAdapter();

	/** Paint of the texts. */
	public Paint g() {
		return textPaint;
	}

	public void a(ChartLegendAdapter adapter) {
		this.adapter = adapter;
	}

	/** Draws the legend at the top of bounds (ChartView calls this) and returns the height it took. */
	public int draw(ChartView view, Canvas canvas, Rect bounds) {
		List<String> labels = new ArrayList<String>();
		List<Integer> colors = new ArrayList<Integer>();
		adapter.items(view, labels, colors);
		if (labels.isEmpty()) {
			return 0;
		}
		float line = textPaint.getFontSpacing();
		float box = line * 0.6f;
		float x = bounds.left;
		float baseline = bounds.top + line;
		Paint fill = new Paint();
		for (int i = 0; i < labels.size(); i++) {
			String text = labels.get(i) == null ? "" : labels.get(i);
			float width = box * 2 + textPaint.measureText(text);
			if (x > bounds.left && x + width > bounds.right) {
				x = bounds.left;
				baseline += line;
			}
			fill.setColor(colors.get(i));
			canvas.drawRect(x, baseline - box, x + box, baseline, fill);
			canvas.drawText(text, x + box * 1.5f, baseline, textPaint);
			x += width + box;
		}
		return (int) Math.ceil(baseline - bounds.top + line * 0.4f);
	}
}
