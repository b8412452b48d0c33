/*
 * Adds child traversal to GUI components. Rendering draws the container itself and then each
 * child, and resizing relayouts the container before resizing each child. Children are looked up
 * in the factory map; missing ones are logged and skipped.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;

import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Container;
import com.eldato.cnf.spec.Logger;
import com.eldato.cnf.spec.Rect;

public abstract class GUIContainer extends GUIComponent 
{
  public GUIContainer(Container spec, GUIViewDelegate viewDelegate)
  {
    super(spec, viewDelegate);
  }

  @Override
  protected void resize2()
  {    
    // Own layout first: for a GUIForm this rebuilds the page metrics that children read through
    // pageMetrics().
    relayout();
    
    resizeChildren();
  }

  protected void renderChildren(Canvas canvas, Rect dirtyRect, Rect actualVisibleRect)
  {
    for (Component child : container().children) 
    {
      GUIComponent childView = getViewDelegate().getGUIComponentFactory().get(child);
      if (childView != null)
      {
        // Recurses, since a child container renders its own children in turn.
        childView.render(canvas, dirtyRect, actualVisibleRect);
      }
      else {
        Logger.error(String.format("[%s>>renderChildren] GUIComponent: %s not found at: %s", getClass().getName(), child.id, component.id));
      }
    }
  }

  public Container container()
  {
    return (Container)component;
  }

  protected void resizeChildren()
  {
    for (Component child : container().children) 
    {
      GUIComponent childView = getViewDelegate().getGUIComponentFactory().get(child);
      if (childView != null)
      {
        // Nested containers resize their subtrees the same way.
        childView.resize2();
      }
      else 
      {
        Logger.error(String.format("[%s>>resizeChildren] GUIComponent: %s not found at: %s", getClass().getName(), child.id, component.id));
      }
    }
  }

  @Override protected void render(Canvas canvas, Rect dirtyRect, Rect actualVisibleRect)
  {
    renderSelf(canvas, dirtyRect, actualVisibleRect);
    renderChildren(canvas, dirtyRect, actualVisibleRect);
  }
}
