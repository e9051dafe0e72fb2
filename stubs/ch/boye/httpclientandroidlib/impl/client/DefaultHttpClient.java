// Stand-in for ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient (Apache HttpClient repackaged for Android,
// not on Maven Central). Runs each request on java.net.HttpURLConnection, so the JVM's proxy and TLS settings apply.
package ch.boye.httpclientandroidlib.impl.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.StatusLine;
import ch.boye.httpclientandroidlib.client.ClientProtocolException;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.message.BasicHeader;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

public class DefaultHttpClient implements HttpClient {

    public DefaultHttpClient() {
    }

    @Override
    public HttpResponse execute(HttpRequestBase request) throws IOException {
        return execute(request, null);
    }

    /** Sends the request; the response body (also that of an error status) is the entity's content. */
    @Override
    public HttpResponse execute(HttpRequestBase request, HttpContext context) throws IOException {
        // The context argument goes unused here, while the library's client reads and fills it
        // with attributes such as the cookie store.
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        connection.setRequestMethod(request.getMethod());
        for (Header header : request.getAllHeaders()) {
            connection.addRequestProperty(header.getName(), header.getValue());
        }
        HttpEntity body = request instanceof HttpPost ? ((HttpPost) request).getEntity() : null;
        if (body != null) {
            if (!request.containsHeader("Content-Type") && body.getContentType() != null) {
                connection.setRequestProperty("Content-Type", body.getContentType().getValue());
            }
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            body.writeTo(out);
            out.close();
        }
        final int statusCode;
        try {
            statusCode = connection.getResponseCode();
        } catch (ProtocolException e) {
            throw new ClientProtocolException(e.getMessage());
        }
        final String reasonPhrase = connection.getResponseMessage();
        InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
        // A missing body gives an empty stream here, while the library leaves the entity null for
        // a response that can have no body, such as 204.
        final InputStream content = in != null ? in : new ByteArrayInputStream(new byte[0]);
        final Header contentType = connection.getContentType() == null ? null
                : new BasicHeader("Content-Type", connection.getContentType());
        final StatusLine statusLine = new StatusLine() {
            @Override
            public int getStatusCode() {
                return statusCode;
            }

            @Override
            public String getReasonPhrase() {
                return reasonPhrase;
            }
        };
        final HttpEntity entity = new HttpEntity() {
            @Override
            public InputStream getContent() {
                return content;
            }

            @Override
            public Header getContentType() {
                return contentType;
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                byte[] buffer = new byte[8192];
                for (int n; (n = content.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        };
        return new HttpResponse() {
            @Override
            public StatusLine getStatusLine() {
                return statusLine;
            }

            @Override
            public HttpEntity getEntity() {
                return entity;
            }
        };
    }
}
