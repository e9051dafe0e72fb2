// Stand-in for com.google.android.gms.common.api.Result (Google Play services, not on Maven Central).
package com.google.android.gms.common.api;

/** The outcome of a services call. */
public interface Result {
    Status getStatus();
}
