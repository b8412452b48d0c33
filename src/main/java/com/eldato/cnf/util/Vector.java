/*
 * Immutable-style list over a private ArrayList: every changing operation (added, inserted,
 * removed, updated) copies the items into a new ArrayList and returns a new Vector, so an existing
 * Vector never changes after construction. Bounds are checked up front and reported as
 * IndexOutOfBoundsException naming the operation and index. Iteration goes through VectorIter,
 * which reads by index through get.
 */
package com.eldato.cnf.util;

import java.util.ArrayList;
import java.util.Iterator;

public final class Vector<T> implements Iterable<T> {

    /**
     * Shared by every element type through empty(); it is never modified because all operations
     * return copies.
     */
    private static final Vector<Object> EMPTY = new Vector<Object>();

    private final ArrayList<T> items;

    public Vector() {
        items = new ArrayList<T>(0);
    }

    public Vector(final T ... items) {
        // Copies the array's elements, so later writes to the array cannot reach this Vector.
        final ArrayList<T> temp = new ArrayList<T>(items.length);
        for (final T item : items) {
            temp.add(item);
        }
        this.items = temp;
    }

    public Vector(final Iterable<T> iterable) {
        final ArrayList<T> temp = new ArrayList<T>();
        for (final T item : iterable) {
            temp.add(item);
        }
        this.items = temp;

    }

    @SuppressWarnings("unchecked")
    public static final <U> Vector<U> empty() {
        return (Vector<U>) EMPTY;
    }

    /**
     * Takes ownership of the list; it is only called with freshly built copies.
     */
    private Vector(final ArrayList<T> items) {
        this.items = items;
    }

    public Vector<T> added(final T item) {
        final ArrayList<T> temp = new ArrayList<T>(this.items.size() + 1);
        temp.addAll(this.items);
        temp.add(item);
        return new Vector<T>(temp);
    }

    public Vector<T> added(final Iterable<T> iterable) {
        // The capacity is only a starting size; the ArrayList grows as the iterable adds more.
        final ArrayList<T> temp = new ArrayList<T>(this.items.size() + 1);
        temp.addAll(this.items);
        for (final T item : iterable) {
            temp.add(item);
        }
        return new Vector<T>(temp);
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

    public int findIndex(Predicate<T> predicate) {
        int result = -1;
        // Returns the first matching position, or -1 when none matches; AssocList.put relies on
        // that -1.
        for(int i = 0; i < this.items.size(); i++) {
            if(predicate.eval(this.items.get(i))) {
                result = i;
                break;
            };
        }
        return result;
    }

    public T get(final int index) {
        if (index < 0 || index >= this.items.size()) {
            throw new IndexOutOfBoundsException("get " + index);
        }
        return this.items.get(index);
    }

    public int indexOf(final T item) {
        // Uses equals via ArrayList.indexOf and gives -1 when the item is absent.
        return this.items.indexOf(item);
    }

    public Vector<T> inserted(final int index, final T item) {
        // An index equal to size appends; a negative index is rejected by ArrayList.add with its
        // own IndexOutOfBoundsException.
        if (index > this.items.size()) {
            throw new IndexOutOfBoundsException("inserted " + index);
        }
        final ArrayList<T> temp = new ArrayList<T>(this.items.size() + 1);
        temp.addAll(this.items);
        temp.add(index, item);
        return new Vector<T>(temp);
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    public boolean isNotEmpty() {
        return !isEmpty();
    }

    public Iterator<T> iterator() {
        return new VectorIter<T>(this);
    }

    public T last() {
        // An empty Vector gives null rather than throwing.
        return this.size() == 0 ? null : get(this.size() - 1);
    }

    public <R> Vector<R> map(final Function1<T,R> function) {
        Vector<R> temp = new Vector<R>();
        for(final T item : this) {
            final R newVal = function.eval(item);
            // Each added call copies the list built so far, so mapping n items makes n copies.
            temp = temp.added(newVal);
        }
        return temp;
    }

    public Vector<T> removed(final int index) {
        if (index < 0 || index >= this.items.size()) {
            throw new IndexOutOfBoundsException("removed " + index);
        }
        final ArrayList<T> temp = new ArrayList<T>(this.items.size());
        temp.addAll(this.items);
        temp.remove(index);
        return new Vector<T>(temp);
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

    public Vector<T> updated(int index, T item) {
        if (index < 0 || index >= this.items.size()) {
            throw new IndexOutOfBoundsException("updated " + index);
        }
        final ArrayList<T> temp = new ArrayList<T>(this.items.size());
        temp.addAll(this.items);
        // set replaces the element in place on the copy, keeping the size unchanged.
        temp.set(index, item);
        return new Vector<T>(temp);
    }
}
