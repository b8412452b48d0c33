/*
 * Saves a GPS fix into the form's editable GEO_FIX fields, commits it and leaves the screen.
 * onCreate requires exactly one form child, stores its key in formId, installs its pane definition
 * and builds a LargeBinaryPresenter. Then, if fine-location permission is held, a LocationFetcher
 * starts and reports back through onLocation. Otherwise permission is requested with code 1, and
 * onRequestPermissionsResult either starts the fetcher or saves the fetcher's fallback location.
 * Each of these paths ends in saveWithFix, which fills the fields on a blank record and commits in
 * a progress dialog. getFormModel and getEditorPanel depend on formId being set first.
 */
package com.eldato.android.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.controller.DialogController;
import app.core.Application2;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.EditorRecord;
import app.core.base.data.model.PropertyDefinitions;
import app.core.presenter.LargeBinaryPresenter;
import app.core.presenter.PresenterBase;
import app.dialog.client.DialogHandle;
import app.dialog.client.FormModelComponent;
import app.dialog.client.GeoPointDetail;
import app.dialog.client.PaneHolder;
import app.dialog.client.PropertyDef;
import app.dialog.client.Response;

import com.eldato.android.DialogHelper;
import com.eldato.android.LocationFetcher;
import com.eldato.android.v2.activity.GpsPanelActivityV2;

import java.util.List;

/**
 * Saves the device's GPS fix into the form's GEO_FIX fields and goes back.
 */
public class GpsActivity extends BaseActivity implements LocationFetcher.LocationCallback {

    private String formId;
    /**
     * Returns the panel activity class instead of this one, so an intent built from this method
     * starts GpsPanelActivityV2.
     */
    public static Class<?> intentClass(){
    	return GpsPanelActivityV2.class;
    }

    /**
     * Looks up the child controller by formId, so it gives a usable result only after onCreate has
     * set that field.
     */
    public PresenterBase getFormModel() {
        return this.getEditorViewController().getChildController(this.getFormId());
    }

    @Override
    public void handleSessionNotFound() {
        this.getUtil().goBack();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.getUtil().goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final List<FormModelComponent> children = this.getEditorViewController().getQuery().getChildren();
            // Zero children and several children are both errors; the catch below shows the error
            // and goes back.
            if (children.size() != 1) {
                throw new RuntimeException("Expected exactly one form model child.");
            }
            final FormModelComponent formChild = children.get(0);
            final EditorContext formModel = new EditorContext(formChild.getRedirection());
            this.formId = Application2.keyOf(formModel.getSource());
            final PaneHolder paneHolder = formChild.getRedirection().getEditorModel().getPaneDef();
            // updateLocation later reads the pane definition back from this controller.
            getEditorController().setPaneHolder(paneHolder, getEditorController().isSynchronous());
            // The presenter is not kept here; saveWithFix finds it again by the form's model key.
            new LargeBinaryPresenter(this.getEditorController(), formModel, formChild.getRedirection().getEditorModelDetails());

            // Request code 1 here must match the single case handled in
            // onRequestPermissionsResult.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                requestLocation();
            } else {
                android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }

        } catch (Throwable t) {
 			DialogHelper.showError(t);
            this.getUtil().goBack();
        }
    }

    private void requestLocation() {
        // The permission is checked again because this method is also reached from the permission
        // callback.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            String secondsProp = (String) getEditorViewController().getContext().getDialogProperties().get("com.eldato.core.domain.GeoFix.seconds");
            // The dialog property gives the fetch time in seconds: "30" gives 30, and a missing
            // property gives 60.
            int seconds = secondsProp == null ? 60 : Integer.parseInt(secondsProp);
            // This activity is passed as both context and callback, so the result arrives in
            // onLocation.
            new LocationFetcher(this, this, seconds).showProgress();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty result array, as from an interrupted request, counts as a denial, so
                // the fallback location is saved instead of nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestLocation();
                } else {
                    saveWithFix(LocationFetcher.fallbackLocation());
                }
        }
    }

    @Override
    public void onLocation(GeoPointDetail geoFix) {
        // Each fix the fetcher reports triggers a full save and commit.
        saveWithFix(geoFix);
    }

    private void saveWithFix(GeoPointDetail geoFix) {
        updateLocation(geoFix);

        DialogHelper.runWithProgressDialog(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogHandle dialogHandle = getFormModel().getModelKey();
                    final LargeBinaryPresenter presenter = (LargeBinaryPresenter) getEditorViewController().getChildControllerFor(dialogHandle);
                    Response result = presenter.commitChanges(true);
                    // markLastReset runs only for a response without an exception, while a
                    // redirection is stored even if one is present.
                    if (result != null && !result.hasException()) {
                        GpsActivity.this.getAndroidApplicationProvider().markLastReset();
                    }
                    if (result != null && result.hasRedirection()) {
                        ActivityController.setPendingSession(result.getRedirection());
                    }
                } catch (Exception e) {
                    // Commit failures are only printed and shown; the second runnable, which goes
                    // back, is passed along either way.
                    e.printStackTrace();
 					DialogHelper.showError(e);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                GpsActivity.this.getUtil().goBack();
            }
        },
                "Saving changes", DialogHelper.wirelessTransferMessage);
    }

    private void updateLocation(GeoPointDetail geoFix) {
        // The panel's record is replaced by a blank one built from the pane definition before the
        // fix is written into it.
        final PropertyDefinitions paneDef = new PropertyDefinitions(getEditorController().getPaneDefinition());
        EditorRecord blankRecord = new EditorRecord(paneDef, "");
        getEditorPanel().setRecord(blankRecord);
        List<String> propNames = paneDef.getFieldNames();

        for (int i = 0; i < propNames.size(); i++) {
            String propName = propNames.get(i);
            PropertyDef prop = paneDef.getField(propName);
            // check maintainable
            if (prop.getMaintainable()) {
                if (prop.getType().equals("GEO_FIX")) {
                    this.getEditorPanel().setEditedValue(propName, geoFix);
                }
            }
        }
    }
    private DialogController getEditorController() {
        return (DialogController) this.getUtil().getViewController();
    }

    private EditorContext getEditorPanel() {
        return (EditorContext) this.getEditorViewController().findModelByName(this.getFormId());
    }

    private String getFormId() {
        return this.formId;
    }

}
