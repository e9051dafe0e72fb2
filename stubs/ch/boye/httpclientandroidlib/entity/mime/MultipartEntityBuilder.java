// Stand-in for ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.entity.mime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.message.BasicHeader;

/** Builds a multipart/form-data body with text fields. */
public class MultipartEntityBuilder {
    private static final String BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private HttpMultipartMode mode = HttpMultipartMode.STRICT;
    private final List<String[]> textBodies = new ArrayList<String[]>();

    public static MultipartEntityBuilder create() {
        return new MultipartEntityBuilder();
    }

    public MultipartEntityBuilder setMode(HttpMultipartMode mode) {
        this.mode = mode;
        return this;
    }

    /** Adds a text field, sent as text/plain in ISO-8859-1. */
    public MultipartEntityBuilder addTextBody(String name, String text) {
        textBodies.add(new String[] { name, text });
        return this;
    }

    public HttpEntity build() {
        StringBuilder boundary = new StringBuilder();
        Random random = new Random();
        // The boundary always has 30 characters here, while the library's builder picks a random
        // length from 30 to 40.
        for (int i = 0; i < 30; i++) {
            boundary.append(BOUNDARY_CHARS.charAt(random.nextInt(BOUNDARY_CHARS.length())));
        }
        StringBuilder body = new StringBuilder();
        for (String[] field : textBodies) {
            body.append("--").append(boundary).append("\r\n");
            body.append("Content-Disposition: form-data; name=\"").append(field[0]).append("\"\r\n");
            if (mode == HttpMultipartMode.STRICT) {
                body.append("Content-Type: text/plain; charset=ISO-8859-1\r\n");
            }
            body.append("\r\n").append(field[1]).append("\r\n");
        }
        body.append("--").append(boundary).append("--\r\n");
        final byte[] content = body.toString().getBytes(StandardCharsets.ISO_8859_1);
        final Header contentType = new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
        return new HttpEntity() {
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
        };
    }
}
