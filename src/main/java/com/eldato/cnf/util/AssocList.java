/*
 * Treats a Vector of key-value Assoc pairs as a small map, searching it linearly and comparing
 * keys with equals. Lookups stop at the first matching pair, and put returns a new Vector instead
 * of changing the one passed in, either replacing the first match in place or appending at the
 * end.
 */
package com.eldato.cnf.util;

public class AssocList {
    static public <K,V> boolean containsKey(K key, Vector<Assoc<K,V>> assocs) {
        boolean result = false;
        for(Assoc<K,V> a : assocs) {
            if(a.key.equals(key)) {
                result = true;
                break;
            }
        }
        return result;
    }

    static public <K,V> Option<V> get(K key, Vector<Assoc<K,V>> assocs) {
        Option<V> result = None.none();
        for(Assoc<K,V> a : assocs) {
            if(a.key.equals(key)) {
                result = new Some<V>(a.value);
                break;
            }
        }
        return result;
    }

    static public <V> Vector<V> getStartsWith(String prefix, Vector<Assoc<String,V>> assocs) {
        Vector<V> result = Vector.empty();
        for(Assoc<String,V> a : assocs) {
            if(a.key.startsWith(prefix)) {
                // Values keep the order of their pairs, and each match copies the result Vector.
                result = result.added(a.value);
            }
        }
       return result;
    }

    static public <K,V> Vector<Assoc<K,V>> put(final K key, final V value, Vector<Assoc<K,V>> assocs) {
        final int foundIndex = assocs.findIndex
            (
                new Predicate<Assoc<K,V>>() {
                    public boolean eval(Assoc<K,V> assoc) {
                        return assoc.key.equals(key);
                    }
                }
            );
        // Example: with keys [a,b], put(b,9) finds index 1 and replaces that pair, while put(c,9)
        // gets -1 and appends.
        if(foundIndex > -1)
            return assocs.updated(foundIndex, new Assoc<K,V>(key, value));
        else
            return assocs.added(new Assoc<K,V>(key, value));
    }
}
