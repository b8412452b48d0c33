/*
 * Provides static drawing helpers over one shared Paint, RectF and Rect. Each helper sets
 * WorkPaint's color and stroke width before drawing, and those settings persist into whatever uses
 * WorkPaint next.
 */
package com.eldato.cnf.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Edges;

public class GUIGraphics {

    public final static Paint WorkPaint = new Paint();
    public final static RectF WorkRectF = new RectF();
    public final static Rect WorkRect = new Rect();

    private GUIGraphics() { }

    /**
     * Each side is drawn only when its width is above zero, and edge widths and rectangle
     * coordinates are used as given, without conversion to GUI units.
     */
    public static void drawEdges(Edges e, com.eldato.cnf.spec.Rect r, Color c, Canvas canvas) {
        setWorkPaintColor(c);
        if (e.top > 0) {
            WorkPaint.setStrokeWidth((float) e.top);
            canvas.drawLine((float) r.left(), (float) r.top(), (float) r.right(), (float) r.top(), WorkPaint);
        }
        if (e.left > 0) {
            WorkPaint.setStrokeWidth((float) e.left);
            canvas.drawLine((float) r.left(), (float) r.top(), (float) r.left(), (float) r.bottom(), WorkPaint);
        }
        if (e.bottom > 0) {
            WorkPaint.setStrokeWidth((float) e.bottom);
            canvas.drawLine((float) r.left(), (float) r.bottom(), (float) r.right(), (float) r.bottom(), WorkPaint);
        }
        if (e.right > 0) {
            WorkPaint.setStrokeWidth((float) e.right);
            canvas.drawLine((float) r.right(), (float) r.top(), (float) r.right(), (float) r.bottom(), WorkPaint);
        }
    }

    public static void fillRect(com.eldato.cnf.spec.Rect r, Color c, Canvas canvas) {
        setWorkPaintColor(c);
        // The right and bottom come from x plus width and y plus height.
        canvas.drawRect(new RectF((float)r.x, (float)r.y, (float)(r.x + r.width), (float)(r.y +r.height)), WorkPaint);
    }

    public static double fontScale(double pointsPerUOM) {
        // Example: 10 points per unit gives a font scale of 7.
        return pointsPerUOM * 0.7;
    }

    public static void setWorkPaintColor(Color c) {
        // Alpha is a fraction scaled to 0 to 255 and truncated, so 0.5 becomes 127 (127.5 cut
        // down).
        setWorkPaintColor((int)(255*c.alpha), c);
    }

    public static void setWorkStrokeWidth(GUIPageMetrics metrics, double cnfStrokeWidth) {
        WorkPaint.setStrokeWidth((float) metrics.heightInGUIUnits(cnfStrokeWidth)); // always scale against height
    }

    public static void setWorkPaintColor(int alpha, Color c) {
        WorkPaint.setARGB(alpha, (int) c.red, (int) c.green, (int) c.blue);
    }

    /**
     * Draw the four edges of a rectangle in the given color, scaling the stroke width to GUI units.
     */
    public static void drawEdges(GUIPageMetrics metrics, double strokeWidth, com.eldato.cnf.spec.Rect border, Color color, Canvas canvas)
    {
        // Horizontal edges take a height-scaled stroke and vertical edges a width-scaled one; both
        // currently reduce to strokeWidth times pointsPerUOM. The border coordinates are not
        // converted, so they must already be in GUI units.
        setWorkPaintColor(color);
        WorkPaint.setStrokeWidth((float) metrics.heightInGUIUnits(strokeWidth)); // horizontal edges scale against height
        canvas.drawLine((float) border.left(), (float) border.top(), (float) border.right(), (float) border.top(), WorkPaint); // top
        canvas.drawLine((float) border.left(), (float) border.bottom(), (float) border.right(), (float) border.bottom(), WorkPaint); // bottom

        WorkPaint.setStrokeWidth((float) (metrics.widthInGUIUnits(strokeWidth)));
        canvas.drawLine((float) border.left(), (float) border.top(), (float) border.left(), (float) border.bottom(), WorkPaint); // left
        canvas.drawLine((float) border.right(), (float) border.top(), (float) border.right(), (float) border.bottom(), WorkPaint); // right
    }



}
