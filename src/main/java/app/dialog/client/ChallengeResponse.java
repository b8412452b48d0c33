package app.dialog.client;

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
	public ChallengeResponse(c.b.b.c_2 s) {
		if (readException(s))
			return;
		else {
			if (s.i("challenges")) {
				c.b.b.c_2 lsc = s.f("challenges");

				String type = lsc.h("WS_LTYPE");

				if (!type.equals("WSChallenge")) {
					throw new IllegalArgumentException("Expected list type of WSChallenge: " + type);
				}

				c.b.b.a_2 values = lsc.e("values");
				List<Challenge> list = new ArrayList<Challenge>(values.a());
				for (int i = 0; i < values.a(); i++) {
					// Null or the c_2.b marker entries become null elements, so positions match
					// the source list.
					Object obj = values.f(i);
					if (obj != null && obj != c.b.b.c_2.b) {
						list.add(new Challenge((c.b.b.c_2) obj));
					} else {
						list.add(null);
					}

				}
				setChallenges(list);
			}

			// userMessages must be a WSUserMessage list, or construction throws.
			if (s.i("userMessages")) {
				c.b.b.c_2 lsc = s.f("userMessages");

				String type = lsc.h("WS_LTYPE");

				if (!type.equals("WSUserMessage")) {
					throw new IllegalArgumentException("Expected list type of WSUserMessage: " + type);
				}

				c.b.b.a_2 values = lsc.e("values");
				List<ErrorMessage2> list = new ArrayList<ErrorMessage2>(values.a());
				for (int i = 0; i < values.a(); i++) {
					Object obj = values.f(i);
					if (obj != null && obj != c.b.b.c_2.b) {
						list.add(new ErrorMessage2((c.b.b.c_2) obj));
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
