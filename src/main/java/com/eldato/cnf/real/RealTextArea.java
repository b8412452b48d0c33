/*
 * Editable text view backing a GUITextArea. Focus changes and text edits are reported to the
 * GUITextArea or its view delegate, together with a cursor point computed from the text layout. A
 * tap focuses the field and asks for the soft keyboard, setEnableTouch can drop touch events
 * entirely, and focusability follows isMaintainableDef.
 */
package com.eldato.cnf.real;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.support.v7.widget.AppCompatEditText;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.eldato.android.IdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUITextArea;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RealTextArea extends AppCompatEditText implements IRealField {
	private GUITextArea textArea;
	private boolean inError;
	private boolean touchEnabled = true;

	public RealTextArea(Context context) {
		super(context);
		this.setId(IdFactory.nextId());
	}

	private PointF getCursorCoordinates() {
		// x comes from the cursor's horizontal offset, falling back to the right edge when that
		// offset lies outside the view. y is the bottom of the visible text: with view height 200,
		// layout height 300 and getY 50, it is 250. Before a layout exists, both are zero.
		int offset = getSelectionStart();
		Layout layout = getLayout();
		float cX = 0.0f;
		float cY = 0.0f;
		if (layout != null) {
			float baseX = getX() + layout.getPrimaryHorizontal(offset);
			if (baseX - getX() < 0 || baseX - getX() > getWidth()) {
				baseX = getX() + getWidth();
			}
			cX = baseX;
			cY = Math.min(getHeight(), layout.getHeight()) + (int) getY();
		}
		return new PointF(cX, cY);
	}

	@Override
	public GUIComponent getGUIComponent() {
		return textArea;
	}

	public GUITextArea getGUITextArea() {
		return textArea;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			// Moves the cursor to the end before computing the position, so the reported point
			// sits at the end of the text.
			setSelection(this.getText().length());
			PointF position = getCursorCoordinates();
			textArea.getViewDelegate().textAreaReceivedFocus(textArea.textArea(), getX(), position);
		} else {
			textArea.getViewDelegate().textAreaLostFocus(textArea.textArea());
		}
	}

	@Override
	public void onTap(MotionEvent event) {
		if (!inError) {
			this.requestFocus();
			InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// onTextChanged can run before setGUITextArea, for example while the view is being built,
		// so changes are not reported then.
		if (textArea != null) {
			PointF position = getCursorCoordinates();
			textArea.valueChanged(text, position);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return touchEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public void setEnableTouch(boolean enableTouch) {
		// Clears focus first, which reports textAreaLostFocus through onFocusChanged if the field
		// had focus.
		this.clearFocus();
		this.touchEnabled = enableTouch;
	}

	@Override
	public void setFocusable() {
		if (!getGUIComponent().isMaintainableDef()) {
			setFocusable(false);
		} else {
			setFocusableInTouchMode(true);
			setFocusable(true);
		}
	}

	public void setGUITextArea(GUITextArea textArea) {
		this.textArea = textArea;
	}

	public void setInError() {
		inError = true;
		setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
	}
}
