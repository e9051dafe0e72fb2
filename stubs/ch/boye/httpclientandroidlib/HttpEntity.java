// Stand-in for ch.boye.httpclientandroidlib.HttpEntity (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The body of a request or response. */
public interface HttpEntity {
    /** The body as a stream. */
    InputStream getContent() throws IOException;

    /** The Content-Type header of the body, or null. */
    Header getContentType();

    /** Writes the body to out. */
    void writeTo(OutputStream out) throws IOException;
}
