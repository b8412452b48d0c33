/*
 * Callbacks that ColumnConstraints fires after one width, all widths, or the column count change.
 */
package com.eldato.android.component.cvTableView;

public interface ColumnChangeListener {

    void onColumnUpdated(int columnIndex, int newVersion, int oldWidth, int newWidth);

    void onColumnsRescaled(int newVersion, int oldColumnCount, int newColumnCount, int columnCount);
}
