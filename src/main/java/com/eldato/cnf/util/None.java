/*
 * Empty Option, kept as one shared instance; value() throws NativeFormsException.
 */
package com.eldato.cnf.util;

import com.eldato.cnf.spec.NativeFormsException;

public class None<T> extends Option<T> {

    private static final None<?> NONE = new None();

    public boolean isNone() {
        return true;
    }

    public boolean isSome() {
        return false;
    }

    public T value() {
        throw new NativeFormsException("None does not have a value");
    }

    public String toString() {
        return "None";
    }

    @SuppressWarnings("unchecked")
    public static <U> None<U> none() {
        // The unchecked cast holds because None stores no value of any type.
        return (None<U>) NONE;
    }
}
