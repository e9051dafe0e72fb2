/*
 * Sends signed JSON POST requests to a user backend and reports each outcome through an
 * IUserBackendProxyCallback. Both request methods pick a user id, either the given one or the
 * stored app identifier when it is null or empty. They then build the body on a new thread, add
 * authentication headers via addServerParamsToRequest and hand the request to RestClient. The
 * RestClient callback turns status 200 into a successful result and any other code into a failed
 * result carrying that code; getPerformance also parses the response body into JSON. setParams
 * must be called first with a two-element array, because signing reads params[0] and params[1] on
 * the worker thread.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.StringEntity;
import ch.ntb.fenravia.base.contracts.IUserBackendProxy;
import ch.ntb.fenravia.base.contracts.impl.EmpthyUserBackendProxy;
import ch.ntb.fenravia.base.io.RestClient;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.util.MD5Encrypter;
import ch.ntb.fenravia.explore.context.AppContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Use this class to connect to the user backend server 
 */
public class NtbUserBackendProxy extends EmpthyUserBackendProxy {

    /**
     * Index 0 is sent as the public key header. Index 1 only goes into the signature input and is
     * never sent itself. Null until setParams is called.
     */
    private String[] params;	
    /**
     * Read once from the app context when the proxy is created; used as the fallback user id.
     */
    private String userIdent = AppContext.instance().getUserIdent();
    private static final String remoteInsideUrlBase = "https://tracks-backend.example";
    private static final String remoteInsideLocationsUrlExtension = "/tracks";
    private static final String remoteInsideGetPerformanceUrlExtension = "/tracks/performance";
	/**
	 * Sent as the "system" field of every location upload.
	 */
	private static final String SYSTEM_IDENTIFIER = "android";
    
	@Override
	/**
	 * Sends locations to the backend server.
	 */
	public void sendLocations(final String email, final JSONArray locations, final String publicKey, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback) {

		final String finalUserId;
		
		// Null or empty falls back to userIdent; for example "" gives userIdent and "a@b" stays
		// "a@b". It is resolved before the thread starts, so the runnable captures a final value.
		if (email == null || "".equals(email)){
			finalUserId = userIdent;
		} else {
			finalUserId = email;
		}
		
	    // The request runs off the caller's thread, so the caller gets control back at once and
	    // the result arrives only through the callback.
	    Thread thr = new Thread(new Runnable() {
	        @Override
	        public void run() {

	        	final String remoteUrl = remoteInsideUrlBase + remoteInsideLocationsUrlExtension;
	        	
	    		// send locations request
	    		RestClient.RestClientCallback restClientCallback = new RestClient.RestClientCallback () {
	        
		            @Override
		            public void finished(RestClient.RestClientCallbackArgs restClientCallbackArgs) {
		                // success 200
		                if (restClientCallbackArgs.statusCode == 200) {
		                    FenraviaLog.d("send locations successfull", "");
		                    // return object
		                    IUserBackendProxy.UserBackendProxyCallbackArgs userBackendProxyCallbackArgs = new IUserBackendProxy.UserBackendProxyCallbackArgs();
		                    userBackendProxyCallbackArgs.setRequestSuccessful(true);
		    		        userBackendProxyCallback.evaluateRequest(userBackendProxyCallbackArgs);
		                // unsuccessful
		                } else {
		                    FenraviaLog.d("send locations unsuccessfull", "");
		                    // return object
		                    IUserBackendProxy.UserBackendProxyCallbackArgs userBackendProxyCallbackArgs = new IUserBackendProxy.UserBackendProxyCallbackArgs();
		                    userBackendProxyCallbackArgs.setRequestSuccessful(false);
		                    userBackendProxyCallbackArgs.setStatusCode(restClientCallbackArgs.statusCode);
		    		        userBackendProxyCallback.evaluateRequest(userBackendProxyCallbackArgs);
		                }
		    		}
				};
	    		
				HttpPost request = new HttpPost(remoteUrl);
				JSONObject json = new JSONObject(); 
				// If building the JSON throws, the error is only logged and the request is still
				// sent with whatever fields were already put.
				try {
					json.put("userId", finalUserId);
					json.put("locations", locations);
					json.put("system", SYSTEM_IDENTIFIER);
				} catch (Exception e) {
					FenraviaLog.d(e, "", "");
		 		}			
				try {
					 String message = json.toString();					 
					 // If creating the entity throws, the error is logged and the request goes out
					 // without this body and content type.
					 request.setEntity(new StringEntity(message, "UTF8"));
					 request.setHeader("Content-type", "application/json");	 
				} catch (Exception e) {
					FenraviaLog.d(e, "", "");
		 		}
				// insert auth params to request
				addServerParamsToRequest(request); 
				
				// execute request
	    		RestClient restClient = new RestClient(AppContext.instance().getFenraviaConfiguration(), null);
				// The outcome reaches the caller only through restClientCallback above.
				restClient.executePostRequest(request, restClientCallback, null);
	    		
	        }   
	    });
	    
	    thr.start();
	    
	}
	
