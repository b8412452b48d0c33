/*
 * Wraps a date-picker spec around a RealDatePicker text view shown on a single line. make builds
 * the view, styles it from the spec and adds it to the top form. The value is read back as the
 * displayed text and written through the delegate's formatValue. Both taps and keyboard focus
 * requests end in the delegate's date-pick request.
 */
package com.eldato.cnf.gui;

import android.widget.TextView;

import com.eldato.cnf.real.RealDatePicker;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.DatePicker;
import com.eldato.cnf.spec.Spec;

public class GUIDatePicker extends GUIAbstractText implements GUIValueHolder,
    GUITappable 
{
  private final RealDatePicker realPicker;

  /**
   * Like GUICheckBox, the real view gets a reference back to this wrapper.
   */
  public GUIDatePicker(DatePicker datePicker, GUIViewDelegate viewDelegate,
      RealDatePicker realPicker)
  {
    super(datePicker, viewDelegate);

    realPicker.setGUIDatePicker(this);
    this.realPicker = realPicker;
    realPicker.setGUIDatePicker(this);
  }

  public static GUIDatePicker make(Spec spec, GUIViewDelegate viewDelegate)
  {
    Component component = (Component) spec;
    RealDatePicker realPicker = new RealDatePicker(topForm(component,
        viewDelegate).getViewDelegate().getContext());
    setupReal(spec, realPicker);
    GUIDatePicker guiPicker = new GUIDatePicker((DatePicker) spec, viewDelegate, realPicker);
    guiPicker.topForm().getViewDelegate().addView(realPicker);

    return guiPicker;
  }

  public static void setupReal(Spec spec, RealDatePicker real) {
    // Styling runs before the wrapper exists: zero padding, one line, then alignment and text
    // colour from the spec.
    DatePicker datePicker = (DatePicker) spec;    
    
    real.setPadding(0, 0, 0, 0);
    real.setSingleLine();

    applyAlignment(real, datePicker.textAlignment);
    // default text color: opaque black
    applyTextColor(real, datePicker.textColor, -16777216);
  }

  @Override
  protected boolean shouldInteract()
  {
    return getViewDelegate().datePickerShouldInteract(datePicker());
  }

  public DatePicker datePicker()
  {
    return (DatePicker) component;
  }

  @Override protected int getNumberOfLines()
  {
    return 1;
  }

  @Override public TextView getRealView()
  {
    return realPicker;
  }

  /**
   * Returns the displayed text, not a parsed date.
   */
  public Object getValue()
  {
    return realPicker.getText();
  }

  public void prepareForMode(boolean editable)
  {
    // The background frame is hidden when the form hides control framing or when not editable.
    setBackground(realPicker, datePicker().backgroundColor, datePicker().topForm().hideControlFraming || !editable);
  }

  public void requestDatePick()
  {
    getViewDelegate().datePickerPickValue(datePicker());
  }

  public void requestFocusWithKeyboard()
  {
    // Keyboard focus opens the picker instead of a keyboard.
    requestDatePick();
  }

  public void setInError()
  {
    realPicker.setInError();
  }

  public void setValue(Object value)
  {
    // The delegate formats the value for this component before display.
    realPicker.setText(getViewDelegate().formatValue(component, value));
  }
}
