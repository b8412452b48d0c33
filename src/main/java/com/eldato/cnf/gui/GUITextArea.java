/*
 * Wraps a multi-line editable text view for a text-area spec component. make builds the real view
 * and configures its lines, gravity, colour, input type and font through setupReal. It then links
 * the wrapper and the view to each other and adds the view through the top form's delegate. Values
 * shown are formatted by the delegate, values read back are the view's current text, and edits are
 * reported to the delegate together with the view's x position.
 */
package com.eldato.cnf.gui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import app.core.base.data.model.FieldTypes;
import app.dialog.client.PropertyDef;

import com.eldato.android.AndroidApplicationProvider;
import com.eldato.android.ComponentFactory;
import com.eldato.android.component.ComponentEditText;
import com.eldato.cnf.real.RealTextArea;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Spec;
import com.eldato.cnf.spec.TextArea;

public class GUITextArea extends GUIAbstractText implements GUIValueHolder, GUIFocusable, GUITappable {

	private final RealTextArea realTextArea;

	public GUITextArea(TextArea textArea, GUIViewDelegate viewDelegate, RealTextArea realTextArea) {
		super(textArea, viewDelegate);
		realTextArea.setGUITextArea(this);
		this.realTextArea = realTextArea;
	}

	public static GUITextArea make(Spec spec, GUIViewDelegate viewDelegate) {
		final GUIForm form = topForm(((Component)spec), viewDelegate);
		final GUIViewDelegate viewDelegate2 = form.getViewDelegate();
		final Context context = viewDelegate2.getContext();
		final RealTextArea real = new RealTextArea(context);
		setupReal(spec, real, viewDelegate2);

		final GUITextArea gc = new GUITextArea(((TextArea)spec), viewDelegate, real);

		gc.topForm().getViewDelegate().addView(real);

		return gc;
	}

	/**
	 * Accepts any TextView. Input configuration runs only when the view is an EditText, the spec
	 * is a Component and the delegate finds a property definition.
	 */
	public static void setupReal(final Spec spec, final TextView real, final GUIViewDelegate viewDelegate) {

		final TextArea ta = (TextArea) spec;

		real.setPadding(0,0,0,0);
		real.setLines(ta.numberOfLines);
		real.setGravity(Gravity.LEFT | Gravity.TOP);

		GUIAbstractText.applyTextColor(real, ta.textColor, Color.BLACK);

		if (spec instanceof Component) {
			if (real instanceof EditText) {
				final Component component = (Component) spec;
				final PropertyDef pdef = viewDelegate.getPropertyDef(component);
				if (pdef != null) { 
					// Passes the text-block field type as the wrap type, which the text-field
					// version of setupReal does not pass.
					final String wrapType = FieldTypes.TEXT_BLOCK_TYPE;
					ComponentFactory.configureInput((EditText)real, pdef, null, wrapType);
				}
			}
		}

		GUIUtil.setupFont(real, ta.bold, ta.italic, ta.underline);

	}

	@Override protected boolean shouldInteract() {
		return getViewDelegate().textAreaShouldInteract(textArea());
	}

	@Override public int getNumberOfLines() {
		return textArea().numberOfLines;
	}

	/**
	 * Returns the view's CharSequence as is, without converting it to a String.
	 */
	@Override public Object getValue() {
		return realTextArea.getText();
	}


	@Override public void prepareForMode(boolean editMode) {
		// The third argument is true when the top form hides control framing or the form is not in
		// edit mode, so outside edit mode it is always true.
		GUIAbstractText.setBackground(realTextArea
				, textArea().backgroundColor
				, textArea().topForm().hideControlFraming || ! editMode);
	}

	@Override public void requestFocusWithKeyboard() {
		ComponentEditText.showSoftKeyboard(AndroidApplicationProvider.getInstance().getActivityContext(), realTextArea);
	}

	@Override public void setInError() {
		realTextArea.setInError();
	}

	@Override public void setValue(final Object v) {
		final CharSequence formatted = getViewDelegate().formatValue(component, v);
		realTextArea.setText(formatted);
	}

	public TextArea textArea() {
		return (TextArea)component;
	}

	public void valueChanged(final Object value, final PointF pos) {
		final float x = realTextArea.getX();
		getViewDelegate().textAreaChanged(textArea(), x, pos);
	}

	@Override public TextView getRealView() {
		return realTextArea;
	}

}
