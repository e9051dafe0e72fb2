// Stand-in for com.google.android.gms.location.LocationSettingsStates (Google Play services, not on Maven Central). The callers fetch
// it and read nothing from it.
package com.google.android.gms.location;

public final class LocationSettingsStates {
    LocationSettingsStates() {
    }
}
