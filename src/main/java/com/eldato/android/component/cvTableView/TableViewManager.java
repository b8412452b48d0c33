package com.eldato.android.component.cvTableView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.client.CellValue;

import com.eldato.android.GravityUtil;
import com.eldato.android.fragment.ListPanel;
import com.eldato.android.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for table view components.
 * 
 * The table view comprises a set of 2 column types: fixed and interactive.
 * The fixed is what will always be displayed and will be visible at all times.
 * The interactive part is what the user scrolls horizontally.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TableViewManager {
		private ListPanel 						controller;
		private List<String> 					headings;            	     //heading values
		private ColumnConstraints 				columnSizes;    		 	 //column constraints model component that decides rules for displaying columns
		private View 							tableLayout;              	 //overall view components container
		private HeadingLayout 					fixedHeaderLayout;           //container for column headings
		private LinkedHorizontalScrollView		scrolledHeaderScroll;        //the HorizontalScrollView in which the interactive column headings reside
		private HeadingLayout 					scrolledHeaderLayout;        //the container in which the interactive column headings reside

		private LinkedListView 					fixedColumnsList;            //the container in which the fixed column data resides
		private LinkedHorizontalScrollView 		scrolledColumnsScroll;       //the HorizontalScrollView in which the interactive column data resides
		private LinkedListView					scrolledColumnsList;         //the container in which the interactive column data resides
		
		private List<Integer> 					columnWidths;
		private int 							lastTotalWidth;
		private boolean 						widthsMeasured;
		private View 							noDataView;
		private ColumnRange 					padding = new ColumnRange(0, 0);
		private boolean 						widthsApplied;
		private int 							selectedColumn = -1;
		private boolean 						touchFocusHeld;
		private GestureDetector 				gestureDetector;
		
		public TableViewManager(ListPanel controller, List<String> headings, int defaultColumnCount, View tableViewRoot) {
			this.controller = controller;
			this.headings = headings;
			
			// columnSizes informs the manager how to behave based on the column count and what
			// happens when columns get added, removed, resized, etc.
			this.columnSizes = new ColumnConstraints(this.headings.size(), defaultColumnCount);
	
			this.bindViews(tableViewRoot);
		}
		
		/**
		 * Walk through the headings of 'fixed' part of the table view and add them to the view.
		 */
		private void rebuildFixedHeader() {
			// The width list is rebuilt here and the scrolled header appends to it, so the fixed
			// header must be rebuilt first.
			this.columnWidths = new ArrayList<Integer>();
			this.fixedHeaderLayout.removeAllViews();
			for(int i = 0; i < this.columnSizes.getColumnCount(); i++) {
				final CellValue cellValue = ((CellValue)controller.getEventList().getColumns().get(i));
				
				boolean lastItem = i==columnSizes.getColumnCount()-1;
				final HeadingCell headingCell = new HeadingCell(getContext(),this,lastItem, true, headings.get(i));
				TableViewUtils.styleColumnHeader(headingCell,cellValue);
				
				//put the heading into the list view cell
				columnWidths.add(measureColumnWidth(headingCell, i, widthsMeasured, false));
				final String label = headings.get(i);
				headingCell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getController().searchFor((Object)cellValue.getName());
					}
				});
				this.fixedHeaderLayout.addView(headingCell);
				this.fixedHeaderLayout.addView(TableViewUtils.createSeparator(getContext(),true));
			}
			
			//If we're displaying no columns, then we still need to show a placeholder column
			if(columnSizes.getColumnCount()==0) {
				TextView added = TableViewUtils.createHeaderCell(getContext());
				this.fixedHeaderLayout.addView(added);
				added.setBackgroundDrawable(TableViewUtils.getHeaderBackground());
				added.getLayoutParams().width = 5;
			}
			
			// When the last column index equals the fixed count, a trailing filler cell closes the
			// fixed header.
			if(columnSizes.getLastColumnIndex() == columnSizes.getColumnCount()) {
				TextView added = TableViewUtils.createTextCell(getContext());
				added.setBackgroundDrawable(TableViewUtils.getHeaderBackground());
				this.fixedHeaderLayout.addView(added);
			}
		}

		/**
		 * Walk through the headings of 'scrolled' part of the table view and add them to the view.
		 * The first one is a heading cell, the others are plain text cells; all of them call searchFor() when clicked.
		 */
		private void rebuildScrolledHeader() {
			this.scrolledHeaderLayout.removeAllViews();
			// add any headings that are horizontally positioned
			boolean showingAtLeastOneHeading = false;
			for(int i = columnSizes.getColumnCount(); i < headings.size(); i++) {
				final CellValue cellValue = ((CellValue)controller.getEventList().getColumns().get(i));

				View toAdd = null;
				
				if(i==this.columnSizes.getColumnCount()) {
					HeadingCell headingCell = new HeadingCell(getContext(), this, true, false, headings.get(i));
					toAdd = headingCell;
					TableViewUtils.styleColumnHeader(headingCell,cellValue);
				} else {
					//plain text for labeling the header
					TextView textCell = TableViewUtils.createTextCell(getContext());
					toAdd = textCell;
					textCell.setText(headings.get(i));
					textCell.setTextColor(TableViewUtils.getHeaderTextColor());
					GravityUtil.alignText(textCell, cellValue.getPropertyDef());
				}
				final String label = headings.get(i);
				toAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						getController().searchFor((Object)cellValue.getName());
					}
				});
				columnWidths.add(measureColumnWidth(toAdd, i, widthsMeasured, false));
				//set an overly generous width for the last column
				if(i == headings.size()-1) {
					ViewGroup.LayoutParams params = toAdd.getLayoutParams();
					params.width += TableViewUtils.getExtraWidth();
				}
				toAdd.setBackgroundDrawable(TableViewUtils.getHeaderBackground());
				this.scrolledHeaderLayout.addView(toAdd);
				if(i!=headings.size()-1) {
					this.scrolledHeaderLayout.addView(TableViewUtils.createSeparator(getContext(),true));
				}
				showingAtLeastOneHeading = true;
			}
			// A filler cell follows the scrolled headings, matching the filler cell that closes
			// the fixed header.
			if(showingAtLeastOneHeading) {
				TextView button = TableViewUtils.createTextCell(getContext());
				button.setBackgroundDrawable(TableViewUtils.getHeaderBackground());
				this.scrolledHeaderLayout.addView(button);
			}
		}
		
		/**
		 * After widths have been measured, resize the fixed list to the total fixed width,
		 * position the scrolled part next to it below the headings and refresh both adapters.
		 */
		private void refreshLayout() {
			int width = computeTotalWidth();
			fixedColumnsList.getLayoutParams().width = width;
			fixedColumnsList.requestLayout();
			
			// The scrolled part gets at least the table width left over after the fixed list, so
			// it fills the rest of the screen.
			int alternateWidth = tableLayout.getWidth() - fixedColumnsList.getWidth();
			
			if(scrolledColumnsScroll.getLayoutParams().width < alternateWidth) {
				scrolledColumnsScroll.setMinimumWidth(alternateWidth);
			}

			// padding.end is the bottom of the headings, so the lists start right below them;
			// padding.start is the header height, added at the bottom to keep the last row
			// reachable.
			fixedColumnsList.setY(getPadding().end);
			fixedColumnsList.setPadding(0, 0, 0, getPadding().start);
			
			scrolledColumnsScroll.setY(getPadding().end);
			scrolledColumnsScroll.setX(width);
			scrolledColumnsScroll.setPadding(0,0,width,getPadding().start);

			noDataView.setY(getPadding().end);
			
			if(fixedColumnsList.getAdapter() instanceof ColumnAdapter) {
				((ColumnAdapter)fixedColumnsList.getAdapter()).notifyDataSetChanged();
			}
			
			if(scrolledColumnsList.getAdapter() instanceof ColumnAdapter) {
				((ColumnAdapter)scrolledColumnsList.getAdapter()).notifyDataSetChanged();
			}
		}
		
		/**
		 * Each fixed column counts its width plus a 2-pixel separator; the result is at least 5,
		 * matching the empty placeholder header. For widths 100 and 80 it is 184.
		 */
		private int computeTotalWidth() {
			int width = 2 * this.columnSizes.getColumnCount();
			for(int i = 0; i < this.columnSizes.getColumnCount(); i++) {
				width += this.columnSizes.getWidth(i);
			}
			return Math.max(5, width);
		}
		
		private void relayout() {
			this.buildHeaders();
			this.refreshLayout();
		}

		/**
		 * Walk through the fixed and scrolled column headers and add them to their respective containers.
		 */
		private void buildHeaders() {
			int cellCount = this.columnSizes.getColumnCount();
			this.rebuildFixedHeader();
			// Scrolled headings are only rebuilt when there are more headings than fixed columns.
			if(this.headings.size() > this.columnSizes.getColumnCount()) {
				this.rebuildScrolledHeader();
			} else {
				this.scrolledHeaderLayout.removeAllViews();
			}
		}
		
		public LinkedListView getScrolledColumnsList() {
			return this.scrolledColumnsList;
		}
		
		public boolean hasSelectedColumn() {
			return selectedColumn > -1;
		}
		
		public Context getContext() {
			return controller.getContext();
		}
		
		public LinkedListView getFixedColumnsList() {
			return this.fixedColumnsList;
		}
		
		/**
		 * Return the header height and vertical offset that have been configured.
		 */
		public ColumnRange getPadding() {
			return this.padding;
		}

		public ListPanel getController() {
			return controller;
		}
		
		/**
		 * Given x, compute the corresponding column. Each column counts with a divider of width 2.
		 */
		private Integer columnAt(int x) {
			int sum = 0;
			for(int i = 0; i < this.columnSizes.getLastColumnIndex(); i++) {
				sum += this.columnSizes.getWidth(i) + 2;
				if(sum > x) {
					return i;
				}
			}
			return null;
		}
		
		public ColumnConstraints getColumnSizes() {
			return this.columnSizes;
		}
		
		/**
		 * Change the column count to the specified value.
		 */
		public void setColumnCount(int count) {
			if(count != this.columnSizes.getColumnCount()) {
				this.columnSizes.setColumnCount(count);
				this.relayout();
			}
		}
		
		/**
		 * Set the header height and vertical offset used to position the lists below the headings.
		 */
		public void setPadding(int start, int end) {
			// Every padding change rebuilds headers and layout.
			this.padding = new ColumnRange(start, end);
			this.relayout();
		}
		
		/**
		 * Given this table view's root widget, find all of the other views in order for the other Manager
		 * methods to work properly.
		 */
		public void bindViews(View root) {
			this.tableLayout = root.findViewById(ResourceIds.cTableLayout);
			this.fixedHeaderLayout = (HeadingLayout)root.findViewById(ResourceIds.cFixedHeaderLL);
			this.scrolledHeaderScroll = (LinkedHorizontalScrollView)root.findViewById(ResourceIds.cScrolledHeaderSV);
			this.scrolledHeaderLayout = (HeadingLayout)root.findViewById(ResourceIds.cScrolledHeaderLL);
			
			this.fixedColumnsList = (LinkedListView)root.findViewById(ResourceIds.cFixedColumnsLV);
			this.fixedColumnsList.setType("FIXED");
			this.scrolledColumnsScroll = (LinkedHorizontalScrollView)root.findViewById(ResourceIds.cScrolledColumnsSV);
			this.scrolledColumnsList = (LinkedListView)root.findViewById(ResourceIds.cScrolledColumnsLV);
			this.scrolledColumnsList.setType("SCROLLED");
			this.noDataView = root.findViewById(ResourceIds.cNoDataText);

			this.fixedColumnsList.setTableViewManager(this);
			this.scrolledColumnsList.setTableViewManager(this);
			
			// Each scroll view is linked to the other so header and data scroll horizontally
			// together.
			this.scrolledHeaderScroll.addLinkedView(this.scrolledColumnsScroll);
			this.scrolledColumnsScroll.addLinkedView(this.scrolledHeaderScroll);

			//ensure list views are focusable since manager will pull focus to them when
			//touch events are given to it so that the scroll can happen
			this.fixedColumnsList.setFocusableInTouchMode(true);
			this.scrolledColumnsList.setFocusableInTouchMode(true);

			this.fixedHeaderLayout.setup(this.columnSizes, TableViewUtils.ColumnMode.FIXED);
			this.scrolledHeaderLayout.setup(this.columnSizes, TableViewUtils.ColumnMode.SCROLLED);
			this.scrolledHeaderScroll.setHorizontalScrollBarEnabled(false);
			gestureDetector = new GestureDetector(new DoubleTapListener());
			
			View.OnTouchListener touchListener = new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return TableViewManager.this.gestureDetector.onTouchEvent(event);
				}
			};
			this.scrolledHeaderScroll.setOnTouchListener(touchListener);

			// Headings are built before the layout listeners below, which need measured header
			// heights.
			this.relayout();
			
			//The heading's height is only known after layout; it is used to pad the table
			//so that the rows don't overlap the headings
			this.scrolledHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

				@Override
				public void onGlobalLayout() {
					int height = scrolledHeaderLayout.getHeight();
					// A height of 0 means layout has not produced a size yet; the listener is
					// kept until a size is known, so padding is set at most once per header.
					if(height!=0) {
						setPadding(height, (int)scrolledHeaderLayout.getY() + scrolledHeaderLayout.getHeight());
						scrolledHeaderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
				
			});
			//same for fixed header layout
			this.fixedHeaderLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				@Override
				public void onGlobalLayout() {
					int height = fixedHeaderLayout.getHeight();
					if(height!=0) {
						setPadding(height, (int)fixedHeaderLayout.getY() + fixedHeaderLayout.getHeight());
						fixedHeaderLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
		
		public void setNoDataVisible(boolean visible) {
			if(visible) {
				this.fixedColumnsList.setVisibility(View.INVISIBLE);
				this.scrolledColumnsList.setVisibility(View.INVISIBLE);
				this.noDataView.setVisibility(View.VISIBLE);
			} else {
				this.fixedColumnsList.setVisibility(View.VISIBLE);
				this.scrolledColumnsList.setVisibility(View.VISIBLE);
				this.noDataView.setVisibility(View.INVISIBLE);
			}
		}

		
		/**
		 *  While the user is resizing a column, update the size of the selected column.
		 */	
		public void onColumnResize(ListPanel.ScrollType type, Point p1, Point p2, double scale) {
			if(this.selectedColumn != -1) {
				this.columnSizes.pinchOut(this.selectedColumn, scale);
			}
		}
		
		/**
		 *  Increase or decrease column count by one
		 */
		public void changeColumnCount(boolean increase) {
			if(increase) {
				this.setColumnCount(this.columnSizes.getColumnCount()+1);
			} else {
				this.setColumnCount(this.columnSizes.getColumnCount()-1);
			}
		}
		
		public void applyAdapterWidths(ColumnAdapter adapter) {
			// Widths are applied only once, from the first adapter that measures at least one
			// column; later updates keep user sizes.
			if(!widthsApplied) {
				List<Integer> adapterWidths = adapter.getColumnWidths();
				if(adapterWidths.size() > 0) {
					widthsApplied = true;
					// Header widths are applied together with the adapter's measured data widths.
					this.columnSizes.setWidths(columnWidths, adapterWidths);
					widthsMeasured = true;
					fixedHeaderLayout.requestLayout();
					scrolledHeaderLayout.requestLayout();
					this.refreshLayout();
				}
			}
		}
		
		/**
		 *  Ensure a column is widened enough to show the text in it.
         */
		public void autoSizeColumn(int index) {
			ColumnAdapter adapter = (ColumnAdapter)this.scrolledColumnsList.getAdapter();
			int width = adapter.getColumnWidth(index);
			this.columnSizes.setWidth(index, width);
			this.refreshLayout();
		}
		
		/**
		 *  Intercept touches on a list and forward them to the other list, so that the
		 *  fixed and the scrolled list views scroll together.
		 */
		public boolean dispatchTouch(View v, MotionEvent event) {
			// Focus is taken on the first down of a gesture; only the focused list forwards
			// events, so a forwarded event does not bounce back.
			if(event.getAction()==MotionEvent.ACTION_DOWN && !touchFocusHeld) {
				v.requestFocus();
				touchFocusHeld = true;
			} else if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
				touchFocusHeld = false;
			}
			if(v == this.fixedColumnsList && v.isFocused()) {
				this.scrolledColumnsList.dispatchTouchEvent(event);
			} else if(v == this.scrolledColumnsList && v.isFocused()) {
				this.fixedColumnsList.dispatchTouchEvent(event);
			}
			// Always consumes the event.
			return true;
		}
		
		/**
		 * The user is done pinching a column for sizing. Shrink the header of the column
		 * back and re-enable the list views.
		 */
		public void onColumnResizeEnd(ListPanel.ScrollType type) {
			// Indices below the fixed count belong to the fixed header; others are shifted to the
			// scrolled header's own indices.
			if(selectedColumn < this.columnSizes.getColumnCount()) {
				this.fixedHeaderLayout.shrinkColumn(selectedColumn);
			} else {
				this.scrolledHeaderLayout.shrinkColumn(selectedColumn - this.columnSizes.getColumnCount());
			}
			selectedColumn = -1;
			this.fixedColumnsList.setCvEnabled(true);
			this.scrolledColumnsList.setCvEnabled(true);
			this.refreshLayout();
		}
		
		private Point scaledPoint(ListPanel.ScrollType type, Point point) {
			if(type==ListPanel.ScrollType.SCROLLED) {
				// Points on the scrolled part are moved right by the fixed width so columnAt sees
				// the overall table position.
				return new Point(point.x + this.computeTotalWidth(), point.y);
			} else {
				return point;
			}
		}
		
		/**
		 * The user has indicated that they would like to resize the width of a column on the
		 * display. Expand the header of the column to give the user feedback that they are in
		 * the process of resizing.
		 */
		public void onColumnResizeStart(ListPanel.ScrollType type,
				Point p1, Point p2) {
			Integer column = this.columnAt(scaledPoint(type,p1).x);
			if(column!=null) {
				this.selectedColumn = column;
				// The expanded header reaches down over the whole list so the column being resized
				// is highlighted.
				int height = scrolledColumnsList.getMeasuredHeight() + this.getPadding().start;
				if(column < this.columnSizes.getColumnCount()) {
					this.fixedHeaderLayout.expandColumn(column, height);
				} else {
					this.scrolledHeaderLayout.expandColumn(column - this.columnSizes.getColumnCount(), height);
				}
				// List input is disabled during a resize so the pinch does not scroll the rows.
				this.fixedColumnsList.setCvEnabled(false);
				this.scrolledColumnsList.setCvEnabled(false);
			}
		}

		
		/**
		 *  The user is pinching to resize a column
		 */
		public void onColumnResizeUpdate(ListPanel.ScrollType type,
				Point p1, Point p2, double scale) {
			if(this.selectedColumn != -1) {
				this.columnSizes.pinchIn(this.selectedColumn, scale);
			}
		}
		
	    /**
	     *  Measure the provided view and if its width is greater than the configured column width,
	     *  then update the columnSizes model with the measured width.
         */
		public int measureColumn(View v, int index, boolean widthLocked) {
			return measureColumnWidth(v, index, widthLocked, true);
		}

		public int measureColumnWidth(View v, int index, boolean widthLocked, boolean adjust) {
			// The index must be below the number of widths the constraints hold; otherwise an
			// exception is thrown.
			if(index >= columnSizes.getWidthCount()) {
				throw new RuntimeException("Timing issue with sizeForColumn");
			}
			// A locked width skips measuring and only applies the stored width to the view.
			if(!widthLocked) {
				v.measure(columnSizes.getWidth(index), 0);
				int width = v.getMeasuredWidth();
				if(width > columnSizes.getWidth(index)) {
					columnSizes.setWidth(index, width);
					int newTotal = this.computeTotalWidth();
					// The layout is refreshed only when the total fixed width changed since last
					// time and adjust is set.
					if(newTotal!=lastTotalWidth) { //abort if nothing to adjust
						if(adjust) {
							this.refreshLayout();
						}
						lastTotalWidth = newTotal;
					}
				}
			}
			if(v.getLayoutParams().width != columnSizes.getWidth(index)) {
				v.getLayoutParams().width = columnSizes.getWidth(index);
				v.requestLayout();
			}
			return columnSizes.getWidth(index);
		}


		public void attachListView(ListView listView) {
		}
		
		private class ColumnRange {
			int start;
			int end;
			
			private ColumnRange(int start, int end) {
				this.start = start;
				this.end = end;
			}
		}
		
		class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
		
	        @Override
	        public boolean onDoubleTap(MotionEvent e) {
	        	// The tap x is in scrolled-part coordinates, so the total width and the scroll
	        	// offset are added before looking up the column.
	        	int x = columnSizes.getTotalWidth() + (int)e.getX();
	        	x+=scrolledColumnsScroll.getScrollX();  //offset by the horizontal scroll position
	        	//convert x into total column offset
	        	Integer index = columnAt(x);
	        	if(index!=null) {
	        		autoSizeColumn(index);
	        	}
	            return false;
	        }
	   }

	}
