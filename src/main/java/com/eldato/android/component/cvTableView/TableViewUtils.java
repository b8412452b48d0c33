package com.eldato.android.component.cvTableView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.client.CellValue;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.GravityUtil;
import com.eldato.android.IdFactory;
import com.eldato.gml.GlobalGML;

public class TableViewUtils {
	public static final int headerId = IdFactory.nextId();                 // header id for various layouts
	public static final int separatorId = IdFactory.nextId();              // separator id
	/**
	 * These values are computed when the class loads and need an activity context to be available
	 * then.
	 */
	public static final int defaultRowHeight = dpToPx(40);					// default row height
	public static final int defaultTextSize = dpToPx(24);					// default text size

	private static int dpToPx(int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				AndroidApplicationProvider.getInstance().getActivityContext().getResources().getDisplayMetrics()));
	}

	/**
	 * Return the GML defined color to be used for displaying pinch out segments.
	 */
	public static int getHeaderPinchColor() {
		return GlobalGML.getListHeaderPinchColor();
	}
	
	public static int getHeaderTextColor() {
		return GlobalGML.getListHeaderTextColor();
	}
	
	public static boolean isHeaderView(View view) {
		return view.getId() == headerId;
	}
	
	/**
	 * Build a TextView for within a column for the tableView. Use the same font size any place
     * for continuity.
     * @param context
     */
	public static TextView createTextCell(Context context) {
		TextView textView = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		textView.setSingleLine();
		textView.setEllipsize(TextUtils.TruncateAt.END);
		// Header cells use the same 24sp size so header and data widths measure alike.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		textView.setPadding(10,0,10,0);
		if(GlobalGML.getListTextColor()!=null) {
			textView.setTextColor((GlobalGML.getListTextColor()));
		}
		
		return textView;
	}
	
	/**
	 * Create a header cell that's like a textView. Utilize 'createTextCell' to do
	 * this and then just add an id.
	 * @param ctx
     */
	public static TextView createHeaderCell(Context ctx) {
		TextView textCell = createTextCell(ctx);
		textCell.setId(headerId);
		textCell.setText("");
		return textCell;
	}
	
	/**
	 * For now this is just the header color.
     */
	public static Drawable getHeaderBackground() {
		return GlobalGML.getListHeaderBackgroundColor();
	}
	
	public static boolean isSeparatorView(View view) {
		return view.getId() == separatorId;
	}
	
	public static View createDefaultSeparator(Context context) {
	    return TableViewUtils.createSeparator(context, false);
	}
	
	public static View createSeparator(Context context, boolean includeHeaderBackground) {
		View separatorView = new View(context);
		separatorView.setId(separatorId);
		
		// A separator color with zero alpha counts as transparent; header separators then show the
		// header background instead.
		boolean transparent = (GlobalGML.getListSeparatorColor() & 0xff000000) == 0;
		if(transparent && includeHeaderBackground) {
			separatorView.setBackgroundDrawable(TableViewUtils.getHeaderBackground());
		} else {
			separatorView.setBackgroundColor(GlobalGML.getListSeparatorColor());
		}
		
		// Separators are 2 pixels wide, the width the manager adds per column when summing column
		// positions.
		separatorView.setLayoutParams(new ViewGroup.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT));
          return separatorView;
    }
	
	public static int getExtraWidth() {
		// The extra width only serves as room to scroll past the last column.
		return 5000;
	}
	
    
    /**
     * Create a layout that's to be used as a table view row.
     *
     * @param context Context
     * @param height Int
     */
    public static LinearLayout createRowLayout(Context context, int height) {
    	LinearLayout layout = new LinearLayout(context);
    	// Rows use AbsListView parameters because they are returned straight to a ListView.
    	layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, height));
		layout.setGravity(Gravity.CENTER_VERTICAL);
    	return layout;
    }

	
	public static void styleColumnHeader(HeadingCell headingCell, CellValue value) {
		GravityUtil.alignLayout(headingCell,value.getPropertyDef());
		headingCell.setTextColor(TableViewUtils.getHeaderTextColor());
		headingCell.setLabelTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		headingCell.setBackgroundDrawable(TableViewUtils.getHeaderBackground());
		headingCell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		headingCell.setPadding(10,0,10,0);
	}

    // The 'fixed' or 'scrolled' part of the table view
    public enum ColumnMode {
        FIXED,
        SCROLLED
    }

}
