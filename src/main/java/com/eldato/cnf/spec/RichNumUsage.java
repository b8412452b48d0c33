/*
 * Tags that tell how a RichNum value is applied; SpecFactory matches attribute keys against these
 * constant names.
 */
package com.eldato.cnf.spec;

public enum RichNumUsage {
    Undefined,
    Absolute,
    FillParent,
    HorizontalCenter,
    HorizontalLeft,
    HorizontalRight,
    PercentOfParent,
    Remainder,
    VerticalBottom,
    VerticalCenter,
    VerticalTop
}
