/*
 * Callback applied to each item, as Cons.visit does in list order.
 */
package com.eldato.cnf.util;

public interface Visitor<T> {
    void visit(T item);
}
