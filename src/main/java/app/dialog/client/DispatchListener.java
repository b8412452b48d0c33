package app.dialog.client;

/**
 * Receives dispatcher notifications; each method matches one fire method.
 */
public interface DispatchListener {
    void onEvent(KeyboardFocusable pKeyboardFocusable);

    void onCountedEvent(KeyboardFocusable pKeyboardFocusable);

    void onMessage(String pMessage);
}
