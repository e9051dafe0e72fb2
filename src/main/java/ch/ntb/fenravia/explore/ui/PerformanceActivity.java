package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.contracts.IUserBackendProxy;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PerformanceCalculatorResult;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Shows the user's performance: today's, computed from the tracked positions of the day, and the
 * one the user backend returns for the selected day or for the season. The backend request follows
 * AppState's request type, which the day and season commands switch.
 */
public class PerformanceActivity extends BaseActionBarActivity implements Notifiable {

	/**
	 * What the user backend is asked for: one day or the whole season.
	 */
	public static enum PerformanceBackendRequestTyp {
		DAY, SAISON
	}

	private static final String LAYOUT_ID_IDENTIFIER = "performance_activity";
	private static final String TODAY_TEXT_ID_IDENTIFIER = "performanceTodayTextView";
	private static final String BACKEND_TEXT_ID_IDENTIFIER = "performanceBackendTextView";
	/**
	 * Same day format as the tracking files of the GpsTracker.
	 */
	private static final String DAY_FORMAT = "yyyy-MM-dd";

	private TextView todayTextView;
	private TextView backendTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getResourceProvider().getLayoutRecourceId(LAYOUT_ID_IDENTIFIER);
		setContentView(layoutId);

		todayTextView = (TextView) findViewById(getResourceProvider().getIdR(TODAY_TEXT_ID_IDENTIFIER));
		backendTextView = (TextView) findViewById(getResourceProvider().getIdR(BACKEND_TEXT_ID_IDENTIFIER));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on resume and removed on pause. Changes made on other screens are not heard,
		// but the request below runs again on every resume anyway.
		registerNotifications();

		showTodayPerformance();
		requestBackendPerformance();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterNotifications();
	}

	private void showTodayPerformance() {
		PerformanceCalculatorResult result = AppContext.instance().getGpsTracker().getTodayPerformance();

		String title = getResourceProvider().getStringR("performance_today", "Today");
		todayTextView.setText(title + "\n" + formatPerformance(result.distance, result.averageSpeed,
				result.topSpeed, result.altitudeDifference));
	}

	/**
	 * Asks the user backend for the performance of the selected day (today if none is selected)
	 * or of the season. The answer arrives on a background thread and is shown on the UI thread.
	 */
	private void requestBackendPerformance() {
		final IResourceProvider resourceProvider = getResourceProvider();
		AppState appState = AppContext.instance().getAppState();

		// Any request type other than SAISON, including null, is treated as a day request.
		final boolean season = appState.getPerformanceBackendRequestTyp() == PerformanceBackendRequestTyp.SAISON;
		// Stays null for the season request, and the proxy then gets a null date.
		String date = null;
		final String title;
		if (season) {
			title = resourceProvider.getStringR("performance_saison", "Season");
		} else {
			Date day = appState.getPerformanceSelectedDay();
			if (day == null) {
				// No selected day means today. SimpleDateFormat uses the device's default time
				// zone.
				day = new Date();
			}
			date = new SimpleDateFormat(DAY_FORMAT).format(day);
			title = resourceProvider.getStringR("performance_day", "Day") + " " + date;
		}

		IUserBackendProxy userBackendProxy = AppContext.instance().getUserBackendProxyInstance();
		if (userBackendProxy == null) {
			FenraviaLog.w("no user backend proxy, no performance request");
			backendTextView.setText(title + "\n" + resourceProvider.getStringR("performance_not_available", "No performance data available"));
			return;
		}

		// Placeholder until the callback replaces it.
		backendTextView.setText(title + "\n" + resourceProvider.getStringR("performance_loading", "Loading ..."));

		// The tracks are sent with the profile email (GpsTracker), so the same user is asked for;
		// an empty email makes the proxy use the device's user ident, as for the tracks.
		String userId = AppContext.instance().getPreferences().getUserProfileEmail();
		userBackendProxy.getPerformance(userId, date, season, new IUserBackendProxy.IUserBackendProxyCallback() {
			@Override
			public void startRequest(IUserBackendProxy.UserBackendProxyCallbackArgs args) {
			}

			@Override
			public void evaluateRequest(IUserBackendProxy.UserBackendProxyCallbackArgs args) {
				String text;
				// A successful answer whose info is not a JSONObject counts as failed. Fields
				// missing from the object are shown as 0.
				if (args.isRequestSuccessful() && args.getInfo() instanceof JSONObject) {
					// The backend answer carries the same values as a PerformanceCalculatorResult.
					JSONObject performance = (JSONObject) args.getInfo();
					text = formatPerformance(performance.optDouble("distance", 0),
							performance.optDouble("averageSpeed", 0),
							performance.optDouble("topSpeed", 0),
							performance.optDouble("altitudeDifference", 0));
				} else {
					// Also reached when the request succeeded but carried no JSON object.
					FenraviaLog.w("performance request failed, status %d", args.statusCode);
					text = resourceProvider.getStringR("performance_not_available", "No performance data available");
				}
				final String finalText = title + "\n" + text;
				// evaluateRequest runs off the UI thread, so the text view is only touched inside
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						backendTextView.setText(finalText);
					}
				});
			}
		});
	}

	/**
	 * Distance in metres is shown in km, speeds are km/h, the altitude difference is in metres.
	 */
	private String formatPerformance(double distance, double averageSpeed, double topSpeed, double altitudeDifference) {
		IResourceProvider resourceProvider = getResourceProvider();
		// For example, distance 12345 m shows as "12.3 km" and altitude 845.6 as "846 m". The
		// default locale is used, so the decimal separator may be a comma.
		return String.format("%s: %.1f km\n%s: %.1f km/h\n%s: %.1f km/h\n%s: %.0f m",
				resourceProvider.getStringR("performance_distance", "Distance"), distance / 1000.0,
				resourceProvider.getStringR("performance_average_speed", "Average speed"), averageSpeed,
				resourceProvider.getStringR("performance_top_speed", "Top speed"), topSpeed,
				resourceProvider.getStringR("performance_altitude_difference", "Altitude difference"), altitudeDifference);
	}

	@Override
	public void notify(FenraviaNotification notify) {
		// Both events only repeat the backend request; today's local value is not recomputed.
		if (notify.getId().equals(AppState.performanceBackendRequestTypChangedEvent)
				|| notify.getId().equals(AppState.performanceSelectedDayChangedEvent)) {
			requestBackendPerformance();
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removing first keeps a repeated resume from registering the observer twice.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(AppState.performanceBackendRequestTypChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver(AppState.performanceSelectedDayChangedEvent, this);
	}
}
