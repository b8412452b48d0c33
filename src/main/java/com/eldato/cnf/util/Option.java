package com.eldato.cnf.util;

/**
 * Optional value: check isSome or isNone before calling value, which only Some supports.
 */
public abstract class Option<T> {

    public abstract boolean isNone();
    public abstract boolean isSome();
    public abstract T value();
}
