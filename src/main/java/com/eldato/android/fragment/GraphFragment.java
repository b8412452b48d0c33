/*
 * Draws the current list's rows as a chart, with one series for each configured data point, and
 * lets the user pick a point and run menu actions on its row. onDataRefreshed fetches rows through
 * reloadData, and onDataChanged rebuilds the series in populateSeries, applies the axis captions
 * and ranges, and attaches each series to the chart. Each touch goes to the pinch detector first.
 * Its zoom callbacks rescale the axis scales and redraw the range strips; any other touch that
 * hits a point selects it and shows its values on the select button. chartView, chartArea, series
 * and selectedPoint are shared by all of these paths, so onCreateView must run setUpChart before
 * the data callbacks can do any work.
 */
package com.eldato.android.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.dialog.client.GraphDataPoint;
import app.dialog.client.MenuAction;
import app.dialog.client.PropertyDef;

import app.core.Application2;
import app.core.ValueFormatter;
import app.core.base.data.model.FieldTypes;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.StyleAttributes;

import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartAxisStripLine;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartLegendAdapter;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartRenderArgs;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTransform;
import com.soldario.aiCharts.Base.ChartType;
import com.soldario.aiCharts.Base.DoubleRange;
import com.soldario.aiCharts.ChartView;
import com.soldario.aiCharts.Types.ChartBubbleType;
import com.soldario.aiCharts.Types.ChartLineType;
import com.soldario.aiCharts.Types.ChartPieType;
import com.soldario.aiCharts.Types.ChartTypes;
import com.eldato.android.AppPreferences;
import com.eldato.android.DialogHelper;
import com.eldato.android.PinchListener;
import com.eldato.android.PinchZoomDetector;
import com.eldato.android.TipDialog;
import com.eldato.android.component.GraphButton;
import com.eldato.android.controller.WorkbenchActivityLauncher;
import com.eldato.android.menu.ActionMenuItem;
import com.eldato.android.menu.ModelMenuItem;
import com.eldato.android.menu.MenuItem2;
import com.eldato.android.menu.ServiceMenuItem;
import com.eldato.android.menu.TopMenuItem;
import com.eldato.android.resources.DrawableRes;
import com.eldato.android.resources.LayoutResources;
import com.eldato.android.resources.ResourceIds;
import com.eldato.android.util.DisplayUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GraphFragment extends BaseFragment implements PinchListener, MenuItem.OnMenuItemClickListener, View.OnTouchListener {
	
	/**
	 * Payload attached to every chart point, so that a hit or a selection leads back to the series
	 * name and source row; the row's getRowId becomes the object id passed to actions.
	 */
	public static class PointInfo {
		String seriesName;
		ListRow entry;

		public PointInfo(String seriesName, ListRow entry) {
			super();
			this.seriesName = seriesName;
			this.entry = entry;
		}
	}	
	
	/**
	 * Text sizes in dp, converted with dpToPx; compactTextSize replaces textSize for axis and
	 * legend text on small form factors.
	 */
	private static int textSize = 15;
	private static int paintTextSize = 22;
	private static int compactTextSize = 10;
	/**
	 * Size limits given to series whose plot type is BUBBLE.
	 */
	private static int minBubbleSize = 15;
	private static int maxBubbleSize = 100;
	/**
	 * Selectors for updateStripLine: only yAxisIndex switches to chartArea.j() and the vertical
	 * extent, and any other value is handled like xAxisIndex.
	 */
	private static int xAxisIndex = 0;
	private static int yAxisIndex = 1;
	private PinchZoomDetector gestureHandler;
	private MenuItem searchMenuItem;
	private MenuItem refreshMenuItem;
	private MenuItem selectMenuItem;
	private MenuItem infoMenuItem;
	private List<ModelMenuItem> menuActions;
	private List<MenuItem> menuItems;
	/**
	 * Set by onDataRefreshed from the result of reloadData; onDataChanged rebuilds the chart only
	 * while this is true.
	 */
	private boolean dataReady;
	private ChartView chartView;
	private ChartArea chartArea;
	private List<ChartSeries> series = new ArrayList<ChartSeries>();
	private View progressBar;
	private GraphButton selectButton;
	/**
	 * Set when onResume finds the data stale; reloadData then reopens the form once and clears it.
	 */
	private boolean needsReload;
	/**
	 * Last menu event stored by updateMenu and replayed into populateMenu by onCreate.
	 */
	private MenuHost.MenuEvent restoredState;
	/**
	 * Highlighted point or null; it controls the select button's visibility and the row id handed
	 * to menu actions.
	 */
	private ChartPoint selectedPoint;
	/**
	 * Widest bar-graph point label in pixels; reloadData resets it to 70 and onPinchZoomIn
	 * compares it with the point spacing.
	 */
	private int maxLabelWidth;
	/**
	 * Two scale values read in onCreateView when a chart from an earlier view exists;
	 * onDataChanged writes them back once and then nulls both.
	 */
	private Double savedMin;
	private Double savedMax;

	/**
	 * Pinch start and end need no handling; only the zoom-in and zoom-out callbacks act.
	 */
	@Override
	public void onPinchEnd(Object data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A retained contentView is detached from its old parent and reused, so setUpChart runs
		// only when a new view is inflated.
		if (contentView != null) {
			if (contentView.getParent() instanceof ViewGroup) {
				((ViewGroup) contentView.getParent()).removeView(contentView);
			}
		} else {
			// Read from the old chart before inflation replaces it.
			if (chartView != null) {
				savedMax = chartView.getAreas().get(0).i().j().l();
				savedMin = chartView.getAreas().get(0).i().j().k();
			}
			contentView = inflater.inflate(LayoutResources.panel_graph, container, false);
			contentView.setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
			setUpChart();
		}
		return contentView;
	}

	@Override
	public void onPinchStart(Object data, Point endpoint1, Point endpoint2) {
	}

	/**
	 * These gesture callbacks do nothing and return false, so they consume no events.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onDataChanged(String activityId) {
		// Changes for another activity, before the view exists or while inactive are ignored, but
		// the spinner is hidden in every case.
		if (getActivityId().equals(activityId) && contentView != null && !isInactive()) {
			if (dataReady) {
				// Old points are discarded with the old series, so the selection must be cleared
				// before populateSeries creates new ones.
				selectedPoint = null;
				populateSeries();
				configureAxis(chartArea.i(), getCommandDef().getXAxisLabel(), getCommandDef().getXAxisRangeFrom(), getCommandDef().getXAxisRangeTo());
				configureAxis(chartArea.j(), getCommandDef().getYAxisLabel(), getCommandDef().getYAxisRangeFrom(), getCommandDef().getYAxisRangeTo());
				// Series are reattached from scratch; index i matches the data point order in
				// which populateSeries created them.
				chartView.getSeries().clear();
				for (int i = 0; i < getCommandDef().getDataPoints().size(); i++) {
					Log.i("chartclient", "Index: " + i);
					ChartSeries series2 = series.get(i);
					// Every bar-graph series goes on the shared chartArea. Only the chart type
					// that getChartType gives BUBBLE and SCATTER keeps Double values on
					// chartArea.j(); the other types switch chartArea.i() to multi-row labels.
					if (isBarGraph()) {
						chartView.getSeries().add(series2);
						series2.d(chartArea.a());
						if (hasPercentFormat()) {
							chartArea.j().a(createPercentLabelsAdapter());
						}
						chartArea.i().a(ChartAxis.ValueType.Double);
						if (series2.D().getClass() == ChartTypes.f) {
							chartArea.j().a(ChartAxis.ValueType.Double);
						} else {
							// bar graphs should not squish labels
							chartArea.i().a(ChartAxis.L);
							chartArea.i().a(ChartAxis.LabelLayoutMode.MultiRows);
						}
					} else {
						chartView.getSeries().add(series2);
						// For non-bar (pie) graphs the first series uses the shared chartArea;
						// later series enable panning mode 5 and attach through chartView.a().
						if (i == 0) {
							series2.d(chartArea.a());
						} else {
							chartView.setPanning(5);
							series2.d(chartView.a().a());
						}
					}
				}
				// Restores the scale values captured in onCreateView after the new series are in
				// place; nulling them means later refreshes keep the configured ranges.
				if (savedMin != null) {
					chartView.getAreas().get(0).i().j().b(savedMin.doubleValue(), savedMax.doubleValue());
					savedMin = null;
					savedMax = null;
				}
			}
		}
		showProgress(false);
	}

	@Override
	public void onDataRefreshed(String activityId) {
		if (getActivityId().equals(activityId) && contentView != null && !isInactive()) {
			// Clearing dataReady first keeps onDataChanged from rebuilding while rows load; it
			// becomes true only if reloadData completes without error and the activity is not
			// finishing.
			getAppSession().setPageFlag(getActivityId(), false);
			dataReady = false;
			dataReady = reloadData();
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		ChartPoint point;
		// The pinch detector sees every event first, and point selection is skipped while a pinch
		// is in progress. Returning false leaves the event to the chart view itself.
		gestureHandler.onTouch(null, event);
		if (!gestureHandler.isPinching()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				point = findPointAt(view, event);
				if (point != null) {
					// Pressing the selected point again deselects it, but a move over it keeps it.
					// Touching another point selects that point, and touches that hit nothing
					// leave the selection unchanged.
					if (selectedPoint != null) {
						if (point == selectedPoint && event.getAction() == MotionEvent.ACTION_DOWN) {
							setSelectedPoint(null);
						} else if (point != selectedPoint) {
							setSelectedPoint(point);
						}
					} else {
						setSelectedPoint(point);
					}
				}
			}
		}
		return false;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		if (item == searchMenuItem) {
			runSearch();
			return false;
		} else if (item == refreshMenuItem) {
			updateTitle();
			return false;
		} else if (item == selectMenuItem) {
			showContextMenu();
			return true;
		} else if (item == infoMenuItem) {
			infoMenuAction();
			return false;
		} else {
			// Any other item is one of populateMenu's model actions, found by its position in
			// menuItems and run with the selected row id, or null, as the only object id. The
			// context entry's null action is never reached here because selectMenuItem is matched
			// above.
			String currentObjectId = null;
			if (selectedPoint != null) {
				currentObjectId = ((PointInfo) selectedPoint.r()).entry.getRowId();
			}
			int i = 0;
			for (MenuItem item2 : menuItems) {
				if (item == item2) {
					ArrayList<String> objectIds = new ArrayList<String>();
					objectIds.add(currentObjectId);
					menuActions.get(i).execute(objectIds, createRefreshRunnable(false));
					return true;
				}
				i++;
			}
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stale data shows the spinner and loads through loadWithProgress, with needsReload set so
		// that reloadData reopens the form. Fresh data goes to loadData, and failures are shown in
		// a dialog.
		if (!isInactive()) {
			if (isDataStale()) {
				needsReload = true;
				showProgress(true);
				loadWithProgress((String) null, (String) null);
			} else {
				try {
					loadData();
				} catch (Exception error) {
					error.printStackTrace();
					DialogHelper.showError(error);
				}
			}
			logZoom();
		}
	}	
	
	@Override
	public void onPinchZoomIn(Object data, Point endpoint1, Point endpoint2, double size) {
		// The 0.8 factor is applied to chartArea.i()'s scale only when the widest label plus 5 px
		// exceeds the point spacing (label 70, spacing 60: 75 > 60) or the first series spans
		// under 70 px. For the BUBBLE/SCATTER chart type, chartArea.j() gets the same factor.
		boolean isBubble = series.get(0).D().getClass() == ChartTypes.f;
		if (getEventList().getRowCount() > 0) {
			if (maxLabelWidth + 5 > getPointSpacing()) {
				chartArea.i().j().b(0.8);
				if (isBubble) {
					chartArea.j().j().b(0.8);
				}
			} else if (getSeriesWidth(chartArea, series.get(0)) < 70) {
				chartArea.i().j().b(0.8);
				if (isBubble) {
					chartArea.j().j().b(0.8);
				}
			}
		}
		updateStripLine(xAxisIndex);
		updateStripLine(yAxisIndex);
	}

	@Override
	public void onPinchZoomOut(Object data, Point endpoint1, Point endpoint2, double size) {
		// Zooming out applies 1.2 to both axis scales with no limit, then redraws both strips.
		chartArea.i().j().b(1.2);
		chartArea.j().j().b(1.2);
		updateStripLine(xAxisIndex);
		updateStripLine(yAxisIndex);
	}

	@Override
	protected List<MenuItem2> getMenuItems() {
		ArrayList<MenuItem2> items = new ArrayList<MenuItem2>();
		items.addAll(loadActions(true));
		return items;
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up only when the activity is not finishing; the page flag is raised on a fresh start
		// but not when state is restored.
		if (!finishActivityIfNeeded()) {
			if (restoredState != null) {
				populateMenu(restoredState.menu, restoredState.visible);
			}
			if (savedInstanceState == null) {
				getAppSession().setPageFlag(getActivityId(), true);
			}
			gestureHandler = new PinchZoomDetector(getActivity(), this, PinchZoomDetector.ZoomStep.course);
		}
		savedMin = null;
		savedMax = null;
	}	
	
	@Override
	public String getSubtitle() {
		return getCommandDef() == null ? null : getCommandDef().getTitle();
	}

	/**
	 * Only stores the event; it takes effect when onCreate replays it into populateMenu.
	 */
	@Override
	public void updateMenu(MenuHost.MenuEvent event) {
		restoredState = event;
	}	

	@Override
	public void showMenuNotImplemented() {
		// Lists the form's actions and then the search and refresh entries in one dialog; the
		// chosen action runs with a single null object id and reloadRunnable.
		final List<MenuItem2> actions = new ArrayList<MenuItem2>();
		actions.addAll(loadActions(false));
		actions.addAll(buildToolbarActions());
		ArrayList<String> actionlabels = new ArrayList<String>(actions.size());
		for (int i = 0; i < actions.size(); i++) {
			actionlabels.add(actions.get(i).toString());
		}
		String[] actionStrings = new String[actionlabels.size()];
		actionlabels.toArray(actionStrings);
		AlertDialog builder = new AlertDialog.Builder(getActivity()).setTitle("Select an option")
				.setItems(actionStrings, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MenuItem2 action = actions.get(which);
						ArrayList<String> objectIds = new ArrayList<String>();
						objectIds.add(null);
						action.execute(objectIds, reloadRunnable());
					}
				}).create();

		builder.show();
	}	
	
	/**
	 * Rebuilds the light gray strip on one axis. All existing strip lines are removed first, and a
	 * new strip is added only when both ends of that axis's configured range are set.
	 */
	private void updateStripLine(int index) {
		ChartAxis axis = chartArea.i();
		Rect rect = chartArea.g();
		long axisLength = rect.right - rect.left;
		Long minVal = getCommandDef().getXAxisRangeFrom();
		Long maxVal = getCommandDef().getXAxisRangeTo();
		if (index == yAxisIndex) {
			axisLength = rect.bottom - rect.top;
			axis = chartArea.j();
			minVal = getCommandDef().getYAxisRangeFrom();
			maxVal = getCommandDef().getYAxisRangeTo();
		}
		while (axis.k().size() > 0) {
			axis.k().remove(0);
		}
		if (minVal != null && maxVal != null) {
			ChartAxisStripLine range = new ChartAxisStripLine();
			range.a(Color.LTGRAY);
			// The strip starts at the configured minimum, moved by half of the scale's e() value
			// and back by half the strip width; a minimum of 10, e() of 20 and width of 4 give a
			// start of 18.
			double translateMin = axis.j().j();
			double rawDiff = axis.j().e();
			double rawMin = minVal.longValue();
			double stripWidth = computeStripWidth(axisLength, translateMin);
			double adjustMin = rawMin + (rawDiff / 2) - (stripWidth / 2);
			range.a(adjustMin);
			range.b(stripWidth);
			axis.k().add(range);
		}
	}

	/**
	 * Converts 5 dp into scale units as translateMin per pixel of axis length: translateMin 100 on
	 * a 500 px axis with 5 dp = 10 px gives 2. A zero length returns 5 instead of dividing by
	 * zero.
	 */
	private double computeStripWidth(long axisLength, double translateMin) {
		return axisLength == 0 ? 5 : translateMin * (DisplayUtils.dpToPx(5) / (double) axisLength);
	}
	
	private void applyAxisTextStyle(Paint paint) {
		paint.setColor(Color.BLACK);
		if (getAppSession().isSmallFormFactor(getActivity())) {
			paint.setTextSize(dpToPx(compactTextSize));
		} else {
			paint.setTextSize(dpToPx(textSize));
		}
	}

	private void applyTextStyle(Paint paint) {
		paint.setColor(Color.BLACK);
		paint.setTextSize(dpToPx(paintTextSize));
	}

	/**
	 * Filled 12 px circle in the series color, used as the marker for the LINE chart type and to
	 * restore a deselected LINE point.
	 */
	private Drawable createCircleDrawable(int color) {
		ShapeDrawable mDrawable = new ShapeDrawable(new OvalShape());
		mDrawable.getPaint().setColor(color);
		mDrawable.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
		mDrawable.getPaint().setStrokeWidth(1);
		mDrawable.setIntrinsicHeight(12);
		mDrawable.setIntrinsicWidth(12);
		return mDrawable;
	}

	/**
	 * Swaps the spinner and the chart, and does nothing before setUpChart has found the views.
	 * When the spinner hides, the select button shows only for a selection and otherwise stays
	 * INVISIBLE, keeping its layout space.
	 */
	private void showProgress(boolean visible) {
		if (progressBar != null) {
			if (visible) {
				progressBar.setVisibility(View.VISIBLE);
				chartView.setVisibility(View.GONE);
				selectButton.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.GONE);
				chartView.setVisibility(View.VISIBLE);
				if (selectedPoint == null) {
					selectButton.setVisibility(View.INVISIBLE);
				} else {
					selectButton.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Accepts Integer, BigDecimal and Double; null becomes 0, and any other type, such as Long or
	 * String, throws.
	 */
	private double toDouble(Object val) {
		double doubleVal;
		if (val instanceof Integer) {
			doubleVal = ((Integer) val).intValue();
		} else if (val instanceof BigDecimal) {
			doubleVal = ((BigDecimal) val).doubleValue();
		} else if (val instanceof Double) {
			doubleVal = ((Double) val).doubleValue();
		} else if (val == null) {
			doubleVal = 0;
		} else {
			throw new RuntimeException("Unknown data type: " + val.getClass().toString());
		}
		return doubleVal;
	}

	/**
	 * Pie graphs use one type for all series. Bar graphs choose per series from the plot type:
	 * BUBBLE and SCATTER share one type, and a null or unknown plot type gets the same type as no
	 * plot type. Any other graph type throws.
	 */
	private Class<? extends ChartType> getChartType(GraphDataPoint seriesDef) {
		Class<? extends ChartType> chartType;
		if (getCommandDef().getGraphType().equals("GRAPH_TYPE_PIE")) {
			chartType = ChartTypes.e;
		} else if (getCommandDef().getGraphType().equals("GRAPH_TYPE_BAR")) {
			if (seriesDef == null || seriesDef.getPlotType() == null) {
				chartType = ChartTypes.c;
			} else if (seriesDef.getPlotType().equals("BUBBLE")) {
				chartType = ChartTypes.f;
			} else if (seriesDef.getPlotType().equals("LINE")) {
				chartType = ChartTypes.d;
			} else if (seriesDef.getPlotType().equals("STACKED")) {
				chartType = ChartTypes.g;
			} else if (seriesDef.getPlotType().equals("SCATTER")) {
				chartType = ChartTypes.f;
			} else {
				chartType = ChartTypes.c;
			}
		} else {
			throw new RuntimeException("Unknown graph type: " + getCommandDef().getGraphType());
		}
		return chartType;
	}

	/**
	 * Finds the data point definition by the series' position in the series list. An explicit hex
	 * color wins, otherwise the palette color at that index is used; a series missing from the
	 * list gets transparent, so it must be added before this call.
	 */
	private int getSeriesColor(ChartSeries series3) {
		int index = series.indexOf(series3);
		if (index > -1) {
			GraphDataPoint def = getCommandDef().getDataPoints().get(index);
			if (def != null) {
				if (def.getSeriesColor() != null) {
					return StyleAttributes.colorFromHex(def.getSeriesColor());
				} else {
					int color = chartView.getPalette().b(index);
					return color;
				}
			} else {
				return Color.TRANSPARENT;
			}
		} else {
			return Color.TRANSPARENT;
		}
	}

	/**
	 * Replaces the series list with one empty series per data point. If rows exist, it adds a
	 * point for every row with a non-null value and sets the axis minimums from the value range.
	 * Errors are shown in a dialog rather than thrown.
	 */
	private void populateSeries() {
		try {
			if (getActivityModel().isFinishing()) {
				return;
			}
			TextPaint textPaint = null;
			if (isBarGraph()) {
				textPaint = chartArea.i().f();
			}
			series = new ArrayList<ChartSeries>();
			for (GraphDataPoint seriesDef : getCommandDef().getDataPoints()) {
				ChartSeries s = new ChartSeries("", getChartType(seriesDef));
				s.a(seriesDef.getName());
				s.a(false);
				series.add(s);
				// Series of the LINE chart type get ChartLineType.l set to 15 dp and circle
				// markers in the series color.
				if (getChartType(seriesDef).equals(ChartTypes.d)) {
					s.a(ChartLineType.l, dpToPx(15));
				}
				if ("BUBBLE".equals(seriesDef.getPlotType())) {
					s.a(true);
				}
				// Runs after the add so that indexOf finds the series; the color is set on the
				// series only when the definition gives one, otherwise the series keeps its own
				// default.
				int seriesColor = getSeriesColor(s);
				if (seriesDef.getSeriesColor() != null) {
					s.a(Integer.valueOf(seriesColor));
				}
				if (getChartType(seriesDef).equals(ChartTypes.d)) {
					s.b(createCircleDrawable(seriesColor));
				}
			}
			if (getEventList().getRowCount() > 0) {
				Iterator<GraphDataPoint> iterator = getCommandDef().getDataPoints().iterator();
				// Sentinels outside the expected data: low and high collect the values of every
				// series, xLow and xHigh their x positions.
				double high = -99999999999.0;
				double low = 99999999999.0;

				double xHigh = -99999999999.0;
				double xLow = 99999999999.0;

				boolean isBubble = false;
				int i = 0;
				while (iterator.hasNext()) {
					GraphDataPoint seriesDef = iterator.next();
					ChartSeries s = series.get(i);
					double bubbleHigh = -9999999;
					double bubbleLow = 9999999;
					int index = 0;
					Iterator<ListRow> iterator2 = getEventList().getRows().iterator();
					while (iterator2.hasNext()) {
						ListRow entry = iterator2.next();
						// For BUBBLE series the radius range over all rows is computed once, on
						// the first row, while bubbleLow still holds its sentinel; without a
						// radius column each size is a fixed 10.
						if ("BUBBLE".equals(seriesDef.getPlotType()) && bubbleLow == 9999999) {
							for (ListRow e : getEventList().getRows()) {
								double bubbleSize = toDouble(10);
								if (seriesDef.getBubbleRadiusName() != null) {
									Object temp = e.getValue(seriesDef.getBubbleRadiusName());
									bubbleSize = toDouble(temp);
								}
								bubbleLow = Math.min(bubbleLow, bubbleSize);
								bubbleHigh = Math.max(bubbleHigh, bubbleSize);
							}
						}
						Object val1 = entry.getValue(seriesDef.getName());
						if (val1 != null) {
							double doubleVal = toDouble(val1);
							// x defaults to the row position, so series line up by row;
							// BUBBLE/SCATTER series with an x column use that column instead. Rows
							// with a null value still advance index and leave a gap.
							double xVal = index;
							if (s.D().getClass() == ChartTypes.f && seriesDef.getXAxisName() != null) {
								xVal = toDouble(entry.getValue(seriesDef.getXAxisName()));
							}
							low = Math.min(low, doubleVal);
							high = Math.max(high, doubleVal);
							ChartPoint point;
							if (getChartType(seriesDef).equals(ChartTypes.f)) {
								double bubbleSize = 0;
								if ("BUBBLE".equals(seriesDef.getPlotType())) {
									s.a(ChartBubbleType.i, minBubbleSize);
									s.a(ChartBubbleType.j, maxBubbleSize);
									bubbleSize = toDouble(10);
									if (seriesDef.getBubbleRadiusName() != null) {
										Object temp = entry.getValue(seriesDef.getBubbleRadiusName());
										bubbleSize = toDouble(temp);
									}
									bubbleLow = Math.min(bubbleLow, bubbleSize);
									bubbleHigh = Math.max(bubbleHigh, bubbleSize);

									applyTextStyle(s.s());
								} else {
									// Non-BUBBLE points of this type share one size chosen from
									// the row count and used as both size limits.
									bubbleSize = computeBubbleSize();
									s.a(ChartBubbleType.i, (int) bubbleSize);
									s.a(ChartBubbleType.j, (int) bubbleSize);
								}
								xLow = Math.min(xLow, xVal);
								xHigh = Math.max(xHigh, xVal);
								point = new ChartPoint(xVal, doubleVal, DisplayUtils.dpToPx((int) bubbleSize));
								isBubble = true;
							} else {
								xLow = Math.min(xLow, xVal);
								xHigh = Math.max(xHigh, xVal);
								point = new ChartPoint(xVal, doubleVal);
							}
							point.a(new PointInfo(seriesDef.getName(), entry));
							// Labels come from the identity column, formatted with the series
							// field's definition and trimmed.
							String label = formatValue(entry.getValue(getCommandDef().getIdentityDataPoint().getName()),
									getEventList().getPropertyDefinitions().getField(seriesDef.getName())).trim();
							point.c(label);
							s.B().add(point);
							// On bar graphs the label's pixel width under chartArea.i()'s text
							// paint feeds maxLabelWidth for onPinchZoomIn.
							if (isBarGraph()) {
								Rect bounds = new Rect();
								textPaint.getTextBounds(label, 0, label.length(), bounds);
								maxLabelWidth = Math.max(maxLabelWidth, bounds.width());
								point.d(label);
							}
							// Points of non-LINE types take the row's foreground color when it has
							// one; pie points first take the series hex color, which the row color
							// can still override.
							if (!getChartType(seriesDef).equals(ChartTypes.d)) {
								if (getChartType(seriesDef).equals(ChartTypes.e)) {
									if (seriesDef.getSeriesColor() != null) {
										point.a(StyleAttributes.colorFromHex(seriesDef.getSeriesColor()));
									}
								}
								Integer color = StyleAttributes.foregroundColorOf(entry, seriesDef.getName());
								if (color != null) {
									point.a(color);
								}
							}
						}
						index++;
					}
					i++;
				}
				// For the BUBBLE/SCATTER type, each unset end of chartArea.j()'s scale is padded
				// by 15% of the value span, so values 10 to 50 give 4 and 56. Other types only
				// round the minimum down when no start is configured.
				if (isBubble) {
					double adjustedLow, adjustedHigh;
					double diff = high - low;
					if (getCommandDef().getYAxisRangeFrom() == null) {
						adjustedLow = low - (diff * 0.15);
						chartArea.j().j().c(Double.valueOf(adjustedLow));
					}
					if (getCommandDef().getYAxisRangeTo() == null) {
						adjustedHigh = high + (diff * 0.15);
						chartArea.j().j().b(Double.valueOf(adjustedHigh));
					}
				} else {
					if (getCommandDef().getYAxisRangeFrom() == null) {
						roundAxisMin(chartArea.j().j(), new DoubleRange(low, high));
					}
				}
				// strip lines need the laid-out plot area, so draw them once the chart has rendered
				final Runnable r = new Runnable() {
					public void run() {
						if (!isInactive()) {
							updateStripLine(xAxisIndex);
							updateStripLine(yAxisIndex);
						}
					}
				};
				// Strips are scheduled, one second later, only for the BUBBLE/SCATTER type with
				// quadrant lines enabled.
				if (isBubble && getCommandDef().getDisplayQuadrantLines()) {
					getActivityModel().getHandler().postDelayed(r, 1000);
				}
			}
		} catch (Throwable error) {
			DialogHelper.showError(error);
		}
	}

	// rounds the axis minimum down to a coarse value a little below the data
	private void roundAxisMin(ChartAxisScale yScale, DoubleRange range) {
		// Only positive minimums are changed. The minimum drops by 10% of the span and is clamped
		// at 0, then its low digits are zeroed by a factor set from its digit count. For 1234 to
		// 5000, the span is 3766, giving 1234 - 376.6, truncated to 857; three digits give a
		// factor of 100, so the result is 800.
		if (range.a > 0) {
			Long minVal = new Long(0);
			if (range.b > range.a) {
				// Equal bounds skip this step, and the minimum becomes 0.
				long diff = (long) (range.b - range.a);
				minVal = ((long) (range.a - diff * .1));
			}
			if (range.a > 0) {
				minVal = Math.max(minVal, 0);
			}
			int len = minVal.toString().length();
			if (len > 1) {
				int mult;
				if (len <= 3) {
					mult = len - 1;
				} else if (len <= 6) {
					mult = len - 2;
				} else {
					mult = len - 3;
				}
				int factor = 1;
				for (int i = 0; i < mult; i++) {
					factor *= 10;
				}
				minVal /= factor;
				minVal *= factor;
			}
			yScale.c(Double.valueOf(minVal.doubleValue()));
		}
	}

	/**
	 * Point size in dp for non-BUBBLE points of the BUBBLE/SCATTER type: above 200 rows 5, above
	 * 50 rows 10, otherwise 20.
	 */
	private double computeBubbleSize() {
		double bubbleSize;
		if (getEventList().getRowCount() > 200) {
			bubbleSize = 5;
		} else if (getEventList().getRowCount() > 50) {
			bubbleSize = 10;
		} else {
			bubbleSize = 20;
		}
		return bubbleSize;
	}

	/**
	 * Pixel distance between x values 0 and 1 of the first series, or 100 when there are no
	 * series.
	 */
	private float getPointSpacing() {
		if (series.size() == 0) {
			return 100;
		}
		ChartSeries series2 = series.get(0);
		ChartTransform t = ChartTransform.a(series2);
		PointF point1 = new PointF();
		PointF point2 = new PointF();
		t.a(0, 0.0, point1);
		t.a(1, 0.0, point2);
		return point2.x - point1.x;
	}

	/**
	 * Pixel width of the x range that ChartRenderArgs.a reports for the series in this area.
	 */
	public float getSeriesWidth(ChartArea area, ChartSeries series2) {
		PointF point1 = new PointF();
		PointF point2 = new PointF();

		DoubleRange range = ChartRenderArgs.a(series2, series2.D(), area);
		ChartTransform t = ChartTransform.a(series2);
		t.a(range.a, 0.0d, point1);
		t.a(range.b, 0.0d, point2);

		return point2.x - point1.x;
	}

	/**
	 * True if any field of the list, plotted or not, matches the percent dictionary key.
	 */
	private boolean hasPercentFormat() {
		for (String propName : getEventList().getPropertyDefinitions().getFieldNames()) {
			if (getEventList().getPropertyDefinitions().getField(propName).matchesDataDictionaryKey(FieldTypes.PERCENT_TYPE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces the axis labels with percent labels: scale values are fractions, shown multiplied
	 * by 100 and positioned at the value divided by 100 again.
	 */
	private ChartAxis.LabelsAdapter createPercentLabelsAdapter() {
		return new ChartAxis.LabelsAdapter() {
			@Override
			public void a(ChartAxis axis, List list) {
				DecimalFormat format = new DecimalFormat("#.#");
				list.clear();
				double min = axis.j().i() * 100.0;
				double max = axis.j().h() * 100.0;
				// snap values that are within rounding error of a whole percent
				double roundedMin = (int) min;
				if (Math.abs(min - roundedMin) < 1e-06) {
					min = roundedMin;
				}
				double roundedMax = (int) max;
				if (Math.abs(max - roundedMax) < 1e-06) {
					max = roundedMax;
				}
				// try 3 to 6 steps that divide the range evenly, otherwise use 4
				int steps = 2;
				double span;
				double step;
				double remainder;
				do {
					span = max - min;
					steps++;
					step = span / steps;
					remainder = span % steps;
				} while (remainder != 0.0 && steps < 6);
				if (remainder != 0.0) {
					step = span / 4.0;
				}
				// min is reused as the label cursor; max gets a label only when the steps land on
				// it within floating-point precision.
				for (; min <= max; min += step) {
					list.add(new ChartAxis.Label(format.format(min) + "%", min / 100.0, 3));
				}
			}
		};
	}

	/**
	 * First restores the previous point's plain look: no color override, ChartPieType.j set to 0
	 * and a circle marker for LINE series. It then marks the new point with white and 25, plus a
	 * gray ball when the first data point is a LINE type. The button then shows the series name,
	 * the point's g() text and the formatted value.
	 */
	private void setSelectedPoint(ChartPoint point) {
		if (selectedPoint != null) {
			selectedPoint.b((Integer) null);
			selectedPoint.a(ChartPieType.j, 0);
			if (selectedPoint.x().D().getClass() == ChartTypes.d) {
				selectedPoint.b(createCircleDrawable(getSeriesColor(selectedPoint.x())));
			}

		}
		selectedPoint = point;
		if (selectedPoint != null) {
			selectedPoint.b(Integer.valueOf(Color.WHITE));
			selectedPoint.a(ChartPieType.j, 25);
			if (isSeriesType(ChartTypes.d)) {
				point.b(getResources().getDrawable(DrawableRes.icon_ball_gray));
			}
		}

		if (point == null) {
			selectButton.setVisibility(View.INVISIBLE);
		} else {
			selectButton.setVisibility(View.VISIBLE);
			PointInfo pointInfo = (PointInfo) point.r();
			String seriesName = pointInfo.seriesName;
			ListRow entry = pointInfo.entry;
			PropertyDef def = getEventList().getPropertyDefinitions().getField(seriesName);
			selectButton.setText(point.x().a() + ":  " + point.g() + ":  " + formatValue(entry.getValue(seriesName), def));
		}
	}

	/**
	 * Subtracts the chart's left and top from the event position and returns the first ChartPoint
	 * among the chart's hits, or null.
	 */
	private ChartPoint findPointAt(View view, MotionEvent event) {
		if (view instanceof ChartView) {
			ChartView chart = (ChartView) view;
			int x = (int) event.getX() - chart.getLeft();
			int y = (int) event.getY() - chart.getTop();
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				for (Object hit : chart.getChart().a(x, y)) {
					if (hit instanceof ChartPoint) {
						return (ChartPoint) hit;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Judged by the first data point only; false when no data points are configured.
	 */
	private boolean isSeriesType(Class<?> clazz) {
		return getCommandDef().getDataPoints().size() > 0 && getChartType(getCommandDef().getDataPoints().get(0)).equals(clazz);
	}

	private String formatValue(Object x, PropertyDef y) {
		return ValueFormatter.formatValue(x, y, false);
	}

	/**
	 * Finds the views in the inflated layout, styles the axis text and adds a legend unless the
	 * first data point is BUBBLE/SCATTER. It starts with the spinner showing until onDataChanged
	 * hides it. The select button opens the actions dialog for the selected row.
	 */
	private void setUpChart() {
		AppPreferences.getInstance(getActivity());
		progressBar = contentView.findViewById(ResourceIds.cProgressBar);
		selectButton = (GraphButton) contentView.findViewById(ResourceIds.cSelectButton);
		final GraphFragment fragment = this;
		selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedPoint != null) {
					fragment.showActionsDialog(((PointInfo) selectedPoint.r()).entry, false);
				}
			}
		});
		chartView = (ChartView) contentView.findViewById(ResourceIds.cChartView);
		chartView.setHitTestEnabled(true);
		chartView.setPadding(0, 15, 0, 0);
		chartView.setPanning(6); // Allow Panning
		chartView.setPanning(7);

		chartArea = chartView.a();
		applyAxisTextStyle(chartArea.i().l());
		applyAxisTextStyle(chartArea.j().l());
		applyAxisTextStyle(chartArea.i().g());
		applyAxisTextStyle(chartArea.j().g());
		applyAxisTextStyle(chartArea.i().f());
		applyAxisTextStyle(chartArea.j().f());
		if (!isSeriesType(ChartTypes.f)) {
			ChartLegend legend = new ChartLegend();
			applyAxisTextStyle(legend.g());
			chartView.getLegends().add(legend);
			if(isBarGraph()) {
				legend.a(new ChartLegendAdapter.SeriesItemsAdapter());
			}
		}
		chartView.setOnTouchListener(this);

		showProgress(true);
	}

	private int dpToPx(int dps) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dps, getResources().getDisplayMetrics());
	}

	/**
	 * Applies only non-null values, so an unset caption or range end keeps whatever the axis
	 * already holds, including values from populateSeries.
	 */
	private void configureAxis(ChartAxis axis, String caption, Long min, Long max) {
		if (caption != null) {
			axis.c(caption);
		}
		if (min != null) {
			axis.j().c(Double.valueOf(min.longValue()));
		}
		if (max != null) {
			axis.j().b(Double.valueOf(max.longValue()));
		}
	}

	/**
	 * With refresh, the page flag is raised first, so updateTitle always runs; without it,
	 * updateTitle runs only if something else flagged the page.
	 */
	private Runnable createRefreshRunnable(final boolean refresh) {
		final BaseFragment fragment = this;
		return new Runnable() {
			public void run() {
				if (refresh) {
					getAppSession().setPageFlag(getActivityId(), true);
				}
				if (getAppSession().isFlagged(getActivityId())) {
					fragment.updateTitle();
				}
			}
		};
	}	
	
	/**
	 * Clears the page flag, reopens the form once if needsReload is set, resets maxLabelWidth to
	 * 70 and fetches rows. It returns false when the activity finishes before or after the fetch,
	 * or on any error, which is shown in a dialog.
	 */
	private boolean reloadData() {
		boolean dataLoaded = false;
		getAppSession().setPageFlag(getActivityId(), false);
		try {
			if (getActivityModel().isFinishing()) {
				return false;
			}
			if (needsReload) {
				((WorkbenchActivityLauncher) getFormContext()).openItem(getFormId());
			}
			needsReload = false;
			maxLabelWidth = 70;
			getDataSource().fetchRows(2, 99999999);
			if (getActivityModel().isFinishing()) {
				return false;
			}
			dataLoaded = true;
		} catch (Throwable error) {
			DialogHelper.showError(error);
		}
		return dataLoaded;
	}	
	
	/**
	 * Reloads the data source under a progress message; failures go to the application error
	 * handler rather than a dialog.
	 */
	private void runSearch() {
		DialogHelper.runWithProgressMessage(new Runnable() {
			public void run() {
				try {
					getDataSource().reload();
				} catch (Throwable error) {
					error.printStackTrace();
					Application2.getInstance().getErrorHandler().handleException(error);
				}
			}

		}, "Find", DialogHelper.buildingPageMessage);
	}	
	
	private void showContextMenu() {
		showActionsDialog(null, true);
	}	
	
	private void logZoom() {
		if (isBarGraph()) {
			TipDialog.showTip("GRAPH_VIEW_ZOOM");
		}
	}	
	
	/**
	 * Context mode lists only the form's context actions. Otherwise row actions come first, then a
	 * TopMenuItem placeholder when context actions exist, which reopens this dialog in context
	 * mode, then search and refresh. Actions run on the row's id, or null.
	 */
	private void showActionsDialog(ListRow entry, boolean selectLongPressedProperty) {
		List<MenuItem2> actions = new ArrayList<MenuItem2>();
		TopMenuItem fakeAction1 = new TopMenuItem();
		if (selectLongPressedProperty) {
			actions.addAll(loadContextActions());
		} else {
			actions.addAll(loadActions(false));
			if (loadContextActions().size() > 0) {
				actions.add(fakeAction1);
			}
			actions.addAll(buildToolbarActions());
		}
		final List<MenuItem2> actions2 = actions;
		final String selectedRowId = entry != null ? entry.getRowId() : null;

		ArrayList<String> actionlabels = new ArrayList<String>(actions2.size());
		for (int i = 0; i < actions2.size(); i++) {
			actionlabels.add(actions2.get(i).toString());
		}
		String[] actionStrings = new String[actionlabels.size()];
		actionlabels.toArray(actionStrings);
		AlertDialog builder = new AlertDialog.Builder(getActivity()).setTitle("Select an option")
				.setItems(actionStrings, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						MenuItem2 action = actions2.get(which);
						if (action == fakeAction1) {
							showContextMenu();
						} else {
							ArrayList<String> objectIds = new ArrayList<String>();
							objectIds.add(selectedRowId);
							action.execute(objectIds, createRefreshRunnable(false));
						}
					}
				}).create();

		builder.show();
	}

	/**
	 * Context actions come from the form model's menu action, keyed by the model's source.
	 */
	private List<ModelMenuItem> loadContextActions() {
		MenuAction commandDef = getFormContext().getModel().getMenuAction();
		final String formId = Application2.keyOf(getFormContext().getModel().getSource());
		return getActivityModel().getContextMenuItems(commandDef, formId, false);
	}

	private void infoMenuAction() {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("Information")
				.setIcon(getResources().getDrawable(DrawableRes.ic_dialog_info)).setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
							}
						})
				.create();
		dialog.setMessage("Some lists support a context menu which may be opened by long clicking on the list item.");
		dialog.show();
	}

	/**
	 * Uses the list's menu action with this activity's id as the form id; isForBar is passed
	 * through unchanged.
	 */
	private List<ModelMenuItem> loadActions(boolean isForBar) {
		MenuAction commandDef = getEventList().getMenuAction();
		final String formId = getActivityId();
		return getActivityModel().getContextMenuItems(commandDef, formId, isForBar);
	}

	private com.eldato.android.menu.MenuItem2 createSearchAction(MenuAction commandDef) {
		return new ServiceMenuItem(commandDef, getActivityModel().getViewControllerHandle(), getActivityId());
	}

	private MenuItem2 createRefreshCommand() {
		return new ActionMenuItem("#refresh", createRefreshRunnable(true), "Refresh");
	}

	/**
	 * Keeps at most one search entry and one refresh entry from the bar actions, in the order
	 * found, and drops every other action id.
	 */
	private List<MenuItem2> buildToolbarActions() {
		List<MenuItem2> items = new ArrayList<MenuItem2>();
		boolean addedRefresh = false;
		boolean addedFind = false;
		for (ModelMenuItem action : loadActions(true)) {
			if (action.getItem().getActionId().equals("#search")) {
				if (!addedFind) {
					items.add(createSearchAction(action.getItem()));
					addedFind = true;
				}
			} else if (action.getItem().getActionId().equals("#refresh")) {
				if (!addedRefresh) {
					items.add(createRefreshCommand());
					addedRefresh = true;
				}
			}
		}
		return items;
	}	
	
	/**
	 * Model actions are added first so menuItems and menuActions stay index-aligned for
	 * onMenuItemClick; the context entry gets a null action. Search and refresh items are kept in
	 * fields and matched by identity instead.
	 */
	private void populateMenu(Menu menu, boolean showFormActions) {
		if (isInactive()) {
			return;	
		}
		menuItems = new ArrayList<MenuItem>();
		menuActions = new ArrayList<ModelMenuItem>();
		for (final ModelMenuItem action : loadActions(false)) {
			MenuItem menuItem = menu.add(action.toString());
			menuItem.setOnMenuItemClickListener(this);
			menuItems.add(menuItem);
			menuActions.add(action);
		}
		if(showFormActions && loadContextActions().size() > 0) {
			selectMenuItem = menu.add(new TopMenuItem().toString());
			selectMenuItem.setOnMenuItemClickListener(this);
			menuItems.add(selectMenuItem);
			menuActions.add(null);
		}
		for (MenuItem2 action : buildToolbarActions()) {
			if (action.getId().equals("#refresh")) {
				refreshMenuItem = menu.add(action.toString());
				refreshMenuItem.setIcon(getResources().getDrawable(DrawableRes.ic_menu_refresh));
				refreshMenuItem.setOnMenuItemClickListener(this);
			} else if (action.getId().equals("#search")) {
				searchMenuItem = menu.add(action.toString());
				searchMenuItem.setIcon(getResources().getDrawable(DrawableRes.ic_menu_search));
				searchMenuItem.setOnMenuItemClickListener(this);
			}
		}
	}

	/**
	 * Exact match with GRAPH_TYPE_BAR, so pie and any other value count as not a bar graph.
	 */
	private boolean isBarGraph() {
		return getCommandDef().getGraphType().equals("GRAPH_TYPE_BAR");
	}
}
