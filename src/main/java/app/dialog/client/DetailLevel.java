/*
 * Lists two levels of detail, MINIMUM and RECURSIVE_OPEN.
 */
package app.dialog.client;

public enum DetailLevel {
    MINIMUM,
    RECURSIVE_OPEN
}
