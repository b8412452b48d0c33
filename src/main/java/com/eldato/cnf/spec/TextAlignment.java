package com.eldato.cnf.spec;

/**
 * Horizontal text alignment; the shown components default to Left.
 */
public enum TextAlignment {
    Left,
    Center,
    Right
}
