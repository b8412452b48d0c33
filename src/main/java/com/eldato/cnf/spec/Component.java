/*
 * Abstract layout node that turns its Layout directives into absolute geometry relative to its
 * parent Container. Height and width directives are resolved into lists of row and column sizes,
 * positions come from the parent's stored position plus an offset, and resizeSelf stores the
 * results in x, y, width and height, which rect exposes. Each resolver reads the parent's already
 * stored size and position, so a parent must be resized before its children; Container.resize
 * keeps that order. Bad directives are logged through Logger and skipped instead of being thrown.
 */
package com.eldato.cnf.spec;

import com.eldato.cnf.util.Vector;

import java.util.ArrayList;
import java.util.List;

public abstract class Component extends Spec {
    public final String id;
    /**
     * Only rectWithInsets reads padding; a null value means the rect is used as it is.
     */
    public final Edges padding;
    public final Binding binding;
    public final Layout layout;
    public final Color backgroundColor;
    /**
     * The stored geometry is written only by resizeSelf and stays 0 until it runs; children read
     * it through x(), y(), width() and height() when they resolve.
     */
    private double x;
    private double y;
    private double width;
    private double height;
    /**
     * Set by the Container constructor through setParent, and null for the root, which makes every
     * parent-relative value fall back to 0.
     */
    private Container parentContainer;
    /**
     * Each cache is null until its resolver first runs, and every later call returns the stored
     * result without recomputing it.
     */
    private Vector<Double> cachedHeights;
    private Vector<Double> cachedWidths;
    private Double cachedX;
    private Double cachedY;

    public Component(final String id, final Edges padding, final Binding binding, final Layout layout, final Color backgroundColor) {
        this.id = id;
        this.padding = padding;
        this.binding = binding;
        this.layout = layout;
        this.backgroundColor = backgroundColor;
    }

    /**
     * Called only from the Container constructor for each child it receives.
     */
    protected final void setParent(final Container parent) {
        this.parentContainer = parent;
    }

    /**
     * Resolves the layout's height directives into absolute row heights. If the row directive is
     * absolute, it is an index into the parent's resolved rows, and that single height replaces
     * this component's own list. Each directive then yields its absolute value, a percent of the
     * parent's height, the whole parent height, or, when it is last, a remainder of what is left.
     * For example, with a parent height of 400, the directives [50%, remainder] give [200, 200].
     */
    protected final Vector<Double> resolveActualHeights() {
        if (cachedHeights != null) {
            return cachedHeights;
        }
        final List<Double> actualHeights = new ArrayList<>(10);
        if (this.layout != null) {
            Vector<RichNum> rowHeights = this.layout.heights;
            // For example, a row index of 1 with parent rows [100, 300] replaces the list with the
            // single value 300.
            if (layout.row.isAbsolute()) {
                if (this.parent() != null) {
                    final Vector<Double> parentHeights = this.parent().resolveActualHeights();
                    // The index is truncated from a double.
                    final int idx = (int) this.layout.row.value;
                    if (idx < parentHeights.size()) {
                        final double row = parentHeights.get(idx);
                        rowHeights = new Vector<RichNum>().added(new RichNum(row));
                    } else {
                        // When the index is out of range, the component's own heights list is
                        // kept.
                        Logger.error(String.format("[%s>>resolveActualHeights] Invalid row reference at %s; index %d is out of bounds with %d", this.getClass().getName(), this.id, idx, parentHeights.size()));
                    }
                } else {
                    Logger.error(String.format("[%s>>resolveActualHeights] Invalid row reference at %s; parent is null", this.getClass().getName(), this.id));
                }
            }
            // The parent's stored height comes from its resizeSelf; at the root it is 0, so
            // percent, fill and remainder directives all yield 0.
            final double parentHeight = (parent() != null) ? parent().height() : 0.0;
            for (int i = 0; i < rowHeights.size(); i++) {
                final RichNum height = rowHeights.get(i);
                if (height.isAbsolute()) {
                    actualHeights.add(height.value);
                } else if (height.isPercentOfParent()) {
                    actualHeights.add((height.value / 100) * parentHeight);
                } else if (height.isFillParent()) {
                    actualHeights.add(parentHeight);
                } else if (height.isRemainder()) {
                    // A remainder that is not the last directive is logged and adds nothing, so
                    // the result then has fewer entries than there are directives. A directive of
                    // no known kind also adds nothing.
                    if (i == rowHeights.size() - 1) {
                        double totalOfDefinedHeights = 0.0;
                        // Sums the heights already resolved for the earlier directives. For
                        // example, with a 400 parent, absolute 100 then remainder 0
                        // gives 300.
                        for (int j = 0; j < actualHeights.size(); j++) {
                            totalOfDefinedHeights += actualHeights.get(j);
                        }
                        actualHeights.add(parentHeight - totalOfDefinedHeights);
                    } else {
                        Logger.error(String.format("[%s>>resolveActualHeights] Invalid use of Remainder, it must appear as the last directive", this.getClass().getName(), this.id));
                    }
                }
            }
        } else {
            Logger.error(String.format("[%s>>resolveActualHeights] Layout not found at %s", this.getClass().getName(), this.id));
        }
        // An empty list is cached when the layout is missing, so totalHeight then gives 0.
        this.cachedHeights = new Vector<Double>().added(actualHeights);
        return this.cachedHeights;
    }

