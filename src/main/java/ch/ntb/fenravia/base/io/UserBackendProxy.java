/*
 * Implements IUserBackendProxy with every operation a no-op. The extraction helpers return fixed
 * values (an empty session id, null user details, error code -1) whatever response they get. The
 * request methods return at once without any network call or listener notification. The URL and
 * file-name constants are all empty, and no method here reads them.
 */
package ch.ntb.fenravia.base.io;

import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.contracts.IUserBackendProxy;
import ch.ntb.fenravia.base.model.UserDetails;

import java.util.HashMap;

import org.json.JSONArray;

/**
 * Proxy class to access the user backend rest interface.
 * All operations are currently empty stubs.
 */
public class UserBackendProxy implements IUserBackendProxy {

    /**
     * Authority and base URL are empty strings and no method of this class refers to them.
     */
    private static final String authority = "";
    private static final String remoteInsideUrlBase = "";

    /**
     * Local file name for the profile questions; empty and not read here.
     */
    private static final String localInsideGetProfileQuestionsFileName = "";

    /**
     * Per-operation URL extensions, all empty; none is joined with the base URL anywhere in this
     * class.
     */
    private static final String remoteInsideValidateUrlExtension = "";
    private static final String remoteInsideLoginUrlExtension = "";

    private static final String remoteInsideCreateUserUrlExtension = "";
    private static final String remoteInsideGetUserUrlExtension = "";
    private static final String remoteInsideUpdateDetailsUrlExtension = "";
    private static final String remoteInsideForgotPasswordUrlExtension = "";
    private static final String remoteInsideChangePasswordUrlExtension = "";
    private static final String remoteInsideGetPerformanceUrlExtension = "";
    private static final String remoteInsideSetProfileInterestsUrlExtension = "";
    private static final String remoteInsideLocationsUrlExtension = "";
    private static final String remoteInsideHasSubscriptionUrlExtension = "";
    private static final String remoteInsideGetProfileQuestionsUrlExtension = "";

    /**
     * Returns "" for any arguments, so callers get no session id even from a successful response.
     */
    @Override
    public String extractSessionId(RestClient.RestClientCallbackArgs callbackArgs) {
        return "";
    }

    /**
     * Returns null for every input; callers must handle missing UserDetails.
     */
    @Override
    public UserDetails extractUserDetails(RestClient.RestClientCallbackArgs callbackArgs) {
        return null;
    }

    /**
     * Returns -1 regardless of the mapping or the response, so no code from apiCodeMapping is ever
     * produced.
     */
    @Override
    public int interpretErrorCode(HashMap<String, Integer> apiCodeMapping, RestClient.RestClientCallbackArgs callbackArgs) {
        return -1;
    }

    /**
     * Does nothing and never invokes userBackendListener, so a caller waiting for the callback is
     * never notified; every request method below behaves the same way.
     */
    @Override
    public void getProfileQuestions(String language, IPathProvider pathProvider, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void hasSubscription(String sessionId, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void sendLocations(String email, JSONArray locations, String publicKey, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void setProfileInterests(JSONArray profileAnswer, String sessionId, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void getPerformance(String sessionId, String date, Boolean season, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void changePassword(String oldPassword, String newPassword, String sessionId, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void createUser(UserDetails details, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void forgotPassword(String email, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void getUser(String sessionId, IUserBackendProxyCallback userBackendListener) {

    }

    /**
     * Neither the credentials nor the listener are used; no login takes place and no session id
     * results.
     */
    @Override
    public void login(String username, String password, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void updateDetails(String sessionId, UserDetails details, IUserBackendProxyCallback userBackendListener) {

    }

    @Override
    public void validate(String sessionId, IUserBackendProxyCallback userBackendListener) {

    }
}
