/*
 * Process-wide collector of form error messages that shows them together in one dialog and then
 * starts afresh; add, clear and report synchronize on the single instance.
 */
package com.eldato.cnf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class CNFErrorLog {
	
	public static final CNFErrorLog INSTANCE = new CNFErrorLog();
	
	private ArrayList<String> messages = new ArrayList<String>();
	
	private String joinMessages() {
		StringBuffer result = new StringBuffer();
		for (String message : messages) {
			result.append(message);
			result.append("\n");
		}
		return result.toString();
	}
	
	public synchronized void add(String message) {
		messages.add(message);
	}
	
	public synchronized void clear() {
		messages = new ArrayList<String>();
	}
	
	/**
	 * Does nothing when the log is empty; otherwise it lists each message on its own line above a
	 * Continue button, then empties the log so the same messages are not shown twice.
	 */
	public synchronized void report(Context ctx) {
		if (messages.size() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
			builder.setMessage(joinMessages());
			builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
			builder.create();
			builder.show();
			messages = new ArrayList<String>(); 
		}
		
	}

}
