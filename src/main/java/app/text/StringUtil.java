package app.text;

public class StringUtil {

	public static final boolean safeEquals(String s, String t)
	{
		if (s==t) {
			return true;
		}
		if ((s==null) || (t==null)) {
			return false;
		}
		return s.equals(t);
	}
	/**
	 * A CRLF pair becomes one newline, then any lone CR becomes a newline; null is returned
	 * unchanged.
	 */
	public static final String normalizeNewlines(String s) {
		return s != null ? s.replaceAll("\r\n", "\n").replaceAll("\r", "\n") : s;
	}
	/**
	 * An empty string becomes null, so callers can skip it; any other string is returned unchanged.
	 */
	public static final String clean(String s) {
		return (s == null || s.isEmpty()) ? null : s;
	}
}
