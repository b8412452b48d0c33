/*
 * Callback contract that EventDispatcher calls for plain events, counted events and text messages.
 */
package app.dialog.client;

public interface DispatchListener {
    void onEvent(CallTiming pKeyboardFocusable);

    void onCountedEvent(CallTiming pKeyboardFocusable);

    void onMessage(String pMessage);
}
