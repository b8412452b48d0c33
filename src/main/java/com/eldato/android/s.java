/*
 * Concrete configuration loaded by AppConfigProvider, with demo mode on and beta off.
 */
package com.eldato.android;

public class s extends AppConfig2 {

	@Override
	public boolean isDemo() {
		return true;
	}

	@Override
	public boolean isBeta() {
		return false;
	}
}
