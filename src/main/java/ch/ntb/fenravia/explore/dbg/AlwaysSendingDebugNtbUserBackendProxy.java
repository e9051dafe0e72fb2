/*
 * Stands in for the user backend during debugging. sendLocations logs the email and the location
 * array, then reports a successful request to its callback without any network call. The
 * extractors return null and 0. Every other request method has an empty body and never calls its
 * callback, so code waiting on those callbacks gets no answer.
 */
package ch.ntb.fenravia.explore.dbg;

import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.contracts.IUserBackendProxy;
import ch.ntb.fenravia.base.contracts.impl.EmpthyUserBackendProxy;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.UserDetails;

import java.util.HashMap;

import org.json.JSONArray;

public class AlwaysSendingDebugNtbUserBackendProxy extends EmpthyUserBackendProxy
{
	/**
	 * Returns null for any response, so callers reading user details or a session id from it get
	 * null.
	 */
	@Override
	public UserDetails extractUserDetails(RestClient.RestClientCallbackArgs args)
	{ return null; }

	@Override
	public String extractSessionId(RestClient.RestClientCallbackArgs args)
	{ return null; }

	/**
	 * Always 0, whatever the error code map or the response holds.
	 */
	@Override
	public int interpretErrorCode(HashMap<String, Integer> errorCodeMap, RestClient.RestClientCallbackArgs args)
	{ return 0; }

	@Override
	public void getProfileQuestions(String language, IPathProvider pathProvider, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void hasSubscription(String sessionId, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void sendLocations(String email, JSONArray locations, final String publicKey, IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{
		// Only the inputs are logged. A null locations array throws on toString before the
		// callback is reached.
		FenraviaLog.d(" not send!");
		FenraviaLog.d("email: %s", email);
		FenraviaLog.d("locations: %s", locations.toString());

		// Both success flags are set, and the callback runs synchronously before sendLocations
		// returns, so the caller sees success at once.
		IUserBackendProxy.UserBackendProxyCallbackArgs args = new IUserBackendProxy.UserBackendProxyCallbackArgs();
		args.connectionSuccessful = true;
		args.setRequestSuccessful(true);
		userBackendProxyCallback.evaluateRequest(args);
	}

	/**
	 * Like the remaining request methods, this returns without sending anything or calling the
	 * callback.
	 */
	@Override
	public void setProfileInterests(JSONArray newInsideInterests, String sessionId, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void getPerformance(String sessionId, String date, Boolean season, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void changePassword(String oldPassword, String newPassword, final String sessionId, IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void createUser(UserDetails userDetails, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void forgotPassword(String email, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void getUser(String sessionId, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void login(String username, String password, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{}

	@Override
	public void updateDetails(String sessionId, UserDetails newUserDetails, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }

	@Override
	public void validate(final String sessionId, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{ }
}
