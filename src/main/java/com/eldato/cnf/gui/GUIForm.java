/*
 * Root container of the GUI tree; it owns the page metrics that every descendant reaches through
 * the pageMetrics chain. The metrics are rebuilt from the first layout width and height and the
 * available width before each render and relayout. setAvailableLayoutSize resizes the spec and the
 * GUI tree when the size changes and controls are enabled, and times the work. renderSelf paints
 * the form background over all pages, then draws dark separator bands between them.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.eldato.android.EldatoLog;
import com.eldato.android.util.DisplayUtils;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Form;
import com.eldato.cnf.spec.Page;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.Spec;

public class GUIForm extends GUIContainer 
{
  /**
   * Shared by all descendants; rebuilt often, so do not hold a reference across renders.
   */
  private GUIPageMetrics metrics;
  /**
   * Stays 0 until setAvailableLayoutSize runs, so the metrics built in the constructor use a scale
   * of 0.
   */
  private float availableWidth;
  /**
   * Last size that triggered a resize, used to detect changes.
   */
  private float lastWidth;
  private float lastHeight;
  private boolean controlsEnabled = true;
  /**
   * Duration of the last resize in milliseconds.
   */
  private long resizeTime;

  public GUIForm(Form spec, GUIViewDelegate viewDelegate)
  {
    super(spec, viewDelegate);

    createPageMetrics();
  }

  private void createPageMetrics() 
  {
    // Only the first width and height entries are used, truncated to int.
    int fw = (int) form().layout.widths.get(0).value;
    int fh = (int) form().layout.heights.get(0).value;
    // Scale is available width over page width, e.g. 1080 / 540 = 2.0.
    this.metrics = new GUIPageMetrics(fw, fh, (double) availableWidth / fw);
  }

  public static GUIForm make(Spec spec, GUIViewDelegate viewDelegate)
  {
    return new GUIForm((Form) spec, viewDelegate);
  }

  @Override protected void renderSelf(Canvas canvas, Rect dirtyRect, Rect actualVisibleRect)
  {
    // Skips painting unless the dirty rectangle overlaps the form; a null rectangle counts as no
    // overlap.
    if (!intersects(dirtyRect)) return;

    GUIGraphics.setWorkPaintColor(form().backgroundColor);
    float x = (float) pageMetrics().xInGUIUnits(form().layout.x.value);
    float y = (float) pageMetrics().yInGUIUnits(form().layout.y.value);
    float width = (float) pageMetrics().widthInGUIUnits(
        form().layout.widths.get(0).value);
    float pageHeightFirstPage = (float) pageMetrics().heightInGUIUnits(
        form().layout.heights.get(0).value);
    // E.g. 3 pages of height 100 with 10-unit separators give 3*100 + 30 = 330.
    float height = pageCount() > 1 ? pageCount() * pageHeightFirstPage + (float) totalPageSeperatorHeight() : pageHeightFirstPage;

    GUIGraphics.WorkRectF.set(x, y, width, height);
    canvas.drawRect(GUIGraphics.WorkRectF, GUIGraphics.WorkPaint);
    
    // Separator colour, drawn after the background.
    GUIGraphics.setWorkPaintColor(new Color(50.0, 50.0, 50.0, 1.0));
    if (pageCount() > 1) {
      float offsetY = 0;
      // The first band is half a separator tall. With page 100, separator 10 and 2 pages: bands
      // 0-5 and 105-115, then a final band 215-220, ending at 220 = 2*100 + 2*10.
      float separatorBottom = (float) singlePageSeperatorHeight() / 2;
      float separatorHeight = separatorBottom;
      for (int i = 0; i < pageCount(); i++) {
        GUIGraphics.WorkRectF.set(x, y+offsetY, width, separatorBottom+y);
        canvas.drawRect(GUIGraphics.WorkRectF, GUIGraphics.WorkPaint);
        offsetY += separatorHeight + pageHeightFirstPage;
        separatorHeight = (float) singlePageSeperatorHeight();
        separatorBottom = offsetY + separatorHeight;
      }
      float lastBottom = separatorBottom - (float) singlePageSeperatorHeight() / 2;
      GUIGraphics.WorkRectF.set(x, offsetY+y, width, y+lastBottom);
      canvas.drawRect(GUIGraphics.WorkRectF, GUIGraphics.WorkPaint);
    }
  }
  
  @Override protected void relayout()
  {
    // New metrics come first so children resized next use the current available width.
    createPageMetrics();
    super.relayout();
  }

  public void disableControls() 
  {
    // While disabled, setAvailableLayoutSize stores the width but does not resize.
    controlsEnabled = false;
  }

  public void enableControls() 
  {
    controlsEnabled = true;
  }

  public final Form form()
  {
    return (Form) component;
  }

  public long getResizeTime() 
  {
    return resizeTime;
  }

  public final int pageCount() 
  {
    int numPages = 0;
    // Only direct Page children count.
    for (Component child: form().children) if (child instanceof Page) ++numPages;
    return 
        numPages == 0 ?
            // put everything on one single page
            1 :
            numPages;
  }

  public int pageIndex(Page page) {
    int index = 0;
    for (Component child: form().children) {
      // Returns the number of Pages before this one; a page not among the children gets the total
      // count.
      if (child == page) break;
      if (child instanceof Page) ++index;
    }
    return index; 
  }

  public GUIPageMetrics pageMetrics() 
  {
    return metrics;
  }

  public void release() 
  {
    render(null, null, null);
  }

  @Override
  public void render(Canvas canvas, Rect dirtyRect, Rect actualVisibleRect) {
    // Recomputed on every render so drawing uses the latest available width.
    createPageMetrics();
    super.render(canvas, dirtyRect, actualVisibleRect);
  }

  public PointF setAvailableLayoutSize(float width, float height) 
  {
    this.availableWidth = width;
    // Resizes when either width or height changes; the width is always stored.
    if (controlsEnabled && ((width != lastWidth) || (height != lastHeight))) 
    {
      lastWidth = width;
      lastHeight = height;
      // The spec is resized first, then resize2 rebuilds the metrics and resizes the children; the
      // elapsed time is kept in resizeTime.
      long now = System.currentTimeMillis();
      form().resize();
      resize2();
      this.resizeTime = System.currentTimeMillis() - now;
      EldatoLog.info(String.format("GUIForm.setAvailableLayoutSize: %s x %s  %s", width, height, (this.resizeTime/1000.0)));
    }
    // Returns the first page's size in GUI units, even when no resize happened.
    return new PointF(
        (float) pageMetrics().widthInGUIUnits(form().layout.widths.get(0).value),
        (float) pageMetrics().heightInGUIUnits(form().layout.heights.get(0).value)
        );
  }

  /*
   * Height of one page separator in GUI units (15 dp); zero when there is only one page
   */
  public double singlePageSeperatorHeight() {
    if (pageCount() > 1) {
      // 15 dp is converted to device pixels, then scaled like any layout height.
      int px = DisplayUtils.dpToPx(15);
      return (float) pageMetrics().heightInGUIUnits(px);
    }
    return 0.0;
  }

  public double totalPageSeperatorHeight(){
    // One separator per page, e.g. 3 pages give three separator heights.
    return pageCount() > 1 ? (singlePageSeperatorHeight() * pageCount()) : 0;
  }
}
