/*
 * Controller titled with its own fixed string, using a caller-supplied view.
 */
package app.controller;

import app.core.view.MessageView;

public class ReportController extends Controller {

	public static String className = "c.b.a.a.m.b.i"; 

	public ReportController(MessageView v)
	{
		super(className);
		setView(v);
	}

}
