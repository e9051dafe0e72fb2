// Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (Google Play services, not on Maven Central).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
