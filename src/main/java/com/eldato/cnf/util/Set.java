/*
 * Immutable-style set over a private HashSet: added and removed copy the elements into a new
 * HashSet and wrap it, leaving the receiver unchanged. Iteration goes through SetIter using
 * itemIterator, so the order follows the HashSet, and find, map and toString see elements in that
 * order.
 */
package com.eldato.cnf.util;

import java.util.HashSet;
import java.util.Iterator;

public final class Set<T> implements Iterable<T> {
    
    private HashSet<T> items;

    public Set() {
        this.items = new HashSet<T>(0);
    }
    
    public Set(T ... items) {
        final HashSet<T> temp = new HashSet<T>(items.length);
        for(T item : items) {
            temp.add(item);
        }
        this.items = temp;
    }
        
    /**
     * Takes ownership of the given HashSet; callers pass a freshly built one.
     */
    private Set(final HashSet<T> items) {
        this.items = items;
    }

    protected final Iterator<T> itemIterator() {
        return this.items.iterator();
    }
    
    public Set<T> added(final T item) {
        final HashSet<T> temp = new HashSet<T>(this.items.size() + 1);
        temp.addAll(this.items);
        temp.add(item);
        return new Set<T>(temp);
    }

    public boolean contains(final T item) {
        boolean found = false;
        // Compares each element with equals in turn, so a lookup costs time proportional to the
        // size.
        for(T contained : this) {
            if(contained.equals(item)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public Option<T> find(final Predicate<T> predicate) {
        Option<T> val = None.none();
        for (final T item : this) {
            if (predicate.eval(item)) {
                val = new Some<T>(item);
                break;
            }
        }
        return val;
    }

    public Iterator<T> iterator() {
        return new SetIter<T>(this);
    }

    public <R> Vector<R> map(final Function1<T,R> function) {
        Vector<R> temp = new Vector<R>();
        for(final T item : this) {
            final R newVal = function.eval(item);
            // Results go into a Vector, so equal results from different elements are all kept:
            // mapping {1,-1} with abs gives two 1s.
            temp = temp.added(newVal);
        }
        return temp;
    }

    public Set<T> removed(final T item) {
        final HashSet<T> temp = new HashSet<T>(this.items.size());
        temp.addAll(this.items);
        temp.remove(item);
        return new Set<T>(temp);
    }

    public int size() {
        return this.items.size();
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append('[');
        for (final T item : this) {
            if (sb.length() > 1) sb.append(',');
            sb.append("" + item);
        }
        sb.append(']');
        return sb.toString();
    }
}
