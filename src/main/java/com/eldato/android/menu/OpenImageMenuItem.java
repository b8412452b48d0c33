/*
 * Menu entry with the fixed id "#openImage" that shows the image held in one column of a list.
 * execute resolves the workbench launcher registered under contextId, takes its child list
 * presenter under objectId, finds a row whose id is among selectedIds, and reads propertyName from
 * that row. A String value is wrapped in a BinaryRef and shown, a BinaryRef with a URL is shown
 * directly, and a BinaryRef without a URL or a missing selected row brings up an error alert. The
 * callback runs at the end on the calling thread.
 */
package com.eldato.android.menu;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.core.Application2;
import app.core.base.data.model.ListRow;
import app.core.presenter.ListPresenter;
import app.dialog.client.BinaryRef;
import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.util.BitmapHelper;
import com.eldato.android.util.FileCache;
import com.eldato.android.controller.WorkbenchActivityLauncher;

import java.util.List;

public class OpenImageMenuItem implements MenuItem2 {

    private String propertyName;
    private String title;
    private String contextId;
    private String objectId;

    public OpenImageMenuItem(String propertyName, String title, String contextId, String objectId, FileCache fileCache) {
        this.propertyName = propertyName;
        this.title = title;
        this.contextId = contextId;
        this.objectId = objectId;
    }

    @Override
    public String getId() {
        return "#openImage";
    }

    @Override
    public void execute(final List<String> selectedIds, Runnable asyncCallback) {

        // Only the first row matching a selected id is used.
        ListRow selectedRow = null;
        // Rows are scanned in presenter order, so with several matches the earliest row wins, not
        // the earliest id. For example, rows A, B with selectedIds [B, A] picks A. selectedIds
        // must not be null when the list has rows.
        for (ListRow row : getModel().getListContext().getRows()) {
            for (String id : selectedIds) {
                // equals is called on the row id, so every row visited must have a non-null id.
                if (row.getRowId().equals(id)) {
                    selectedRow = row;
                    break;
                }
            }
            if (selectedRow != null) {
                break;
            }
        }

        if(selectedRow != null) {
            Object property = selectedRow.getValue(this.propertyName);
            // Values of any other type, including null, fall through and nothing is shown.
            if (property instanceof String) {
                BinaryRef ref = new BinaryRef((String) property);
                BitmapHelper.showDocumentImage(ref, null);
            } else if (property instanceof BinaryRef) {
                BinaryRef binaryRef = (BinaryRef) property;
                if (binaryRef.getUrl() == null) {
                    showUnsupportedError();
                } else {
                    BitmapHelper.showDocumentImage((BinaryRef) property, null);
                }
            }
        }
        else{
            showSelectImageError();
        }
        if (asyncCallback != null) {
            asyncCallback.run();
        }
    }

    /**
     * Builds the alert on the activity context held by the application provider, so that activity
     * must still be alive. The Continue listener does nothing, so a click only dismisses the
     * alert.
     */
    public static void showUnsupportedError(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(AndroidApplicationProvider.getInstance().getActivityContext())
                .setTitle("Error")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.setMessage("The type of image you are trying to display is not currently supported.  Please contact Brightline support to requet this feature.");
        AlertDialog alert = dialog.create();
        alert.show();
    }

    public static void showSelectImageError(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(AndroidApplicationProvider.getInstance().getActivityContext())
                .setTitle("Error")
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.setMessage("You must select an image to perform this action.  Either tap or long tap an image in the list");
        AlertDialog alert = dialog.create();
        alert.show();
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    protected WorkbenchActivityLauncher getPane() {
        return (WorkbenchActivityLauncher) Application2.getInstance().getDialog(this.contextId);
    }

    public ListPresenter getModel() {
        WorkbenchActivityLauncher menuComponent = getPane();
        // Throws ClassCastException if the child under objectId is not a ListPresenter, and
        // NullPointerException if getPane returns null.
        return (ListPresenter) menuComponent.getChildController(this.objectId);
    }

    public String toString() {
        return this.title;
    }
}
