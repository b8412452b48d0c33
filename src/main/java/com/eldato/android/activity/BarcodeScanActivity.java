/*
 * Runs a barcode scan with the ZXing IntentIntegrator and saves the scanned text into the current
 * form record. onCreate calls loadForm, which finds the single form child, stores its record key
 * in recordId and creates a LargeBinaryPresenter, then starts the scanner on a fresh launch. The
 * result arrives in onActivityResult, and saveScanResult writes it into the barcode fields through
 * fillScannedValues and commits the record under a progress dialog. Cancellation and load errors
 * send the user straight back.
 */
package com.eldato.android.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import app.core.Application2;
import app.core.base.data.model.EditorContext;
import app.core.base.data.model.EditorRecord;
import app.core.base.data.model.FieldTypes;
import app.core.base.data.model.PropertyDefinitions;
import app.controller.DialogController;
import app.core.presenter.LargeBinaryPresenter;
import app.core.presenter.PresenterBase;
import app.dialog.client.DialogHandle;
import app.dialog.client.FormModelComponent;
import app.dialog.client.PaneHolder;
import app.dialog.client.PropertyDef;
import app.dialog.client.Response;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import com.eldato.android.DialogHelper;
import com.eldato.android.v2.activity.BarcodeScanPanelActivityV2;

import java.util.List;

public class BarcodeScanActivity extends BaseActivity {

	/**
	 * Set by loadForm; getRecordEditor and getRecordController look the record up by it, so
	 * loadForm must have run first.
	 */
	private String recordId;
	private MediaPlayer beepPlayer;
	
	public static Class<?> intentClass() {
		return BarcodeScanPanelActivityV2.class;
	}

	private EditorContext getRecordEditor() {
		return (EditorContext)getEditorViewController().findModelByName(getRecordKey());
	}
	
	private String getRecordKey() {
		return recordId;
	}
	
	public PresenterBase getRecordController() {
		return getEditorViewController().getChildController(getRecordKey());
	}
	
	@Override
	protected Runnable getBackRunnable() {
		return new Runnable() {
			@Override
			public void run() {
				try {
					getUtil().getViewController().close();
				} catch (Throwable t) {
					DialogHelper.showError(t);
				}
			}
		};
	}
	
	@Override
	public void handleSessionNotFound() {
		getUtil().goBack();		
	}
	
	private void loadForm() {
		List<FormModelComponent> formContexts = getEditorViewController().getQuery().getChildren();
		// Any count other than one throws, which onCreate catches by showing the error and going
		// back.
		if (formContexts.size() != 1) { 
			throw new RuntimeException("Expected exactly one form model child.");
		}
		FormModelComponent form = formContexts.get(0);
		EditorContext recordContext = new EditorContext(form.getRedirection());
		recordId = Application2.keyOf(recordContext.getSource());
		PaneHolder parentId = form.getRedirection().getEditorModel().getPaneDef();
		getFormModel().setPaneHolder(parentId, getFormModel().isSynchronous());
		// The presenter is not kept here; saveScanResult later fetches a LargeBinaryPresenter from
		// the editor view controller by the record's model key.
		new LargeBinaryPresenter(getFormModel(), recordContext, form.getRedirection().getEditorModelDetails());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// A null result means the returned activity was not a scan, and null contents means the
		// scan was cancelled; both go back without saving.
		if (scanResult == null || scanResult.getContents() == null) {
			getUtil().goBack();
		} else {
			saveScanResult(scanResult.getContents());
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		getUtil().goBack();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The scanner is started only on a fresh create, so recreation does not open a second
		// scan. loadForm runs in both cases because recordId is not kept in the saved state.
		if (savedInstanceState == null) {
			try {
				loadForm();
				IntentIntegrator launcher = new IntentIntegrator(this);
				// Turns off the scanner app's own beep.
				launcher.addExtra("BEEP_ENABLED", false);
				launcher.initiateScan();
			} catch (Throwable t) {
				DialogHelper.showError(t);
				getUtil().goBack();
			}
		} else {
			try {
				loadForm();
			} catch (Throwable t) {
				DialogHelper.showError(t);
				getUtil().goBack();
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (beepPlayer != null) {
			// Cleared after release so a later pause does not release it again.
			beepPlayer.release();
			beepPlayer = null;
		}
	}
	
	private void fillScannedValues(String scanValue) {
		PropertyDefinitions recordDef = new PropertyDefinitions(getFormModel().getPaneDefinition());
		// The record is first replaced by a new empty one, so afterwards only barcode fields carry
		// a value; with no matching field the record stays empty.
		EditorRecord emptyRecord = new EditorRecord(recordDef, "");
		getRecordEditor().setRecord(emptyRecord);
		List<String> fieldNames = recordDef.getFieldNames();
		for (int i = 0; i < fieldNames.size(); i++) {
			String fieldName = fieldNames.get(i);
			PropertyDef field = recordDef.getField(fieldName);
			// Only maintainable fields whose data dictionary key equals BARCODE_TYPE receive the
			// scan, and several matching fields all get the same text.
			if (field.getMaintainable() && field.getDataDictionaryKey().equals(FieldTypes.BARCODE_TYPE)) {
				getRecordEditor().setEditedValue(fieldName, scanValue);
			}
		}
	}
	
	private void saveScanResult(String scanResult) {
		fillScannedValues(scanResult);

		DialogHelper.runWithProgressDialog(new Runnable() {
			@Override
			public void run() {
				try {
					DialogHandle handle = getRecordController().getModelKey();
					LargeBinaryPresenter presenter = (LargeBinaryPresenter)getEditorViewController().getChildControllerFor(handle);
					Response response = presenter.commitChanges(true);
					// The reset mark is recorded only for a response without an exception. A
					// redirection, if present, is stored as the pending session.
					if (response != null && !response.hasException()) {
						getAndroidApplicationProvider().markLastReset();
					}				
					if (response != null && response.hasRedirection()) {
						ActivityController.setPendingSession(response.getRedirection());
					}	
				} catch (Exception e) {
					e.printStackTrace();
					DialogHelper.showError(e);
					getUtil().goBack();
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				getUtil().goBack();
			}
		}, "Saving changes", DialogHelper.wirelessTransferMessage);
	}

	private DialogController getFormModel() {
		// Throws ClassCastException if the current view controller is not a DialogController.
		return (DialogController)getUtil().getViewController();
	}

}
