package app.controller;

/**
 * An interface used for Controller listeners
 *
 */
public interface ControllerListener {
    /**
     * Notifies listeners that the controller is closing
     */
    public void onControllerClosing();
}
