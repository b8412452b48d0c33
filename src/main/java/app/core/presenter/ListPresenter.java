/*
 * Presenter for a query list. It loads the list model once, pages rows forward from the server by
 * anchoring on the last loaded row id, and replaces the rows for a filter or a non-forward move.
 * Search and reload run the server's "searchQuery" action and, if the response redirects, open the
 * target dialog. Each server response is applied through the owning DialogController under the
 * model's handle.
 */
package app.core.presenter;

import app.controller.DialogController;
import app.core.Application2;
import app.core.ServerException;
import app.core.ServiceRegistry;
import app.core.base.data.model.ListRow;
import app.core.base.data.model.RecordListContext;
import app.core.base.data.model.ViewDefinition;
import app.dialog.client.ColumnsDef;
import app.dialog.client.MenuAction;
import app.dialog.client.MenuList;
import app.dialog.client.QueryModel;
import app.dialog.client.QueryOpenResult;
import app.dialog.client.QueryRecordDefResult;
import app.dialog.client.QueryResult;
import app.dialog.client.QueryService;
import app.dialog.client.Response;

import java.util.ArrayList;

public class ListPresenter extends PresenterBase {
    
    /**
     * Applies the active column definitions and menus from the open result, and selects the first
     * menu as the default action when any exist.
     */
    public ListPresenter(DialogController owner, RecordListContext ctx, QueryOpenResult result) {
        super(owner, ctx);
        ColumnsDef cd = result.getActiveColumnDefs();
        if(cd != null) {
            getOwner().applyResponse(cd, getModelKey());
            getListContext().setColumns(cd.getColumns());
        }
        MenuList menuDefs = result.getMenuDefs();
        if(menuDefs != null) {
            getOwner().applyResponse(menuDefs, getModelKey());           
            if(menuDefs.getMenus().size() != 0) {
                //default selected menu
                getListContext().setMenuAction((MenuAction) menuDefs.getMenus().get(0));
            }
        }        
    }
    
    /**
     * attributes are passed to the redirected dialog; reload opens its redirection by key and
     * passes no attributes.
     */
    public void openSearch(Object attributes) throws ServerException {
        
        QueryService userService = ServiceRegistry.getInstance().getUserService();
        Response response = userService.performAction(getModelKey(), "searchQuery", new ArrayList<Object>());
        
        getOwner().applyResponse(response, getModelKey());
        if(response.getRedirection() != null) {
            Application2 app = Application2.getInstance();
            DialogController defDialog =
                    app.getContext().createDialogForValue(
                        response.getRedirection(), 
                        Application2.keyOf(getModel().getSource()),
                        attributes);
            app.openDialog(defDialog);
        }
    }

    /**
     * The modified flag doubles as a loaded marker, so the query is opened only once per model.
     */
    public void ensureLoaded() {
        if(!getModel().isModified()) {
            ServiceRegistry cxt = ServiceRegistry.getInstance();
            QueryService service = cxt.getUserService();
            QueryModel result = service.open(getModelKey());
            getOwner().applyResponse(result, getModelKey());
            getListContext().setModified(true);
        }
    }
    
    /**
     * The model must be a RecordListContext, or this cast fails.
     */
    public RecordListContext getListContext() {
        return (RecordListContext) getModel();
    }
    
    public void reload() throws ServerException {
        Response response = ServiceRegistry.getInstance().getUserService().performAction(getModelKey(), "searchQuery", new ArrayList<Object>());
        getOwner().applyResponse(response, getModelKey());
        if(response.getRedirection() != null) {
            Application2 app = Application2.getInstance();
            DialogController defDialog = app.getContext().createDialogForKey(response.getRedirection(), Application2.keyOf(getModel().getSource()));
            app.openDialog(defDialog);
        }        
    }
    
    /**
     * When no property definitions are loaded yet, this first refreshes the list definition.
     * It then fetches the next rows through moveToPage(1), which appends them.
     */
    public void fetchNextPage() {
        ensureLoaded();
        QueryService s = ServiceRegistry.getInstance().getUserService();
        // A null or empty field list triggers a separate fetch of the record definition before
        // paging.
        if(getListContext().getPropertyDefinitions() == null || getListContext().getPropertyDefinitions().getFieldNames().size() == 0) {
            QueryRecordDefResult result = s.getQueryRecordDef(getListContext().getSource());
            getOwner().applyResponse(result, getModelKey());
            getListContext().setListDefinition(new ViewDefinition(result.getQueryRecordDef()));
        }
        moveToPage(1);
    }
    
    /**
     * direction 1 appends the next page; any other value reloads from the start, with the
     * context's page size either way.
     */
    public void moveToPage(int direction) {
        fetchRows(direction, getListContext().getPageSize());
    }
    
    public void fetchRows(int direction, int requested) {
        ensureLoaded();
        String anchor = null;
        // Anchors only when moving forward over existing rows. Example: with 20 rows loaded and
        // direction 1, row 20's id is sent, and the new rows are appended after it.
        if(getListContext().getRows() != null && getListContext().getRows().size() != 0  && direction == 1) {
            ListRow r = (ListRow) getListContext().getRows().get(getListContext().getRows().size() -1);
            anchor = r.getRowId();
        }
        QueryService s = ServiceRegistry.getInstance().getUserService();
        // The server is always asked to read "FORWARD"; direction only decides the anchor and
        // whether rows are appended or replaced.
        QueryResult r = s.query(getListContext().getSource(), requested, "FORWARD", anchor);
        getOwner().applyResponse(r, getModelKey());
        boolean hasMore = r.getHasMore();
        getListContext().setListDefinition(new ViewDefinition(r.getQueryRecordDef()));        
        // No rows yet, or a non-forward direction, replaces the list with the fresh rows.
        if(getListContext().getRows() == null || direction != 1) {
            getListContext().replaceRows(r.getQueryRecords(), true, hasMore);             
        } else {
            getListContext().loadRows(r.getQueryRecords(), hasMore);             
        }
    }
    
    /**
     * The filter is passed in the anchor position, and the huge count asks for effectively all
     * rows. The results replace the rows already loaded.
     */
    public void fetchRowsMatching(String filter) {
        ensureLoaded();
        QueryService s = ServiceRegistry.getInstance().getUserService();
        // The filter text takes the anchor argument's place in the same query call.
        QueryResult r = s.query(getListContext().getSource(), 99999999,"FORWARD", filter);
        getOwner().applyResponse(r, getModelKey());
        boolean hasMore = r.getHasMore();
        getListContext().setListDefinition(new ViewDefinition(r.getQueryRecordDef()));        
        getListContext().replaceRows(r.getQueryRecords(), true, hasMore);
    }
    
}
