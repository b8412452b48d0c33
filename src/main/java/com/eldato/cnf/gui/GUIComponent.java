/*
 * Base for GUI wrappers that pair a spec Component with a GUIViewDelegate. Parent and top form are
 * found by looking up the spec's parent or top form in the delegate's factory map. Page metrics
 * are fetched by walking up parents until a container overrides pageMetrics. Canvas callbacks
 * route to render and resize2, which subclasses override; the default hooks do nothing and refuse
 * taps.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.view.MotionEvent;

import app.dialog.client.PropertyDef;

import com.eldato.android.WeakObjectCache;
import com.eldato.cnf.real.IRealField;
import com.eldato.cnf.spec.Binding;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;

public abstract class GUIComponent implements GUICanvasDelegate
{
  /**
   * The factory prefixes this package to "GUI" + spec class name to find wrapper classes.
   */
  public static final String GUI_PACKAGE_NAME = GUIComponent.class.getPackage().getName();
  public static final String GUI_COMPONENT_KEY = "com.eldato.cnf.gui.GUIComponent";
  public final Component component;

  private final GUIViewDelegate viewDelegate;

  public GUIComponent(Component spec, GUIViewDelegate viewDelegate)
  {
    this.component = spec;
    this.viewDelegate = viewDelegate;
    // Each instance is registered in a weak cache under a key built from its runtime class name.
    WeakObjectCache.getInstance().register("GUIComponent: " + this.getClass().getName(), this);
  }

  /**
   * True only when the spec, its binding and the binding path are all non-null.
   */
  public static boolean hasBindingPath(Component spec) {
    if (spec != null) {
      Binding binding = spec.binding;
      if (binding != null && binding.path != null) {
        return true;
      }
    }
    return false;
  }

  public static boolean hasBindingPath(GUIComponent guiComponent) {
    return hasBindingPath(guiComponent.component);
  }

  public static final GUIForm topForm(Component spec, GUIViewDelegate viewDelegate)
  {
    // Static form used by make methods before the wrapper instance exists.
    return (GUIForm)viewDelegate.getGUIComponentFactory().get(spec.topForm());
  }

  protected boolean intersects(Rect rect)
  {
    // The component rectangle is converted to GUI space before comparison; a null rectangle never
    // intersects.
    return rect != null && rect.intersects(pageMetrics().convertToGUISpace(component.rectWithInsets()));
  }

  public void fieldTapped(IRealField field, MotionEvent event) 
  {
    // The default shouldInteract returns false, so taps are ignored unless a subclass allows them.
    if (shouldInteract()) 
    {
      field.setEnableTouch(true);
      field.onTap(event);
    }
  }

  public final GUIViewDelegate getViewDelegate()
  {
    return viewDelegate;
  }

  public void handleCanvasPaint(Canvas canvas, Rect dirtyRect, Rect actualVisibleRect)
  {
    render(canvas, dirtyRect, actualVisibleRect);
  }

  public void handleCanvasResized()
  {
    resize2();
  }
  
  // Value holders must be bound to a path that exists in the model
  public boolean isBoundCorrectly(GUIViewDelegate viewDelegate)
  {
    // Components that are not value holders always pass.
    return !(this instanceof GUIValueHolder) || (hasBindingPath(component) && viewDelegate.getPropertyDef(component) != null);
  }
  
  // True when the bound property definition is maintainable
  public boolean isMaintainableDef() 
  {
    PropertyDef pdef = getViewDelegate().getPropertyDef(component);
    // A missing definition counts as not maintainable.
    return pdef != null ? pdef.getMaintainable() : false;
  }

  public GUIPageMetrics pageMetrics()
  {
    // Recurses up the parent chain; GUIForm overrides this to return its own metrics, and a
    // parentless component without an override gets null.
    if (parent() != null) 
    {
      return parent().pageMetrics();
    }
    else {
      return null;
    }
  }

  public final GUIContainer parent()
  {
    if (component.parent() != null)
    {
      // The parent wrapper comes from the factory map, keyed by the parent spec.
      return (GUIContainer)getViewDelegate().getGUIComponentFactory().get(component.parent());
    }
    else 
    {
      return null;
    }
  }
  
  protected void render(Canvas canvas, Rect dirtyRect, Rect actualVisibleRect)
  {
    renderSelf(canvas, dirtyRect, actualVisibleRect);
  }

  public final GUIForm topForm()
  {
    return (GUIForm)getViewDelegate().getGUIComponentFactory().get(component.topForm());
  }

  protected void resize2()
  {
    // Leaf components only relayout; containers also resize their children.
    relayout();
  }

  protected void renderSelf(Canvas canvas, Rect dirtyRect, Rect actualVisibleRect) {}
  protected void relayout() {}
  protected boolean shouldInteract() { return false; }
}
