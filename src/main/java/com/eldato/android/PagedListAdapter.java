/*
 * Adapts a paged RecordListContext to a ListView. Every adapter item is the same placeholder
 * object, so items only set the row count, and row content is read from the data source by
 * position. Both reload and prefetchIfNeeded set a loading flag, run a fetch through DialogHelper
 * and then call refreshUi, which resizes the placeholder list with one extra slot while more rows
 * exist. Tapped row ids are kept in a list toggled according to the select mode.
 */
package com.eldato.android;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.Application2;
import app.core.Messages;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordListContext;
import app.controller.DialogController;
import app.controller.SessionErrors;
import app.core.presenter.ListPresenter;
import app.dialog.client.CellValue;

import com.eldato.android.util.AdapterImageCallback;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.android.util.ImageRequest;
import com.eldato.gml.GlobalGML;

import java.util.ArrayList;

public class PagedListAdapter extends ArrayAdapter<PagedListAdapter.PlaceholderItem> {	
	
	/**
	 * NEVER until the first fetch; updateCount calls onFetchFirst or onFetchNext according to the
	 * current mode.
	 */
	public enum FetchMode {NEVER, FIRST, NEXT}
	public enum SelectMode {SINGLE_SELECT_MODE,	MULTI_SELECT_MODE}	

	static public class PlaceholderItem {}
	
	/**
	 * Rows left after the shown position that trigger a prefetch: with 50 rows, position 40 leaves
	 * 9 and fetches, while position 39 leaves 10 and does not.
	 */
	private static int prefetchWindow = 10;
	/**
	 * One shared instance fills every slot, so remove(placeholder) removes only one occurrence.
	 */
	protected static PlaceholderItem placeholder = new PlaceholderItem();	
	AsyncImageLoader imageLoader;
	private RecordListContext dataSource;
	/**
	 * Set before a fetch starts and cleared in its done callback; it blocks overlapping fetches.
	 */
	private boolean loading;
	private FetchMode fetchMode = FetchMode.NEVER;
	private ListView listView;
	private boolean markSelections = true;
	private SelectMode selectMode = SelectMode.SINGLE_SELECT_MODE;
	private ArrayList<String> tapObjectIds;
	
	public PagedListAdapter(Context context, RecordListContext dataSource, 
	                        ListView listView, AsyncImageLoader imageLoader) {	
		super(context, 1, 1, new ArrayList<PlaceholderItem>());			
		this.imageLoader = imageLoader;
		this.dataSource = dataSource;
		this.listView = listView;
		this.tapObjectIds = new ArrayList<String>();
	}

	/**
	 * Looks the controller up again on every call, so the result can be null once the dialog is
	 * gone.
	 */
	protected DialogController getCurrentItem() {return AndroidApplicationProvider.getInstance().getSession().findDialogForHandle(dataSource.getSource());}	
	protected ListView getListView() {return this.listView;}	
	protected FetchMode getFetchMode() {return this.fetchMode;}	
	protected RecordListContext getDataSource() {return this.dataSource;}	
	protected ListPresenter getCurrentRecord() {return (ListPresenter) this.getCurrentItem().getChildControllerFor(dataSource.getSource());}
	public AsyncImageLoader getImageLoader() {return this.imageLoader;}	
	public boolean getMarkSelections() {return this.markSelections;}
	public SelectMode getSelectMode() {return this.selectMode;}	
	public ArrayList<String> getTapObjectIDs() {return this.tapObjectIds;}
	public void refreshUi() {updateCount(dataSource.getRowCount()); this.notifyDataSetChanged();}
	public void reload() {reload(null, null);}
	public void setMarkSelections(boolean value) {this.markSelections = value;}
	
	/**
	 * Single mode toggles a one-item selection: [a] tapped with b gives [b], and tapping b again
	 * gives []. Multi mode toggles each id independently.
	 */
	public void setTapObjectID(String id) {
		if (this.selectMode==SelectMode.SINGLE_SELECT_MODE) {
			if (this.tapObjectIds.contains(id)) this.tapObjectIds.remove(id);
			else {this.tapObjectIds.clear(); this.tapObjectIds.add(id);}			
		}
		else if (this.selectMode==SelectMode.MULTI_SELECT_MODE) {
			if (this.tapObjectIds.contains(id)) this.tapObjectIds.remove(id);
			else this.tapObjectIds.add(id);			
		}		
	}
	
	protected boolean isLoading() {return this.loading;}		
	
	/**
	 * Fetches only when the app is initialized, the dialog exists, its owner cannot close, more
	 * rows exist, the position is within the prefetch window of the end and no fetch is running.
	 */
	protected void prefetchIfNeeded(int position) {
		if (Application2.isInitialized() && this.getCurrentItem()!=null && !this.getCurrentRecord().getOwner().canClose() && 
		    dataSource.hasMoreRows() && (dataSource.getRowCount()-(position+1))<prefetchWindow && !isLoading()) {
				
			if (this.getFetchMode() == FetchMode.NEVER) this.setFetchMode(FetchMode.FIRST);
		    else this.setFetchMode(FetchMode.NEXT);
		    
		    this.setLoading(true);
		    Runnable read = new Runnable() {
		        @Override
		        public void run() {
		            try {getCurrentRecord().moveToPage(1);}
		            catch (Exception e) {if (!SessionErrors.isModelNotFound(e)) {DialogHelper.showError(e); if (dataSource.hasMoreRows() && dataSource.getRowCount()==0) dataSource.setHasMore(false);}}
		        }
		    };
		    Runnable done = new Runnable() {
		        @Override
		        public void run() {
		            try {
		                refreshUi();
		            } catch (Throwable e) {
		                e.printStackTrace();
		            } finally {
		                // In finally so the flag clears even if refreshUi throws; otherwise no
		                // later fetch could start.
		                setLoading(false);
		            }
		        }
		    };		    
		    DialogHelper.runWithProgressCallbacks(read, done);
		}		
	}
	
