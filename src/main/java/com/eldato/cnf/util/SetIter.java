/*
 * Iterator over a Set that delegates to the HashSet iterator from itemIterator and refuses remove.
 */
package com.eldato.cnf.util;

import java.util.Iterator;

public class SetIter<T> implements Iterator<T> {
    private Iterator<T> items;

    public SetIter(Set<T> set) {
        this.items = set.itemIterator();
    }

    public boolean hasNext() {
        return this.items.hasNext();
    }

    public T next() { return this.items.next(); }

    public void remove() {
        throw new UnsupportedOperationException("SetIter.remove()");
    }
}
