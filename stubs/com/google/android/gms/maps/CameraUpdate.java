// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services, not on Maven Central): a camera that shows the given bounds
// with the given padding in pixels on each side.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }
}
