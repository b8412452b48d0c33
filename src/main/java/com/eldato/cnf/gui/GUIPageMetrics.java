/*
 * Converts CNF coordinates to GUI units by multiplying by pointsPerUOM. Widths, heights and x are
 * plain products; y is also shifted down by whole form heights for earlier pages plus the page
 * separators. The separator height is zero until setPageSeparatorHeight is called.
 */
package com.eldato.cnf.gui;

import com.eldato.cnf.spec.Edges;
import com.eldato.cnf.spec.Rect;

public class GUIPageMetrics {

    private double pageSeparatorHeight;
    private final int pageIndex;
    public final double formWidth;
    public final double formHeight;
    public final double pointsPerUOM;

    public GUIPageMetrics(double formWidth, double formHeight, double pointsPerUOM) {
        this(formWidth, formHeight, pointsPerUOM, 0);
    }

    public GUIPageMetrics(double formWidth, double formHeight, double pointsPerUOM, int pageIndex) {
        this.formWidth = formWidth;
        this.formHeight = formHeight;
        this.pointsPerUOM = pointsPerUOM;
        this.pageIndex = pageIndex;
    }

    public Rect convertToGUISpace(Rect src) {
        final double x = xInGUIUnits(src.x);
        final double y = yInGUIUnits(src.y);
        final double w = widthInGUIUnits(src.width);
        final double h = heightInGUIUnits(src.height);
        return new Rect(x, y, w, h);
    }

    public Edges edgesInGUIUnits(Edges src) {
        final double top 	= heightInGUIUnits(src.top);
        final double left 	= widthInGUIUnits(src.left);
        final double bottom = heightInGUIUnits(src.bottom);
        final double right 	= widthInGUIUnits(src.right);
        return new Edges(top, left, bottom, right);
    }

    public double getPageSeparatorHeight() {
        return pageSeparatorHeight;
    }

    public double heightInGUIUnits(double cnfHeightInCnfUnits) {
        return cnfHeightInCnfUnits * pointsPerUOM;
    }

    public void setPageSeparatorHeight(double pageSeparatorHeight) {
        this.pageSeparatorHeight = pageSeparatorHeight;
    }

    public double widthInGUIUnits(double cnfWidthInCnfUnits) {
        return cnfWidthInCnfUnits * pointsPerUOM;
    }

    public double xInGUIUnits(double cnfXInCnfUnits) {
        return cnfXInCnfUnits * pointsPerUOM;
    }

    /**
     * Return the el y value within the whole form container (view) based on its CNF y coord in its page.
     */
    public double yInGUIUnits(double cnfYInCnfUnits) {
        double contentYInGUIUnits = cnfYInCnfUnits * pointsPerUOM;
        // Half a separator sits above the first page, then one full separator per earlier page.
        // Example: pointsPerUOM 2, formHeight 100, separator 20, pageIndex 1, y 10 gives 20 plus
        // 200 plus 30, so 250; on page 0 the same y gives 30.
        double separatorOffsetY = (pageIndex * pageSeparatorHeight) + pageSeparatorHeight / 2.0;
        return contentYInGUIUnits + heightInGUIUnits(formHeight) * pageIndex + separatorOffsetY;
    }
}
