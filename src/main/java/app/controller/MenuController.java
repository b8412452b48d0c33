package app.controller;

public class MenuController extends Controller {

	/**
	 * Used as this controller's title.
	 */
	public static String className = "c.b.a.a.m.b.g"; 

	public MenuController(c.b.a.a.o.View v)
	{
		super(className);
		setView(v);
	}
}
