/*
 * A read-only text view that stands for a GUITimePicker. It can never take focus, so the user
 * reaches it only through onTap, which asks the linked picker for a time selection. Its touch
 * toggle is a no-op. setInError turns off the tap and paints the error background.
 */
package com.eldato.cnf.real;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.view.MotionEvent;

import com.eldato.android.IdFactory;
import com.eldato.cnf.gui.GUIComponent;
import com.eldato.cnf.gui.GUITimePicker;

public class RealTimePicker extends AppCompatTextView implements IRealField {

    private GUITimePicker guiTimePicker;
    private boolean inError;

    public RealTimePicker(Context context) {
        super(context);

        setId(IdFactory.nextId());
    }

    @Override
    public void setEnableTouch(boolean enabled) {
        // do nothing!
    }

    @Override
    public GUIComponent getGUIComponent() {
        return guiTimePicker;
    }

    /*** Accessors ***/

    public GUITimePicker getGUITimePicker() {
        return guiTimePicker;
    }

    @Override
    public void onTap(MotionEvent e) {
        // In error, a tap opens nothing; otherwise the pick request goes to the GUITimePicker set
        // through setGUITimePicker.
        if (!inError) {
            guiTimePicker.requestTimePick();
        }
    }

    @Override
    public void setFocusable() {
        // Always unfocusable, whatever the component's maintainability, unlike the text and value
        // fields.
        setFocusable(false);
    }

    /*
     * Mutators
     */


    public void setGUITimePicker(GUITimePicker tf) {
        this.guiTimePicker = tf;
    }

    public void setInError() {
        inError = true;
        setBackgroundColor(IRealField.Util.ERROR_COLOR_A);
    }
}
