package app.controller;

public class ReportController extends Controller {

	/**
	 * Used as this controller's title.
	 */
	public static String className = "c.b.a.a.m.b.i"; 

	public ReportController(c.b.a.a.o.View v)
	{
		super(className);
		setView(v);
	}

}
