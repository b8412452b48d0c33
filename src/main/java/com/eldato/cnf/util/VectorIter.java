/*
 * Iterator that reads a Vector by index from 0 to size minus 1, guarding its position with a
 * private lock.
 */
package com.eldato.cnf.util;

import java.util.Iterator;

public class VectorIter<T> implements Iterator<T> {
    private final Object lock = new Object();
    private Vector<T> vector;
    private int index = 0;

    public VectorIter(Vector<T> vect) {
        this.vector = vect;
    }

    public boolean hasNext() {
        synchronized (this.lock) {
            return this.index < this.vector.size();
        }
    }

    public T next() {
        synchronized (this.lock) {
            // Calling hasNext here re-enters the same lock, which Java monitors allow; past the
            // end it throws IllegalStateException.
            if (hasNext()) {
                T result = vector.get(this.index);
                this.index++;
                return result;
            } else {
                throw new IllegalStateException("VectorIter.next");
            }
        }
    }

    public void remove() {
        throw new UnsupportedOperationException("VectorIter.remove()");
    }
}
