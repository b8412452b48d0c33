/*
 * Holds two values in public final fields; toString shows them as Pair(one, two).
 */
package com.eldato.cnf.util;

/**
 * Immutable pair of two values.
 */
public final class Pair<A, B> {
    public final A one;
    public final B two;

    public Pair(A one, B two) {
        this.one = one;
        this.two = two;
    }

    public String toString() {
        return "Pair(" + this.one + ", " + this.two + ")";
    }
}
