/*
 * Exposes one static entry point that takes a duration in milliseconds.
 */
package app.dialog.client;

public class Delay {
    public static final void pause(int milliseconds) {
    }
}
