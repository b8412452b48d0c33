/*
 * Wraps a checkbox spec around a RealCheckBox Android view and keeps the two in step. The static
 * make builds the real view from the top form's context, reads an optional constant from the
 * binding and adds the view to the top form's delegate. resize2 turns the spec rectangle into GUI
 * units and writes them into the view's layout params. Values pass through the view's selected
 * state; non-Boolean values are logged and flag the view as in error. Taps reach the view only
 * when the view delegate allows it.
 */
package com.eldato.cnf.gui;

import android.widget.RelativeLayout;

import app.dialog.client.PropertyDef;

import com.eldato.cnf.CNFErrorLog;
import com.eldato.cnf.CvBinding;
import com.eldato.cnf.real.RealCheckBox;
import com.eldato.cnf.spec.CheckBox;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

public class GUICheckBox extends GUIComponent implements GUIValueHolder,
    GUITappable 
{
  /**
   * Android view driven by this wrapper; its selected state is the checkbox value.
   */
  private final RealCheckBox realBox;

  public GUICheckBox(Component spec, GUIViewDelegate form,
      RealCheckBox realCheckBox, Object initialValue)
  {
    super(spec, form);
    this.realBox = realCheckBox;
    // Hands this wrapper to the real view so the view can reach back to it.
    realCheckBox.setGUICheckBox(this);
  }

  /**
   * Found by reflection in GUIComponentFactory, so it must stay static with exactly the parameters
   * (Spec, GUIViewDelegate).
   */
  public static GUICheckBox make(Spec spec, GUIViewDelegate viewDelegate)
  {
    Component component = (Component) spec;
    // The context comes through the top form, which the factory registers before building its
    // children, so the lookup finds it.
    RealCheckBox realCheckBox = new RealCheckBox(topForm(component,
        viewDelegate).getViewDelegate().getContext());
    setupReal(spec, realCheckBox);
    
    // Defaults to checked unless the binding carries a constant.
    Object initialValue = Boolean.TRUE;
    if (hasBindingPath(component))
    {
      // The binding path is resolved against the record's field definitions, and that definition
      // is used to parse the binding.
      String p = CvBinding.pathFromBinding(component.binding);
      PropertyDef pdef = viewDelegate.getEditorModel().getRecord().getDefinitions().getField(p);
      CvBinding binding = CvBinding.fromBinding(component.binding, pdef);
      if (binding.hasConstant())
      {
        initialValue = binding.constant;
      }
    }

    GUICheckBox guiCheckBox = new GUICheckBox((CheckBox)spec, viewDelegate, realCheckBox, initialValue);
    // The real view joins the top form's view hierarchy.
    guiCheckBox.topForm().getViewDelegate().addView(realCheckBox);

    return guiCheckBox;
  }

  public static void setupReal(Spec spec, RealCheckBox real) {
      
  }

  @Override
  protected final void resize2() 
  {
    // Spec coordinates are page units; each is converted with the form's page metrics.
    final Rect componentOnPage = component.rectWithInsets();
    GUIPageMetrics pageMetrics = pageMetrics();
    final double x = pageMetrics.xInGUIUnits(componentOnPage.left());
    final double y = pageMetrics.yInGUIUnits(componentOnPage.top());
    final double w = pageMetrics.widthInGUIUnits(componentOnPage.width);
    final double h = pageMetrics.heightInGUIUnits(componentOnPage.height);
    
    // The view's layout params must be RelativeLayout params for this cast to succeed.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) realBox
        .getLayoutParams();
    // The int casts truncate, e.g. an x of 12.7 gives a left margin of 12.
    lp.leftMargin = (int) x;
    lp.topMargin = (int) y;
    lp.width = (int) w;
    lp.height = (int) h;
    realBox.setLayoutParams(lp);
  }
  
  @Override
  protected boolean shouldInteract() 
  {
    // GUIComponent.fieldTapped consults this before forwarding a tap.
    return getViewDelegate().checkboxShouldInteract(checkBox());
  }

  public final CheckBox checkBox() 
  {
    return (CheckBox) component;
  }

  public GUIPageMetrics getPageMetrics() 
  {
    return pageMetrics();
  }

  public void prepareForMode(boolean editable) 
  {
  }

  public void requestFocusWithKeyboard() {
  }

  @Override
  public Object getValue() {
    // Returns a Boolean boxed from the view's selected state.
    return realBox.isSelected();
  }
  
  @Override
  public boolean isBoundCorrectly(GUIViewDelegate viewDelegate)
  {
    boolean isCorrect = super.isBoundCorrectly(viewDelegate);
    if(isCorrect)
    {
      // Radio-group checkboxes also need a non-empty bracketed segment in their path.
      if(this.checkBox().radioGroup != null && this.checkBox().radioGroup.length() > 0)
      {
        // Traces: "a[2]" gives 2 >= 3, which stays correct; "a[]" gives 2 >= 2, which fails; "a"
        // with no brackets gives 0 >= -1, which also fails.
        if((this.checkBox().binding.path.indexOf("[")+1) >= this.checkBox().binding.path.indexOf("]")) 
        {
          isCorrect = false;
        }
      }
    }
    return isCorrect;
  }

  public final RealCheckBox realCheckBox() 
  {
    return realBox;
  }

  @Override
  public void setInError() 
  {
    realBox.setInError();
  }

  @Override
  public void setValue(Object value) 
  {
    if(value == null) {
      // A missing value is shown as unchecked
      realBox.setSelected(false);
    }
    else if (value instanceof Boolean) 
    {
      // Unboxes the Boolean into the selected state.
      realBox.setSelected((Boolean)value);
    }
    else 
    {
      // Any other type is logged with its binding path and the view is marked in error.
      CNFErrorLog.INSTANCE.add(String.format("Unexpected value: %s  for binding: %s", value, component.binding.path));
      realBox.setInError();
    }
  }
  
  public void valueChanged(Object newValue) {
    // The new value is not used; the delegate is told which checkbox spec changed.
    getViewDelegate().checkboxChanged(checkBox());
  }
}
