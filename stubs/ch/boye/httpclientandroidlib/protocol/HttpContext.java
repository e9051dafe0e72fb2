// Stand-in for ch.boye.httpclientandroidlib.protocol.HttpContext (Apache HttpClient repackaged for Android, not on Maven Central).
package ch.boye.httpclientandroidlib.protocol;

/** State kept across requests. The callers pass one in and read nothing back. */
public interface HttpContext {
}
