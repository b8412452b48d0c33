/*
 * Base for text components. resize2 places the TextView from the component rectangle converted to
 * GUI units and sizes its font from the box height shared across getNumberOfLines lines. Static
 * helpers map spec colors and alignment onto a TextView.
 */
package com.eldato.cnf.gui;

import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldato.android.util.DisplayUtils;
import com.eldato.cnf.spec.Color;
import com.eldato.cnf.spec.Component;
import com.eldato.cnf.spec.Rect;
import com.eldato.cnf.spec.TextAlignment;

abstract public class GUIAbstractText extends GUIComponent {

	public GUIAbstractText(Component component, final GUIViewDelegate viewDelegate) {
		super(component, viewDelegate);
	}

	protected abstract int getNumberOfLines();

	public abstract TextView getRealView();

    /**
     * The TextView must already carry RelativeLayout params, or the cast fails. Positions and
     * sizes are truncated to int.
     */
    @Override
    protected final void resize2() {
        Rect r = component.rectWithInsets();

        GUIPageMetrics m = pageMetrics();
        double myLeft = m.xInGUIUnits(r.left());
        double myTop = m.yInGUIUnits(r.top());
        double myWidth = m.widthInGUIUnits(r.width);
        double myHeight = m.heightInGUIUnits(r.height);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getRealView().getLayoutParams();
        params.leftMargin = (int) myLeft;
        params.topMargin = (int) myTop;
        params.width = (int) myWidth;
        params.height = (int) myHeight;

        getRealView().setLayoutParams(params);

        double fs = GUIGraphics.fontScale(myHeight);
        // Dividing the height-based font scale by the line count keeps every line inside the box;
        // a 3-line view gets a third of the size. getNumberOfLines must return a positive value.
        fs = (double) fs / (double) getNumberOfLines();
        getRealView().setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) fs);
    }

    /**
     * With background true, a null color removes the background and any other color fills it
     * opaque. With false, a rounded background is drawn, white when color is null. Color
     * components are cast to int and alpha is fixed at 0xff.
     */
    protected static void setBackground(TextView tv, Color color, boolean background) {
        int clr = 0;
        if(color != null)
            clr = android.graphics.Color.argb(0xff, (int)color.red, (int)color.green, (int)color.blue);
        
        if(background)
        {
            if(color == null)
                //noinspection deprecation
                tv.setBackgroundDrawable(null);
            else
                tv.setBackgroundColor(clr);
        }
        else
            DisplayUtils.applyRoundedBackground(tv, color == null ? android.graphics.Color.argb(0xff, 255, 255, 255) : clr);
            

    }

    protected static void applyTextColor(TextView tv, Color color, int defaultColor) {
        tv.setTextColor(color != null ?
                android.graphics.Color.argb(0xff, (int)color.red, (int)color.green, (int)color.blue)
            : defaultColor);
    }


    /**
     * Any value other than Right or Center, null included, keeps LEFT.
     */
    protected static void applyAlignment(TextView tv, TextAlignment align) {

        int gravity = Gravity.LEFT;

        if (align == TextAlignment.Right) {
            gravity = Gravity.RIGHT;
        } else if (align == TextAlignment.Center) {
            gravity = Gravity.CENTER;
        }

        tv.setGravity(gravity);
    }


}
