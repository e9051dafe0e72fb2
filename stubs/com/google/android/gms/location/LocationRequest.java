// Stand-in for com.google.android.gms.location.LocationRequest (Google Play services, not on Maven Central).
package com.google.android.gms.location;

/** What kind of location updates are wanted. */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
