/*
 * Reads the tenant assignment string unless the reply reports an exception, in which case
 * getTenantAssignment stays null.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;

public class TenantAssignmentResult extends Response {

	public TenantAssignmentResult (JSONObject document) {
		if (!this.readException(document))
			this.setConnectorCallString (document.getString("TenantAssignment"));
	}

	private void setConnectorCallString (String pConnectorCallString) {
		m_tenantAssignment = pConnectorCallString;
	}

	public final String getTenantAssignment() {
		return this.m_tenantAssignment;
	}

	private String m_tenantAssignment;

}
