/*
 * Shows one text block describing the GPS state. Depending on the status it shows a status
 * message, or, once a fix is found, the latitude, the longitude and the way name of the closest
 * route segment; when location permission is missing, a permission message replaces everything.
 * The text is built once in onCreate and rebuilt on every location-change or GPS-status
 * notification. The activity registers in onCreate and unregisters only in onDestroy, so it keeps
 * rebuilding the text while it is paused.
 */
package ch.ntb.fenravia.explore.ui;

import android.location.Location;
import android.os.Bundle;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

/**
 * Shows the current GPS status, location and track.
 */
public class SosActivity extends BaseActionBarActivity implements Notifiable {

	/**
	 * String resource names, each passed to the resource provider together with an inline default
	 * text at its call.
	 */
	private final static String PERMISSION_TEXT_NAME = "gps_permission";
	private final static String GPS_NOT_AVAILABLE_TEXT_NAME = "sos_gps_not_available";
	private final static String GPS_SEARCHING_TEXT_NAME = "sos_gps_searching";
	private final static String TRACK_NR_TEXT_NAME = "sos_track_number";
	private final static String TRACK_UNKNOWN_TEXT_NAME = "sos_track_unknown";
	private final static String GPS_TURNED_OFF_TEXT_NAME = "sos_gps_turned_off";
	
	private TextView locationTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int id = this.getResourceProvider().getLayoutRecourceId("sos_activity");
		this.setContentView(id);

		id = this.getResourceProvider().getIdR("actualLocationTextView");
		locationTextView = (TextView)this.findViewById(id);

		registerNotifications();

		// Fills the text once, before any notification arrives.
		updateViewWithNewLocationValues();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNotifications();
	}

	private void updateViewWithNewLocationValues() {
		String locationText = "";		
		AppContext appContext = AppContext.instance();
		IResourceProvider resourceProvider = appContext.getResourceProvider();
		
		switch(AppContext.instance().getAppState().getGpsStatus()){
		case SEARCHING:
			locationText = resourceProvider.getStringR(GPS_SEARCHING_TEXT_NAME, "GPS is searching ...");
			break;
		case TURNEDOFF:
			locationText = resourceProvider.getStringR(GPS_TURNED_OFF_TEXT_NAME, "GPS is turned OFF");
			break;
		case FOUND:
			// FOUND reads the location listener's current best location to print the coordinates.
			Location currentLocation = appContext.getLocationListener().getCurrentBestLocation();
			locationText = getResourceProvider().getStringR("myLocation") + "\n";
			locationText += getResourceProvider().getStringR("sos_latitude") + "   " + currentLocation.getLatitude() + "\n";
			locationText += getResourceProvider().getStringR("sos_longitude") + "   " + currentLocation.getLongitude() + "\n";	
			
			GeoLocation geoLocation = new GeoLocation(currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAltitude());
			// Evaluates the position against the routing map. A valid result contributes the way
			// name of the closest segment's owner, and anything else contributes the "unknown"
			// text.
			MapPointEvaluated result = appContext.getRoutingStrategy().evalPointOnMapAdvanced(geoLocation);
			
			String textTrackNr = resourceProvider.getStringR(TRACK_NR_TEXT_NAME, "Track Nr.");
			
			if (result != null && result.isValid()) {
				locationText += textTrackNr + " " + result.getClosestSegment().getOwner().getWayName();
			} else {
				locationText += textTrackNr + " " + resourceProvider.getStringR(TRACK_UNKNOWN_TEXT_NAME, "Unknown");
			} 			
			break;
		case NOTAVAILABLE:
			locationText = resourceProvider.getStringR(GPS_NOT_AVAILABLE_TEXT_NAME, "GPS is NOT aviable");
			break;
		}
				
		// Checked after the switch so that a missing permission overrides any status text.
		if (!appContext.getAppState().isPermissionFlagSet(AppState.FenraviaPermission.LOCATION)){
			locationText = resourceProvider.getStringR(PERMISSION_TEXT_NAME, "GPS permission not set");
		}
		
		locationTextView.setText(locationText);		
	}

	@Override
	public void notify(FenraviaNotification notify) {
		// Every observed notification rebuilds the whole text, whichever event it was.
		this.updateViewWithNewLocationValues();
	}
	
	private void unregisterNotifications(){
		NotificationCenter.defaultCenter().removeObserver(this);
	}
	
	private void registerNotifications() {
		// Removes this activity as an observer first, so the two event registrations aren't
		// duplicated.
		unregisterNotifications();
		
		NotificationCenter.defaultCenter().addObserver("currentGpsLocationChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(AppState.gpsStatusChangedEvent, this);
	}
}
