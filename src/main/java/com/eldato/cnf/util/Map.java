/*
 * Immutable-style map over a private HashMap: updated and removed copy the whole table into a new
 * HashMap and return a new Map, leaving the receiver untouched. Iteration goes through MapIter,
 * which reads entryIterator and yields each entry as a fresh Assoc, so the order is whatever
 * HashMap gives.
 */
package com.eldato.cnf.util;

import java.util.HashMap;
import java.util.Iterator;

public final class Map<K, V> implements Iterable<Assoc<K, V>> {

    private HashMap<K, V> table;

    public Map() {
        this.table = new HashMap<K, V>(0);
    }

    public Map(final Assoc<K, V> ... associations) {
        final HashMap<K, V> table = new HashMap<K, V>(associations.length);
        for (final Assoc<K, V> assoc : associations) {
            // With duplicate keys, the later association wins.
            table.put(assoc.key, assoc.value);
        }
        this.table = table;
    }

    /**
     * Takes ownership of the given table, so callers must pass a fresh HashMap that nothing else
     * holds.
     */
    private Map(final HashMap<K, V> table) {
        this.table = table;
    }

    protected final Iterator<java.util.Map.Entry<K,V>> entryIterator() {
        return this.table.entrySet().iterator();
    }

    public boolean containsKey(final K key) {
        return this.table.containsKey(key);
    }

    public Option<Assoc<K,V>> find(final Predicate<Assoc<K,V>> predicate) {
        Assoc<K,V> val = null;
        for (final java.util.Map.Entry<K,V> assoc : this.table.entrySet()) {
            val = new Assoc<K,V>(assoc.getKey(), assoc.getValue());
            if (predicate.eval(val)) {
                break;
            }
            // Reset after a miss, so that finishing the loop without a match leaves null and
            // yields None.
            val = null;
        }
        return val == null ? None.<Assoc<K,V>>none() : new Some<Assoc<K,V>>(val);
    }

    public V get(final K key) {
        return this.table.get(key);
    }

    public Iterator<Assoc<K,V>> iterator() {
        return new MapIter<K,V>(this);
    }

    public <K2,V2> Map<K2,V2> map(final Function1<Assoc<K,V>,Assoc<K2,V2>> function) {
        Map<K2,V2> temp = new Map<K2,V2>();
        for(final Assoc<K,V> assoc : this) {
            final Assoc<K2,V2> newVal = function.eval(assoc);
            // Each step copies the table built so far; if two entries map to the same new key, the
            // one iterated later wins.
            temp = temp.updated(newVal.key, newVal.value);
        }
        return temp;
    }

    public Map<K, V> removed(final K key) {
        final HashMap<K, V> temp = new HashMap<K, V>(this.table.size());
        temp.putAll(this.table);
        temp.remove(key);
        return new Map<K, V>(temp);
    }

    public int size() {
        return this.table.size();
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append('[');
        for (final Assoc<K,V> value : this) {
            if (sb.length() > 1) sb.append(',');
            sb.append("" + value);
        }
        sb.append(']');
        return sb.toString();
    }

    public Map<K, V> updated(final K key, final V value) {
        final HashMap<K, V> temp = new HashMap<K, V>(this.table.size() + 1);
        temp.putAll(this.table);
        temp.put(key, value);
        return new Map<K, V>(temp);
    }
}
