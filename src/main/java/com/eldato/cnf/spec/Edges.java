/*
 * Immutable four-sided measure used for padding and border widths. Two Edges are equal only when
 * all four sides match exactly, and the hash sums the truncated sides, so equal values always hash
 * equal.
 */
package com.eldato.cnf.spec;

public class Edges extends Property {
    public static final Edges ZERO = new Edges(0, 0, 0, 0);
    public final double top;
    public final double left;
    public final double bottom;
    public final double right;

    /**
     * Arguments run top, left, bottom, right, which is not clockwise order.
     */
    public Edges(final double top, final double left, final double bottom, final double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    @Override
    public String defaultFormatted() {
        return "Edges(top=" + this.top + ",left=" + this.left + ",bottom=" + this.bottom + ",right=" + this.right + ")";
    }

    @Override
    public boolean equals(final Object o) {
        boolean result = false;
        if (o instanceof Edges) {
            final Edges e = (Edges) o;
            result = this.top == e.top && this.left == e.left && this.bottom == e.bottom && this.right == e.right;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return (int) this.top + (int) this.left + (int) this.bottom + (int) this.right;
    }

    /**
     * True when any side is nonzero; for example, Edges(0, 0, 0, 2) is not empty, while ZERO is
     * empty.
     */
    public boolean notEmpty() {
        return this.top != 0.0 || this.left != 0.0 || this.right != 0.0 || this.bottom != 0.0;
    }
}
