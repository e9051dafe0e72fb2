// Stand-in for com.google.android.gms.location.LocationServices (Google Play services, not on Maven Central). The settings check
// answers from the device's GPS provider: no GPS provider gives SETTINGS_CHANGE_UNAVAILABLE, a disabled one
// RESOLUTION_REQUIRED, an enabled one SUCCESS.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class LocationServices {
    public static final Api<Void> API = new Api<Void>();

    public static final SettingsApi SettingsApi = new SettingsApi() {
        @Override
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
            boolean gpsPresent = locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
            boolean gpsUsable = gpsPresent && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            int code = gpsUsable ? LocationSettingsStatusCodes.SUCCESS
                    : gpsPresent ? LocationSettingsStatusCodes.RESOLUTION_REQUIRED
                    : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
            return new PendingResult<LocationSettingsResult>(
                    new LocationSettingsResult(new Status(code), new LocationSettingsStates()));
        }
    };
}
