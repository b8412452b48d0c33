/*
 * Null-tolerant equality: two nulls are equal, one null is not, and otherwise equals decides.
 */
package com.eldato.cnf.spec;

public class CompareTools {

    private CompareTools() {
    }

    public static boolean eq(final Object obj1, final Object obj2) {
        return (obj1 != null && obj2 != null) ? obj1.equals(obj2) : obj1 == obj2;
    }
}
