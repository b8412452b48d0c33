/*
 * Boolean test used by the find, findIndex and put lookups in the collections.
 */
package com.eldato.cnf.util;

public interface Predicate<T> {
    boolean eval(T value);
}
