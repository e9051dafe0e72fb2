// Stand-in for com.google.android.gms.location.SettingsApi (Google Play services, not on Maven Central).
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

/** Checks whether the device's settings allow the requested locations. */
public interface SettingsApi {
    PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request);
}
