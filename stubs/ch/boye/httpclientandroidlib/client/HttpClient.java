// Stand-in for ch.boye.httpclientandroidlib.client.HttpClient (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.methods.HttpRequestBase;
import ch.boye.httpclientandroidlib.protocol.HttpContext;

/** Executes HTTP requests. */
public interface HttpClient {
    HttpResponse execute(HttpRequestBase request) throws IOException;

    HttpResponse execute(HttpRequestBase request, HttpContext context) throws IOException;
}