    /**
     * Resolves width directives into column widths in the same way as resolveActualHeights,
     * reading the parent's column widths and the parent's stored width. For example, with a parent
     * width of 600, the directives [100, remainder] give [100, 500], and a column index of 0 with
     * parent columns [250, 350] gives [250].
     */
    protected final Vector<Double> resolveActualWidths() {
        if (cachedWidths != null) return cachedWidths;

        final List<Double> actualWidths = new ArrayList<>(10);
        if (this.layout != null) {
            Vector<RichNum> colWidths = this.layout.widths;
            if (this.layout.column.isAbsolute()) {
                if (this.parentContainer != null) {
                    final Vector<Double> parentWidths = this.parentContainer.resolveActualWidths();
                    final int idx = (int) this.layout.column.value;
                    // When the index is out of range, the component's own widths list is kept.
                    if (idx < parentWidths.size()) {
                        final double column = parentWidths.get(idx);
                        colWidths = new Vector<RichNum>().added(new RichNum(column));
                    } else {
                        Logger.error(String.format("[%s>>resolveActualWidths] Invalid column reference at %s; index %d is out of bounds with %d", this.getClass().getName(), this.id, idx, parentWidths.size()));
                    }
                } else {
                    Logger.error(String.format("[%s>>resolveActualWidths] Invalid column reference at %s; parent is null", this.getClass().getName(), this.id));
                }
            }
            // At the root the parent width is 0, so percent, fill and remainder widths become 0.
            final double parentWidth = (parent() != null) ? parent().width() : 0.0;
            for (int i = 0; i < colWidths.size(); i++) {
                final RichNum width = colWidths.get(i);
                if (width.isAbsolute()) {
                    actualWidths.add(width.value);
                } else if (width.isPercentOfParent()) {
                    actualWidths.add((width.value / 100) * parentWidth);
                } else if (width.isFillParent()) {
                    actualWidths.add(parentWidth);
                } else if (width.isRemainder()) {
                    if (i == colWidths.size() - 1) {
                        double totalOfDefinedWidths = 0.0;
                        for (int j = 0; j < actualWidths.size(); j++) {
                            totalOfDefinedWidths += actualWidths.get(j);
                        }
                        actualWidths.add(parentWidth - totalOfDefinedWidths);
                    } else {
                        Logger.error(String.format("[%s>>resolveActualWidths] Invalid use of Remainder, it must appear as the last directive", this.getClass().getName(), this.id));
                    }
                }
            }
        } else {
            Logger.error(String.format("[%s>>resolveActualWidths] Layout not found at %s", this.getClass().getName(), this.id));
        }
        this.cachedWidths = new Vector<Double>().added(actualWidths);
        return this.cachedWidths;
    }

