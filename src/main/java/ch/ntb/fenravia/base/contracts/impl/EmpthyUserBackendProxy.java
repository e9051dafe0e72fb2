/*
 * Implements IUserBackendProxy without doing anything. Every request method returns without
 * calling its callback, the two extractors return null, and interpretErrorCode returns 0.
 */
package ch.ntb.fenravia.base.contracts.impl;

import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.contracts.IUserBackendProxy;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.model.UserDetails;

import java.util.HashMap;

import org.json.JSONArray;

public class EmpthyUserBackendProxy implements IUserBackendProxy {

	/**
	 * Always null, whatever the callback arguments hold.
	 */
	@Override
	public UserDetails extractUserDetails(RestClient.RestClientCallbackArgs args) {

		return null;
	}

	/**
	 * The callback is never invoked, so a caller that waits on it for a result gets nothing; the
	 * same holds for each request method below.
	 */
	@Override
	public void validate(String sessionId,
			IUserBackendProxyCallback userBackendProxyCallback) {

		

	}

	@Override
	public void changePassword(String oldPassword, String newPassword,
			String sessionId,
			IUserBackendProxyCallback userBackendProxyCallback) {

		

	}

	@Override
	public void createUser(UserDetails userDetails,
			IUserBackendProxyCallback userBackendProxyCallback) {
		

	}

	@Override
	public void forgotPassword(String email,
			IUserBackendProxyCallback userBackendProxyCallback) {

		

	}

	@Override
	public void getUser(String sessionId,
			IUserBackendProxyCallback userBackendProxyCallback) {
		
		
	}

	@Override
	public void login(String username, String password,
			IUserBackendProxyCallback userBackendProxyCallback) {
		
		
	}

	@Override
	public void updateDetails(String sessionId, UserDetails newUserDetails,
			IUserBackendProxyCallback userBackendProxyCallback) {
		

	}

	@Override
	public void hasSubscription(String sessionId,
			IUserBackendProxyCallback userBackendProxyCallback) {
		
		

	}

	/**
	 * Always null, so no session id is ever produced from a response.
	 */
	@Override
	public String extractSessionId(
			RestClient.RestClientCallbackArgs args) {

		return null;
	}

	/**
	 * Returns 0 without reading the error map or the arguments.
	 */
	@Override
	public int interpretErrorCode(
			HashMap<String, Integer> errorCodeMap,
			RestClient.RestClientCallbackArgs args) {
		
		return 0;
	}

	/**
	 * The locations and key are ignored and nothing is sent.
	 */
	@Override
	public void sendLocations(String email, JSONArray locations,
			String publicKey, IUserBackendProxyCallback userBackendProxyCallback) {

		

	}

	@Override
	public void getProfileQuestions(String language,
			IPathProvider pathProvider,
			IUserBackendProxyCallback userBackendProxyCallback) {
		

	}

	@Override
	public void setProfileInterests(JSONArray newInsideInterests,
			String sessionId,
			IUserBackendProxyCallback userBackendProxyCallback) {

		

	}

	/**
	 * No performance data is requested and the callback is not called.
	 */
	@Override
	public void getPerformance(String sessionId, String date, Boolean season,
			IUserBackendProxyCallback userBackendProxyCallback) {
	
	}

}