	/**
	 * This method will add authentication information to a request. The authentication consists of a public key and a signature 
	 * computed out of the request URI, a timestamp and the secret key.
	 * @param request a request which will be sent to the server
	 */
	private void addServerParamsToRequest(HttpPost request) {
		
    	// calc auth parameters 
    	String timestamp = Long.toString(System.currentTimeMillis() / 1000L);
        // The signature input is the full request URI, then the Unix time in seconds, then the
        // secret. For timestamp "1000" and secret "s" it is URI + "1000" + "s". The same timestamp
        // string is sent in X-Timestamp.
        String string = request.getURI() + timestamp + this.params[1];
        String signature = MD5Encrypter.md5(string);
        
        // attach params to request
    	request.setHeader("X-Signature", signature);
    	// Only the public half of the credentials leaves the device.
    	request.setHeader("X-Public-Key", this.params[0]);
    	request.setHeader("X-Timestamp", timestamp);
		
	}
	
	@Override
	/**
	 * Gets the performance of a given user
	 */
	public void getPerformance(final String userId, final String date, final Boolean season, final IUserBackendProxy.IUserBackendProxyCallback userBackendProxyCallback) {
		
		final String finalUserId;

		// Same fallback rule as in sendLocations.
		if (userId == null || "".equals(userId)){
			finalUserId = userIdent;
		} else {
			finalUserId = userId;
		}
		
	    Thread thr = new Thread(new Runnable() {
	        @Override
	        public void run() {

	        	final String remoteUrl = remoteInsideUrlBase + remoteInsideGetPerformanceUrlExtension;
	        	
	    		// send get performance request
	    		RestClient.RestClientCallback restClientCallback = new RestClient.RestClientCallback () {
	        
		            @Override
		            public void finished(RestClient.RestClientCallbackArgs restClientCallbackArgs) {
		                // success 200
		                if (restClientCallbackArgs.statusCode == 200) {
		                    FenraviaLog.d("Get Performance successfull", "");
		                    // return object
		                    IUserBackendProxy.UserBackendProxyCallbackArgs userBackendProxyCallbackArgs = new IUserBackendProxy.UserBackendProxyCallbackArgs();
		                    userBackendProxyCallbackArgs.setRequestSuccessful(true);
		                    // If parsing fails, jObject stays null, so info is null even though
		                    // the request is reported as successful.
		                    JSONObject jObject = null;
		            		try {
		            			jObject = new JSONObject(restClientCallbackArgs.data);
		            		} catch (Exception e) {
		            			FenraviaLog.d(e, "", "");
		            		}
		            		userBackendProxyCallbackArgs.setInfo(jObject);
		    		        userBackendProxyCallback.evaluateRequest(userBackendProxyCallbackArgs);
		                // unsuccessful
		                } else {
		                    FenraviaLog.d("Get Performance unsuccessfull", "");
		                    // return object
		                    IUserBackendProxy.UserBackendProxyCallbackArgs userBackendProxyCallbackArgs = new IUserBackendProxy.UserBackendProxyCallbackArgs();
		                    userBackendProxyCallbackArgs.setRequestSuccessful(false);
		                    userBackendProxyCallbackArgs.setStatusCode(restClientCallbackArgs.statusCode);
		    		        userBackendProxyCallback.evaluateRequest(userBackendProxyCallbackArgs);
		                }
		    		}
				};
	    		
				HttpPost request = new HttpPost(remoteUrl);
				JSONObject json = new JSONObject(); 
				try {
					json.put("userId", finalUserId);
					// The "date" key is left out when date is null; a null season is also omitted,
					// because JSONObject.put with a null value removes the key.
					if (date != null)
						json.put("date", date);
					json.put("season", season);
				} catch (Exception e) {
					FenraviaLog.d(e, "", "");
		 		}			
				try {
					 String message = json.toString();					 
					 request.setEntity(new StringEntity(message, "UTF8"));
					 request.setHeader("Content-type", "application/json");	 
				} catch (Exception e) {
					FenraviaLog.d(e, "", "");
		 		}
				// insert auth params to request
				addServerParamsToRequest(request); 
				
				// execute request
	    		RestClient restClient = new RestClient(null, null);
				// The client is created without the app configuration, unlike in sendLocations.
				restClient.executePostRequest(request, restClientCallback, null);
	    		
	        }   
	    });
	    
	    thr.start();

	}

	/**
	 * Sets the parameters to use when communicating with the backend server.
	 * @param params contains an array of public key and secret/private key.
	 */
	public void setParams(String[] params) {
		// Keeps the array reference as given, so later changes to it affect signing.
		this.params = params;
	}
    
	
}
