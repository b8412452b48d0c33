package app.dialog.client;

import java.net.URL;

public class UrlUtils {
	
	/**
	 * @param path
	 * @return <tt>true</tt> if the path starts with "/" or is a URL with the file protocol.
	 */
	public static boolean isLocalPath (String path) {
		// Paths starting with "/" are local without parsing; anything else must parse as a file
		// URL, and a parse error prints a trace and gives false.
		if (path != null) {
			if (path.startsWith("/")) { 
				return true;
			} else if (path != null && !path.isEmpty()) {
				try {
					return isFileUrl(new URL(path));
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
		return false;
	}
	
	public static boolean isFileUrl(URL url) {
		final String protocol = url.getProtocol();
		return (protocol != null && protocol.equalsIgnoreCase("file"));
	}
}
