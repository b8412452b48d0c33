/*
 * Wraps a single-line editable text view for a text-field spec component. make creates the real
 * view and uses setupReal to set its initial text, font, alignment, colour and input type. It then
 * links the wrapper and the view to each other and adds the view through the top form's delegate.
 * setValue shows delegate-formatted values, and valueChanged forwards edits with the view's x
 * position to the delegate. A shared flag lets setToBlank clear the text without either of those
 * methods acting.
 */
package com.eldato.cnf.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.client.PropertyDef;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ComponentFactory;
import com.eldato.android.component.ComponentEditText;
import com.eldato.cnf.real.RealTextField;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.TextField;

public class GUITextField extends GUIAbstractText implements GUIValueHolder, GUIFocusable, GUITappable {

	private final RealTextField realTextField;
	/**
	 * Set only while setToBlank runs. While it is true, setValue and valueChanged return without
	 * effect, so any callback raised synchronously by setText("") is dropped.
	 */
	private boolean suppressChanges;

	public GUITextField(TextField textField, GUIViewDelegate viewDelegate, RealTextField realTextField) {
		super(textField, viewDelegate);
		this.realTextField = realTextField;
		realTextField.setGUITextField(this);
	}

	public static GUITextField make(Spec spec, GUIViewDelegate viewDelegate) {
		final GUIForm form = topForm(((Component)spec), viewDelegate);
		final GUIViewDelegate viewDelegate2 = form.getViewDelegate();
		final Context context = viewDelegate2.getContext();
		final RealTextField real = new RealTextField(context);
		setupReal(spec, real, viewDelegate2);

		final GUITextField gc = new GUITextField(((TextField)spec), viewDelegate, real);

		gc.topForm().getViewDelegate().addView(real);

		return gc;
	}

	public static void setupReal(final Spec spec, final TextView real, final GUIViewDelegate viewDelegate) {

		final TextField tf = (TextField) spec;

		// The spec's static text is shown first; a later setValue replaces it with the formatted
		// bound value.
		real.setText(tf.text);
		GUIUtil.setupFont(real, tf.bold, tf.italic, tf.underline);

		real.setPadding(0, 0, 0, 0);
		real.setSingleLine();
		GUIAbstractText.applyAlignment(real, tf.textAlignment);

		GUIAbstractText.applyTextColor(real, tf.textColor, Color.BLACK);

		if (spec instanceof Component) {
			if (real instanceof EditText) {
				final Component component = (Component) spec;
				final PropertyDef pdef = viewDelegate.getPropertyDef(component);
				if (pdef != null) { 
					// Uses the two-argument overload, without the text-block wrap type that text
					// areas pass.
					ComponentFactory.configureInput((EditText)real, pdef);
				}
			}
		}
	}

	@Override protected boolean shouldInteract() {
		return getViewDelegate().textFieldShouldInteract(textField());
	}


	/**
	 * Fixed at one to match setSingleLine in setupReal.
	 */
	@Override protected int getNumberOfLines() { return 1; }

	@Override public TextView getRealView() {
		return realTextField;
	}

	@Override public Object getValue() {
		return realTextField.getText();
	}

	@Override public void prepareForMode(boolean editMode) {
		GUIAbstractText.setBackground(realTextField
				, textField().backgroundColor
				, textField().topForm().hideControlFraming || ! editMode);
	};

	@Override public void requestFocusWithKeyboard() {
		ComponentEditText.showSoftKeyboard(AndroidApplicationProvider.getInstance().getActivityContext(), realTextField);
	}

	@Override public void setInError() {
		realTextField.setInError();
	}

	public void setToBlank() {
		// Clear the text without passing the change on to the view delegate
		suppressChanges = true;
		realTextField.setText("");
		suppressChanges = false;
	}

	@Override public void setValue(final Object v) {
		if (!suppressChanges) {
			final CharSequence formatted = getViewDelegate().formatValue(component, v);
			realTextField.setText(formatted);
		}
	}

	public TextField textField() {
		return ((TextField)component);
	}

	public void valueChanged(final Object value, final PointF pos) {
		// Skipped while setToBlank runs, so clearing the field never reaches textFieldChanged.
		if (!suppressChanges) {
			final float x = realTextField.getX();
			getViewDelegate().textFieldChanged(textField(), x, pos);
		}
	}
}
