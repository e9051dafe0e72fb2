// Stand-in for com.google.android.gms.location.LocationSettingsStatusCodes (Google Play services, not on Maven Central).
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    /** The settings allow the requested locations. */
    public static final int SUCCESS = 0;
    /** The settings must change first; the status can show the user where. */
    public static final int RESOLUTION_REQUIRED = 6;
    /** The device cannot give the requested locations (e.g. it has no GPS). */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
