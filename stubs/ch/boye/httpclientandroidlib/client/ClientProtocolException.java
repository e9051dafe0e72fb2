// Stand-in for ch.boye.httpclientandroidlib.client.ClientProtocolException (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.client;

import java.io.IOException;

/** Signals an error in the HTTP protocol. */
public class ClientProtocolException extends IOException {
    public ClientProtocolException(String message) {
        super(message);
    }
}
