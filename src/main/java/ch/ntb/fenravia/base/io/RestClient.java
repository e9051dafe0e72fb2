/*
 * Performs the app's HTTP traffic with two stacks: the bundled HttpClient (HttpGet/HttpPost) and
 * java.net URLConnection. Authenticated calls sign each request. They add a hash of URL, timestamp
 * and configuration secret, the public key and the timestamp as headers, plus a Basic
 * Authorization header built from the static credentials. The HttpClient-based calls and the
 * URLConnection POST first ask the shared NetworkReachability instance whether the device is
 * connected. File downloads stream the body to disk through saveToMemory and return a boolean,
 * while the other calls read the body as text through saveToString and hand status, reason and
 * body to a RestClientCallback. postSOS is the only method that starts its own thread; the others
 * block the caller.
 */
package ch.ntb.fenravia.base.io;

import android.util.Base64;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.auth.BasicScheme;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.util.MD5Encrypter;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class RestClient {

    /**
     * Caps how many 301/302 responses downloadContentFromUrl follows by hand before it uses
     * whatever connection it holds.
     */
    private static final int NOF_ALLOWED_REDIRECTS = 3;

    /**
     * Static and shared by every instance and by the static helpers; read to build the Basic
     * Authorization header in loadFile, postSOS, isRedirecing and addTestBackendCredentials.
     */
    private static String TEST_BACKEND_CREDENTIAL_USERNAME = "TEST_USERNAME_PLACEHOLDER";
    private static String TEST_BACKEND_CREDENTIAL_PASSWORD = "TEST_PASSWORD_PLACEHOLDER";

    private IFenraviaConfiguration configuration;
    private IPathProvider pathProvider;

    /**
     * Obtained once from NetworkReachability.instance(); checked before each HttpClient request so
     * offline calls return without attempting a connection.
     */
    private NetworkReachability networkReachability;

    static {
        // Runs once when the class is loaded and replaces the default SSL socket factory for every
        // HttpsURLConnection in the process, including those opened by the static methods; if
        // TLSSocketFactory cannot be built the error is only logged and the previous default
        // stays.
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            FenraviaLog.w("Error while setting the socket factory", e);
        }
    }

    /**
     * The configuration supplies the secret and public key for signing, the path provider the SOS
     * endpoint; neither is null-checked here, so a null only fails when a request reads it.
     */
    public RestClient(IFenraviaConfiguration xmlConfiguration, IPathProvider pathProvider) {
        this.pathProvider = pathProvider;
        this.configuration = xmlConfiguration;
        this.networkReachability = NetworkReachability.instance();
    }

    public boolean loadFile(String urlString, String fullFileNameString) throws Exception {
        // the signature timestamp is shifted 300 seconds into the past
        long deltaTime = -300;
        // Example: currentTimeMillis 10,000,000 gives 10,000 seconds, minus 300 yields the
        // timestamp 9,700, so the signature is dated five minutes back.
        long timeStamp = (System.currentTimeMillis() / 1000L) + deltaTime;

        return loadFile(urlString, fullFileNameString, timeStamp);
    }

    /**
     * Signs the GET, adds Basic credentials and streams a 2xx body into fullFileNameString;
     * returns false when offline, on a non-2xx status, or on a request or write error.
     */
    public boolean loadFile(String urlString, String fullFileNameString, long timeStampSeconds) throws Exception {

        String timestampString = Long.toString(timeStampSeconds);
        String md5 = MD5Encrypter.md5(urlString
                + timestampString
                + configuration.getSecret());

        UsernamePasswordCredentials creds  = new UsernamePasswordCredentials(TEST_BACKEND_CREDENTIAL_USERNAME, TEST_BACKEND_CREDENTIAL_PASSWORD);
        HttpGet request 			= new HttpGet(urlString);
        request.setHeader("X-Signature", md5);
        request.setHeader("X-Public-Key", configuration.getPublicKey());
        request.setHeader("X-Timestamp", timestampString);
        // BasicScheme.authenticate builds the Authorization header from the credentials with UTF-8
        // encoding; false marks it as a server header rather than a proxy one.
        request.addHeader(BasicScheme.authenticate(creds, "UTF-8", false));

        return executeRequest(urlString, fullFileNameString, request);
    }

    /**
     * Fetches url over java.net without signing or credentials, following 301/302 by hand, and
     * writes the final body to fullFileNameString; returns false for a null or empty url or on any
     * exception, which is logged with the url reached so far.
     */
    public boolean downloadContentFromUrl(String url, String fullFileNameString) {

        boolean ret = false;

        if(url == null || "".equals(url)) {
            FenraviaLog.w("url null! fileName = %s", fullFileNameString);
            ret = false;
        } else {

            try {
                URL urlLoad = null;
                URL urlLoadNew = null;

                URLConnection urlConnection = null;
                int nofRedirects = 0;
                /* loop through the redirects and get the final url */
                while (true) {
                    // A fresh connection is opened for each hop and the cap is checked after
                    // opening, so once three redirects have been followed the fourth connection is
                    // read without checking its status.
                    urlConnection = getUrlConnection(url, false);
                    if (nofRedirects >= NOF_ALLOWED_REDIRECTS) {
                        break;
                    }
                    int resp = -1;
                    // A non-HTTP connection leaves resp at -1 and falls into the default branch,
                    // which ends the loop.
                    if (urlConnection instanceof HttpURLConnection) {
                        resp = ((HttpURLConnection) urlConnection).getResponseCode();
                    }

                    switch (resp) {
                        case HttpURLConnection.HTTP_MOVED_TEMP:
                        case HttpURLConnection.HTTP_MOVED_PERM:
                            String newurl = URLDecoder.decode(urlConnection.getHeaderField("Location"), "UTF-8");

                            urlLoad = new URL(url);
                            urlLoadNew = new URL(urlLoad, newurl);

                            //we store the new url to be reloaded
                            url = urlLoadNew.toExternalForm();
                            nofRedirects++;
                            continue;
                        default:
                            break;
                    }
                    // Any status other than 301 or 302 ends the loop, and that connection's body
                    // is downloaded.
                    break;
                }
                // connect is ignored on an already connected connection; for HTTP error statuses
                // getInputStream throws, which reaches the catch and returns false.
                urlConnection.connect();
                InputStream in = urlConnection.getInputStream();

                ret = saveToMemory(in, fullFileNameString);
            } catch (Exception e) {
                ret = false;
                FenraviaLog.e(e, "url: %s - %s", url, e.toString());
            }
        }
        return ret;
    }

    /**
     * Sends the prepared GET with a new DefaultHttpClient and saves the body only for statuses 200
     * to 299; a 404, for example, is logged and returns false without writing the file.
     */
    private boolean executeRequest(String urlString, String fullFile, HttpGet request) {
        boolean ret = false;
        InputStream in = null;
        boolean isConnected = networkReachability.isConnected();
        if (isConnected) {
            HttpClient httpclient = new DefaultHttpClient();
            try {
                HttpResponse response = httpclient.execute(request);
                int statusCodes = response.getStatusLine().getStatusCode();
                String respString 	= response.getStatusLine().getReasonPhrase();
                FenraviaLog.d("%s, %d, %s", urlString, statusCodes, respString);

                HttpEntity entity = response.getEntity();

                in = entity.getContent();
                if (statusCodes >= 200 && statusCodes < 300) {
                    ret = saveToMemory(in, fullFile);
                }

            } catch (ClientProtocolException e) {
                String respString = e.getLocalizedMessage();
                FenraviaLog.e(e, "%s", respString);
            } catch (IOException e) {
                String respString = e.getLocalizedMessage();
                FenraviaLog.e(e, "%s", respString);
            }
        }
        return ret;
    }

    /**
     * Inner non-static class, so instances belong to a RestClient; data may be null when reading
     * the body failed, and reasonPhrase holds the HTTP reason phrase, an exception message or "No
     * Network".
     */
    public final class RestClientCallbackArgs {

        public String data;
        public String reasonPhrase;
        public int statusCode;

        public RestClientCallbackArgs(int response, String respondString,
                String stringContent) {
            this.statusCode = response;
            this.reasonPhrase = respondString;
            this.data = stringContent;
        }
    }

    /**
     * Runs on a new thread so the caller does not block; the callback, when given, is called on
     * that background thread, not on the caller's.
     */
    public void postSOS(double latitude, double longitude, final RestClientCallback callback) {
        Thread thr = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isConnected = networkReachability.isConnected();
                // 420 remains when no response arrives, whether offline or after an exception
                // before the status line is read.
                int statusCode = 420;
                String respString = "";
                String data = "";
                if (isConnected)
                {
                    HttpClient httpclient = new DefaultHttpClient();
                    // the signature timestamp is shifted 300 seconds into the past
                    long deltaTime = -300;
                    HttpPost request = new HttpPost(pathProvider.getSosSendPathInfo().getRemoteUrl());

                    String timestampString = Long.toString((System.currentTimeMillis() / 1000L) + deltaTime);
                    // The signed string here is the request URI as HttpClient holds it, not a
                    // caller-supplied url string.
                    String md5 = MD5Encrypter.md5(request.getURI() + timestampString + configuration.getSecret());
                    request.setHeader("X-Signature", md5);
                    request.setHeader("X-Public-Key", configuration.getPublicKey());
                    request.setHeader("X-Timestamp", timestampString);

                    UsernamePasswordCredentials creds  = new UsernamePasswordCredentials(TEST_BACKEND_CREDENTIAL_USERNAME, TEST_BACKEND_CREDENTIAL_PASSWORD);
                    request.addHeader(BasicScheme.authenticate(creds, "UTF-8", false));

                    MultipartEntityBuilder entity = MultipartEntityBuilder.create();
                    entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                    // Coordinates are narrowed to float before formatting, keeping only about
                    // seven significant digits, so a latitude given with ten decimals is sent with
                    // far fewer.
                    entity.addTextBody("latitude", Float.toString((float)latitude));
                    entity.addTextBody("longitude", Float.toString((float)longitude));
                    request.setEntity(entity.build());
                    try {
                        HttpResponse response = httpclient.execute(request);
                        statusCode 	= response.getStatusLine().getStatusCode();
                        respString 	= response.getStatusLine().getReasonPhrase();
                        InputStream in = response.getEntity().getContent();
                        data = saveToString(in);
                        FenraviaLog.d("%s, %d, %s", request.getURI().toString(), statusCode, respString);
                        FenraviaLog.d("%s %s", "content:", data);

                    } catch (ClientProtocolException e) {
                        respString = e.getLocalizedMessage();
                        FenraviaLog.e(e, "%s", respString);
                    } catch (IOException e) {
                        respString = e.getLocalizedMessage();
                        FenraviaLog.e(e, "%s", respString);
                    }
                }
                else {
                    respString = "No Network";
                }
                if(callback != null)
                    callback.finished(new RestClientCallbackArgs(statusCode, respString, data));
            }
        });

        thr.start();
    }

    /**
     * Runs synchronously on the caller's thread; with a localFilePath the body is first written to
     * that file and, if that succeeds, the text is read back from the file, so callers get both;
     * with a null path the body is read straight into data.
     */
    public void executePostRequest(HttpPost request, RestClientCallback callback, String localFilePath)
    {
        HttpClient httpclient = new DefaultHttpClient();
        // Same 420 default as postSOS when no response is obtained.
        int statusCode = 420;
        String respString = "";
        String data = "";
        InputStream in = null;
        boolean isConnected = networkReachability.isConnected();
        if (isConnected)
        {
            try {
                HttpResponse response = httpclient.execute(request);
                statusCode 	= response.getStatusLine().getStatusCode();
                respString 	= response.getStatusLine().getReasonPhrase();
                HttpEntity entity = response.getEntity();
                in = entity.getContent();
                if (localFilePath != null && saveToMemory(in, localFilePath)) {
                    in = new FileInputStream(localFilePath);
                }
                data = saveToString(in);

            } catch (ClientProtocolException e) {
                respString = e.getLocalizedMessage();
                FenraviaLog.e(e, "%s", respString);
            } catch (IOException e) {
                respString = e.getLocalizedMessage();
                FenraviaLog.e(e, "%s", respString);
            }
        }
        else {
            respString = "No Network";
        }
        if(callback != null)
            callback.finished(new RestClientCallbackArgs(statusCode, respString, data));
    }

    /**
     * Synchronous GET that returns the body as text through the callback; no headers are added
     * here, so the caller must prepare signing or credentials.
     */
    public void executeGetRequest(HttpGet request, RestClientCallback callback)
    {
        HttpClient httpclient = new DefaultHttpClient();
        int statusCode = 420;
        String respString = "";
        String data = "";
        boolean isConnected = networkReachability.isConnected();
        if (isConnected)
        {
            try {
                HttpResponse response = httpclient.execute(request);
                statusCode 	= response.getStatusLine().getStatusCode();
                respString 	= response.getStatusLine().getReasonPhrase();
                HttpEntity entity = response.getEntity();
                InputStream in = entity.getContent();
                data = saveToString(in);

            } catch (ClientProtocolException e) {
                respString = e.getLocalizedMessage();
                FenraviaLog.e(e, "%s", respString);
            } catch (IOException e) {
                respString = e.getLocalizedMessage();
                FenraviaLog.e(e, "%s", respString);
            }
        }
        else {
            respString = "No Network";
        }

        if(callback != null)
            callback.finished(new RestClientCallbackArgs(statusCode, respString, data));
    }

    /**
     * Reads as UTF-8 line by line and appends '\n' after each line, so "a\r\nb" becomes "a\nb\n"
     * and an empty stream becomes ""; returns null for a null stream or when reading fails, and
     * does not close the stream.
     */
    private String saveToString(InputStream in) {
        String result = null;
        if (in != null) {
            StringBuilder inputStringBuilder = new StringBuilder();
            try {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line = bufferedReader.readLine();
                while(line != null){
                    inputStringBuilder.append(line);
                    inputStringBuilder.append('\n');
                    line = bufferedReader.readLine();
                }
                result = inputStringBuilder.toString();

            } catch (UnsupportedEncodingException e) {
                FenraviaLog.e(e, "%s", e.getLocalizedMessage());
            } catch (IOException e) {
                FenraviaLog.e(e, "%s", e.getLocalizedMessage());
            }
        }

        return result;
    }

    /**
     * Copies the stream into the file in 1 KB chunks after asking IOService for the needed
     * directories; returns true only when the copy and the file close both succeed, while a
     * failure closing the input is logged without changing the result.
     */
    private boolean saveToMemory(InputStream in, String fullFileNameString) {
        boolean ret = false;
        IOService.defaultIO().createNeededDirectories(fullFileNameString);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(new File(fullFileNameString));

            final int bufferSize = 1024;
            final byte[] buffer = new byte[bufferSize];
            int len = 0;
            try {
                while ((len = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                ret = true;
            } catch (IOException e) {
                FenraviaLog.e(e, "name: %s", fullFileNameString);
                return false;
            }

            try {
                fos.close();
            } catch (IOException e1) {
                FenraviaLog.e(e1, "name: %s", fullFileNameString);
                return false;
            }
            try {
                in.close();
            } catch (IOException e) {
                // a failure while closing the input does not invalidate the saved file
                FenraviaLog.e(e, "name: %s", fullFileNameString);
            }
        } catch (FileNotFoundException eF) {
            FenraviaLog.e(eF, "name: %s", fullFileNameString);
            ret = false;
        }
        return ret;
    }

    /**
     * Writes the pairs as a form-encoded body; the connection must allow output, and this has to
     * happen before the response is read.
     */
    private void addParamsToConnection(List<NameValuePair> nameValuePairList, URLConnection connection)
            throws IOException {
        OutputStream os = connection.getOutputStream();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
        writer.write(getQuery(nameValuePairList));
        writer.flush();
        writer.close();
        os.close();
    }

    /**
     * Example: pairs (q, "a b") and (x, "1&2") give "q=a+b&x=1%262"; an empty list gives "".
     */
    private String getQuery(List<NameValuePair> nameValuePairList) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : nameValuePairList) {
            if (first){
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Takes a connection the caller has already configured, enables input and output, connects and
     * reads the response as text. The status stays 0 when none is read; for HttpURLConnection an
     * error status makes getInputStream throw, so the callback then gets 0 and the exception
     * message instead of the code.
     */
    public void executePostRequest(URLConnection urlConnection, RestClientCallback callback, String localFilePath)
    {
        int statusCode = 0;
        String data = "";
        String respString = "";
        boolean isConnected = networkReachability.isConnected();
        if (isConnected)
        {
            try {
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();

                if(urlConnection instanceof HttpURLConnection) {
                    statusCode = ((HttpURLConnection) urlConnection).getResponseCode();
                    respString = ((HttpURLConnection) urlConnection).getResponseMessage();
                }
                else if(urlConnection instanceof HttpsURLConnection){
                    statusCode = ((HttpsURLConnection)urlConnection).getResponseCode();
                    respString = ((HttpsURLConnection)urlConnection).getResponseMessage();
                }

                data = saveToString(inputStream);
                FenraviaLog.d("%s, %d, %s", urlConnection.getURL(), statusCode, respString);
                FenraviaLog.d("%s %s", "content:", data);
            }
            catch (IOException e) {
                respString = e.getLocalizedMessage();
                FenraviaLog.e(e, "%s", respString);
            }
        }
        else {
            respString = "No Network";
        }
        if(callback != null)
            callback.finished(new RestClientCallbackArgs(statusCode, respString, data));
    }

    public static boolean isRedirecing(String url) {

        boolean ret = false;
        String userpass = "";
        String basicAuth = "";
        HttpURLConnection urlConnection = null;
        URL urlFirst = null;
        URL urlLast = null;

        try {
            urlFirst = new URL(url);
        } catch (MalformedURLException e2) {
            FenraviaLog.e(e2, "", "");
            return true;
        }

        try {
            urlConnection = (HttpURLConnection) urlFirst.openConnection();
            userpass = TEST_BACKEND_CREDENTIAL_USERNAME + ":" + TEST_BACKEND_CREDENTIAL_PASSWORD;
            basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP));
            urlConnection.setRequestProperty("Authorization", basicAuth);
        } catch (IOException e2) {
            FenraviaLog.e(e2, "", "");
            return true;
        }

        try {
            // The stream is only opened, not read, which is enough for HttpURLConnection to
            // complete the request and follow same-protocol redirects, so getURL then gives the
            // final location.
            new BufferedInputStream(urlConnection.getInputStream());
            urlLast = urlConnection.getURL();
            // redirected if the final host differs from the requested one
            ret = !urlFirst.getHost().equals(urlLast.getHost());
        } catch (IOException e) {
            ret = true;
            return ret;
        }
        finally {
            urlConnection.disconnect();
        }
        return ret;
    }

    /**
     * Returns an unconnected connection with 60,000 ms read and connect timeouts; the method is
     * set only for HTTP connections, POST when isPost is true and GET otherwise.
     */
    public static URLConnection getUrlConnection(String urlString, boolean isPost) throws IOException {

        URL url = new java.net.URL(urlString);
        URLConnection urlConnection = url.openConnection();
        urlConnection.setReadTimeout(60 * 1000);
        urlConnection.setConnectTimeout(60 * 1000);

        if (urlConnection instanceof HttpURLConnection) {
            if (isPost) {
                ((HttpURLConnection) urlConnection).setRequestMethod("POST");
            } else {
                ((HttpURLConnection) urlConnection).setRequestMethod("GET");
            }
        }

        return urlConnection;
    }

    /**
     * Base64 NO_WRAP keeps the encoded "username:password" on one line, as a header value needs;
     * getBytes uses the platform default charset.
     */
    private static void addTestBackendCredentials(URLConnection urlConnection) {
        String userpass = TEST_BACKEND_CREDENTIAL_USERNAME + ":" + TEST_BACKEND_CREDENTIAL_PASSWORD;
        String basicAuth = "Basic " + new String(Base64.encode(userpass.getBytes(), Base64.NO_WRAP));
        urlConnection.setRequestProperty("Authorization", basicAuth);
    }

    /**
     * Uses the configuration's secret and public key for the static overload below.
     */
    private void addIbrowsHeaders(String urlString, long timeStampSeconds, URLConnection urlConnection) {
        addIbrowsHeaders(urlString, timeStampSeconds, urlConnection, configuration.getSecret(), configuration.getPublicKey());
    }

    /**
     * Static form for callers without a RestClient instance; sets the same three headers as
     * loadFile: the hash of urlString + timestamp + secret, the public key, and the timestamp in
     * seconds, so urlString must be the exact string the request uses.
     */
    public static void addIbrowsHeaders(String urlString, long timeStampSeconds, URLConnection urlConnection, String secret, String publicKey) {
        String timestampString = Long.toString(timeStampSeconds);
        String md5 = MD5Encrypter.md5(urlString + timestampString + secret);

        urlConnection.setRequestProperty("X-Signature", md5);
        urlConnection.setRequestProperty("X-Public-Key", publicKey);
        urlConnection.setRequestProperty("X-Timestamp", timestampString);
    }

    /**
     * Receives a request's outcome; each method taking a callback calls it once, and only when it
     * is non-null, with status, reason text and body.
     */
    public interface RestClientCallback {
        void finished(RestClientCallbackArgs result);
    }
}
