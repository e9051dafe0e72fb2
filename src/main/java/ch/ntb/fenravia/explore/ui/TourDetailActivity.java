/*
 * Shows the details of the tour tip held in AppContext: a map centered on that tip's points of
 * interest, a bottom row, a clock with the time of the selected point, and a start-tour area.
 * onCreate looks up every view by name through the resource provider and takes the start command
 * from the command view. onResume clears the selected point, subscribes to four notifications,
 * sets or resets the navigation route and refreshes the views, and onPause unsubscribes. Incoming
 * notifications re-center the map, refresh the views or recalculate the route, all reading their
 * state from the shared AppContext singleton. The nested command closes the screen and labels
 * itself with the tour tip's name.
 */
package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.TourTipPoi;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.ui.map.MapView;

import java.util.ArrayList;
import java.util.List;

public class TourDetailActivity extends BaseActionBarActivity implements Notifiable {

	/**
	 * Resource names, turned into ids at runtime through getResourceProvider rather than through
	 * generated R constants.
	 */
	private static final String TXT_TIME = "txtTime";
	private static final String BOTTOM_ROW = "bottomRow";
	private static final String CLOCK_LAYOUT_CONTAINER = "clockLayoutContainer";
	private static final String START_TOUR_LAYOUT_CONTAINER = "startTourLayoutContainer";
	private static final String START_TOUR_COMMAND = "star_tour_nav_cmd";
	private static final String TOUR_DETAIL_ACTIVITY = "tour_detail_activity";

	private static final String MAP_VIEW = "mapView1";
	
	protected View bottomRow = null;
	protected View clockLayoutContainer = null;
	protected View startTourLayoutContainer = null;
	protected TextView txtTime = null;
	protected MapView mapView = null; // the map viewer
	
	/**
	 * Command behind the start-tour view; it stays null when that view is not an ICommandView, and
	 * then updateView keeps the start-tour area hidden.
	 */
	private ICommand startCMD = null;
	
    /** 
     * Called when the user activity first started (before onStart).
     */	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int layoutId = getResourceProvider().getLayoutRecourceId(TOUR_DETAIL_ACTIVITY); 
		
		setContentView(layoutId);
		TourTip tourTip = AppContext.instance().getCurrentTourTip();
		if(tourTip!=null) FenraviaLog.d("actual tour: " + tourTip.getName());
		
		// the mapView shows the points of interest of the current tour tip
		this.mapView = (MapView) findViewById(getResourceProvider().getIdR(MAP_VIEW)); 
		
