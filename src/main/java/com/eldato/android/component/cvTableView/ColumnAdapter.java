package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.client.CellValue;

import com.eldato.android.GravityUtil;
import com.eldato.android.PagedListAdapter;
import com.eldato.android.SpanFormatter;
import com.eldato.android.util.AsyncImageLoader;
import com.eldato.gml.StringProperty;

import app.core.base.data.model.FieldTypes;
import app.core.base.data.model.RecordListContext;
import app.core.base.data.model.StyleAttributes;

import java.util.ArrayList;
import java.util.List;

/**
 *	ColumnAdapter handles the management of table view cells that display data.
 *	These cells are TextViews that are grouped together with the cells of the other
 *	columns that form the row's data. The adapter only manages the cells of a given Mode.
 *	The Mode informs the adapter whether it displays the fixed part of the
 *	table view, or the part of the table view that the user can scroll. Each row is
 *	a LinearLayout holding the cells and separators of the columns shown by this adapter,
 *	and rows are reused when the ListView provides a previously created one.
 */
public class ColumnAdapter extends PagedListAdapter implements ColumnChangeListener {
	private TableViewManager 				manager;							// manager defines all of the rules for column management and layout
	private ColumnAdapter 					pairedAdapter;                   	// the paired column adapter is responsible for the other mode of table view construction
	private TableViewUtils.ColumnMode					mode;                            	// the mode tells the adapter which portion of the table view it manages
	private IndexRange 						visibleRange;                    	// visibleRange is a beginning column and ending column for columns that are to be displayed
	public StringProperty[] 				rowColors;              		 	// rowColors is a 2 value array that defines the pattern of alternating row colors (the 2 values will be cycled through)
	private Integer 						rowHeight;							// rowHeight is the height of a row (a row is a layout with all of its children)
	
	public ColumnAdapter(Context context, RecordListContext listContext, TableViewManager manager, ListView listView, ColumnAdapter pairedAdapter, TableViewUtils.ColumnMode mode, AsyncImageLoader loader) {
		super(context, listContext, listView, loader);
		
		this.manager = manager;
		this.pairedAdapter = pairedAdapter;
		this.mode = mode;
		
		if(mode==TableViewUtils.ColumnMode.FIXED) {
			// The fixed range covers columns 0..count-1, so a fixed count of 0 gives the range
			// 0..-1, which populateRow treats as an empty row.
			this.visibleRange = new IndexRange(0, manager.getColumnSizes().getColumnCount()-1);
		} else {
			// The scrolled range starts right after the last fixed column and runs to the last
			// data column; with 3 fixed columns of 10 it covers 3..9.
			this.visibleRange = new IndexRange(manager.getColumnSizes().getColumnCount(), listContext.getColumns().size()-1);
		}
		// Registering here means every later change to the column count reaches onColumnsRescaled
		// and keeps visibleRange in step.
		this.manager.getColumnSizes().addListener(this);
	}
	
	
	/**
	 * Measure each column width given by onlyColumn  (-1) means all columns.
     */
	private List<Integer> measureColumnWidths(int onlyColumn) {
		List<Integer> columnSums = new ArrayList<Integer>();
		// One reusable cell is bound and measured for every value, so no views are created per
		// row.
		TextView field = TableViewUtils.createTextCell(getContext());
		for(int i = 0; i < getDataSource().getRowCount(); i++) {
			for(int j = 0; j < getDataSource().getColumns().size(); j++) {
				int columnIndex = onlyColumn;
				if(onlyColumn==-1) {
					//if we're measuring all columns, then onlyColumn is not being used
					//so in this case let's reference the current iteration (j) so that
					//we can pick out the iterated column
					columnIndex = j;
				}
				bindCellText(field, i, columnIndex);
				field.measure(0, 0);
				int columnWidth = field.getMeasuredWidth();
				// With a single column every width lands in slot 0, which is why getColumnWidth
				// reads index 0.
				int columnValue = 0;
				if(onlyColumn==-1) {
					columnValue = j;
				}
				if(columnValue >= columnSums.size()) {
					columnSums.add(columnWidth);
				} else {
					int newValue = Math.max(columnSums.get(columnValue), columnWidth);
					columnSums.set(columnValue, newValue);
				}
				if(onlyColumn!=-1) {
					//if not measuring all columns, then abort loop
					break;
				}
			}
			// The check runs after the row is measured and i > 50 is tested, so rows 0..51 (52
			// rows) are measured when all columns are wanted.
			if(i > 50 && onlyColumn==-1) { //only measure the first rows unless a specific column is being measured
				break;
			}
		}
		return columnSums;
	}
	
