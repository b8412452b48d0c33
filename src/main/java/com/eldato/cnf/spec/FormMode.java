/*
 * The two modes a form can be in, passed to DataSource formatting.
 */
package com.eldato.cnf.spec;

public enum FormMode {
    Display, Edit
}
