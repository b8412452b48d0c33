/*
 * Builds an error description from a server document, recursing into a nested cause document so
 * causes form a chain. Name, stack trace, title and user messages are read only when present.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.List;

public class ErrorMessage
	extends Component2 {
	ErrorMessage(JSONObject document) {
		if (document.has("iconName"))
			this.setIconName(document.getString("iconName"));

		// optString returns an empty string instead of throwing when message is absent, so this
		// setter runs for every document.
		this.setMessage(document.optString("message"));

		if (document.has("name"))
			this.setName(document.getString("name"));

		if (document.has("stackTrace"))
			this.setStackTrace(document.getString("stackTrace"));

		if (document.has("title"))
			this.setTitle(document.getString("title"));

		// User messages sit in the values array inside the userMessages object and are decoded as
		// a record list.
		if (document.has("userMessages"))
			this.setUserMessages(ValueCodec.decodeRecordList(document.getJSONObject("userMessages").getJSONArray("values")));

		// Each cause is parsed by this same constructor, so the recursion goes one level deeper
		// for each nested cause.
		if (document.has("cause"))
			this.setCause(new ErrorMessage(document.getJSONObject("cause")));
	}

	private void setCause(ErrorMessage pCause) {
	}

	private void setIconName(String pIconName) {
	}

	private void setMessage(String pMessage) {
		this.m_strMessage = pMessage;
	}

	private void setName(String pName) {
		this.m_strName = pName;
	}

	private void setStackTrace(String pStackTrace) {
		this.m_strStackTrace = pStackTrace;
	}

	private void setTitle(String pTitle) {
		this.m_strTitle = pTitle;
	}

	public final String getMessage() {
		return this.m_strMessage;
	}

	private void setUserMessages(List<ErrorMessage2> value) {
		m_userMessages = value;
	}

	public final String getName() {
		return this.m_strName;
	}

	public final String getStackTrace() {
		return this.m_strStackTrace;
	}

	public final String getTitle() {
		return this.m_strTitle;
	}

	public final List<ErrorMessage2> getUserMessages() {
		return m_userMessages;
	}

	private String m_strMessage;
	private String m_strName;
	private String m_strStackTrace;
	private String m_strTitle;
	private List<ErrorMessage2> m_userMessages;
}
