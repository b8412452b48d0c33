/*
 * Lazily creates a single AppConfig2 by loading the class com.eldato.android.s by name; on failure
 * it prints the error and returns null.
 */
package com.eldato.android;

public abstract class AppConfigProvider extends AppConfig2 {

	private static AppConfig2 singleton;

	public static AppConfig2 getInstance() {
		if (singleton == null) {
			try {
				// the configuration class is loaded by name
				singleton = (AppConfig2) Class.forName("com.eldato.android.s").newInstance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return singleton;
	}
}
