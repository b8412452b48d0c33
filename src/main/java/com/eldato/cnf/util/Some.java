package com.eldato.cnf.util;

/**
 * Option holding a value; the constructor accepts null, in which case isSome is still true and
 * value returns null.
 */
public class Some<T> extends Option<T> {

    private final T item;

    public Some(T item) { this.item = item; }

    public boolean isNone() { return false; }

    public boolean isSome() { return true; }

    public T value() { return this.item; }

    public String toString() {
        return "Some(" + this.item + ")";
    }
}
