// Stand-in for ch.boye.httpclientandroidlib.Header (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib;

/** An HTTP header: a name and a value. */
public interface Header {
    String getName();

    String getValue();
}
