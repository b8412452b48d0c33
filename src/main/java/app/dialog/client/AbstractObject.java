/*
 * Abstract base with only a no-argument constructor that calls super.
 */
package app.dialog.client;

public abstract class AbstractObject {

	public AbstractObject() {
		super();
	}

}
