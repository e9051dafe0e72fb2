// Stand-in for ch.boye.httpclientandroidlib.NameValuePair (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib;

/** A name and a value, e.g. a form parameter. */
public interface NameValuePair {
    String getName();

    String getValue();
}
