// Stand-in for com.google.android.gms.maps.GoogleMap (Google Play services, not on Maven Central). There are no map tiles: the map keeps
// its markers and camera and draws each marker's image where its position falls inside the camera's bounds.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera;
    final View view;

    GoogleMap(Context context) {
        view = new View(context) {
            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawColor(Color.rgb(232, 236, 224));
                if (camera == null) {
                    return;
                }
                for (Marker marker : markers) {
                    float[] xy = toScreen(marker.getPosition());
                    MarkerOptions options = marker.getOptions();
                    if (options.getIcon() != null) {
                        int w = options.getIcon().getBitmap().getWidth();
                        int h = options.getIcon().getBitmap().getHeight();
                        canvas.drawBitmap(options.getIcon().getBitmap(), xy[0] - options.getAnchorU() * w,
                                xy[1] - options.getAnchorV() * h, paint);
                    } else {
                        paint.setColor(Color.RED);
                        canvas.drawCircle(xy[0], xy[1], 12, paint);
                    }
                }
            }
        };
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** Throws IllegalStateException while the map view has no size yet (before its first layout). */
    public void moveCamera(CameraUpdate update) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0. "
                    + "Most likely, layout has not yet occured for the map view.");
        }
        camera = update;
        view.invalidate();
    }

    /** Projects a point linearly into the view, the camera's bounds filling it less the padding. */
    private float[] toScreen(LatLng point) {
        LatLng sw = camera.bounds.southwest;
        LatLng ne = camera.bounds.northeast;
        float w = view.getWidth() - 2 * camera.padding;
        float h = view.getHeight() - 2 * camera.padding;
        double dLng = ne.longitude - sw.longitude;
        double dLat = ne.latitude - sw.latitude;
        float x = camera.padding + (dLng == 0 ? w / 2 : (float) ((point.longitude - sw.longitude) / dLng * w));
        float y = camera.padding + (dLat == 0 ? h / 2 : (float) ((ne.latitude - point.latitude) / dLat * h));
        return new float[] { x, y };
    }
}
