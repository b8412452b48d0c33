/*
 * Feeds a ListView with rows built from a GML document for a paged record list. getView asks
 * createRowView for a row, reusing a recycled view only when its id and ViewContext tag match,
 * then binds it through GMLListViewBuilder with the body qualifier. The base class's last position
 * shows a loading row, an empty data source shows a GML nodata row or a plain message, and a
 * non-null errorMessage turns the list into a single error row. Image views of recycled rows are
 * handed back to the image loader before the row is rebuilt or reused.
 */
package com.eldato.gml;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.Messages;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordListContext;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.EldatoLog;
import com.eldato.android.ObjectIds;
import com.eldato.android.PagedListAdapter;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.DisplayUtils;

public class GmlArrayAdapter extends PagedListAdapter {

	private static String loadingViewId = "ID_LOADING";
	private static String noDataViewId = "ID_NO_DATA";
	private static String criticalErrorViewId = "ID_CRITICAL_ERROR";
	private static int loadingTextSize = 22;
	private String errorMessage;
	private EldatoLog.TaggedLogger log = new EldatoLog.TaggedLogger(GmlArrayAdapter.class, false);

	private TopGML gml;
	private GMLListViewBuilder gmlListViewBuilder;
	private GMLViewSource gmlViewSource;

	/**
	 * Configures the image loader with a square bound of the smallest display dimension, enables
	 * it and keeps placeholders out of line; refreshUi runs last, once the builder and gml are
	 * set, since the redraw it requests builds rows with them.
	 */
	public GmlArrayAdapter(Context context, RecordListContext dataSource, ListView listView, GMLViewSource gmlViewSource,
			TopGML gml) {
		super(context, dataSource, listView, gmlViewSource.getImageLoader());
		int maxImageSize = AndroidApplicationProvider.getInstance().getMinDisplaySize();
		getImageLoader().onSizeChanged(new Point(maxImageSize, maxImageSize));
		getImageLoader().setEnabled(true);
		getImageLoader().setPlaceholderMode(AsyncImageLoader.PlaceholderMode.notInline);
		this.gmlViewSource = gmlViewSource;
		this.gmlListViewBuilder = new GMLListViewBuilder(context, this.gmlViewSource);
		gmlListViewBuilder.setHostingAdapter(this);
		this.gml = gml;
		
		refreshUi();
	}

	/**
	 * The last position only gets builder styling; data rows are bound only when the data source
	 * has rows, so a no-data row is left as built.
	 */
	private void bindRowView(ViewGroup rowView, int position) {
		if (isLastPosition(position)) {
			gmlListViewBuilder.styleListViewAtBind(gml, rowView, position);
		} else if(getDataSource().getRowCount() > 0){
			try{
				ListRow listRow = getDataSource().getRows().get(position);
				gmlListViewBuilder.bindView(gml, rowView, getDataSource(), listRow, position, "body");
			}catch (IndexOutOfBoundsException ioobe){
				// the row is no longer present; leave the view unbound
			}
		}
	}

	/**
	 * Ids come from getIdForName so createRowView can recognise the view by name later; the plain
	 * no-data view gets its id in createRowView instead.
	 */
	private LinearLayout createCriticalErrorView() {
		LinearLayout errorView = new LinearLayout(getContext());
		errorView.setId(gmlListViewBuilder.getIdForName(criticalErrorViewId));

		TextView errorText = new TextView(getContext());
		errorText.setText(errorMessage);

		LinearLayout.LayoutParams errorTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		errorTextLayoutParams.leftMargin = DisplayUtils.dpToPx(8);
		errorView.addView(errorText, errorTextLayoutParams);
		return errorView;
	}

	private LinearLayout createLoadingView() {
		LinearLayout loadingViewLayout = new LinearLayout(getContext());
		loadingViewLayout.setId(gmlListViewBuilder.getIdForName(loadingViewId));

		ProgressBar progressBar = new ProgressBar(getContext());
		loadingViewLayout.addView(progressBar);

		TextView loadingText = new TextView(getContext());
		loadingText.setText("Loading...");
		loadingText.setTextSize(loadingTextSize);

		LinearLayout.LayoutParams loadingTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		loadingTextLayoutParams.leftMargin = DisplayUtils.dpToPx(8);
		loadingViewLayout.addView(loadingText, loadingTextLayoutParams);
		return loadingViewLayout;
	}

	private LinearLayout createNoDataView() {
		LinearLayout loadingViewLayout = new LinearLayout(getContext());
		TextView loadingText = new TextView(getContext());
		loadingText.setText(Messages.noRecordsMessage);
		loadingText.setTextSize(loadingTextSize);

		LinearLayout.LayoutParams loadingTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		loadingTextLayoutParams.leftMargin = DisplayUtils.dpToPx(8);
		loadingViewLayout.addView(loadingText, loadingTextLayoutParams);
		return loadingViewLayout;
	}

