/*
 * Either holding a right-side value; asking it for the left side throws a RuntimeException, and
 * toString shows the held value.
 */
package com.eldato.cnf.util;

public class Right<A, B> extends Either<A,B> {
    private final B item;
    public Right(B item) { this.item = item; }
    public A left() { throw new RuntimeException("Right cannot provide a left side value"); }
    public B right() { return this.item; }
    public String toString() {
        return "Right(" + this.item + ")";
    }
    public boolean isLeft() { return false; }
    public boolean isRight() { return true; }
}
