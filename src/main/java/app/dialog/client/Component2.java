/*
 * Empty abstract supertype shared by several of the parsed definition classes.
 */
package app.dialog.client;

public abstract class Component2 {
}
