// Stand-in for ch.boye.httpclientandroidlib.HttpResponse (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib;

/** An HTTP response: status line and body. */
public interface HttpResponse {
    StatusLine getStatusLine();

    HttpEntity getEntity();
}
