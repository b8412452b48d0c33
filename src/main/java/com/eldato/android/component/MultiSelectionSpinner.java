/*
 * Replaces the spinner's own drop-down with an AlertDialog listing the adapter's ValueItem
 * entries, either as checkboxes or as a single-choice list. performClick copies the adapter into
 * _listItems, builds the dialog and, once it is shown, checks the rows that match _selectedItems;
 * dialog rows, _listItems and adapter positions line up. The choice goes back into _selectedItems
 * and to the SelectionListener when OK is pressed or a single row is tapped. In multi-select mode
 * a null selection means every item, both when checks are set and when they are read back.
 */
package com.eldato.android.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.eldato.android.PlistArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Spinner whose choices are shown in an AlertDialog, in single or multiple selection mode.
 * Works with the ValueItem entries of a PlistArrayAdapter.
 */
public class MultiSelectionSpinner extends AppCompatSpinner implements DialogInterface.OnMultiChoiceClickListener {

    /**
     * In multi-select mode the list passed here is null when every item was checked.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<ValueItem> selectedItems);
    }

    /**
     * Scratch rectangle reused for the background padding in measureContentWidth.
     */
    private Rect _tmpPadding = new Rect();
    private SelectionListener _selectionListener = null;
    private boolean _multiSelectMode;
    /**
     * Null means no explicit selection; in multi-select mode the dialog then checks every row.
     */
    private ArrayList<ValueItem> _selectedItems = null;
    /**
     * Copy of the adapter's items, taken when the dialog opens; dialog row i is element i.
     */
    private ArrayList<ValueItem> _listItems = null;
    /**
     * Null until the dialog is first opened.
     */
    private AlertDialog _dialog = null;
    private boolean _sizeByValues = true;

    public MultiSelectionSpinner(Context context) {
        super(context);
    }

    public MultiSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The spinner argument is not used; this constructor behaves like the single-context one.
     */
    public MultiSelectionSpinner(Context context, Spinner spinner) {
        super(context);
    }

    /**
     * Each label is the item's toString(). The loop counts the spinner's adapter, which matches
     * _listItems right after _listItems has been filled from that adapter.
     */
    private String[] getListLabels() {
        String[] labels = new String[_listItems.size()];
        for (int listIX=0; listIX<getCount(); listIX++) {
            labels[listIX] = _listItems.get(listIX).toString();
        }
        return labels;
    }

    public AlertDialog getAlertDialog() {
        return _dialog;
    }

    public boolean getMultiSelectMode() {
        return _multiSelectMode;
    }

    public List<ValueItem> getSelectedItems() {
        // ArrayList.clone is shallow, so callers get their own list holding the same ValueItem
        // objects.
        return _selectedItems == null ? null : (List<ValueItem>) _selectedItems.clone();
    }

    public boolean getSizeByValues() {
        return _sizeByValues;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec); //Most behavior from super

