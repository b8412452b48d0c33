/*
 * Immutable singly linked list in which every chain ends at one shared empty cell, marked by a
 * null head; the constructors reject null heads and tails to keep it that way. No cell is ever
 * changed: prepending shares the existing list, while appending, removing and mapping rebuild it
 * by pushing onto a reversed copy and reversing again.
 */
package com.eldato.cnf.util;

import com.eldato.cnf.spec.NativeFormsException;

public final class Cons<T> implements Iterable<T> {

    /**
     * The only cell with a null head; nil() hands it out for every element type, and ConsIter
     * stops when it reaches this exact object.
     */
    private static final Cons<? extends Object> NIL = new Cons();

    private final T head;
    private final Cons<T> tail;

    private Cons() {
        this.head = null;
        this.tail = null;
    }

    @SuppressWarnings("unchecked")
    public static <U> Cons<U> nil() {
        return (Cons<U>)NIL;
    }

    public Cons(T head) {
        if (head == null) {
            throw new NullPointerException("head");
        }
        this.head = head;
        this.tail = (Cons<T>) NIL;
    }

    public Cons(T head, Cons<T> tail) {
        if (head == null) {
            throw new NullPointerException("head");
        }
        if (tail == null) {
            throw new NullPointerException("tail");
        }
        this.head = head;
        this.tail = tail;
    }

    public Cons<T> added(T value) {
        return appended(value);
    }

    public Cons<T> appended(final T value) {
        Cons<T> temp = nil();
        for (T e : this) {
            temp = new Cons<>(e, temp);
        }
        // Example: [1,2] is first copied backwards to [2,1], 3 is pushed to give [3,2,1], and
        // reversing yields [1,2,3].
        return new Cons<>(value, temp).reversed();
    }

    public Cons<T> appendedAll(final T... values) {
        // Working on the reversed list lets each value be pushed on the front; the final reverse
        // restores the original order, followed by the values in argument order.
        Cons<T> temp = reversed();
        for (T v : values) {
            temp = new Cons<>(v, temp);
        }
        return temp.reversed();
    }

    public Cons<T> appendedAll(final Cons<T> values) {
        Cons<T> temp = reversed();
        for (T v : values) {
            temp = new Cons<>(v, temp);
        }
        return temp.reversed();
    }

    public Option<T> find(final Predicate<T> predicate) {
        T result = null;
        for (T item : this) {
            if (predicate.eval(item)) {
                result = item;
                break;
            }
        }
        // Null can only mean no match, since cells never hold a null head.
        return result == null ? None.<T>none() : new Some<T>(result);
    }

    public T get(int index) {
        if (index < 0) throw new IllegalArgumentException("negative index exception");
        Cons<T> temp = this;
        int i = 0;
        // An index equal to or above the length walks onto the empty cell, whose head() or tail()
        // then throws NativeFormsException.
        while (i < index) {
            i += 1;
            temp = temp.tail();
        }
        return temp.head();
    }

    public T head() {
        if (head == null) throw new NativeFormsException("head() is not valid for Nil cons");
        return head;
    }

    public boolean isEmpty() {
        return isNil();
    }

    public boolean isNil() {
        return head == null;
    }

    public boolean isNotEmpty() {
        return !isNil();
    }

    public ConsIter<T> iterator() {
        return new ConsIter<T>(this);
    }

    public T last() {
        if (head == null) throw new NativeFormsException("last() is not valid for Nil cons");
        T result = null;
        for (T item : this) {
            result = item;
        }
        return result;
    }

    public <R> Cons<R> map(final Function1<T, R> fun) {
        Cons<R> temp = (Cons<R>) NIL;
        // Walking the reversed list and pushing each result keeps the output in the input's order,
        // but fun is called from the last element to the first.
        for (T val : this.reversed()) {
            R newVal = fun.eval(val);
            temp = new Cons<R>(newVal, temp);
        }
        return temp;
    }

    public Cons<T> prepended(final T value) {
        return new Cons<T>(value, this);
    }

    public Cons<T> prependedAll(final T... values) {
        Cons<T> temp = this;
        // Going from the last argument backwards leaves values[0] at the front: prependedAll(1,2)
        // on [3] gives [1,2,3].
        for (int i = values.length - 1; i > -1; i--) {
            temp = new Cons<T>(values[i], temp);
        }
        return temp;
    }

    public Cons<T> prependedAll(final Cons<T> values) {
        Cons<T> temp = this;
        for (T value : values.reversed()) {
            temp = new Cons<T>(value, temp);
        }
        return temp;
    }

    /**
     * Drops every equal element; survivors are pushed on the front, then reversed to keep order.
     */
    public Cons<T> removed(final T value) {
        Cons<T> temp = (Cons<T>) NIL;
        for (T val : this) {
            if (!val.equals(value)) {
                temp = new Cons<T>(val, temp);
            }
        }
        return temp.reversed();
    }

    public Cons<T> reversed() {
        Cons<T> temp = (Cons<T>) NIL;
        for (final T val : this) {
            temp = new Cons<T>(val, temp);
        }
        return temp;
    }

    public Cons<T> tail() {
        if (head == null) throw new NativeFormsException("tail() is not valid for Nil cons");
        return tail;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append('[');
        for (T item : this) {
            if (sb.length() > 1) sb.append(',');
            sb.append("" + item);
        }
        sb.append(']');
        return sb.toString();
    }

    public void visit(Visitor<T> vtr) {
        for (T item : this) {
            vtr.visit(item);
        }
    }
}
