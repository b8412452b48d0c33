/*
 * Controller with a fixed title string and a caller-supplied view.
 */
package app.controller;

import app.core.view.MessageView;

public class MenuController extends Controller {

	public static String className = "c.b.a.a.m.b.g"; 

	public MenuController(MessageView v)
	{
		super(className);
		setView(v);
	}
}
