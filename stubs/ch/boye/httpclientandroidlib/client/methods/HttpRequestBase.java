// Stand-in for ch.boye.httpclientandroidlib.client.methods.HttpRequestBase (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.client.methods;

import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.message.BasicHeader;

/** A request: method, URI and headers. */
public abstract class HttpRequestBase {
    private final URI uri;
    private final List<Header> headers = new ArrayList<Header>();

    protected HttpRequestBase(String uri) {
        this.uri = URI.create(uri);
    }

    public abstract String getMethod();

    public URI getURI() {
        return uri;
    }

    /** Replaces all headers of this name (any case) with one header. */
    public void setHeader(String name, String value) {
        // Drops every match and appends; the library replaces only the first match in place.
        for (Iterator<Header> it = headers.iterator(); it.hasNext(); ) {
            if (it.next().getName().equalsIgnoreCase(name)) {
                it.remove();
            }
        }
        headers.add(new BasicHeader(name, value));
    }

    public void addHeader(Header header) {
        headers.add(header);
    }

    public boolean containsHeader(String name) {
        for (Header header : headers) {
            if (header.getName().equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    public Header[] getAllHeaders() {
        return headers.toArray(new Header[0]);
    }
}
