/*
 * Abstract dialog controller base whose constructor passes no dialog redirection upward.
 */
package app.controller;

public abstract class BaseDialogController extends DialogController {

	protected BaseDialogController() {
		super(null);
	}

}
