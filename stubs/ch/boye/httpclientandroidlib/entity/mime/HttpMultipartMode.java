// Stand-in for ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.entity.mime;

/** How parts are written: STRICT adds a Content-Type to each part, BROWSER_COMPATIBLE only the disposition. */
public enum HttpMultipartMode {
    STRICT,
    BROWSER_COMPATIBLE
}
