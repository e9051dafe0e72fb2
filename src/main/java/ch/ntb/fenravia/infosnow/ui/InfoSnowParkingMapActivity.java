/*
 * Shows the parking areas of the current resort as markers on a map fragment. onCreate requests
 * the map asynchronously, and onMapReady reads the resort that InfoSnowContext holds. For each
 * parking that has a location, it adds a marker whose icon InfoSnowParkingMapOverlayShapeView
 * draws, then fits the camera to all the markers. While the activity is resumed, it listens for
 * the ReturnToPreviousCommandClearWebView notification and finishes itself when that arrives.
 */
package ch.ntb.fenravia.infosnow.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.impl.ReturnToPreviousCommandClearWebView;
import ch.ntb.fenravia.explore.context.ActivityOption;
import ch.ntb.fenravia.explore.context.IFenraviaActivity;
import ch.ntb.fenravia.explore.ui.BaseActivity;
import ch.ntb.fenravia.explore_infosnow.R;
import ch.ntb.fenravia.infosnow.IInfoSnowParkingDefinition;
import ch.ntb.fenravia.infosnow.InfoSnowApiProvider;
import ch.ntb.fenravia.infosnow.InfoSnowContext;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class InfoSnowParkingMapActivity extends BaseActivity implements IFenraviaActivity, OnMapReadyCallback, Notifiable {

    private MapFragment mapFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through the resource provider rather than by a generated
        // R constant.
        int layoutResource = getResourceProvider().getLayoutRecourceId("info_snow_parking_map_activity");
        this.setContentView(layoutResource);

        mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.parking_map);
        // The map is delivered later to onMapReady, so marker setup cannot happen here.
        mapFragment.getMapAsync(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and removing in onPause means a paused activity does not react
        // to back notifications.
        registerNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNotifications();
    }

    private void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void registerNotifications() {
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver(ReturnToPreviousCommandClearWebView.COMMAND_ID, this);
    }

    @Override
    public ActivityOption getActivityOption() {
        // Declares that this screen needs GPS, continuous location updates and the location
        // permission request.
        return new ActivityOption().setNeedsGps(true).setNeedsLocationUpdate(true).setRequestLocationPermission(true);
    }


    @Override
    public void notify(FenraviaNotification notify) {
        // Only the back notification closes the screen; any other notification is ignored.
        if (notify.getId().equals(ReturnToPreviousCommandClearWebView.COMMAND_ID)) {
            this.finish();
            return;
        }
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if (googleMap != null) {
            InfoSnowApiProvider.InfoSnowResort resort = InfoSnowContext.instance().getCurrentResort();
            // With no resort selected, the map stays empty and the camera is not moved.
            if (resort != null) {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                boolean hasMarker = false;

                for (IInfoSnowParkingDefinition definition : resort.getParkings()) {
                    if (definition.getLocation() != null) {

                        Bitmap pinImage = BitmapFactory.decodeResource(getResources(), R.drawable.img_parkplatz);


                        // The icon is 40% of the screen width wide and 10% of it high; on a 1080
                        // px wide screen that is 432 by 108 px.
                        BitmapDescriptor pinImageDescriptor =
                                BitmapDescriptorFactory.fromBitmap(InfoSnowParkingMapOverlayShapeView.drawBitmap(definition, getZoomForDevice(0.4f), getZoomForDevice(0.1f), pinImage));

                        // The anchor (1, 0.5) puts the middle of the right edge, which is the
                        // arrow tip, on the parking coordinate.
                        Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(definition.getLocation().getLatitude(), definition.getLocation().getLongitude())).title(definition.getParkingName()).icon(pinImageDescriptor).anchor(1f, 0.5f));

                    // If every parking lacks a location, the builder stays empty and the camera
                    // is not moved.
                    builder.include(marker.getPosition());
                    hasMarker = true;
                    }
                }

                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included, so the method returns before building.
                if (!hasMarker) {
                    return;
                }
                // The padding is 20% of the screen width, for example 216 px on a 1080 px wide
                // screen.
                final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), getZoomForDevice(0.2f));
                try {
                    googleMap.moveCamera(cameraUpdate);
                    googleMap.moveCamera(cameraUpdate);

                } catch (IllegalStateException em) {
                    // map not laid out yet: move the camera once layout is done
                    mapFragment.getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Below API 16 only the deprecated removal method exists; the listener
                            // removes itself first so the camera move runs once.
                            if (Build.VERSION.SDK_INT < 16) {

                                //noinspection deprecation
                                mapFragment.getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            } else {
                                mapFragment.getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            // The layout is complete here, so newLatLngBounds can use the map's
                            // size.
                            googleMap.moveCamera(cameraUpdate);
                        }
                    });
                    FenraviaLog.w(em);
                }
            }
        }
    }

    /**
     * The result scales with the screen width only, truncated to an int: for example, 1080 * 0.4f
     * gives 432.
     */
    private int getZoomForDevice(float zoomValue) {
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        return (int)(width * zoomValue);
    }
}
