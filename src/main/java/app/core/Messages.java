/*
 * Static, mutable display texts, such as the no-records and busy messages, shared by all callers.
 */
package app.core;

public class Messages {

	public static String emptyText = "";
	public static String blankText = "";
	public static String emptyLabel = "";
	public static String noRecordsMessage = "(no records found)";
	public static String busyMessage = "Busy, try again..." ;
	
}
