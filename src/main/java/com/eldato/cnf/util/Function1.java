/*
 * Single-argument function, used by the map methods of the collections here.
 */
package com.eldato.cnf.util;

public interface Function1<T, R> {
    R eval(T value);
}