    /**
     * The height is computed once and cached; later changes to the columns do not alter it.
     */
    private int computeRowHeight() {
    	if(rowHeight==null) {
    		rowHeight = TableViewUtils.defaultRowHeight;
	    	List<CellValue> cells = getDataSource().getColumns();
	    	for(CellValue cell : cells) {
	    		if(cell!=null) {
		    		boolean needsLargerHeight = cell.getPropertyDef().matchesDataDictionaryKey(FieldTypes.URL_TYPE) && FieldTypes.IMAGE_VIDEO_TYPE.equals(cell.getPropertyDef().getStyle());
		    		if(needsLargerHeight || GravityUtil.isFieldActive(cell.getPropertyDef())) {
		    			//If a single item requires a larger height, then all of the cells need to be of larger height
		    			//otherwise they won't align properly across rows.
		    			rowHeight = SpanFormatter.iconSize;
		    			break;
		    		}
	    		}
	    	}
    	}
    	return rowHeight;
    }
    
    /**
     * Is there a column adapter representing the same data source as this column adapter?
     */
    private boolean hasPairedAdapter() {
    	return pairedAdapter!=null;
    }
    
    /**
     * Set the alternating colors of the row.
     */
    public void setRowColors(StringProperty[] colors) {
    	this.rowColors = colors;
    }
    
    /**
     * When the column count changes, adjust the display index range so that it's always
     * something valid. In the FIXED mode the range ends at the last fixed column; in the
     * SCROLLED mode the range starts right after it.
     */
	@Override
	public void onColumnsRescaled(int oldStart, int oldEnd, int newColumnCount,
			int change) {
		if(mode == TableViewUtils.ColumnMode.FIXED) {
			visibleRange.end = newColumnCount - 1;
		} else {
			visibleRange.start = newColumnCount;
			if(change == 1) {
				if(newColumnCount == 0) {
					visibleRange.end = 0;
				} else {
					visibleRange.end = -1;
				}
			}
		}
	}

	/**
	 * When adapter is cleared, make sure we tell the manager to reattach the list view.
	 */
	@Override
	public void clear() {
		super.clear();
		// Fetching is turned off after a clear so the emptied adapter does not request further
		// pages on its own.
		setFetchMode(FetchMode.NEVER);
		manager.attachListView(this.getListView());
	}


	/**
	 * When the row count updates, let the manager know whether there is any data to show
	 * and have it apply the measured column widths of this adapter.
	 */
	@Override
	protected void updateCount(int newCount){
		if( this.hasPairedAdapter() ) {
			// An empty but still incomplete data source is not reported as having no data, since
			// more rows may arrive.
			boolean hasNoData = getDataSource().getRowCount()==0 && !getDataSource().hasMoreRows();
			manager.setNoDataVisible(hasNoData);
			manager.applyAdapterWidths(this);
		}
		super.updateCount(newCount);
	}
	
