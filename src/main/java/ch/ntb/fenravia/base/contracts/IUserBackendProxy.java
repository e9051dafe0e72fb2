/*
 * Declares the callback-based protocol between the model side and the user backend server. Every
 * operation returns nothing and reports back through an IUserBackendProxyCallback, whose
 * startRequest and evaluateRequest hooks both receive a UserBackendProxyCallbackArgs result bag.
 * The three extract/interpret methods turn a RestClient response into a session id, a UserDetails
 * object or an int error code.
 */
package ch.ntb.fenravia.base.contracts;

import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.model.UserDetails;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Definition of communication protocol functions between model side and broker/backend-server side
 */
public interface IUserBackendProxy {

    /**
     * Mutable result bag handed to both callback hooks. Most fields are public and some have no
     * getter (userDetails, sessionId, statusCode, errorCode), so readers access those fields
     * directly. Anything not set keeps the Java default: false, null or 0.
     */
    final public class UserBackendProxyCallbackArgs {
        public boolean requestSuccessful;
        public boolean connectionSuccessful;
        public JSONObject profileQuestions;
        public UserDetails userDetails;
        public String sessionId;
        public int statusCode;
        public int errorCode;
        public DataDownloader.DownloadStatus insideQuestionsBackendSyncStatus;
        /**
         * Unlike the other fields it is private, so it is reachable only through setInfo/getInfo.
         * It is typed Object, so callers must cast the value they stored.
         */
        private Object info;

        /**
         * Sets only the two flags and the sync status; all other fields stay null or 0 until their
         * setters are called.
         */
        public UserBackendProxyCallbackArgs(boolean requestSuccessful, boolean connectionSuccessful, DataDownloader.DownloadStatus insideQuestionsBackendSyncStatus) {
            this.requestSuccessful = requestSuccessful;
            this.connectionSuccessful = connectionSuccessful;
            this.insideQuestionsBackendSyncStatus = insideQuestionsBackendSyncStatus;
        }

        /**
         * Leaves both flags false, all references null and both codes 0.
         */
        public UserBackendProxyCallbackArgs() {
        }

        public JSONObject getProfileQuestions() {
            return profileQuestions;
        }

        public void setProfileQuestions(JSONObject profileQuestions) {
            this.profileQuestions = profileQuestions;
        }

        public boolean isRequestSuccessful() {
            return requestSuccessful;
        }

        public void setRequestSuccessful(boolean requestSuccessful) {
            this.requestSuccessful = requestSuccessful;
        }

        public void setUserDetails(UserDetails userDetails) {
            this.userDetails = userDetails;
        }

        public void setSessionId(String sessionId) {
            this.sessionId = sessionId;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setErrorCode(int errorCode) {
            this.errorCode = errorCode;
        }

        public boolean isConnectionSuccessful() {
            return connectionSuccessful;
        }

        public void setConnectionSuccessful(boolean connectionSuccessful) {
            this.connectionSuccessful = connectionSuccessful;
        }

        public void setInfo(Object info) {
            this.info = info;
        }

        public Object getInfo() {
            return info;
        }
    }

    public interface IUserBackendProxyCallback {
        public void startRequest(UserBackendProxyCallbackArgs userBackendProxyCallbackArgs);

        public void evaluateRequest(UserBackendProxyCallbackArgs userBackendProxyCallbackArgs);

    }

    /**
     * Takes a caller-supplied table of String keys to Integer codes together with the raw REST
     * result, and yields a single int error code.
     */
    public int interpretErrorCode(HashMap<String, Integer> errorCodes, RestClient.RestClientCallbackArgs restClientCallbackArgs);

    public String extractSessionId(RestClient.RestClientCallbackArgs restClientCallbackArgs);

    public UserDetails extractUserDetails(RestClient.RestClientCallbackArgs restClientCallbackArgs);

    /**
     * Like every operation below, the method is void and reports its outcome only through the
     * callback passed as the last argument.
     */
    public void validate(String sessionId, IUserBackendProxyCallback callback);

    public void login(String username, String password, IUserBackendProxyCallback callback);

    public void hasSubscription(String sessionId, IUserBackendProxyCallback callback);

    public void updateDetails(String sessionId, UserDetails userDetails, IUserBackendProxyCallback callback);

    /**
     * withDayDetails is a boxed Boolean, so implementations may receive null as well as true or
     * false.
     */
    public void getPerformance(String sessionId, String lvginterval, Boolean withDayDetails, IUserBackendProxyCallback callback);

    public void changePassword(String oldPassword, String newPassword, String sessionId, IUserBackendProxyCallback callback);

    public void forgotPassword(String email, IUserBackendProxyCallback callback);

    /**
     * Identifies the user by email plus a public key rather than by session id.
     */
    public void sendLocations(String email, JSONArray locations, String publicKey, IUserBackendProxyCallback callback);

    public void getUser(String sessionId, IUserBackendProxyCallback callback);

    public void createUser(UserDetails usrDetails, IUserBackendProxyCallback callback);

    /**
     * Also takes a path provider. The args class has a profileQuestions field with a getter that
     * can carry the returned JSON.
     */
    public void getProfileQuestions(String sessionId, IPathProvider pathProvider, IUserBackendProxyCallback callback);

    public void setProfileInterests(JSONArray selection, String sessionId, IUserBackendProxyCallback userBackendProxyCallback);
}
