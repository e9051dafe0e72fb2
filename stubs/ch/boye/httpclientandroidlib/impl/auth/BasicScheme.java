// Stand-in for ch.boye.httpclientandroidlib.impl.auth.BasicScheme (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.impl.auth;

import java.nio.charset.Charset;
import java.util.Base64;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials;
import ch.boye.httpclientandroidlib.message.BasicHeader;

/** HTTP Basic authentication. */
public class BasicScheme {
    /** Returns the (Proxy-)Authorization header "Basic base64(user:password)", the text encoded in charset. */
    public static Header authenticate(UsernamePasswordCredentials credentials, String charset, boolean proxy) {
        String pair = credentials.getUserName() + ":" + credentials.getPassword();
        String value = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes(Charset.forName(charset)));
        return new BasicHeader(proxy ? "Proxy-Authorization" : "Authorization", value);
    }
}
