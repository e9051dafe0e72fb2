/*
 * Stands in for the user backend during debugging. sendLocations logs its inputs, then reports a
 * failed connection and a failed request to its callback without contacting any server. The
 * extractors return null and 0. The other request methods are empty and never call their
 * callbacks.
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

public class NeverSendingDebugNtbUserBackendProxy extends EmpthyUserBackendProxy
{
	/**
	 * Returns null for any response.
	 */
	@Override
	public UserDetails extractUserDetails(RestClient.RestClientCallbackArgs args)
	{ return null; }

	@Override
	public String extractSessionId(RestClient.RestClientCallbackArgs args)
	{ return null; }

	/**
	 * Always 0, regardless of the map or the response.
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

	/**
	 * Every call ends on the caller's failure path, because the callback always receives both
	 * flags false.
	 */
	@Override
	public void sendLocations(String email, JSONArray locations, final String publicKey, IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback)
	{
		FenraviaLog.d("could send!");
		FenraviaLog.d("email: %s", email);
		// A null locations array throws here, before the callback is reached.
		FenraviaLog.d("locations: %s", locations.toString());

		IUserBackendProxy.UserBackendProxyCallbackArgs args = new IUserBackendProxy.UserBackendProxyCallbackArgs();
		// The callback runs synchronously, before sendLocations returns.
		args.connectionSuccessful = false;
		args.setRequestSuccessful(false);
		userBackendProxyCallback.evaluateRequest(args);
	}

	/**
	 * Like the remaining request methods, this returns without calling the callback.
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
