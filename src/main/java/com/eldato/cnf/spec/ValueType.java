/*
 * Data type tags, with Undefined as the first constant.
 */
package com.eldato.cnf.spec;

public enum ValueType {
    Undefined,
    Boolean,
    Date,
    DateTime,
    Decimal,
    Float,
    Integer,
    LargeBinary,
    LargeString,
    String,
    Time
}
