/*
 * Holds one of two types; isLeft and isRight tell which accessor works.
 */
package com.eldato.cnf.util;

public abstract class Either<A,B> {

    public abstract boolean isLeft();
    public abstract boolean isRight();
    public abstract A left();
    public abstract B right();
}
