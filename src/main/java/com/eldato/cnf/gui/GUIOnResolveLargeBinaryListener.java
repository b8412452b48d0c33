/*
 * Callback that is handed a BinaryRef value once resolved.
 */
package com.eldato.cnf.gui;

import app.dialog.client.BinaryRef;

public interface GUIOnResolveLargeBinaryListener {
	void onResolveLargeBinary(BinaryRef value);
}
