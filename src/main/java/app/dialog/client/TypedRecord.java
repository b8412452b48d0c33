package app.dialog.client;

import app.data.store.LocalStore;

public class TypedRecord extends RecordBase {
		
	/**
	 * Adds nothing of its own; all parsing is done in RecordBase.
	 */
	TypedRecord(LocalStore localStore) {
		super(localStore);
	}
}