	/**
	 * Measure the values of a single column and return the widest one.
	 * @param index column index
	 */
	public int getColumnWidth(int index) {
		List<Integer> widths = measureColumnWidths(index);
		return widths.isEmpty() ? 0 : widths.get(0); //get the width of the first column of resulting array
	}
	
	
	/**
	 * For every position/row that's requested, this method either populates a new row
	 * or populates a row that already exists for the given position.
     */
	@Override
	public View getView(int position, View layout, ViewGroup parent) {
		// The row must be prepared before populateRow, which relies on a LinearLayout with the row
		// colors already set.
		layout = prepareRowLayout(layout, position);
		populateRow((LinearLayout)layout, position);
		if(this.hasPairedAdapter()) {
			prefetchIfNeeded(position);
		}
		this.highlightSelectedRow(position, (LinearLayout)layout);
		return layout;
	}

	/**
	 * Measure the widest value of every column.
	 * @return the measured column widths
     */
	public List<Integer> getColumnWidths() {
		return measureColumnWidths(-1);
	}
	
	/**
	 * Update the display colors of this adapter's view cells. The fixed portion of
	 * the table and the scrolled portion of the table both show the same data source
	 * values so both adapters are provided this notice.
     */
	@Override
	public void refreshUi() {
		// The paired adapter is refreshed as well; the scrolled adapter holds no pair, so this
		// does not recurse back.
		super.refreshUi();
		if(pairedAdapter!=null) {
			pairedAdapter.refreshUi();
		}
	}
	
	/**
	 * A placeholder item needs to generate a row in both the fixed & scrolled part of the view.
	 */
	@Override
	public void add(PlaceholderItem item) {
		super.add(item);
		if(this.hasPairedAdapter()) {
			if(pairedAdapter!=null) {
				pairedAdapter.add(item);
			}
		}		
	}
	
	/**
	 * Add a cell to a Layout at a particular position. This cell is a direct child 
	 * of a Layout that wraps the cell in a row.
     */
	private void populateCell(LinearLayout container, int position, int cellIndex, int columnIndex) {
		View cell = null;
		boolean rehydrate = cellIndex*2 < container.getChildCount(); //cellIndex * 2 since every cell has another cell for a Separator
		if(rehydrate) {
			cell = container.getChildAt(cellIndex*2);
		}
		boolean hideCell = columnIndex > this.visibleRange.end;
		// The last position is the loading row; it holds one LoadingView instead of text cells.
		boolean placeholderRow = this.isLastPosition(position);
		if(placeholderRow) {
			if(!(cell instanceof LoadingView)) {
				if(cell!=null) {
					// A reused row of another kind is cleared entirely so cell and separator
					// positions stay aligned.
					container.removeAllViews();
				}
				cell = new LoadingView(getContext());
				cell.setPadding(10, 0, 10, 0);
				container.addView(cell);
				if(mode==TableViewUtils.ColumnMode.FIXED || !hideCell) {
					container.addView(TableViewUtils.createDefaultSeparator(manager.getContext()));
				}
			}
		} else {
			TextView textField = null;
			if(cell instanceof TextView) {
				textField = (TextView)cell;
				cell = textField;
				// The cell is reused for another position, so any image request still bound to it
				// is released first.
				this.getImageLoader().releaseHolder(textField);
				if(container.getChildCount()==1 && mode==TableViewUtils.ColumnMode.FIXED) {
					container.addView(TableViewUtils.createDefaultSeparator(manager.getContext()));
				}
			} else {
				if(cell!=null) {
					container.removeAllViews();
				}
				textField = TableViewUtils.createTextCell(getContext());
				cell = textField;
				if(container.getChildCount() != 0 && !TableViewUtils.isSeparatorView(container.getChildAt(container.getChildCount()-1))) {
					container.addView(TableViewUtils.createDefaultSeparator(manager.getContext()));
				}
				container.addView(cell);
				if(mode==TableViewUtils.ColumnMode.FIXED || !hideCell) {
					container.addView(TableViewUtils.createDefaultSeparator(manager.getContext()));
				}
			}

			
			// Fixed rows keep a trailing separator, so one more child is kept when trimming hidden
			// cells.
			int offset = 1;
			if(mode == TableViewUtils.ColumnMode.FIXED) {
				offset = 2;
			}
			
			if( hideCell ) {
				// Children past the cell are removed from the end until only the cell and its
				// separator(s) remain.
				while(cellIndex*2 < container.getChildCount()-offset) {
					container.removeViewAt(container.getChildCount()-1);
				}
			}
			
			if (columnIndex<=visibleRange.end){
				//only bind cell if within the visible range
				bindCellText(textField, position, columnIndex);
			}
		}
		
		// The cell is resized to the width the column constraints hold for its column, keeping
		// every row aligned with the header.
		manager.measureColumn(cell, columnIndex, true);		
	}
	
