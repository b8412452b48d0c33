/*
 * Stand-in for aiCharts' ChartLegendAdapter (com.soldario.aiCharts, a chart library Maven does not serve): what a
 * legend lists.
 */
package com.soldario.aiCharts.Base;

import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Types.ChartPieType;

import java.util.List;

public abstract class ChartLegendAdapter {

	abstract void items(ChartView view, List<String> labels, List<Integer> colors);

	/** One item per series: its name and colour. */
	public static class SeriesItemsAdapter extends ChartLegendAdapter {
		@Override
		void items(ChartView view, List<String> labels, List<Integer> colors) {
			for (ChartSeries series : view.getSeries()) {
				labels.add(series.a());
				colors.add(series.colorIn(view));
			}
		}
	}

	/** The default: one item per slice of pie series (its label and colour), one per series for other types. */
	static class DefaultItemsAdapter extends ChartLegendAdapter {
		@Override
		void items(ChartView view, List<String> labels, List<Integer> colors) {
			for (ChartSeries series : view.getSeries()) {
				if (series.D() instanceof ChartPieType) {
					for (int i = 0; i < series.B().size(); i++) {
						ChartPoint point = series.B().get(i);
						labels.add(point.label);
						colors.add(series.colorOf(view, point, i));
					}
				} else {
					labels.add(series.a());
					colors.add(series.colorIn(view));
				}
			}
		}
	}
}
