/*
 * Process-wide event hub. Listeners added with addListener are called in registration order for
 * each event, counted event or message that is fired.
 */
package app.dialog.client;

import java.util.ArrayList;
import java.util.List;

public class EventDispatcher {
	/**
	 * Creates the shared dispatcher on the first call and returns that same object on later calls;
	 * the constructor is protected.
	 */
	public static final EventDispatcher getInstance() {
		if (instance == null) {
			instance = new EventDispatcher();
		}

		return instance;
	}

    void fireEvent(CallTiming pKeyboardFocusable) {
        for (DispatchListener listener : listeners)
            listener.onEvent(pKeyboardFocusable);
    }

    public void addListener(DispatchListener pListener) {
        listeners.add(pListener);
    }

    /**
     * The counter is incremented before listeners are notified, so with its starting value of 1
     * the first call returns 2.
     */
    int fireCountedEvent(CallTiming pKeyboardFocusable) {
        eventCount += 1;

        for (DispatchListener listener : listeners)
            listener.onCountedEvent(pKeyboardFocusable);

        return eventCount;
    }

    public void fireMessage(String pText) {
        for (DispatchListener listener : listeners)
            listener.onMessage(pText);
    }

    protected EventDispatcher() {
    }

	public static EventDispatcher instance;
	private int eventCount = 1;
	private List<DispatchListener> listeners = new ArrayList<DispatchListener>();

}
