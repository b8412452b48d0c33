package com.eldato.cnf.spec;

/**
 * Indicates how the value {widget} of an attribute is placed in reference to its control {widget}
 */
public enum ValuePlacement {
    absolute,
    none
}
