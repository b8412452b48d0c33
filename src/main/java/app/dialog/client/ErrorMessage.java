package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.List;

/**
 * Server error, possibly nested through "cause"; only "message" is required.
 */
public class ErrorMessage
	extends Component2 {
	ErrorMessage(JSONObject document) {
		if (document.i("iconName"))
			this.setIconName(document.h("iconName"));

		// Read without a presence check, unlike the other fields.
		this.setMessage(document.m("message"));

		if (document.i("name"))
			this.setName(document.h("name"));

		if (document.i("stackTrace"))
			this.setStackTrace(document.h("stackTrace"));

		if (document.i("title"))
			this.setTitle(document.h("title"));

		// User messages come from the "values" array inside the "userMessages" object.
		if (document.i("userMessages"))
			this.setUserMessages(ValueCodec.decodeRecordList(document.f("userMessages").e("values")));

		// Recurses for each nested cause; the setter then discards it.
		if (document.i("cause"))
			this.setCause(new ErrorMessage(document.f("cause")));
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
