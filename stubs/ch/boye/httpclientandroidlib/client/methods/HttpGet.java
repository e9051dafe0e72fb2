// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpGet (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.client.methods;

public class HttpGet extends HttpRequestBase {
    public HttpGet(String uri) {
        super(uri);
    }

    @Override
    public String getMethod() {
        return "GET";
    }
}
