/*
 * Overlay that draws the user's current location with a pulsing animation. A handler loop fires
 * every 50 ms from construction until detach, growing the drawer's scale and rebuilding the
 * location elements on each tick. Notifications about a changed user location or range also
 * trigger a rebuild. Touches select nothing because no selector is supplied.
 */
package ch.ntb.fenravia.explore.ui.map;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.ui.map.collector.CurrentLocationCollector;
import ch.ntb.fenravia.explore.ui.map.collector.MapOverlayCollector;
import ch.ntb.fenravia.explore.ui.map.drawer.CurrentLocationDrawer;
import ch.ntb.fenravia.explore.ui.map.drawer.MapOverlayDrawer;
import ch.ntb.fenravia.explore.ui.map.selector.MapOverlaySelector;

/**
 * Draws the current user location points according to it's accuracy, 
 * using all points with appropriate accuracy out of given points
 */
public class MapViewCurrentLocationOverlay extends AbstractMapViewOverlay {

    private final static int PULSE_INTERVAL_TIME = 50;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the view.
     */
    private Handler handler = new Handler();
    /**
     * Set on each draw pass by getDrawer, so it is null until the first draw and the pulse does
     * nothing before then.
     */
    private CurrentLocationDrawer drawer;
    private Runnable animateLocation = new Runnable() {
        @Override
        public void run() {
            try {
                if (drawer != null) {
                    drawer.incrementScale();
                    // update points and redraw
                    renewPointsAndRedrawView(false);
                }
            } finally {
                // Rescheduling in finally keeps the pulse going every 50 ms even while drawer is
                // null or a tick throws.
                handler.postDelayed(MapViewCurrentLocationOverlay.this.animateLocation, PULSE_INTERVAL_TIME);
            }
        }
    };

    public MapViewCurrentLocationOverlay(Context context) {
        super(context);
        init();
        // Runs the first tick immediately, which schedules the next one; in this class the loop
        // stops only when removeCallbacks runs on detach.
        animateLocation.run();
    }

    public MapViewCurrentLocationOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        animateLocation.run();
    }

    public MapViewCurrentLocationOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        animateLocation.run();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerNotifications();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterNotifications();
        handler.removeCallbacks(animateLocation);
    }

    @Override
    protected MapOverlayDrawer getDrawer(Canvas canvas) {
        drawer = new CurrentLocationDrawer(canvas);
        return drawer;
    }

    @Override
    protected MapOverlayCollector getCollector() {
        return new CurrentLocationCollector();
    }

    @Override
    protected MapOverlaySelector getSelector(MotionEvent event) {
        // Returns no selector, so the base handleTouchEvent ignores taps on this overlay.
        return null;
    }

    @Override
    public void notify(FenraviaNotification notify) {
        String notifyId = notify.getId();
        Object info = notify.getInfo();

        if (info instanceof NotificationArgs) {
            NotificationArgs args = (NotificationArgs) info;
            notifyId = args.getId();
            args.getArg();
        }

        try {
            // The outer test uses the raw notification id and the inner one uses the args id. A
            // navigationContextChangedEvent therefore counts only when its args id is the user
            // location change, while the range event is matched on the effective id.
            if (notify.getId().equals("navigationContextChangedEvent")) {
                if (notifyId.equals("navigationContextCurrentUserLocationChangedEvent")) {
                    renewPointsAndRedrawView(false);
                }
            } else if (notifyId.equals(AppState.rangeChangedEvent)) {
                renewPointsAndRedrawView(false);
            }
        } catch (Throwable t) {
            FenraviaLog.e(t, "");
        }
    }

    protected void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    protected void registerNotifications() {
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver("navigationContextChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver(AppState.rangeChangedEvent, this);
    }
}
