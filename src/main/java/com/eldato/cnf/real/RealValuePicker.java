/*
 * A text view that stands for a GUIValuePicker and asks it for a value selection either on a tap
 * or when the view gains focus, so focus navigation also opens the picker. The touch flag does not
 * filter touch events here, because onTouchEvent is not overridden. The flag only stops the focus
 * path from requesting a pick. Focusability follows the component's maintainability, and
 * setInError blocks both paths and paints the error background.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;

import com.eldato.android.IdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUIValuePicker;

public class RealValuePicker extends AppCompatTextView implements IRealField {

    private GUIValuePicker guiValuePicker;
    private boolean inError;
    /**
     * Read only by onFocusChanged; taps still reach onTap when this is false.
     */
    private boolean enableTouch = true;

    public RealValuePicker(Context context) {
        super(context);

        setId(IdFactory.nextId());
    }

    @Override
    public void setEnableTouch(boolean enabled) {
        this.enableTouch = enabled;
    }

    public boolean getEnableTouch() {
        return enableTouch;
    }

    @Override
    public GUIComponent getGUIComponent() {
        return guiValuePicker;
    }

    /*** Accessors ***/

    public GUIValuePicker getGUIValuePicker() {
        return guiValuePicker;
    }

    @Override
    protected void onFocusChanged(boolean gained, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gained, direction, previouslyFocusedRect);
        // The focus path needs both no error and touch enabled, while onTap checks only the error
        // flag.
        if (gained && !inError && getEnableTouch()) {
            guiValuePicker.requestValuePick();
        }
    }

    @Override
    public void onTap(MotionEvent e) {
        if (!inError) {
            guiValuePicker.requestValuePick();
        }
    }

    @Override
    public void setFocusable() {
        // Same rule as the text field: a non-maintainable component is unfocusable, so it opens
        // the picker only by tap.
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

    public void setGUIValuePicker(GUIValuePicker vp) {
        this.guiValuePicker = vp;
    }

    public void setInError() {
        // The error flag is never reset, so both pick paths stay disabled after this.
        inError = true;
        setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
    }
}
