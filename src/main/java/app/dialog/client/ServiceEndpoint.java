/*
 * Pairs a host URL with a call path, checking both once at construction and offering them
 * read-only afterwards.
 */
package app.dialog.client;

public class ServiceEndpoint {
	public ServiceEndpoint(String pHostURL, String pCallPath) {
		if (pHostURL == null)
			throw new IllegalArgumentException("pHostURL cannot be null.");
		if (pCallPath == null)
			throw new IllegalArgumentException("pCallPath cannot be null.");
		// Only the prefix is checked, so http and https hosts both pass, as does any string that
		// starts with http.
		if (!pHostURL.startsWith("http"))
			throw new IllegalArgumentException("Invalid HTTP protocol: " + pHostURL);
		setHostUrl(pHostURL);
		setCallPath(pCallPath);
	}

	public final String getCallPath() {
		return callPath;
	}

	public final String getHostUrl() {
		return hostUrl;
	}

	private void setCallPath(String pCallPath) {
		callPath = pCallPath;
	}

	private void setHostUrl(String pHostUrl) {
		hostUrl = pHostUrl;
	}

	private String callPath;
	private String hostUrl;
}