	/**
	 * Remove a placeholder item from both the fixed & scrolled part of the view.
     */
	@Override
	public void remove(PlaceholderItem item) {
		super.remove(item);
		if(this.hasPairedAdapter()) {
			if(pairedAdapter!=null) {
				pairedAdapter.remove(item);
			}
		}
	}
	

	/**
	 * Take a layout that will be used as a row container and ensure that all of the
	 * columns that are to be shown at that time are added (or removed). The mode determines
	 * what indexes to start and stop at.
     */
	private void populateRow(LinearLayout layout, int position) {
		// An end of -1 means no columns are shown; the row then holds a single empty header cell,
		// added only if the child count differs from 1.
		if(this.visibleRange.end==-1) {
			if(layout.getChildCount()!=1) {
				layout.removeAllViews();
				layout.addView(TableViewUtils.createHeaderCell(getContext()));			
			}
		} else {
			//iterate through all cells that should be visible and bind them
			int cellIndex = 0;
			for(int i = this.visibleRange.start; i <= this.visibleRange.end; i++) {
				populateCell(layout, position, cellIndex++, i);
			}
			
			// When the range ends just before the last column, that next column is also populated
			// but left unbound and trimmed as a hidden cell.
			if(manager.getColumnSizes().getLastColumnIndex()-1 == visibleRange.end) {
				populateCell(layout, position, cellIndex, visibleRange.end+1);
			}
		}
	}

	/**
	 * Initiate a LinearLayout that will be used as a complete & distinct View row.
	 * If the provided view is already a Layout, it is reused. If no such layout is
	 * provided, then a new one will be created.
     */
	private LinearLayout prepareRowLayout(View view, int position) {
		LinearLayout rowContainer = null;
		if(view!=null) {
			rowContainer = (LinearLayout)view;
		} else {
			rowContainer = TableViewUtils.createRowLayout(getContext(), computeRowHeight());
		}
		StringProperty[] modColors = rowColors;
		// Row colors alternate only with exactly two entries: even positions take the first, odd
		// the second; otherwise the background is cleared to 0.
		if(modColors!=null && modColors.length == 2) {
			Integer color;
			if(position%2 == 0) {
				color = toColor(modColors[0]);
			} else {
				color = toColor(modColors[1]);
			}
			rowContainer.setBackgroundColor(color != null ? color : 0);
		} else {
			rowContainer.setBackgroundColor(0);
		}
		return rowContainer;
	}
	
	/**
	 * Format a cell's text for viewing and set it on the given view.
	 *
	 * @param textView TextView
     * @param position int
     * @param columnIndex int
	 */
	private void bindCellText(TextView textView, int position, int columnIndex) {
		// columnIndex indexes the data source's columns, not the visible range, and must be within
		// getColumns().
		CharSequence text = buildRowText(textView, position, getDataSource().getColumns().get(columnIndex));
		textView.setText(text);
	}
	

	/**
	 * Turn a Gml StringProperty reference into an int color representation
	 * so that Android can use it as a background color for a view.
	 *
	 * @param color StringProperty
     */
	private Integer toColor(StringProperty color) {
		Integer result = null;
		if(color!=null) {
			// A null StringProperty yields null; passing null to setBackgroundColor would fail on
			// unboxing.
			result = StyleAttributes.colorFromHex(color.getValue());
		}
		return result;
	}

	@Override
	public void onColumnUpdated(int newWidth, int oldWidth, int index,
			int mode) {
	}
}
