/*
 * Controller for one server-side dialog, identified by the handle in its DialogRedirection, whose
 * handle value also becomes the title. show loads the dialog definition, either from the
 * redirection when the model is already marked modified or by an open call to the dialog service,
 * and then applies menu definitions to the model. It keeps a record model, the form query, the
 * pane definition, child presenters keyed by Application2.keyOf of their handles, and a table of
 * item definitions. Actions and close requests go to the server, and each response passes through
 * applyResponse so properties reach both this model and the matching child presenter.
 */
package app.controller;

import app.dialog.client.DefinitionsResult;
import app.dialog.client.DetailLevel;
import app.dialog.client.DialogHandle;
import app.dialog.client.DialogProperties;
import app.dialog.client.DialogRedirection;
import app.dialog.client.DialogService;
import app.dialog.client.EditorModel;
import app.dialog.client.EditorOpenResult;
import app.dialog.client.EditorService;
import app.dialog.client.ExtendedDef;
import app.dialog.client.FormModel;
import app.dialog.client.FormModelComponent;
import app.dialog.client.ItemDef;
import app.dialog.client.LinkedDef;
import app.dialog.client.MenuAction;
import app.dialog.client.MenuList;
import app.dialog.client.PaneId;
import app.dialog.client.PropertyResponse;
import app.dialog.client.Response;
import app.dialog.client.TypedRecord;
import app.core.Application2;
import app.core.ServerException;
import app.core.ServiceRegistry;
import app.core.presenter.PresenterBase;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.EditorRecord;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.UiUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public abstract class DialogController extends Controller {
	
	/**
	 * Set by subclasses through setModel; loadDialog, canClose, close and applyResponse use it
	 * without a null check, so it must be set before show or close.
	 */
	private app.core.base.data.model.RecordBase _model;
    private FormModel _query;
    private TypedRecord _paneDefinition;
    private DialogRedirection _context;
    /**
     * Shared by every dialog controller; it decides whether close posts its work with or without
     * title and progress text.
     */
    private static boolean synchronous;
    /**
     * Guards close so the server close is posted once, even if close is called again before
     * finishClose runs.
     */
    private boolean _closeStarted = false;
    private boolean _refreshing = false;
    /**
     * Child presenters keyed by Application2.keyOf(handle); read by findModelByName, canClose and
     * applyResponse.
     */
    private Hashtable<String,PresenterBase> _childControllers;
    /**
     * Item definitions keyed by name or by pane-id text, filled by setAttribute,
     * setAttributeByType, setPaneHolder and storeAttribute.
     */
    private Hashtable<String,Object> _attributes;

    public static boolean isSynchronous() {
        return synchronous;
    }

    public static void setSynchronous(boolean sync) {
    	DialogController.synchronous = sync;
    }

    public DialogController(DialogRedirection dialogRedirection) {
        // The handle value rendered as text is the Controller title, which close later reports to
        // the application.
        super(String.valueOf(dialogRedirection.getDialogHandle().getHandleValue()));
        this._childControllers = new Hashtable<String,PresenterBase>();
        this._attributes = new Hashtable<String,Object>();
        setContext(dialogRedirection);
    }

    // true closes the dialog on the server as well, false only closes the controller
    public void close(boolean notifyServer) {
        // close() dispatches to this class's override, which contacts the server; super.close()
        // skips that and only marks closed, notifies listeners and reports the dialog closed.
        if (notifyServer) {
            close();
        } else {
            super.close();
        }
    }
    
    @Override
    public String getDisplayTitle() {
        // Falls back to the base placeholder when there is no query or the query has no form.
        String title = super.getDisplayTitle();
        if (getQuery() != null && getQuery().getForm() != null) {
            title = getQuery().getForm().getTitle();
        }
        return title;
    }

    @Override
    public void show()
    {
        // loadDialog as written returns true, so the initial record always loads; an override
        // returning false would skip it.
        if (loadDialog()) {
            loadInitialRecord();
        }

        super.show();
    }

    public DialogHandle getDialogHandle() {
        return getContext().getDialogHandle();
    }

    public app.core.base.data.model.RecordBase getModel() {
        return _model;
    }

    public FormModel getQuery() {
        return _query;
    }

    public TypedRecord getPaneDefinition() {
        return _paneDefinition;
    }

    public DialogRedirection getContext() {
        return _context;
    }

    /**
     * A model already marked modified means the redirection already holds the data: the pane
     * definition comes from its editor model details (only for editable models) and the query from
     * its form model, with no server call. Otherwise the dialog is opened with RECURSIVE_OPEN
     * detail, the result is applied, the model is marked modified so a later call takes the first
     * branch, and the returned form model and record definition are stored.
     */
    protected boolean loadDialog()
    {
        if ( getModel().isModified() ) {
            if (getModel().isEditable()) {
                EditorOpenResult editorModelDetails = getContext().getEditorModelDetails();
                if (editorModelDetails != null) {
                    setPaneDefinition(editorModelDetails.getEditorModel().getEditorRecordDef());
                }
            }
            setQuery(getContext().getFormModel());
        } else {
            DialogService dialogService = this.getDialogService();
            // The dialog service must also be an EditorService; the cast throws ClassCastException
            // otherwise.
            EditorService editorService = (EditorService)dialogService;
            EditorModel editorModel = editorService.openWithCompositionPlan(this.getDialogHandle(), DetailLevel.RECURSIVE_OPEN.name());
            // applyResponse runs handleResponse first, so a server error stops here before the
            // model is marked modified.
            this.applyResponse(editorModel, this.getDialogHandle());
            getModel().setModified(true);
            setQuery(editorModel.getFormModel());
            setPaneDefinition(editorModel.getEditorRecordDef());
        }
        return true;
    }

    /**
     * Returns true early when there is no query or the form's redirection has no editor model
     * details; otherwise applies the menu list as a response. An empty menu list leaves the
     * model's menu action as it was.
     */
    protected boolean loadInitialRecord() {

        if (this.getQuery() == null) {
            return true;
        }

        DefinitionsResult editorModelDetails = this.getQuery().getForm().getRedirection()
                .getEditorModelDetails();

        if (editorModelDetails == null) {
            return true;
        }

        MenuList menuList = editorModelDetails.getMenuDefs();
        this.applyResponse(menuList, this.getDialogHandle());
        if (menuList.getMenus().size() > 0) {
            // the first menu becomes the root node
            MenuAction rootAction = menuList.getMenus().get(0);
            getModel().setMenuAction(rootAction);
        }

        return true;
    }

    public boolean isCloseStarted() {
        return _closeStarted;
    }

    /**
     * True when this model's properties are marked destroyed, or as soon as any one child
     * presenter's are; close uses it to skip the server close for a dialog the server no longer
     * holds.
     */
    public final boolean canClose() {
        boolean canClose = DialogProperties.isDestroyed( getModel().getProperties() );
        if (!canClose) {
            for(PresenterBase controller : _childControllers.values()) {
                canClose = DialogProperties.isDestroyed( controller.getModel().getProperties() );
                if (canClose) {
                    break;
                }
            }
        }
        return canClose;
    }

    public boolean isRefreshing() {
        return _refreshing;
    }

    protected void markCloseStarted() {
        this._closeStarted = true;
    }

    /**
     * Runs Controller.close, bypassing this class's override: mark closed, notify listeners,
     * report to the application.
     */
    protected void finishClose() {
        super.close();
    }

    /**
     * Compares handle values with == against the query's direct children only; returns null for a
     * null handle or no match, and needs a query whenever the handle is non-null.
     */
    public final FormModelComponent findRecord( DialogHandle r ) {
        
    	if ( r != null ) {
            for(FormModelComponent childFMC : getQuery().getChildren()) {
                if (childFMC.getRedirection() != null && childFMC.getRedirection().getDialogHandle().getHandleValue() == r.getHandleValue()) {
                    return childFMC;
                }
            }
        }
        return null;
    }

    /**
     * Only the first call does anything. When the application is not expired, the server close is
     * wrapped in a Runnable handed to the error handler; it skips the server call if canClose
     * already reports destruction, reports any failure to the error handler, and calls finishClose
     * in finally, so listeners and the application hear of the close whether or not the server
     * call worked. When expired, the server is skipped and Controller.close runs directly.
     */
    @Override
    public void close() {
        if (!this.isCloseStarted()) {
            this.markCloseStarted();
            if (!getApplication().isExpired()) {
                final DialogController controller = this;
                Runnable r = new Runnable(){
                    @Override
                    public void run() {
                        try {
                        	if (!canClose()) {
                                LinkedDef result = getDialogService().closeDialog(getDialogHandle());
                                handleResponse(result);
                            }
                        }catch (Throwable t) {
                            t.printStackTrace();
                            getErrorHandler().handleException(t);
                        }finally {
                            controller.finishClose();
                        }
                    }
                };
                // Synchronous mode posts the Runnable alone; otherwise the display title and the
                // word closing are passed with it.
                if (DialogController.isSynchronous()) {
                    getErrorHandler().postAction(r);
                } else {
                    getErrorHandler().postActionWithMessages(r, getDisplayTitle(), "closing");
                }
                // Cleared once the close is posted, so a later loadDialog on this model goes back
                // to the server instead of reusing the redirection.
                getModel().setModified(false);
            } else {
                super.close();
            }
        }
    }

    /**
     * Matches this controller's own key first, then the child presenters; null when neither
     * matches.
     */
    public app.core.base.data.model.RecordBase findModelByName(String pName) {
        if (Application2.keyOf(this.getDialogHandle()).equals(pName)) {
            return getModel();
        } else {
            PresenterBase vc = this.getChildController(pName);
            if (vc != null) {
                return vc.getModel();
            } else {
                return null;
            }
        }
    }

    public final PresenterBase getChildController(String pKey) {
        // Hashtable.get throws NullPointerException on a null key, so callers must pass a non-null
        // key.
        return (PresenterBase) getChildControllers().get(pKey);
    }

    public app.core.base.data.model.RecordBase findModelByKey(DialogHandle pHandle) {
        return findModelByName(Application2.keyOf(pHandle));
    }

    public void setRefreshing(boolean refreshing) {
        _refreshing = refreshing;
    }

    protected void setModel(app.core.base.data.model.RecordBase model) {
        _model = model;
    }

    public void setQuery(FormModel query) {
        _query = query;
    }

    public void setPaneDefinition(TypedRecord paneDef) {
        _paneDefinition = paneDef;
    }

    private void setContext(DialogRedirection context) {
        _context = context;
    }

    public final PresenterBase getChildControllerFor(DialogHandle h)
    {
        return getChildController(Application2.keyOf(h));
    }
    
    public final void setChildControllerFor(DialogHandle d, PresenterBase pvc)
    {
        putChildController(Application2.keyOf(d), pvc);
    }
    
    /**
     * Same effect as storeAttribute; a later put under the same name replaces the earlier
     * definition.
     */
    public final void setAttribute(String pName, ItemDef def)
    {
        getAttributeTable().put(pName,def);
    }
    
    public final void setAttributeByType(PaneId pType, ItemDef def)
    {
        // Keys by the text Application2.extractText gives for the pane id, which is the key
        // getAttribute must then use.
        setAttribute(Application2.extractText(pType),def);
    }

    /**
     * Makes the holder's pane the one this controller knows for its pane id (read back through
     * getAttribute), so the panels and presenters built next see it. Callers pass their
     * isSynchronous() mode; registering the pane is the same in either mode.
     */
    public final void setPaneHolder(app.dialog.client.PaneHolder paneHolder, boolean synchronous)
    {
        ItemDef pane = paneHolder.getPane();
        setAttributeByType(pane.getPaneId(), pane);
    }
    
    public final void storeAttribute(String pName, ItemDef def)
    {
        getAttributeTable().put(pName,def);
    }

    public final ItemDef getAttribute(String pKey)
    {
        return (ItemDef)getAttributeTable().get(pKey);
    }
    
    public final void putChildController(String pKey, PresenterBase pvc)
    {
        // Hashtable rejects null keys and values, so a null presenter cannot be stored to clear an
        // entry.
        getChildControllers().put(pKey, pvc);
    }
    
    private final Hashtable<String,PresenterBase> getChildControllers()
    {
        return _childControllers;
    }

    private Hashtable<String,Object> getAttributeTable()
    {
        return _attributes;
    }

    /**
     * handleResponse runs first, so a failing response throws before any property is copied. For a
     * PropertyResponse the dialog properties go to this model and, if a child presenter is
     * registered for pWorkbenchHandle, to its model too; other responses only get the error
     * checks.
     */
    public void applyResponse(Response response, DialogHandle pWorkbenchHandle) {

        handleResponse(response);

        if (response instanceof PropertyResponse) {
            PropertyResponse propResponse = (PropertyResponse) response;
            getModel().putProperties(propResponse.getDialogProperties());
            PresenterBase targetController = this.getChildControllerFor(pWorkbenchHandle);
            if (targetController != null) {
                targetController.getModel().putProperties(propResponse.getDialogProperties());
            }
        }

    }

    public void executeActionFor(DialogHandle h, String pMenuId, ArrayList<String> aMenuIds)
            throws ServerException
    {
        this.executeAction(Application2.keyOf(h), pMenuId, aMenuIds);
    }

    /**
     * Called by handleResponse when the server reports the model missing; marking the properties
     * destroyed makes canClose true, so close then skips the server call.
     */
    @Override
    protected void onResponse(Response response) {
        Map<String, String> modelProps = this.getModel().getProperties();
        if (modelProps != null) {
            DialogProperties.markDestroyed(modelProps);
        }
    }

    /**
     * Does nothing unless UiUtil.isAllowed(). The result is applied first; then a redirection
     * opens a new dialog, a String value is opened as a document URL, and anything else sets
     * doGoHome. Global and local refresh both mark a reset, and only with doGoHome set do they
     * also start the home activity.
     */
    public void executeAction(
            String pKey,
            String pMenuDefId,
            List<String> selectedRowKeys) throws ServerException {
    	
        if(UiUtil.isAllowed()){
            ExtendedDef requestResult = this.requestDialogAction(pKey, pMenuDefId, selectedRowKeys);
            this.applyResponse(requestResult, this.getDialogHandle());
            boolean doGoHome = false;
            if (requestResult.getRedirection() != null) {
                getApplication().createDialog(requestResult.getRedirection());
            } else if (requestResult.getValue() instanceof String) {
                String url = (String) requestResult.getValue();
                AndroidApplicationProvider.getInstance().openDocument(url);
            } else {
                doGoHome = true;
            }
            //Action Item with Global Refresh = true - Refresh whole application
            if (requestResult.getDialogProperties().isGlobalRefresh()) {
            	AndroidApplicationProvider.getInstance().markLastReset();
                if (doGoHome) {AndroidApplicationProvider.startHomeActivity();}
            }
            else if (requestResult.getDialogProperties().isLocalRefresh()) {
            	AndroidApplicationProvider.getInstance().markLastReset();
                if (doGoHome) {AndroidApplicationProvider.startHomeActivity();}
            }
        }
    }

    /**
     * The key must name this controller or a registered child, since the found model is used
     * without a null check. Editable models send their pending edits (null when there are none)
     * through the session service; the others send the selected row keys through the user service.
     */
    protected ExtendedDef requestDialogAction(
            String pKey, String pMenuDefId, List<String> selectedRowKeys) {

        app.core.base.data.model.RecordBase model = this.findModelByName(pKey);
        ExtendedDef result;
        if (model.isEditable()) {
            EditorContext editor = (EditorContext) model;
            EditorRecord record = editor.getEdits();
            result = ServiceRegistry.getInstance().getSessionService().performAction(
                    model.getSource(), pMenuDefId, (null == record) ? null : record.toRecord());
        } else {
            // Copies the caller's list so the service gets its own ArrayList.
            ArrayList sk = new ArrayList(selectedRowKeys);
            result = ServiceRegistry.getInstance().getUserService().performAction(
                    model.getSource(), pMenuDefId, sk);
        }
        return result;

    }

    /**
     * Implemented by subclasses; loadDialog and close call it, and loadDialog also casts it to
     * EditorService.
     */
    public abstract app.dialog.client.DialogService getDialogService();
}
