// Stand-in for ch.boye.httpclientandroidlib.protocol.BasicHttpContext (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.protocol;

public class BasicHttpContext implements HttpContext {
    public BasicHttpContext() {
    }
}