    /**
     * Resolves the left edge, starting from the parent's stored x, or 0 at the root. An absolute
     * column index adds the widths of every parent column before it; otherwise the x directive
     * adds an absolute offset, a percent of the parent's width, or an alignment offset. For
     * example, column 2 with parent widths [100, 150, 200] adds 250.
     */
    protected final double resolveActualX() {
        if (cachedX != null) return cachedX;

        double x = parent() != null ? parent().x() : 0.0;
        if (this.layout != null) {
            if (this.layout.column.isAbsolute()) {
                if (this.parentContainer != null) {
                    final Vector<Double> allWidths = this.parentContainer.resolveActualWidths();
                    final int idx = (int) this.layout.column.value;
                    if (idx < allWidths.size()) {
                        for (int i = 0; i < idx; i++) {
                            x += allWidths.get(i);
                        }
                    } else {
                        // When the index is out of range, x stays at the parent's x.
                        Logger.error(String.format("[%s>>resolveActualX] Invalid column reference at %s; index %d is out of bounds with %d", this.getClass().getName(), this.id, idx, allWidths.size()));
                    }
                } else {
                    Logger.error(String.format("[%s>>resolveActualX] Invalid column reference at %s; parent is null", this.getClass().getName(), this.id));
                }
            } else {
                final double parentWidth = (parent() != null) ? parent().width() : 0.0;
                final RichNum xDirective = this.layout.x;
                if (xDirective.isAbsolute()) {
                    x += xDirective.value;
                } else if (xDirective.isPercentOfParent()) {
                    final double result = parentWidth * (xDirective.value / 100.0);
                    x += result;
                } else if (!xDirective.isFillParent()) {
                    if (xDirective.isHorizontalLeft()) {
                        // left side is easy, nothing to add
                    } else if (xDirective.isHorizontalCenter()) {
                        // Centring uses this component's own total width, which resolves and
                        // caches its widths if they are not cached yet; for example, a parent
                        // width of 600 and an own width of 200 add 200.
                        final double result = (parentWidth - this.totalWidth()) / 2.0;
                        x += result;
                    } else if (xDirective.isHorizontalRight()) {
                        // Right alignment adds all the free space; with a parent width of 600 and
                        // an own width of 200 it adds 400.
                        final double result = parentWidth - this.totalWidth();
                        x += result;
                    } else if (xDirective.isRemainder()) {
                        Logger.error(String.format("[%s>>resolveActualX] Invalid Remainder directive found for X at %s", this.getClass().getName(), this.id));
                    }
                }
            }
        } else {
            Logger.error(String.format("[%s>>resolveActualX] Layout not found at %s", this.getClass().getName(), this.id));
        }
        this.cachedX = x;
        return cachedX;
    }

