/*
 * Client-side singleton for session remote calls: creating sessions, changing or recovering
 * passwords, deleting sessions, and reading or writing session list properties. Calls on an
 * existing session build the request from the session handle and send its value as sessionHandle.
 * Calls that create a session build the request from a server host string and wrap the reply, with
 * a ServiceEndpoint for that host, in a LoginResponse. An API key is added only when it is
 * non-null and not blank, so "  " is left out.
 */
package app.dialog.client;

import com.github.openjson.JSONObject;
import java.util.List;

public class SessionService extends ServiceBase {
	private static final SessionService instance = new SessionService("SessionService");

	private SessionService(String pServiceName) {
		super(pServiceName);
	}

	public static SessionService getInstance() {
		return instance;
	}

	/**
	 * Challenges are encoded with ValueCodec only when the list is non-null; an empty list is
	 * still sent.
	 */
	public final ChallengeResponse changePasswordWithChallenge(ContextualValue pSessionHandle, String pOldPassword, String pNewPassword,
		List<Challenge> pChallenges, String pApiKey) {
		RpcClient sr = newRequest(pSessionHandle);
		sr.setMethod("changePasswordWithChallenge");
		sr.setParam("sessionHandle", pSessionHandle.getValue());
		sr.setParam("oldPassword", pOldPassword);
		sr.setParam("newPassword", pNewPassword);

		if (pChallenges != null)
			sr.setParam("challenges", ValueCodec.encodeChallengeList(pChallenges));

		if (pApiKey != null && !pApiKey.trim().isEmpty())
			sr.setParam("apiKey", pApiKey);

		JSONObject response = sr.invoke();

		return new ChallengeResponse(response);
	}

	public final LoginResponse createSessionWithChallengeDirectly(String pServerHost, String pClientType, String pTenantId, String pUserId, String pPassword,
		String pChallengeAnswer, String pApiKey) {
		RpcClient sr = newRequest(pServerHost);
		sr.setMethod("createSessionWithChallengeDirectly");
		sr.setParam("clientType", pClientType);
		sr.setParam("tenantId", pTenantId);
		sr.setParam("userId", pUserId);
		sr.setParam("password", pPassword);
		sr.setParam("challengeAnswer", pChallengeAnswer);

		if (pApiKey != null && !pApiKey.trim().isEmpty())
			sr.setParam("apiKey", pApiKey);

		JSONObject response = sr.invoke();
		// The endpoint is built after the remote call, pairing the host with ServiceBase's
		// protocol name. Its constructor throws IllegalArgumentException if the host does not
		// start with http, even when the call itself succeeded.
		ServiceEndpoint endpoint = new ServiceEndpoint(pServerHost, ServiceBase.getProtocolName());
		return new LoginResponse(endpoint, response);
	}

	public final LoginResponse changePasswordAndCreateSessionDirectly(String pServerHost, String pClientType, String pTenantId, String pUserId, String pOldPassword,
		String pNewPassword, String pApiKey) {
		RpcClient sr = newRequest(pServerHost);
		sr.setMethod("changePasswordAndCreateSessionDirectly");
		sr.setParam("clientType", pClientType);
		sr.setParam("tenantId", pTenantId);
		sr.setParam("userId", pUserId);
		sr.setParam("existingPassword", pOldPassword);
		sr.setParam("newPassword", pNewPassword);

		if (pApiKey != null && !pApiKey.trim().isEmpty())
			sr.setParam("apiKey", pApiKey);

		JSONObject response = sr.invoke();
		ServiceEndpoint endpoint = new ServiceEndpoint(pServerHost, ServiceBase.getProtocolName());
		return new LoginResponse(endpoint, response);
	}

	/**
	 * The reply is wrapped together with the session handle that was just sent for deletion.
	 */
	public final LinkedDef deleteSession(ContextualValue pSessionHandle) {
		RpcClient sr = newRequest(pSessionHandle);
		sr.setMethod("deleteSession");
		sr.setParam("sessionHandle", pSessionHandle.getValue());

		JSONObject response = sr.invoke();

		return new LinkedDef(pSessionHandle, response);
	}

	/**
	 * Delegates with a null client id, which makes the full overload skip setClientId.
	 */
	public final LoginResponse createSession(String pServerHost, String pClientType, String pProfileToken, String pPassword, String pApiKey) {
		return createSession(pServerHost, pClientType, pProfileToken, pPassword, (String) null, pApiKey);
	}

	public final LoginResponse createSession(String pServerHost, String pClientType, String pProfileToken, String pPassword, String pClientId, String pApiKey) {
		RpcClient sr = newRequest(pServerHost);
		if (pClientId != null)
			sr.setClientId(pClientId);
		sr.setMethod("createSession");
		sr.setParam("clientType", pClientType);
		sr.setParam("profileToken", pProfileToken);

		// A null password is left out of the request, so only the profile token and client type
		// are sent.
		if (pPassword != null)
			sr.setParam("password", pPassword);

		if (pApiKey != null && !pApiKey.trim().isEmpty())
			sr.setParam("apiKey", pApiKey);

		JSONObject response = sr.invoke();

		ServiceEndpoint endpoint = new ServiceEndpoint(pServerHost, ServiceBase.getProtocolName());

		return new LoginResponse(endpoint, response);
	}

	/**
	 * Like changePasswordWithChallenge, the reply is parsed as a ChallengeResponse with no
	 * endpoint attached.
	 */
	public final ChallengeResponse forgotPassword(String pServerHost, String pClientType, String pTenantId, String pUserId, List<Challenge> pChallenges,
		String pApiKey) {
		RpcClient sr = newRequest(pServerHost);
		sr.setMethod("forgotPassword");
		sr.setParam("tenantId", pTenantId);
		sr.setParam("userId", pUserId);
		sr.setParam("clientType", pClientType);

		if (pChallenges != null)
			sr.setParam("challenges", ValueCodec.encodeChallengeList(pChallenges));

		if (pApiKey != null && !pApiKey.trim().isEmpty())
			sr.setParam("apiKey", pApiKey);

		JSONObject response = sr.invoke();

		return new ChallengeResponse(response);
	}

	public final SessionPropertyResult getSessionListProperty(ContextualValue pSessionHandle, String pPropertyName) {
		RpcClient sr = newRequest(pSessionHandle);
		sr.setMethod("getSessionListProperty");
		sr.setParam("sessionHandle", pSessionHandle.getValue());
		sr.setParam("propertyName", pPropertyName);

		JSONObject response = sr.invoke();

		return new SessionPropertyResult(pSessionHandle, response);
	}

	public final LinkedDef setSessionListProperty(ContextualValue pSessionHandle, String pPropertyName, List<String> pListProperty) {
		RpcClient sr = newRequest(pSessionHandle);
		sr.setMethod("setSessionListProperty");
		sr.setParam("sessionHandle", pSessionHandle.getValue());
		sr.setParam("propertyName", pPropertyName);
		// The list goes to setParam as is, without the ValueCodec encoding used for challenge
		// lists.
		sr.setParam("listProperty", pListProperty);

		JSONObject response = sr.invoke();

		return new LinkedDef(pSessionHandle, response);
	}

}
