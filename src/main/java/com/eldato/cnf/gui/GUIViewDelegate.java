/*
 * Callback contract between the GUI component wrappers and their host. Wrappers use it to attach
 * real views and to obtain the context, image loader and property definitions. They also use it to
 * format values for display and to ask, per component type, whether interaction is allowed.
 * Finally, it receives value-pick requests and reports of clicks, changes and focus events.
 */
package com.eldato.cnf.gui;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import app.core.base.data.model.EditorContext;
import app.dialog.client.BinaryRef;
import app.dialog.client.PropertyDef;

import com.eldato.android.util.AsyncImageLoader;
import com.eldato.cnf.spec.BarcodeScanner;
import com.eldato.cnf.spec.Button;
import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DatePicker;
import com.eldato.cnf.spec.Image;
import com.eldato.cnf.spec.SignatureCapture;
import com.eldato.cnf.spec.TextArea;
import com.eldato.cnf.spec.TextField;
import com.eldato.cnf.spec.TimePicker;
import com.eldato.cnf.spec.ValuePicker;

import java.io.IOException;

public interface GUIViewDelegate {
	/**
	 * Each make factory in these files passes its newly built real view here.
	 */
	void addView(View view);
	void barcodeScanValue(BarcodeScanner spec);
	boolean barcodeShouldInteract(BarcodeScanner spec);
	void buttonClick(Button spec);
	boolean buttonShouldInteract(Button spec);
	void checkboxChanged(CheckBox spec);
	void checkboxPickValue(CheckBox spec);
	boolean checkboxShouldInteract(CheckBox spec);
	void datePickerPickValue(DatePicker spec);
	boolean datePickerShouldInteract(DatePicker spec);
	/**
	 * The result is set directly as the text of the text area, text field, time picker and value
	 * picker views.
	 */
	String formatValue(Component component, Object v);
	Context getContext();
	EditorContext getEditorModel();
	GUIComponentFactory getGUIComponentFactory();
	AsyncImageLoader getImageLoader();
	/**
	 * May return null; isBoundCorrectly then returns false, and the setupReal methods skip input
	 * configuration.
	 */
	PropertyDef getPropertyDef(Component component);
	void imagePickValue(Image spec);
	boolean imageShouldInteract(Image spec);
	void invalidateView(View view);
	boolean isMaintainableNow(Component component);
	void resolveLargeBinary(BinaryRef v, Component component) throws IOException;
	void signatureCapturePickValue(SignatureCapture spec);
	boolean signatureCaptureShouldInteract(SignatureCapture spec);
	void textAreaLostFocus(TextArea textArea);
	void textAreaReceivedFocus(TextArea textArea, float x, PointF pos);
	/**
	 * x is the real view's getX() at the time of the edit.
	 */
	void textAreaChanged(TextArea textArea, float x, PointF pos);
	boolean textAreaShouldInteract(TextArea textArea);
	void textFieldReceivedFocus(TextField textField, float x, PointF pos);
	void textFieldChanged(TextField textField, float x, PointF pos);
	void textFieldLostFocus(TextField textField);
	boolean textFieldShouldInteract(TextField textField);
	void timePickerPickValue(TimePicker spec);
	boolean timePickerShouldInteract(TimePicker spec);
	void valuePickerPickValue(ValuePicker spec);
	boolean valuePickerShouldInteract(ValuePicker spec);
}
