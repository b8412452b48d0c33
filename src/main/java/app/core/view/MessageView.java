package app.core.view;

/**
 * The view a controller shows; Controller.show() shows it, and the error handler is handed it on
 * display.
 */
public interface MessageView {
	void show();
}
