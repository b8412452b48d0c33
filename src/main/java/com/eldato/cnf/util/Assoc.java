package com.eldato.cnf.util;

/**
 * Immutable key/value pair; the spec reader hands each element on as one, keyed by its name.
 */
public final class Assoc<K, V> {
    public final K key;
    public final V value;

    public Assoc(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public String toString() {
        return "Assoc(" + this.key + ", " + this.value + ")";
    }
}
