/*
 * Holds the state shared by dialog-backed contexts: a source dialog handle, a root menu, a label,
 * string properties and a modified flag. Static helpers search or flatten the menu tree. In that
 * tree an item with an action id is a leaf, and an item without one is a group of child items.
 */
package app.core.base.data.model;

import app.dialog.client.DialogHandle;
import app.dialog.client.DialogRedirection;
import app.dialog.client.MenuAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordBase {

    /**
     * Searches depth-first in item order and returns the first item whose action id equals
     * actionId, or null for no match. Items that have an action id are not descended into, and the
     * root's item list must not be null.
     */
    public static MenuAction findNode(MenuAction root, String actionId) {
        MenuAction oRet = null;
        for (int i = 0; i < root.getMenuDefs().size(); i++) {
            MenuAction action = root.getMenuDefs().get(i);
            if (action.getActionId() != null && action.getActionId().equals(actionId)) {
                oRet = action;
                break;
            } else if (action.getMenuDefs()!=null) {
                oRet = RecordBase.findNode(action, actionId);
                if (oRet!=null) {
                    break;
                }
            }
        }
        return oRet;
    }

    /**
     * Collects the action-id items in tree order, recursing only into items without an id. For
     * example, [A, group[B, C]] gives [A, B, C].
     */
    public static List<MenuAction> flattenLeaves(List<MenuAction> aList) {
        ArrayList<MenuAction> oRet = new ArrayList<MenuAction>();
        for (MenuAction action :
             aList) {
            if (action.getActionId()!=null) {
               oRet.add(action);
            }
            else if (action.getMenuDefs()!=null){
                oRet.addAll(flattenLeaves(action.getMenuDefs()));
            }
        }
        return oRet;
    }

    private MenuAction rootNode;

    private DialogHandle source;

    private String label;

    private Map<String,String> properties = new HashMap<String,String>();

    public Map<String, String> getProperties() {
        return properties;
    }

    private boolean modified = false;

    public MenuAction findNode(String actionId) {
        return getMenuAction()!=null ? RecordBase.findNode(getMenuAction(), actionId) : null;
    }

    public final DialogHandle getSource() {
        return source;
    }

    public final MenuAction getMenuAction() {
        return rootNode;
    }

    public final String getLabel() {
        return label;
    }

    public RecordBase(DialogHandle source){
        this.source = source;
    }

    public RecordBase(DialogRedirection dr) {
        source = dr.getDialogHandle();
        // The context starts as modified when the redirection is open or carries an editor model.
        setModified(dr.isOpen()||dr.getEditorModel()!=null);
        dr.getDialogMode();
        setLabel(dr.getPaneMode());
    }

    public final boolean isModified() {
        return modified;
    }


    /**
     * Adds to the existing properties; a key already present takes the new value.
     */
    public void putProperties(Map<String,String> map) {
        properties.putAll(map);
    }

    public boolean isEditable() {
        return false;
    }

    public final void setMenuAction(MenuAction rootNode) {
        this.rootNode = rootNode;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final void setModified(boolean modified) {
        this.modified = modified;
    }
}
