package app.dialog.client;

import com.github.openjson.JSONObject;
import com.github.openjson.JSONArray;
import java.util.ArrayList;
import java.util.List;

/**
 * Response carrying a list of challenges and user messages.
 */
public class ChallengeResponse extends Response implements java.io.Serializable {
	private List<Challenge> challenges;
	private List<ErrorMessage2> userMessages;

	/**
	 * If the response holds an exception, both lists stay null.
	 */
	public ChallengeResponse(JSONObject s) {
		if (readException(s))
			return;
		else {
			if (s.has("challenges")) {
				JSONObject lsc = s.getJSONObject("challenges");

				String type = lsc.getString("WS_LTYPE");

				if (!type.equals("WSChallenge")) {
					throw new IllegalArgumentException("Expected list type of WSChallenge: " + type);
				}

				JSONArray values = lsc.getJSONArray("values");
				List<Challenge> list = new ArrayList<Challenge>(values.length());
				for (int i = 0; i < values.length(); i++) {
					// Null or the JSONObject.NULL marker entries become null elements, so positions match
					// the source list.
					Object obj = values.opt(i);
					if (obj != null && obj != JSONObject.NULL) {
						list.add(new Challenge((JSONObject) obj));
					} else {
						list.add(null);
					}

				}
				setChallenges(list);
			}

			// userMessages must be a WSUserMessage list, or construction throws.
			if (s.has("userMessages")) {
				JSONObject lsc = s.getJSONObject("userMessages");

				String type = lsc.getString("WS_LTYPE");

				if (!type.equals("WSUserMessage")) {
					throw new IllegalArgumentException("Expected list type of WSUserMessage: " + type);
				}

				JSONArray values = lsc.getJSONArray("values");
				List<ErrorMessage2> list = new ArrayList<ErrorMessage2>(values.length());
				for (int i = 0; i < values.length(); i++) {
					Object obj = values.opt(i);
					if (obj != null && obj != JSONObject.NULL) {
						list.add(new ErrorMessage2((JSONObject) obj));
						} else {
							list.add(null);
						}
				}
				setUserMessages(list);
			}
		}
	}

	/**
	 * Challenges returned with the response.
	 */
	public void setChallenges(List<Challenge> challenges) {
		this.challenges = challenges;
	}

	/**
	 * User messages returned with the response.
	 */
	public final void setUserMessages(List<ErrorMessage2> messages) {
		this.userMessages = messages;
	}

	/**
	 * Challenges returned with the response.
	 */
	public List<Challenge> getChallenges() {
		return challenges;
	}

	/**
	 * User messages returned with the response.
	 */
	public final List<ErrorMessage2> getUserMessages() {
		return userMessages;
	}

}
