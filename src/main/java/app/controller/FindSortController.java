/*
 * Editor dialog for a search keyword and an ordered list of sort columns, stored in the editor
 * record as paired column_SORT_SEQUENCE and column_SORT_DIRECTION fields. show builds a
 * LargeBinaryPresenter for its side effects, fetches the child presenter registered for this
 * dialog's handle, loads the dialog, applies the first child form's pane definition and reads its
 * tooltips into per-column descriptions. getAttributes and getSortedColumns turn the sequence
 * fields into option lists headed by a (no change) entry. applySortAndFind writes the choices back
 * and commits them through that presenter.
 */
package app.controller;

import android.util.Log;

import app.dialog.client.CellValueDef;
import app.dialog.client.CellValueList;
import app.dialog.client.CodeRef;
import app.dialog.client.DialogRedirection;
import app.dialog.client.DefinitionsResult;
import app.dialog.client.FieldDef;
import app.dialog.client.FormModel;
import app.dialog.client.FormModelComponent;
import app.dialog.client.PaneHolder;
import app.dialog.client.Response;
import app.core.presenter.LargeBinaryPresenter;
import app.core.presenter.PresenterBase;
import app.core.base.data.model.PropertyDefinitions;

import com.eldato.android.AndroidApplicationProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FindSortController extends EditorController
{
	/**
	 * Maps column name to description, filled by loadSortDirections during show; buildSortOptions
	 * falls back to the column name when a column has no entry.
	 */
	private Map<String,String> sortDirections = new HashMap<String,String>();
	
	public FindSortController (DialogRedirection r, String formName) {
		super(r);
		payload = null;
	}
	
	public FindSortController (DialogRedirection r, String formName, Object payload) {
		super(r);
		this.payload = payload;
	}
	/**
	 * Set by the three-argument constructor; the two-argument one leaves it null.
	 */
	private Object payload;
	
	public Object getPayload ( ) {
		return this.payload;
	}

	
	/**
	 * Example: ORDER_DATE_SORT_SEQUENCE becomes ORDER_DATE.
	 */
	private String toPropertyName(String sequencePropName) {
        final String seq = "_SORT_SEQUENCE";
        return removeToken(sequencePropName, seq);
    }

    protected void onSortApplied() {
        // to override
    }

    /**
     * Order matters: every currently sorted column first has both fields cleared, then the entries
     * are numbered from 0 in list order, so a column left out of sortEntries ends up unsorted.
     * Example: entries NAME ascending and DATE descending give NAME_SORT_SEQUENCE 0 and
     * DATE_SORT_SEQUENCE 1. onSortApplied runs only for a non-null result with no exception and no
     * redirection; the reset mark is set either way.
     */
    public void applySortAndFind(String searchText, List<SortEntry> sortEntries) throws IOException
    {
        PresenterBase pvc = this.getChildControllerFor(this.getDialogHandle());
        
        // The cast needs show to have run, so a LargeBinaryPresenter is registered for this
        // handle.
        LargeBinaryPresenter largeBinaryPresenter = (LargeBinaryPresenter)pvc;

        this.getEditorContext().setEditedValue("keyword", searchText);

        List<CodeRef> columns = this.getSortedColumns();
        for(CodeRef column : columns) {
            // Skips the leading (no change) entry, whose name is null.
            if (null == column.getName()) {
                continue;
            }
            this.getEditorContext().setEditedValue(column.getName() + "_SORT_SEQUENCE", null);
            this.getEditorContext().setEditedValue(column.getName() + "_SORT_DIRECTION", null);
        }

        int order = 0;
        for(SortEntry sortEntry : sortEntries) {
            this.getEditorContext().setEditedValue(sortEntry.property + "_SORT_SEQUENCE", order);
            this.getEditorContext().setEditedValue(sortEntry.property + "_SORT_DIRECTION", sortEntry.direction);
            order++;
        }
        Response result = largeBinaryPresenter.commitChanges(true);
        if (null != result && !result.hasException() && !result.hasRedirection()) {
            this.onSortApplied();
        }
        AndroidApplicationProvider.getInstance().markLastReset();
    }
    /**
     * Deletes every occurrence of the token, not only a suffix, then trims; for example Sort
     * Direction with token Direction gives Sort.
     */
    private String removeToken(String sequencePropName, String seq) {
        if (sequencePropName.contains(seq))
            sequencePropName = sequencePropName.replace(seq, "");
        return sequencePropName.trim();
    }
    /**
     * Index 0 is always the (no change) option with a null code, so each key sits one past its
     * position in keys. Example: keys NAME and DATE, with a description only for NAME, give (no
     * change), NAME with its description, DATE with DATE.
     */
    private List<CodeRef> buildSortOptions(List<String> keys) {

        List<CodeRef> result = new ArrayList<CodeRef>();
        result.add(new CodeRef(null, "(no change)"));
        for(String key : keys) {
            String desc = this.sortDirections.get(key);
            if (null == desc) {
                desc = key;
            }
            result.add(new CodeRef(key, desc));
        }
        return result;
    }

    @Override
    public void show() {
        new LargeBinaryPresenter(this, this.getEditorContext());// constructed for its side effects
        LargeBinaryPresenter largeBinaryPresenter = (LargeBinaryPresenter)this.getChildControllerFor(this.getDialogHandle());
        
        // Unlike DialogController.show, no loadInitialRecord or super.show follows; the query must
        // have a first child whose redirection carries an editor model.
        this.loadDialog();

        FormModel m = this.getQuery();
        List<FormModelComponent> children = m.getChildren();
        FormModelComponent fmc = children.get(0);
        DialogRedirection r = fmc.getRedirection();

        DefinitionsResult editorModel = r.getEditorModel();
        PaneHolder ph = editorModel.getPaneDef();
        this.applyResponse(ph, this.getDialogHandle());
        this.loadSortDirections(ph);
        
        largeBinaryPresenter.refresh();
    }

    /**
     * Walks every cell of every row of the pane details; each field ending in _SORT_SEQUENCE maps
     * its column name to its tooltip with Direction removed.
     */
    private void loadSortDirections(PaneHolder ph) {
        for(List<CellValueList> cellListList : ph.getPane().getDetails().getRows()) {
            for(CellValueList cvl : cellListList) {
                for (CellValueDef cvd : cvl.getCellValues()) {
                    FieldDef fd = cvd.getAttributeCellValue();
                    if (null != fd) {
                        String propName = fd.getPropertyName();
                        if (propName.endsWith("_SORT_SEQUENCE")) {
                            this.sortDirections.put(this.toPropertyName(propName),
                                    removeToken(fd.getToolTip(), "Direction"));
                        }
                    }
                }
            }
        }
    }

    public List<CodeRef> getAttributes() {
        List<String> result = new ArrayList<String>();
        List<String> pdnames = this.getEditorContext().getRecord().getDefinitions().getFieldNames();
        for(String propName : pdnames) {
            if (propName.endsWith("_SORT_SEQUENCE")) {
                result.add(this.toPropertyName(propName));
            }
        }
        return buildSortOptions(result);
    }

    @Override
    public String getDisplayTitle() {
        return "Find/Sort in List";
    }

    /**
     * Sorts by repeated scans: each pass picks the sequence field with the smallest value above
     * the previous pick and below 9999, and stops when none is left. Values may be Strings or
     * Integers. Example: NAME=1, DATE=0, CITY unset gives DATE then NAME. Of equal values only the
     * first field met is kept, and values below 0 or at least 9999 are never listed.
     */
    public List<CodeRef> getSortedColumns() {

        List<String> result = new ArrayList<String>();
        boolean gotOne = true;
        int prevpos = -1;
        PropertyDefinitions definitions = this.getEditorContext().getRecord().getDefinitions();
        while (gotOne) {
            int lowestPos = 9999;
            String lowptyname = null;
            List<String> pdnames = definitions.getFieldNames();
            for (String propName : pdnames) {
                if (propName.endsWith("_SORT_SEQUENCE")) {
                    Object aValue = this.getEditorContext().getRecord().getValue(propName);
                    if (null != aValue) {
                    	int iValue=0;
                    	if (aValue instanceof String){
                    		iValue = Integer.parseInt((String)aValue);
                    	}else{
                    		iValue = (Integer)aValue;
                    	}
                    	
                        if (iValue > prevpos && iValue < lowestPos) {
                            lowptyname = propName;
                            lowestPos = iValue;
                        }
                    }
                }
            }
            if (null != lowptyname) {
                result.add(this.toPropertyName(lowptyname));
                prevpos = lowestPos;
            } else {
                gotOne = false;
            }
        }
        return this.buildSortOptions(result);
    }
	
	/**
	 * Position of the property in the getAttributes list, which counts the leading (no change)
	 * entry, so a match is at least 1 and 0 is left to mean no match.
	 */
	public int findSortIndex(String pPropName) {
 		
 		List<CodeRef> items = getAttributes();
 		
 		Log.d("desc: ", "---------------------------------------------- "+Integer.toString(items.size()));
 		int index = 0;
 		for (CodeRef WSCodeRef : items){
 			Log.d("desc: ", "pPropName: "+pPropName+ " WSCodeRef.getName() :"+WSCodeRef.getName());

 			if (WSCodeRef.getName() != null  &&  WSCodeRef.getName().equals(pPropName)){ return index; }
 			
 			index++;
 		}
 		
 		return 0;   //No Sort Selected
  }


	public static class SortEntry {
        public static enum SortDirection {ASCENDING, DECSENDING}

        public final String property;
        public final SortDirection direction;

        public SortEntry(String property, SortDirection direction) {
            this.property = property;
            this.direction = direction;
        }

    }
}
