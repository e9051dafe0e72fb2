// Stand-in for ch.boye.httpclientandroidlib.entity.StringEntity (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.entity;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.message.BasicHeader;

/** A text body, encoded in the given charset and sent as text/plain. */
public class StringEntity implements HttpEntity {
    private final byte[] content;
    private final Header contentType;

    public StringEntity(String string, String charset) {
        // A null string throws NullPointerException here but IllegalArgumentException in the
        // library.
        content = string.getBytes(Charset.forName(charset));
        contentType = new BasicHeader("Content-Type", "text/plain; charset=" + charset);
    }

    @Override
    public InputStream getContent() {
        return new ByteArrayInputStream(content);
    }

    @Override
    public Header getContentType() {
        return contentType;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content);
    }
}
