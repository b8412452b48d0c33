/*
 * Iterator over a Cons that steps from each cell to its tail and is exhausted when it reaches the
 * shared empty cell, compared by identity.
 */
package com.eldato.cnf.util;

import java.util.Iterator;

public class ConsIter<T> implements Iterator<T> {
    private final Object lock = new Object();
    private Cons<T> current;

    public ConsIter(Cons<T> items) {
        this.current = items;
    }

    public boolean hasNext() {
        return this.current != Cons.<T>nil();
    }

    public T next() {
        synchronized (this.lock) {
            T result = null;
            // Once exhausted, next returns null instead of throwing.
            if (this.current != Cons.<T>nil()) {
                result = this.current.head();
                this.current = this.current.tail();
            }
            return result;
        }
    }

    public void remove() {
        throw new UnsupportedOperationException("ConsIter.remove()");
    }
}
