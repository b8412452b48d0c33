/*
 * Holds the connection settings the application object reads: host, tenant ID, user ID and
 * password. Login rejects any of them that is blank, and only the user ID and password can be
 * changed afterwards.
 */
package app.core;

public class HostConfig {

	private String host;
	private String password;
	private String tenantId;
	private String userId;

	public HostConfig(String host, String tenantId, String userId, String password, String lang) {
		this.host = host;
		this.tenantId = tenantId;
		this.userId = userId;
		this.password = password;
	}
	public String getHost() {
		return host;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPassword() {
		return password;
	}
	public String getTenantId() {
		return tenantId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String  getUserId()
	{
		return this.userId;
	}
}
