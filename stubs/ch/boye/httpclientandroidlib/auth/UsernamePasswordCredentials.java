// Stand-in for ch.boye.httpclientandroidlib.auth.UsernamePasswordCredentials (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.auth;

/** A user name and password. */
public class UsernamePasswordCredentials {
    private final String userName;
    private final String password;

    public UsernamePasswordCredentials(String userName, String password) {
        // Null is kept here; the library rejects a null user name.
        this.userName = userName;
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }
}