    /**
     * Resolves the top edge the same way resolveActualX resolves the left edge, using rows, parent
     * heights and the y directive. For example, row 1 with parent heights [80, 120] adds 80, and
     * bottom alignment with a parent height of 400 and an own height of 100 adds 300.
     */
    protected final double resolveActualY() {
        if (cachedY != null) return cachedY;

        double y = parent() != null ? parent().y() : 0.0;
        if (this.layout != null) {
            if (this.layout.row.isAbsolute()) {
                if (this.parentContainer != null) {
                    final Vector<Double> allHeights = this.parentContainer.resolveActualHeights();
                    final int idx = (int) this.layout.row.value;
                    if (idx < allHeights.size()) {
                        for (int i = 0; i < idx; i++) {
                            y += allHeights.get(i);
                        }
                    } else {
                        // When the index is out of range, y stays at the parent's y.
                        Logger.error(String.format("[%s>>resolveActualY] Invalid row reference at %s; index %d is out of bounds with %d", this.getClass().getName(), this.id, idx, allHeights.size()));
                    }
                } else {
                    Logger.error(String.format("[%s>>resolveActualY] Invalid row reference at %s; parent is null", this.getClass().getName(), this.id));
                }
            } else {
                final double parentHeight = (parent() != null) ? parent().height() : 0.0;
                final RichNum yDirective = this.layout.y;
                if (yDirective.isAbsolute()) {
                    y += yDirective.value;
                } else if (yDirective.isPercentOfParent()) {
                    final double result = parentHeight * (yDirective.value / 100.0);
                    y += result;
                } else if (!yDirective.isFillParent()) {
                    if (yDirective.isVerticalTop()) {
                        // nothing to add if top
                    } else if (yDirective.isVerticalCenter()) {
                        final double addAmount = (parentHeight - this.totalHeight()) / 2.0;
                        y += addAmount;
                    } else if (yDirective.isVerticalBottom()) {
                        final double addAmount = parentHeight - this.totalHeight();
                        y += addAmount;
                    } else if (yDirective.isRemainder()) {
                        Logger.error(String.format("[%s>>resolveActualY] Invalid Remainder directive found for Y at %s", this.getClass().getName(), this.id));
                    }
                }
            }
        } else {
            Logger.error(String.format("[%s>>resolveActualY] Layout not found at %s", this.getClass().getName(), this.id));
        }
        this.cachedY = y;
        return cachedY;
    }

    /**
     * Sums the resolved row heights and gives 0 for an empty list.
     */
    protected final double totalHeight() {
        final Vector<Double> resolvedHeights = resolveActualHeights();
        double acc = 0.0;
        for (final Double d : resolvedHeights) {
            acc += d;
        }
        return acc;
    }

    /**
     * Sums the resolved column widths and gives 0 for an empty list.
     */
    protected final double totalWidth() {
        final Vector<Double> resolvedWidths = resolveActualWidths();
        double acc = 0.0;
        for (final Double d : resolvedWidths) {
            acc += d;
        }
        return acc;
    }

    public final double height() {
        return this.height;
    }

    public final Container parent() {
        return this.parentContainer;
    }

    /**
     * Built from the stored values, so it is all zeros until resize has run.
     */
    public final Rect rect() {
        return new Rect(x, y, width, height);
    }

    public final Rect rectWithInsets() {
        final Rect rect = this.rect();

        return this.padding != null ? rect.inset(this.padding) : rect;
    }

    /**
     * Container overrides this to resize its whole subtree in parent-first order.
     */
    public void resize() {
        this.resizeSelf();
    }

    /**
     * Without a layout, the component simply copies the parent's stored rect, or zeros at the
     * root. With a layout, the four values come from the resolvers, which read the parent's stored
     * geometry and so need the parent resized first.
     */
    protected void resizeSelf() {
        double newX = parent() != null ? parent().x() : 0.0;
        double newY = parent() != null ? parent().y() : 0.0;
        double newWidth = parent() != null ? parent().width() : 0.0;
        double newHeight = parent() != null ? parent().height() : 0.0;

        if (layout != null) {
            newX = resolveActualX();
            newY = resolveActualY();
            newWidth = totalWidth();
            newHeight = totalHeight();
        } else {
            Logger.error(String.format("[%s>>resizeSelf] Layout not found at %s", this.getClass().getName(), this.id));
        }

        this.x = newX;
        this.y = newY;
        this.width = newWidth;
        this.height = newHeight;
    }

    /**
     * Walks up the parent chain until a Form answers; gives null when no Form encloses this
     * component.
     */
    public Form topForm() {
        return parent() != null ? parent().topForm() : null;
    }

    public final double width() {
        return this.width;
    }

    public final double x() {
        return this.x;
    }

    public final double y() {
        return this.y;
    }
}
