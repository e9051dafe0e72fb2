// Stand-in for ch.boye.httpclientandroidlib.StatusLine (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib;

/** The first line of an HTTP response. */
public interface StatusLine {
    int getStatusCode();

    String getReasonPhrase();
}
