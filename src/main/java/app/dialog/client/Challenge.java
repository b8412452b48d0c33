package app.dialog.client;

import com.github.openjson.JSONObject;

/**
 * A challenge with its identifier, type, optional details and response.
 */
public class Challenge implements java.io.Serializable {
	/**
	 * Optional fields stay null when the record lacks them.
	 */
	private String challengeId;
	private String challengeType;
	private String challengeDescription;
	private String challengeData;
	private String challengeResponse;

	public Challenge() {
	}

	/**
	 * Gets the challengeData value for this Challenge.
	 * 
	 * @return challengeData
	 * Additional information about the challenge. Not all
	 * challenges will have this information.
	 */
	public final String getChallengeData() {
		return challengeData;
	}

	/**
	 * Gets the challengeDescription value for this Challenge.
	 * 
	 * @return challengeDescription
	 * The description of the challenge.
	 */
	public final String getChallengeDescription() {
		return challengeDescription;
	}

	/**
	 * Gets the challengeId value for this Challenge.
	 * 
	 * @return challengeId
	 * The identifier for the challenge.
	 */
	public final String getChallengeId() {
		return challengeId;
	}

	/**
	 * Gets the challengeResponse value for this Challenge.
	 * 
	 * @return challengeResponse
	 * The response to the challenge.
	 */
	public final String getChallengeResponse() {
		return challengeResponse;
	}

	/**
	 * Gets the challengeType value for this Challenge.
	 * 
	 * @return challengeType
	 * The type of the challenge.
	 */
	public final String getChallengeType() {
		return challengeType;
	}

	@Override
	public String toString() {
		// Joins id, type, description, data and response with ":", writing "" for any absent field.
		return (getChallengeId() == null ? "" : getChallengeId().toString()) + ":" + (getChallengeType() == null ? "" : getChallengeType().toString()) + ":"
				+ (getChallengeDescription() == null ? "" : getChallengeDescription().toString()) + ":" + (getChallengeData() == null ? "" : getChallengeData().toString()) + ":"
				+ (getChallengeResponse() == null ? "" : getChallengeResponse().toString());
	}

	/**
	 * challengeId and challengeType are read without a presence check; the other three are read
	 * only if present.
	 */
	public Challenge(JSONObject s) {

		challengeId = s.getString("challengeId");

		challengeType = s.getString("challengeType");

		if (s.has("challengeDescription"))
			challengeDescription = s.getString("challengeDescription");

		if (s.has("challengeData"))
			challengeData = s.getString("challengeData");
		if (s.has("challengeResponse"))
			challengeResponse = s.getString("challengeResponse");

	}

	/**
	 * Sets the challengeResponse value for this Challenge.
	 * 
	 * @param response
	 * The response to the challenge.
	 */
	public final void setChallengeResponse(String response) {
		this.challengeResponse = response;
	}

}