        //Now override/adjust dimensions as necessary
        if (_sizeByValues) {
            final int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            final int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

            // Takes the larger of the normal spinner width and the widest item. For example, a
            // super width of 120 and content of 180 gives 180 under AT_MOST 300, but 150 under
            // AT_MOST 150.
            int maxWidthNeeded = Math.max(getMeasuredWidth(), measureContentWidth());

            int width;
            if (widthMode == View.MeasureSpec.EXACTLY) {
                // We were told how big to be
                width = widthSize;
            } else if (widthMode == View.MeasureSpec.AT_MOST) {
                // Use contents size, up to the given limit
                width = Math.min(widthSize, maxWidthNeeded);
            } else {
                // Measure the text
                width = maxWidthNeeded;
            }

            setMeasuredDimension(width, getMeasuredHeight());
        }
    }

    @Override
    public boolean performClick() {
        // The context must be an Activity for this cast; any focused EditText loses focus before
        // the dialog opens.
        View currentFocus = ((Activity)getContext()).getCurrentFocus();
        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
        }

        _dialog = null;

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        //Configure the adapter and get list contents
        PlistArrayAdapter adapter = (PlistArrayAdapter) getAdapter();
        adapter.setMultiple(_multiSelectMode);
        _listItems = new ArrayList<ValueItem>();
        for (int listIX=0; listIX<adapter.getCount(); listIX++) {
            _listItems.add((ValueItem) adapter.getItem(listIX));
        }

        if (_multiSelectMode) {

            // These builder listeners do nothing because the real handlers are attached in onShow.
            // The buttons only exist once the dialog is shown, and listeners set directly on them
            // stop the dialog from closing on each press, which Select All and Clear All rely on.
            builder.setNegativeButton("Clear All",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //The interesting stuff happens after onShow
                }
            });

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //The interesting stuff happens after onShow
                }
            });

            builder.setNeutralButton("Select All", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //The interesting stuff happens after onShow
                }
            });

            // No rows are checked here; updateDialogChecks applies the selection after show.
            builder.setMultiChoiceItems(getListLabels(), null, this);

            _dialog = builder.create();
            _dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

            _dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    Button positiveButton = _dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    final Button neutralButton = _dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                    final Button negativeButton = _dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (_selectionListener != null) {
                                // The selection is recomputed only when a listener is registered;
                                // without one, OK just closes the dialog and _selectedItems keeps
                                // its old value.
                                updateSelectionFromChecked(_dialog.getListView().getCheckedItemPositions());
                                _selectionListener.onSelectionChanged(_selectedItems);
                            }
                            _dialog.dismiss();
                        }
                    });
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Select All stores an explicit list of all items rather than null,
                            // and the dialog stays open.
                            _selectedItems = new ArrayList<ValueItem>();
                            for (int listIX = 0; listIX < _listItems.size(); listIX++) {
                                _dialog.getListView().setItemChecked(listIX, true);
                                _selectedItems.add(_listItems.get(listIX));
                            }
                        }
                    });
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Clear All leaves an empty list and unchecks every row; OK later
                            // reports whatever is checked at that point.
                            _selectedItems = new ArrayList<ValueItem>();
                            for (int listIX = 0; listIX < _dialog.getListView().getCount(); listIX++) {
                                _dialog.getListView().setItemChecked(listIX, false);
                            }
                        }
                    });
                }
            });
        } else { //Single select mode
            int choiceLayout = _multiSelectMode ?
                    android.R.layout.select_dialog_multichoice :
                    android.R.layout.select_dialog_singlechoice;
            ArrayAdapter<String> alertAdapter = new ArrayAdapter<>(
                    getContext(), choiceLayout, getListLabels());
            // The item-click listener installed in onShow replaces the list's click handling, so
            // taps are handled there.
            builder.setAdapter(alertAdapter, this);

            _dialog = builder.create();
            _dialog.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            _dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                public void onShow(DialogInterface dialog) {
                    _dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The selection is rebuilt on every tap from the ListView's checked
                            // position; without a listener it stays empty.
                            _selectedItems = new ArrayList<ValueItem>();
                            if (_selectionListener != null) {
                                int selectIX = _dialog.getListView().getCheckedItemPosition();
                                if (selectIX >= 0) {
                                    _selectedItems.add(_listItems.get(selectIX));
                                    _selectionListener.onSelectionChanged(_selectedItems);
                                }
                            }
                            _dialog.dismiss();
                        }
                    });
                }
            });
        }
        // Rows can only be checked once the dialog's list exists, which is why checks are applied
        // after show.
        _dialog.show();

        // && binds tighter than ||, so multi-select mode always applies checks, and a null
        // selection there checks every row.
        if (_multiSelectMode || _selectedItems != null && !_selectedItems.isEmpty()) {
            updateDialogChecks();
        }

        return false;
    }

    /**
     * Takes effect the next time the dialog opens.
     */
    public void setMultiSelectMode(boolean multiSelectMode) {
        _multiSelectMode = multiSelectMode;
    }

    public void setOnButtonSelectedListener(SelectionListener selectionListener) {
        _selectionListener = selectionListener;
    }

    /**
     * Takes a list of ValueItems; CodeRef entries are wrapped in ValueItems.
     */
    public void setSelectedItems(Object itemsObj) {
        // A null argument sets the selection to null, which means all rows in multi-select mode.
        // Null entries are skipped, and non-CodeRef entries must already be ValueItems or the cast
        // throws.
        if (itemsObj != null) {
            _selectedItems = new ArrayList<ValueItem>();
            List<Object> itemsArg = (List<Object>) itemsObj;
            for (Object item : itemsArg) {
                if (item != null) {
                    if (item instanceof app.dialog.client.CodeRef) {
                        app.dialog.client.CodeRef codeRef = (app.dialog.client.CodeRef) item;
                        // The CodeRef itself is the first argument and its getValue() the second.
                        _selectedItems.add(new ValueItem(item, codeRef.getValue()));
                    } else {
                        _selectedItems.add((ValueItem)item);
                    }
                }
            }
        } else {
            _selectedItems = null;
        }
    }

    public void setSizeByValues(boolean sizeByValues) {
        _sizeByValues = sizeByValues;
    }

    /**
     * Measures the widest of up to 25 item views around the current selection,
     * plus the background padding.
     */
    private int measureContentWidth() {

        // Make sure the number of items we'll measure is capped. If it's a huge data set
        // with wildly varying sizes, oh well.
        int mMeasureWithLargestChildLimit = 25;

        final SpinnerAdapter adapter = getAdapter();
        if (adapter == null) {
            return 0;
        }

        int width = 0;
        View itemView = null;

        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Measuring starts at the selected row; -1 for no selection clamps to 0. If fewer than 25
        // rows remain after it, start moves back. For example, with 100 items and row 90 selected,
        // end is 100, count 10 and start 75, so rows 75 to 99 are measured.
        int start = Math.max(0, getSelectedItemPosition());
        final int end = Math.min(adapter.getCount(), start + mMeasureWithLargestChildLimit);
        final int count = end - start;
        start = Math.max(0, start - (mMeasureWithLargestChildLimit - count));

        int itemType = 0;
        for (int i = start; i < end; i++) {
            final int positionType = adapter.getItemViewType(i);
            // A recycled view is only valid for the same view type, so reuse stops when the type
            // changes.
            if (positionType != itemType) {
                itemType = positionType;
                itemView = null;
            }

            itemView = adapter.getView(i, itemView, this);
            // Views without layout params get WRAP_CONTENT ones before the unspecified measure.
            if (itemView.getLayoutParams() == null) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(widthMeasureSpec, heightMeasureSpec);

            width = Math.max(width, itemView.getMeasuredWidth());
        }

        // Add background padding to measured width
        if (getBackground() != null) {
            getBackground().getPadding(_tmpPadding);
            width += _tmpPadding.left + _tmpPadding.right;
        }

        return width;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        //The interesting stuff happens after onShow
    }

    /**
     * Assumes that the list, its content, and its label's match data and label set
     */
    public void refreshDialogItems() {
        // Only acts on an open dialog, rebuilding its rows from the adapter's current contents.
        if (_dialog != null && _dialog.isShowing()) {

            //Get contents from adapter
            PlistArrayAdapter adapter = (PlistArrayAdapter) getAdapter();
            _listItems = new ArrayList<ValueItem>();
            for (int listIX = 0; listIX < adapter.getCount(); listIX++) {
                _listItems.add((ValueItem) adapter.getItem(listIX));
            }
            ArrayList<String> mItems = new ArrayList<String>();
            mItems.addAll(Arrays.asList(getListLabels()));

            //Setup new spinner adapter with styles and update the dialog's list and adapter
            int choiceLayout = _multiSelectMode ?
                    android.R.layout.select_dialog_multichoice :
                    android.R.layout.select_dialog_singlechoice;
            int mode = _multiSelectMode ?
                    ListView.CHOICE_MODE_MULTIPLE:
                    ListView.CHOICE_MODE_SINGLE;
            ArrayAdapter<String> alertAdapter = new ArrayAdapter<String>(
                    getContext(), choiceLayout, mItems);
            _dialog.getListView().setAdapter(alertAdapter);
            _dialog.getListView().setChoiceMode(mode);

            //Adjust current selections based on current data
            updateDialogChecks();
        }
    }

    /**
     * Example: with three items and rows 0 and 2 checked, the result holds those two; with all
     * three checked it is null. An empty list also yields null, since 0 equals its size.
     */
    private void updateSelectionFromChecked(SparseBooleanArray chosenSet) {
        _selectedItems = new ArrayList<ValueItem>();
        int itemsSelected = 0;
        for (int listIX=0; listIX<_listItems.size(); listIX++) {
            if (chosenSet.get(listIX)) {
                _selectedItems.add(_listItems.get(listIX));
                itemsSelected++;
            }
        }
        if (itemsSelected == _listItems.size()) {
            _selectedItems = null; //Equals select all
        }
    }

    /**
     * Must be called while the dialog is showing. It only checks rows and never unchecks them. A
     * null selection in single mode leaves nothing checked.
     */
    public void updateDialogChecks() {
        if (_selectedItems == null) {
            if (_multiSelectMode) {
                for (int listIX = 0; listIX < _dialog.getListView().getAdapter().getCount(); listIX++) {
                    _dialog.getListView().setItemChecked(listIX, true);
                }
            }
        } else {
            for (ValueItem valueItem : _selectedItems) {
                for (int listIX = 0; listIX < _dialog.getListView().getAdapter().getCount(); listIX++) {
                    // Compares with equals against the spinner's adapter at the same position as
                    // the dialog row; selected items with no match are skipped.
                    ValueItem currentListItem = (ValueItem) getItemAtPosition(listIX);
                    if (valueItem.equals(currentListItem)) {
                        _dialog.getListView().setItemChecked(listIX, true);
                        break;
                    }
                }
            }
        }
    }
}
