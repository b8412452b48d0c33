/*
 * Callback pair: continueWith receives a result, and errorWith receives the failure.
 */
package com.eldato.cnf.util;

public interface Continuation<T> {
    void continueWith(T v);
    void errorWith(Throwable t);
}