	/**
	 * With an error the count is forced to exactly one placeholder: five entries lose four through
	 * remove and an empty list gains one through add, so getView builds a single error row.
	 */
	@Override
	protected void updateCount(int totalCount) {
		if (errorMessage == null) {
			super.updateCount(totalCount);
		} else {
			// show the error as the only row
			while (getCount() > 1) {
				remove(PagedListAdapter.placeholder);
			}
			while (getCount() < 1) {
				add(PagedListAdapter.placeholder);
			}
			notifyDataSetChanged();
		}
	}

	public TopGML getGML() {
		return gml;
	}
	
	public GMLListViewBuilder getGMLViewBuilder() {
		return gmlListViewBuilder;
	}

	/**
	 * Background reset, binding and prefetch happen only without an error; row highlighting
	 * applies in every case.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout rowView = createRowView(convertView, position);

		if (errorMessage == null) {
			rowView.setBackgroundColor(Color.TRANSPARENT);
			bindRowView(rowView, position);
			prefetchIfNeeded(position);
		}
		highlightSelectedRow(position, rowView);

		return rowView;
	}

	public void onConfigurationChanged(int arg0) {
		refreshUi();
	}

	/**
	 * Recomputes the count from the data source, which also applies the one-row error rule in
	 * updateCount, then redraws.
	 */
	@Override
	public void refreshUi() {
		updateCount(getDataSource().getRowCount());
		notifyDataSetChanged();
	}

	public void setGML(TopGML gml) {
		this.gml = gml;
	}

	/**
	 * releaseBindings runs on any recycled view before a branch is chosen, including one that is
	 * then reused. Reuse needs both a matching id and a ViewContext tag, which the loading, error
	 * and plain no-data views built here never carry because no tag is set on them.
	 */
	private LinearLayout createRowView(final View convertView, final int position) {
		LinearLayout rowView;
		final String gmlPath = gmlListViewBuilder.buildNameViaQualifiers();
		if (convertView != null) {
			releaseBindings((LinearLayout) convertView);
		}
		if (errorMessage != null) {
			log.log("newValue", "GmlArrayAdapter-" + "CriticalError view");
			rowView = createCriticalErrorView();
		} else {
			if (isLastPosition(position)) {
				log.log("newValue", "GmlArrayAdapter-" + "Loading view");
				rowView = createLoadingView();
			} else {
				// The no-data row always ends with the noDataViewId id, whether reused, built from
				// the GML nodata qualifier or made as a plain message, so the reuse check can find
				// it next time.
				if(getDataSource().getRowCount() == 0){
					if(gmlListViewBuilder.hasQualifier("nodata", gml)){
						if (convertView != null && convertView.getId() == gmlListViewBuilder.getIdForName(noDataViewId)
							&& convertView.getTag() instanceof GMLViewBuilder.ViewContext) {
							log.log("newValue", "GmlArrayAdapter-reused(nodata) view" + ObjectIds.describeIdentity(convertView));
							rowView = (LinearLayout) convertView;
						}else{
							rowView = gmlListViewBuilder.newView(new QualifierSet("nodata"), gml, getImageLoader());
							log.log("newValue", "GmlArrayAdapter-" + "created(nodata) view" + ObjectIds.describeIdentity(rowView));
						}	
					}else{
						log.log("newValue", "GmlArrayAdapter-" + "created(nodata) view no GML" + ObjectIds.describeIdentity(null));
						rowView = createNoDataView();
					}
					rowView.setId(gmlListViewBuilder.getIdForName(noDataViewId));
				}else{
					// gmlPath is the builder's qualifier-based name, so only a row built under the
					// same name is reused.
					if (convertView != null && convertView.getId() == gmlListViewBuilder.getIdForName(gmlPath)
							&& convertView.getTag() instanceof GMLViewBuilder.ViewContext) {
						log.log("newValue", "GmlArrayAdapter-reused view(" + position + ") " + ObjectIds.describeIdentity(convertView));
						rowView = (LinearLayout) convertView;
					} else {
						// new row view
						rowView = gmlListViewBuilder.newView(new QualifierSet("body"), gml, getImageLoader());
						log.log("newValue", "GmlArrayAdapter-" + "created view(" + position + ") " + ObjectIds.describeIdentity(rowView.toString()));
					}
				}
			}
		}

		return rowView;
	}

	/**
	 * Walks the ViewContext bindings of a row and passes each image view a binding names for
	 * release to the image loader's releaseHolder; views without a ViewContext tag are left alone.
	 */
	private void releaseBindings(final LinearLayout aView) {
		if (aView.getTag() instanceof GMLViewBuilder.ViewContext) {
			for (GMLViewBuilder.GMLBinding binding : ((GMLViewBuilder.ViewContext) aView.getTag()).propertyBindings) {
				final Integer imageViewIdForRelease = binding.viewIdForRelease();
				if (imageViewIdForRelease != null) {
					View imageView = aView.findViewById(imageViewIdForRelease);
					if (imageView != null) {
						getImageLoader().releaseHolder(imageView);
					}
				}
			}
		}
	}

}