	/**
	 * Sizes the placeholder list to the row count plus one extra slot while more rows exist. E.g.
	 * 20 rows with more available gives 21 items. With no more rows and 21 items, one placeholder
	 * is removed, giving 20. A larger list is cleared and refilled.
	 */
	@SuppressWarnings("unused")
	protected void updateCount(int length) {		
		if (this.getFetchMode() == FetchMode.FIRST) this.onFetchFirst();
		else if (this.getFetchMode() == FetchMode.NEXT) this.onFetchNext();			
		// One extra slot when hasMoreRows is true, e.g. 20 rows give 21 items; isLastPosition
		// refers to that slot.
		if (dataSource.hasMoreRows()) length++;		
		if (dataSource.hasMoreRows() || this.getCount()!=length+1) {if (this.getCount()>length) this.clear();}								
		else {if (this.getCount() != 1) this.remove(placeholder);}		
		// index==0 adds one item even for zero rows, so an empty list still shows a row that
		// buildRowText fills with the no-records message.
		for (int index = this.getCount(); index < length || index==0; index++) this.add(placeholder);			
	}
	
	/**
	 * While a fetch is running it only shows the busy message.
	 */
	public void reload(String prompt, String subPrompt) {
		if (this.isLoading()) DialogHelper.showStatusMessage(Messages.busyMessage, 0);		
		else {
			this.setFetchMode(FetchMode.FIRST);
			this.setLoading(true);
			Runnable load = new Runnable() {
			    @Override public void run() {
			        try {
			            // Refetches at least 20 rows, or as many as are shown, so a list scrolled
			            // to 35 items reloads 35 rows.
			            int rowCount = Math.max(getCount(), 20);
			            getCurrentRecord().fetchRows(2, rowCount);
			        }
			        catch (Throwable e) {if (getCurrentRecord() != null) DialogHelper.showError(e);}
			    }
			};
			Runnable done = new Runnable() {
			    @Override public void run() {refreshUi(); setLoading(false);}
			};			    
			// Without a prompt the plain progress callbacks are used; otherwise the dialog variant
			// receives prompt and subPrompt.
			if (prompt==null) DialogHelper.runWithProgressCallbacks(load, done);
			else DialogHelper.runWithProgressDialog(load, done, prompt, subPrompt);			
		}
		
	}
	
	/**
	 * Empty hooks called from updateCount; onFetchFirst can be overridden, but onFetchNext is
	 * private and cannot.
	 */
	private void onFetchNext() {}
	protected void onFetchFirst() {}
	
	protected void setLoading(boolean loading) {this.loading = loading;}
	
	/**
	 * True only for the extra slot that updateCount adds while more rows exist.
	 */
	protected boolean isLastPosition(int position) {return dataSource.hasMoreRows() && position == this.getCount()-1;}
	
	protected void setFetchMode(FetchMode mode) {this.fetchMode = mode;}
	
	/**
	 * Clears the view's background and realigns it only when a TextView is given. A position past
	 * the loaded rows, such as the extra slot, returns null instead of throwing. Images load
	 * asynchronously through a callback bound to this adapter and the TextView.
	 */
	protected SpannableStringBuilder buildRowText(TextView tv, int row, CellValue value) {		
		SpannableStringBuilder data = new SpannableStringBuilder();		
		if (tv != null) {
			tv.setBackgroundDrawable(null);			
			GravityUtil.alignText(tv, value.getPropertyDef());
		}
		if (this.getDataSource().getRowCount()==0) data.append(Messages.noRecordsMessage);
		else {
			try {ListRow record = this.getDataSource().getRows().get(row); SpanFormatter.appendCellContent(tv, data, record, value, new ImageRequest(imageLoader, this.getDataSource(), record, value.getPropertyDef(), new AdapterImageCallback(this, tv), null));}
			catch (IndexOutOfBoundsException iobe) {return null;}
		}		
		return data;
	}
	
	/**
	 * Any failure, including a position past the loaded rows, yields null.
	 */
	protected String getRowId(int row) {
		String rowId = null;
		try {ListRow record = this.getDataSource().getRows().get(row); rowId = record.getRowId();}
		catch (Exception e) {}
		return rowId;
	}	
	
	/**
	 * Only sets the selected color; an unselected row's background is left as it is.
	 */
	protected void highlightSelectedRow(int position, View view) {
		boolean hilite = false;
		if (this.markSelections && this.getTapObjectIDs()!=null) {
			String rowId = getRowId(position);
			if (rowId!=null && this.tapObjectIds.contains(rowId)) hilite = true;
		}
		if (hilite) view.setBackgroundColor(GlobalGML.getListItemSelectedColor());			
	}
}
