/*
 * Holds the rows of a paged list built from wire data objects with the current view definition,
 * plus column values and a has-more flag. setListDefinition must run before rows are built, since
 * each row reads it. replaceRows starts a fresh row list, and loadRows appends a further page to
 * it.
 */
package app.core.base.data.model;

import app.dialog.client.CellValue;
import app.dialog.client.DataObject;
import app.dialog.client.DialogRedirection;

import java.util.ArrayList;
import java.util.List;

public class RecordListContext extends RecordBase {

    private ViewDefinition listDefinition;
    /**
     * Stays null until replaceRows runs; getRowCount reports 0 until then.
     */
    private List<ListRow> rows;
    private List<CellValue> columns;
    private int pageSize = 20;
    private boolean hasMore = true;
    private PropertyDefinitions propertyDefinitions;


    public List<ListRow> getRows() {
        return rows;
    }

    public int getRowCount() {
        return getRows()!=null ? getRows().size() : 0;
    }

    public List<CellValue> getColumns() {
        return columns;
    }

    public int getPageSize() {
        return pageSize;
    }

    public boolean hasMoreRows() {
        return hasMore;
    }
    public PropertyDefinitions getPropertyDefinitions() {
        return propertyDefinitions;
    }

    public ViewDefinition getListDefinition() {
        return listDefinition;
    }

    public void setColumns(List<CellValue> values) {
        columns = values;
    }

    public RecordListContext(DialogRedirection dr) {
        super(dr);
    }

    private List<ListRow> createRows(List<DataObject> records) {
        List<ListRow> oRet = new ArrayList<ListRow>(records.size());
        for (DataObject listRecord : records) {
            oRet.add(new ListRow(getListDefinition(), listRecord));
        }
        return oRet;
    }

    public void setHasMore(boolean more) {
        hasMore = more;
    }

    /**
     * Appends to the list that replaceRows built, so replaceRows must have run first. An empty
     * page only updates the flag.
     */
    public void loadRows(List<DataObject> recs,boolean hasMore) {
        setHasMore(hasMore);
        if (recs.size() > 0) {
            rows.addAll(createRows(recs));
        }
    }

    public void replaceRows(List<DataObject> recs,boolean keepSelection,boolean hasMore) {
        setHasMore(hasMore);
        rows = createRows(recs);
    }

    public void setListDefinition(ViewDefinition listDef) {
        listDefinition = listDef;
        // The view definition also serves as the property definitions.
        propertyDefinitions = listDef;
    }

}
