/*
 * An editable Android text view that mirrors a GUITextField and forwards its focus, text and tap
 * events to that field's view delegate, along with the caret position. A numeric field that shows
 * "0" or "0.0" is blanked when it gains focus, and a blank numeric field is set back to "0" when
 * it loses focus. Touch can be switched off, and once setInError has run, taps no longer take
 * focus or raise the keyboard. setGUITextField must be called before any focus change, because
 * onFocusChanged reads the linked field without a null check.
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

import app.dialog.client.PropertyDef;

import com.eldato.android.IdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUITextField;

/**
 * getX and getY, used for the caret point, are View methods from API 11.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RealTextField extends AppCompatEditText implements IRealField {

    /**
     * Stays null until setGUITextField is called; onTextChanged tolerates that, but the focus and
     * tap paths do not.
     */
    private GUITextField guiTextField;
    /**
     * Set only by setInError and never cleared here; while true, onTap does nothing.
     */
    private boolean inError;
    /**
     * When false, onTouchEvent returns false without passing the event to the EditText.
     */
    private boolean enableTouch = true;

    public RealTextField(Context context) {
        super(context);

        // A view created in code has no id unless one is set, so each instance takes one from
        // IdFactory.
        setId(IdFactory.nextId());
    }

    // cursor position: horizontal offset of the selection start, vertically just below the field
    private PointF getCursorCoordinates() {
        int loc = getSelectionStart();

        Layout layout = getLayout();

        float x = 0;
        float y = 0;
        // Before the first layout pass there is no Layout, and the method returns (0,0).
        if (layout != null) {
            // Horizontal offset of the selection start within the text layout, added to the view's
            // own x in its parent. Example: at x=100 with width 200, an offset of 250 falls
            // outside the range, so x becomes 100+200=300.
            float relX = layout.getPrimaryHorizontal(loc);
            x = getX() + relX;

            if (relX < 0 || relX > getWidth()) {
                x = getX() + getWidth(); // put it at the right edge of the field
            }

            // The bottom edge of the field in parent coordinates; getY is truncated, so getY 40.7
            // with height 50 gives 90.
            y = getHeight() + (int) getY();

        }

        return new PointF(x, y);
    }

    @Override
    public GUIComponent getGUIComponent() {
        return guiTextField;
    }

    /*** Accessors ***/

    public GUITextField getGUITextField() {
        return guiTextField;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);

        // propertyDef may be null, and the numeric handling below applies only when it is present
        // and numeric.
        PropertyDef propertyDef = guiTextField.getViewDelegate().getPropertyDef( this.getGUIComponent().component );

        final boolean gained = focused;
        if (gained) {

            if (propertyDef != null && propertyDef.isNumeric()) {
                // handle the "0.0" format
                String t = guiTextField.getValue().toString();
                // Only the trimmed values "0" and "0.0" are blanked; "0.00" or "00" stay as typed.
                if (t.trim().equals("0") || t.trim().equals("0.0")) {
                    guiTextField.setToBlank();
                }
            }

            // Runs after any blanking, so the caret lands at the end of the current text (offset 0
            // if it was blanked).
            setSelection(getText().length()); // move cursor to end only when gaining focus

            // The caret point is computed after setSelection, so the delegate gets the end-of-text
            // position.
            guiTextField.getViewDelegate().textFieldReceivedFocus(guiTextField.textField(), getX(), getCursorCoordinates());
        }
        else {
            // This pairs with the blanking on focus gain: a numeric "0" shows empty while editing
            // and returns as "0" if the user leaves it empty.
            if (guiTextField.getValue().toString().trim().isEmpty() && propertyDef != null && propertyDef.isNumeric()) {
                // lost focus, fill in blank numeric fields with 0
                guiTextField.setValue("0");
            }

            // The delegate is told about the lost focus only after any "0" has been filled in.
            guiTextField.getViewDelegate().textFieldLostFocus( guiTextField.textField() );
        }
    }

    @Override
    public void onTap(MotionEvent e) {
        if (!inError) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT asks for the soft keyboard right after focus is requested, for a tap
            // that did not come through the normal touch path.
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int startview, int before, int count) {
        super.onTextChanged(text, startview, before, count);

        // Text can change before setGUITextField has linked the model, so updates are skipped
        // until then.
        if (guiTextField != null) {
            // callback to update onscreen
            guiTextField.valueChanged(text, getCursorCoordinates());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: when touch is disabled, the EditText never sees the event, so there is
        // no caret placement or selection.
        return enableTouch && super.onTouchEvent(event);
    }

    @Override
    public void setEnableTouch(boolean enableTouch) {
        // Clearing focus first runs the lost-focus path, which fills a blank numeric field and
        // notifies the delegate, whether touch is being enabled or disabled.
        this.clearFocus();
        this.enableTouch = enableTouch;
    }

    @Override
    public void setFocusable() {
        // Components that are not maintainable cannot take focus; maintainable ones can be focused
        // by touch as well.
        if (!this.getGUIComponent().isMaintainableDef()) {
            setFocusable(false);
        }
        else {
            setFocusableInTouchMode(true);
            setFocusable(true);
        }
    }

    /*
     * Mutators
     */


    public void setGUITextField(GUITextField tf) {
        this.guiTextField = tf;
    }

    /**
     * Error state is permanent for this view: the background switches to the error color and taps
     * are ignored from then on.
     */
    public void setInError() {
        inError = true;
        setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
    }
}