		// Re-centers on every layout change, so the map frames the tour's points once it has its
		// real size and again after any resize; the list is rebuilt from the current tour tip each
		// time, so an empty list is passed when there is no tip or no points.
		this.mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (mapView != null) {
					List<PointOfInterest> pois = new ArrayList<PointOfInterest>();
					TourTip currentTourTip = AppContext.instance().getCurrentTourTip();
					if (currentTourTip != null && currentTourTip.getTourTipPois() != null) {
						for (TourTipPoi tourTipPoi : currentTourTip.getTourTipPois()) {
							pois.add(tourTipPoi.getPointOfInterest());
						}
					}
					mapView.centerMapToPointOfInterests(pois);
				}
			}
		});
		
		int id = getResourceProvider().getIdR(BOTTOM_ROW);
		this.bottomRow = findViewById(id);
		id = getResourceProvider().getIdR(TXT_TIME);
		this.txtTime = (TextView) findViewById(id);
		
		id = getResourceProvider().getIdR(CLOCK_LAYOUT_CONTAINER);
		this.clockLayoutContainer = findViewById(id); 
		
		id = getResourceProvider().getIdR(START_TOUR_LAYOUT_CONTAINER);
		this.startTourLayoutContainer = findViewById(id);
		
		id = getResourceProvider().getIdR(START_TOUR_COMMAND);
		View v = findViewById(id);
		if (v instanceof ICommandView) {
			this.startCMD = ((ICommandView) v).getCommand();
		}
	}

	// When the activity is resumed (or is going to be active), start updating the view and
    // of course register for status changes
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the selected point first means updateView below finds no current point and
		// hides the clock until a new point is chosen.
		AppContext.instance().setCurrentPointOfInterest(null);
		
		this.registerNotifications();

		// calculate a navigation route if the current tour tip is a theme trail
		this.tryCalculateNavigationRoute();

		this.updateView();
	}
	
	// unregister notifications from map view or GPS changes
	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterNotifications();
	}	
	
	// Updated GUI with the current selected tour tip and point of interest.
    private void updateView() {
        try {
        	
        	// This first value is overwritten below; the start-tour area ends up VISIBLE only when
        	// the start command reports itself available.
        	int visibility = View.GONE;
        	
            PointOfInterest currentPoi = AppContext.instance().getCurrentPointOfInterest();
            
            // The bottom row follows the tour tip: it is visible while a tip is set and gone
            // otherwise.
            if(this.bottomRow!=null)
            {
            	TourTip tourTip = AppContext.instance().getCurrentTourTip();
            	
            	if(tourTip!=null)
            	{
                    this.bottomRow.setVisibility(View.VISIBLE);
            	}
            	else
            	{
                    this.bottomRow.setVisibility(View.GONE);
            	}
            }
            
            if (this.txtTime != null) {
            	String timeString = null;
            	TourTip tourTip = AppContext.instance().getCurrentTourTip();
            	if(currentPoi != null && tourTip!=null)
            	{
            		TourTipPoi currentTourTipPoi = tourTip.findTourTipPoi(currentPoi);
            		if(currentTourTipPoi != null)
            		{
            			String t = currentTourTipPoi.getTime();
            			// Empty strings and the literal text "null" are treated like a missing
            			// time.
            			if (t != null && t.equals("") == false && t.equals("null") == false) {
            				// The stored time is split on colons and its first two parts are
            				// joined with a dot, e.g. "14:30" becomes "14.30", and "14:30:00" also
            				// becomes "14.30" because later parts are dropped.
            				String[] ts = t.split(":");
            				String h_s = ts[0];
            				String m_s = ts[1];
            		    
            				timeString = h_s + "." + m_s;
            			}
            		}
            	}

        		// Without a usable time the text is cleared and the clock container hidden, so a
        		// time from the previous point does not stay on screen.
        		if (timeString != null) {
        			this.txtTime.setText(timeString);

        			if (this.clockLayoutContainer != null) {
        				this.clockLayoutContainer.setVisibility(View.VISIBLE);
        			}
        		} else {
        			this.txtTime.setText(""); 

        			if (this.clockLayoutContainer != null) {
        				this.clockLayoutContainer.setVisibility(View.GONE);
        			}
        		}
            }
            
            boolean showCMDLayout = false;
            if(this.startCMD!=null)
            {
                // Availability is checked with this activity and the argument "1"; the command's
                // answer alone decides whether the start-tour area appears.
                showCMDLayout = this.startCMD.isAvailableWithArgs(new CommandArgs(this, "1"));
            }
            
            if(showCMDLayout)
            {
            	visibility = View.VISIBLE;
            }
            else 
            {
            	visibility = View.GONE;
            }
            
        	this.startTourLayoutContainer.setVisibility(visibility);
        	
        } catch (Throwable tr) { FenraviaLog.e(tr, ""); }
    }	

    // calculates a navigation route, if the tour tip is a theme trail, and activates it.
    // otherwise the navigation route is reset
	private void tryCalculateNavigationRoute() {
		// Runs on every resume and again when GPS reports READY, so the route is computed again
		// once a fix is available.
		AppContext appContext = AppContext.instance();
		TourTip tourTip = appContext.getCurrentTourTip();
		if (tourTip != null && tourTip.isThemeTrail()) {
			appContext.getRoutesManager().calculateAndActivateNavigationRouteForTourTip(tourTip);
		} else {
			appContext.getRoutesManager().calculateAndActivateNavigationRouteForTourTip(null);
		}
	}

	// Handles notification events from map view or GPS.
	// Updates the GUI based on changes and recalculates the route once GPS is ready.
    public void notify(FenraviaNotification notify) {
        try {
			// When the info is a NotificationArgs, its id replaces the notification's own id, so
			// the event names below are matched against the argument id.
			String notifyId = notify.getId();
			Object info = notify.getInfo();
			if (info instanceof NotificationArgs) {
				NotificationArgs args = (NotificationArgs) info;
				notifyId = args.getId();
			}

			// These literals must match the names passed to addObserver in registerNotifications,
			// or the event is never handled.
			if(notifyId.equals("currentPointOfInterestChangedEvent")) 
			{
				// center the current poi but do not zoom it
				mapView.centerMapToPointOfInterestWithoutZoom(AppContext.instance().getCurrentPointOfInterest());
				
				this.updateView();
			}
			else
			{
				if (notifyId.equals("currentTourTipChangedEvent") || notifyId.equals("currentRouteChangedEvent")) {
					this.updateView();
				}
	
				// The route is recalculated only when the GPS event comes with status READY; other
				// GPS status changes are ignored.
				if (notifyId.equals(AppState.gpsStatusChangedEvent)
						&& AppContext.instance().getAppState().getGpsStatus() == AppState.GPSStatus.READY) {
					this.tryCalculateNavigationRoute();
				}
			}
        	
        } catch (Throwable tr) { FenraviaLog.e(tr, ""); }
    }	
	
    /**
     * Called from onPause and at the start of registerNotifications.
     */
    private void unregisterNotifications() {
    	NotificationCenter.defaultCenter().removeObserver(this);
    }
    
    private void registerNotifications() {
    	// Clearing earlier registrations first keeps repeated onResume calls from subscribing this
    	// activity to the same event more than once.
    	this.unregisterNotifications();
    	
    	NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
    	NotificationCenter.defaultCenter().addObserver(AppState.gpsStatusChangedEvent, this);
    	NotificationCenter.defaultCenter().addObserver("currentTourTipChangedEvent", this);
    	NotificationCenter.defaultCenter().addObserver("currentRouteChangedEvent", this);
    }
    
    /**
     * GotoTourTipFromTourDetailCommand closes the tour detail activity.
     */		
    public static class GotoTourTipFromTourDetailCommand extends AbstractCommand {

    	public static String COMMAND_ID = "kFenraviaGotoTourTipFromTourDetailCommand";
    	@Override
    	public String getId() {
    		return COMMAND_ID;
    	}

    	@Override
    	public String getCommandImageNameWithArgs(CommandArgs args) {
    		// No image name is given, so the command is presented by its label.
    		return "";
    	}

    	@Override
    	public void executeWithArgs(CommandArgs args) throws Exception {
			// Finishes whichever activity AppContext reports as current; isAvailableWithArgs is
			// what ties that activity to a TourDetailActivity.
			AppContext.instance().getCurrentActivity().finish();		
    	}

    	@Override
    	public boolean isAvailableWithArgs(CommandArgs args) {
    		// Available only while a tour tip is set, a TourDetailActivity is the current
    		// activity, and the base command also agrees.
    		return AppContext.instance().getCurrentTourTip() != null && AppContext.instance().getCurrentActivity() instanceof TourDetailActivity && super.isAvailableWithArgs(args);
    	}

    	@Override
    	public String getCommandLabelWithArgs(CommandArgs args) {
    		// Availability is checked first so getName is reached only when a tour tip exists;
    		// otherwise the label is empty.
    		return this.isAvailableWithArgs(args) ? AppContext.instance().getCurrentTourTip().getName() : "";
    	}
    }	
    
}
