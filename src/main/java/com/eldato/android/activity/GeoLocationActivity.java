/*
 * Writes one location into the form's editable GEO_LOCATION fields, commits it and leaves the
 * screen. onCreate requires the editor query to hold exactly one form child, stores that child's
 * key in formId, installs its pane definition on the dialog controller and builds a
 * LargeBinaryPresenter for it. It then turns the map's shared location, if there is one, into a
 * GeoPoint and passes it to saveWithLocation. That method fills the fields on a blank record, then
 * commits through the presenter inside a progress dialog. getFormModel and getEditorPanel read
 * formId, so they depend on onCreate having run first.
 */
package com.eldato.android.activity;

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
import app.dialog.client.GeoPoint;
import app.dialog.client.PaneHolder;
import app.dialog.client.PropertyDef;
import app.dialog.client.Response;

import com.eldato.android.DialogHelper;
import com.eldato.android.fragment.MapFragment;
import com.eldato.android.v2.activity.GeoLocationPanelActivityV2;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Saves the shared map location into the form's GEO_LOCATION fields and goes back.
 */
public class GeoLocationActivity extends BaseActivity {

    private String formId;
    
    /**
     * Returns the panel activity class instead of this one, so an intent built from this method
     * starts GeoLocationPanelActivityV2.
     */
    public static Class<?> intentClass(){
    	return GeoLocationPanelActivityV2.class;
    }
    
    public PresenterBase getFormModel() {
        return this.getEditorViewController().getChildController(this.getFormId());
    }
    
    @Override
    protected Runnable getBackRunnable() {
		// Closes the view controller when run; a failure is shown in an error dialog rather than
		// thrown to the caller.
		return new Runnable() {
            @Override
            public void run() {
                try {
                    GeoLocationActivity.this.getUtil().getViewController().close();
                } catch (Throwable t) {
 					DialogHelper.showError(t);
                }
            }
        };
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
            // Zero children and several children are both errors; the catch at the end shows the
            // error and goes back.
            if (children.size() != 1) {
                throw new RuntimeException("Expected exactly one form model child.");
            }
            final FormModelComponent formChild = children.get(0);
            final EditorContext formModel = new EditorContext(formChild.getRedirection());
            this.formId = Application2.keyOf(formModel.getSource());
            final PaneHolder paneHolder = formChild.getRedirection().getEditorModel().getPaneDef();
            // updateLocationProperty later reads the pane definition back from this controller, so
            // it depends on this call.
            getEditorController().setPaneHolder(paneHolder, getEditorController().isSynchronous());

            // The instance is not kept here; saveWithLocation finds the presenter again through
            // the editor view controller by the form's model key.
            new LargeBinaryPresenter(this.getEditorController(), formModel, formChild.getRedirection().getEditorModelDetails());

            GeoPoint coord;
            // With no shared location the GEO_LOCATION fields are set to null, and the save still
            // runs.
            if (MapFragment.getSharedLocation() == null) {
                coord = null;
            } else {
                LatLng geoPoint = MapFragment.getSharedLocation().getLocation();
                // The value is "latitude:longitude" in Java's double text form, e.g. latitude 51.5
                // and longitude -0.12 give "51.5:-0.12".
                String paramValue = geoPoint.latitude + ":" + geoPoint.longitude;
                coord = new GeoPoint(paramValue);
            }
            saveWithLocation(coord);
        } catch (Throwable t) {
 			// Any failure during setup, including the child-count check, ends with an error dialog
 			// and a step back.
 			DialogHelper.showError(t);
            this.getUtil().goBack();
        }
    }

    @Override
    protected Runnable getBackRunnableUi() {
        return null;
    }

    private void saveWithLocation(GeoPoint geo) {
        // The fields are filled before the commit, which runs inside the progress dialog.
        updateLocationProperty(geo);

        DialogHelper.runWithProgressDialog(new Runnable() {
            @Override
            public void run() {
                try {
                    DialogHandle dialogHandle = getFormModel().getModelKey();
                    final LargeBinaryPresenter presenter = (LargeBinaryPresenter) getEditorViewController().getChildControllerFor(dialogHandle);
                    Response result = presenter.commitChanges(true);
                    // markLastReset runs only for a response without an exception, while a
                    // redirection is stored even when the response carries one.
                    if (result != null && !result.hasException()) {
                        GeoLocationActivity.this.getAndroidApplicationProvider().markLastReset();
                    }
                    if (result != null && result.hasRedirection()) {
                        ActivityController.setPendingSession(result.getRedirection());
                    }
                } catch (Exception e) {
                    // Commit failures are only printed and shown; the second runnable, which goes
                    // back, is still what is passed along.
                    e.printStackTrace();
 					DialogHelper.showError(e);
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                GeoLocationActivity.this.getUtil().goBack();
            }
        },
                "Saving changes", DialogHelper.wirelessTransferMessage);

    }

    private void updateLocationProperty(GeoPoint geo) {
        // The panel's record is replaced by a blank one built from the pane definition before the
        // location is written into it.
        final PropertyDefinitions paneDef = new PropertyDefinitions(getEditorController().getPaneDefinition());
        EditorRecord blankRecord = new EditorRecord(paneDef, "");
        getEditorPanel().setRecord(blankRecord);
        List<String> propNames = paneDef.getFieldNames();

        for (int i = 0; i < propNames.size(); i++) {
            String propName = propNames.get(i);
            PropertyDef prop = paneDef.getField(propName);
            // check maintainable
            if (prop.getMaintainable()) {
                if (prop.getType().equals("GEO_LOCATION")) {
                    this.getEditorPanel().setEditedValue(propName, geo);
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
