/*
 * Adapts the HashMap entry iterator behind a Map into an iterator of Assoc pairs, creating a new
 * Assoc per entry; removal is unsupported.
 */
package com.eldato.cnf.util;

import java.util.Iterator;

public class MapIter<K,V> implements Iterator<Assoc<K,V>> {
    private final Iterator<java.util.Map.Entry<K,V>> entries;
    
    public MapIter(Map<K,V> map) {
        // Relies on Map's package-visible entryIterator.
        this.entries = map.entryIterator();
    }

    public boolean hasNext() {
        return this.entries.hasNext();
    }

    public void remove() {
        throw new UnsupportedOperationException("ConsIter.remove()");
    }

    public Assoc<K,V> next() {
        final java.util.Map.Entry<K,V> entry = this.entries.next();
        return new Assoc<K,V>(entry.getKey(), entry.getValue());
    }
}
