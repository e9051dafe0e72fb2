/*
 * Drives the app inside Robolectric through the map, POI description, gastro lists, search list,
 * route options, navigation and step list as one chain of screens. Each step relies on the
 * AppContext state and the activity left behind by the step before it. Assertions check model
 * state read from AppContext, texts gathered from view trees, and private view fields read by
 * reflection. The package-visible helpers home, model, fix, texts and find are also called by
 * TourJobsTest, so any change to them affects both classes.
 */
package ch.fenravia.titilisexplore.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.fenravia.titilisexplore.host.Device;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.NavigationService;
import ch.ntb.fenravia.explore.ui.NavigationActivity;
import ch.ntb.fenravia.explore.ui.NavigationStepByStepActivity;
import ch.ntb.fenravia.explore.ui.PoiInMapActivity;
import ch.ntb.fenravia.explore.ui.RouteOptionsActivity;
import ch.ntb.fenravia.explore.ui.SuchePoiActivity;
import ch.ntb.fenravia.explore.ui.gastro.GastroSubthemesActivity;
import ch.ntb.fenravia.explore.ui.gastro.GastroThemesActivity;
import ch.ntb.fenravia.explore.ui.list.TwoColorListView;
import ch.ntb.fenravia.explore.ui.map.AbstractMapViewOverlay;
import ch.ntb.fenravia.explore.ui.map.MapView;
import ch.ntb.fenravia.explore.ui.map.MapViewPoiInMapStateOverlay;
import ch.ntb.fenravia.explore.ui.map.MapViewPoiOverlay;
import ch.ntb.fenravia.explore.ui.map.graphic.MapWayStateGraphic;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;
import ch.ntb.fenravia.explore.ui.view.RouteOptionsInfoEntryView;

/** The map, POI, route, navigation and tour jobs on the sample model of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationJobsTest {

    /**
     * Screenshots go to the directory named by the "screenshots" system property, or to
     * target/screenshots when it is unset.
     */
    private static final File SHOTS = new File(System.getProperty("screenshots", "target/screenshots"));

    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    /**
     * Launches the app and accepts the terms, then returns the screen that follows; checking for
     * POI 1 makes sure the customer model has loaded before any test uses it.
     */
    static Activity home() {
        Activity home = AppRun.acceptTerms(AppRun.launch());
        assertNotNull(model().getPointOfInterest(1));
        return home;
    }

    /**
     * Reads the model through the AppContext singleton, so every call within the JVM sees the same
     * current customer's model.
     */
    static Model model() {
        return AppContext.instance().getCurrentCustomer().getModel();
    }

    /** The GPS reports a fix, as the device's location manager does: seconds after the last (it drops one sooner). */
    static void fix(double lat, double lon, double alt) {
        // Idling the main looper for 5 s first advances the clock and runs what was due, so the
        // new fix arrives well after the previous one; the 1 s idle afterwards lets the app handle
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Device.at(lat, lon, alt);
        AppRun.idle(1000);
    }

    /**
     * Walks the tree depth first and appends every TextView's text, hidden or empty ones included;
     * it returns the same list so calls can chain.
     */
    static List<String> texts(View v, List<String> into) {
        if (v instanceof TextView) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), into);
            }
        }
        return into;
    }

    /** The visible texts inside each view of the type, in layout order. */
    private static void collect(View v, Class<? extends View> type, List<String> into) {
        // Once a view of the type matches, its subtree is read by visibleTexts and is not searched
        // for nested views of that type.
        if (type.isInstance(v)) {
            visibleTexts(v, into);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }

    private static void visibleTexts(View v, List<String> into) {
        // A view that is not VISIBLE drops its whole subtree, and empty texts are skipped, so only
        // what is on screen is kept.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            into.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                visibleTexts(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /**
     * Takes the reflected field value as Object, so it must be a List of PointOfInterest. Sorting
     * makes the result, such as "[1, 2, 3]", independent of the overlay's order.
     */
    private static String ids(Object pois) {
        List<Integer> ids = new ArrayList<>();
        for (Object poi : (List<?>) pois) {
            ids.add(((PointOfInterest) poi).getId());
        }
        Collections.sort(ids);
        return ids.toString();
    }

    static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView(), new ArrayList<String>());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type, String commandId) {
        // Returns the first match in depth-first pre-order, or null. With a null commandId any
        // instance of the type matches; otherwise the view must be an ICommandView whose command
        // id equals commandId.
        if (type.isInstance(v) && (commandId == null || (v instanceof ICommandView
                && ((ICommandView) v).getCommand() != null && commandId.equals(((ICommandView) v).getCommand().getId())))) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), type, commandId);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** A tap where the map draws the POI's marker, as the user's finger gives it to the window. */
    private static void tapMarker(Activity map, PointOfInterest poi) throws Exception {
        // The private imageView is read by reflection. The marker's map coordinates pass through
        // the image matrix into view pixels and are then offset by the view's window position. For
        // example, a point (100, 50) under scale 0.5 and translation (10, 0) becomes (60, 25), and
        // with the view at (0, 120) the tap lands at (60, 145).
        java.lang.reflect.Field image = MapView.class.getDeclaredField("imageView");
        image.setAccessible(true);
        ImageView picture = (ImageView) image.get(find(map.getWindow().getDecorView(), MapView.class, null));
        MapPoint point = AppContext.instance().getMapPointPoi(poi);
        float[] at = { point.getMapX(), point.getMapY() };
        picture.getImageMatrix().mapPoints(at);
        int[] origin = new int[2];
        picture.getLocationInWindow(origin);
        long now = SystemClock.uptimeMillis();
        // ACTION_DOWN is 0 and ACTION_UP is 1, so now + 50 * action puts the down event at now and
        // the up event 50 ms later, with the same down time.
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
            map.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(now, now + 50 * action, action, origin[0] + at[0], origin[1] + at[1], 0));
        }
        // Lets the click handlers and whatever they post run before the caller checks the
        // selection.
        AppRun.idle(1000);
    }

    /**
     * The layout passes of the route box while the main looper runs what it has, frames included (at most 300 tasks):
     * a screen at rest has a few, one that lays itself out again and again has one a frame.
     */
    private static int layoutPasses(Activity options) {
        // A one-element array lets the lambda increment the count.
        int[] passes = { 0 };
        View box = options.findViewById(options.getResources().getIdentifier("routeContextViewLayout", "id", options.getPackageName()));
        View.OnLayoutChangeListener count = (v, l, t, r, b, ol, ot, or, ob) -> passes[0]++;
        box.addOnLayoutChangeListener(count);
        // Runs main-looper tasks one at a time until none is scheduled (next task time zero) or
        // 300 have run. This keeps the loop bounded on a screen that keeps scheduling frames, and
        // each layout pass of the box reaching the listener adds one.
        for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Removing the listener keeps later layouts from counting into an array no one reads.
        box.removeOnLayoutChangeListener(count);
        return passes[0];
    }

    /**
     * One entry per route in route order, for example ["blau", "rot"].
     */
    private static List<String> categories(List<NavigationRoute> routes) {
        List<String> c = new ArrayList<>();
        for (NavigationRoute r : routes) {
            c.add(r.getHighestCategory());
        }
        return c;
    }

    /**
     * The target is the end point of the last edge, so the route must have at least one edge.
     */
    private static long targetId(Route route) {
        return route.getEdges().get(route.getEdges().size() - 1).getEndPoint().getId();
    }

    /** The types of the ways the map shows. */
    private static String wayTypes(Activity map) throws Exception {
        // Reads the private graphicElements of the POI-in-map state overlay and casts each element
        // to MapWayStateGraphic. The TreeSet removes duplicates and sorts, giving strings such as
        // "[Piste]".
        java.lang.reflect.Field shown = AbstractMapViewOverlay.class.getDeclaredField("graphicElements");
        shown.setAccessible(true);
        java.util.Set<String> types = new java.util.TreeSet<>();
        for (Object way : (List<?>) shown.get(find(map.getWindow().getDecorView(), MapViewPoiInMapStateOverlay.class, null))) {
            types.add(((MapWayStateGraphic) way).getMapWay().getWayType());
        }
        return types.toString();
    }

    @Test
    public void poiMapDescriptionGastroListsRouteOptionsAndNavigation() throws Exception {
        Activity home = home();
        // After each check, back returns to home, which stays the starting activity for the next
        // execute.
        assertEquals("[Sesselbahn]", wayTypes(AppRun.execute(home, "kFenraviaOpenPoiInMapCommand", "3"))); // lifts
        AppRun.back();
        assertEquals("[Piste]", wayTypes(AppRun.execute(home, "kFenraviaOpenPoiInMapCommand", "4"))); // slopes
        AppRun.back();
        Activity map = AppRun.execute(home, "kFenraviaOpenPoiInMapCommand", "1");
        assertTrue(map instanceof PoiInMapActivity);
        MapViewPoiOverlay overlay = find(map.getWindow().getDecorView(), MapViewPoiOverlay.class, null);
        // The same reflected field is read after every change, so each assertion sees the
        // overlay's list as it is at that moment.
        java.lang.reflect.Field shown = MapViewPoiOverlay.class.getDeclaredField("poisToDisplay");
        shown.setAccessible(true);
        assertEquals("[6]", ids(shown.get(overlay))); // the default theme's
        // the theme selection picks Gastronomie: its POIs become the map's markers
        AppContext.instance().setCurrentTheme(model().getTheme("Gastronomie"));
        // The idle lets the theme change reach the overlay before its list is read.
        AppRun.idle(2000);
        assertEquals("[1, 2, 3]", ids(shown.get(overlay)));
        AppRun.screenshot(map, new File(SHOTS, "poi-map.png"));
        // the search field's text filters the markers
        AppRun.execute(map, "kFenraviaOpenSearchFieldCommand", null);
        // Setting the text starts the list filter. Under ShadowFilter its results reach the main
        // thread only after the field's watchers have run, so the idle below is needed before the
        // markers are read.
        find(map.findViewById(map.getResources().getIdentifier("serachFieldView2", "id", map.getPackageName())),
                AutoCompleteTextView.class, null).setText("Trüb");
        AppRun.idle(2000);
        assertEquals("[1, 6]", ids(shown.get(overlay)));
        // emptying the field brings back all POIs
        find(map.findViewById(map.getResources().getIdentifier("serachFieldView2", "id", map.getPackageName())),
                AutoCompleteTextView.class, null).setText("");
        // The empty text is filtered the same way, and its results also arrive only after this
        // idle.
        AppRun.idle(2000);
        assertEquals("[1, 2, 3, 4, 5, 6]", ids(shown.get(overlay)));
        // a tap on a marker selects its POI
        AppContext.instance().setCurrentPointOfInterest(model().getPointOfInterest(1));
        // The POI is set on AppContext directly, and the description command opens for whatever
        // POI is current.
        Activity description = AppRun.execute(map, "kFenraviaOpenPoiDescriptionCommand", null);
        assertTrue(description instanceof PoiDescriptionActivity);
        assertTrue(texts(description).toString(), texts(description).contains("Bergrestaurant Trübsee"));
        // a fix at the top station, then the lift-status data the screen asked for arrives: the rows per category
        fix(46.7801, 8.4198, 2200);
        AppContext.instance().getDataApiProvider().processDataApi(model());
        AppRun.idle(2000);
        List<String> rows = new ArrayList<>();
        // Only visible, non-empty texts are collected. Minutes are rounded to the nearest whole
        // number (443 s is 7.4 min and shows as 7; 158 s is 2.6 min and shows as 3), and 2467 m
        // and 1097 m show as 2 and 1 km.
        collect(description.getWindow().getDecorView(), RouteOptionsInfoEntryView.class, rows);
        // blue: 2467 m, 443 s; red: 1097 m, 158 s; no black route
        assertEquals(java.util.Arrays.asList("Blue", "2", "km", "7", "min", "Red", "1", "km", "3", "min", "Black"), rows);

        Activity gastro = AppRun.execute(description, "kFenraviaOpenGastroListCommand", null);
        assertTrue(gastro instanceof GastroThemesActivity);
        assertTrue(texts(gastro).toString(), texts(gastro).containsAll(java.util.Arrays.asList("Restaurants", "Bars")));
        // find takes the first view in layout order that carries the selection command.
        find(gastro.getWindow().getDecorView(), View.class, "kFenraviaGastroSelectionCommand").performClick(); // Restaurants
        Activity restaurants = AppRun.settle();
        assertTrue(restaurants instanceof GastroSubthemesActivity);
        assertTrue(texts(restaurants).toString(), texts(restaurants).containsAll(
                java.util.Arrays.asList("Bergrestaurant Trübsee", "Berghaus Jochpass")));
        assertFalse(texts(restaurants).contains("Skihütte Stand"));
        // a search from the keyboard opens the search list over all POIs
        TextView search = find(restaurants.getWindow().getDecorView(), AutoCompleteTextView.class, null);
        // onEditorAction with IME_ACTION_SEARCH acts as the keyboard's search key; the activity
        // that settles after it is the one checked.
        search.setText("Trüb");
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Activity found = AppRun.settle();
        assertTrue(found instanceof SuchePoiActivity);
        List<String> list = new ArrayList<>();
        collect(found.getWindow().getDecorView(), TwoColorListView.class, list);
        assertEquals(java.util.Arrays.asList("Bergrestaurant Trübsee", "Trübsee Seeufer", "Ticketschalter Trübsee"), list);
        // Continues on the search list that this test reached, so it cannot run on its own.
        routeOptionsPerCategoryThenNavigationAlongTheRoute(found);
    }

    private void routeOptionsPerCategoryThenNavigationAlongTheRoute(Activity from) throws Exception {
        // Opens the options with no destination; the target is set later through
        // setCurrentPointOfInterest, which triggers routing.
        Activity options = AppRun.execute(from, "kFenraviaOpenRouteOptionsCommand", "OpenRouteOptionsNoDestination");
        assertTrue(options instanceof RouteOptionsActivity);
        AppContext ctx = AppContext.instance();
        fix(46.7801, 8.4198, 2200); // at the top station, Jochpass
        // the published user location is the one just evaluated, not the previous one
        assertNotNull(ctx.getCurrentUserLocation());
        // The equality shows that the published user location is the one calculated from the fix
        // just given.
        assertEquals(ctx.getCurrentUserLocationInformation().getCalculatedLocation(), ctx.getCurrentUserLocation());
        assertFalse(ctx.getAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE));

        ctx.setCurrentPointOfInterest(model().getPointOfInterest(1)); // target: Bergrestaurant Trübsee
        AppRun.idle(1000);
        // The routes are read after the target change and a 1 s idle, and they come ordered blue
        // then red.
        List<NavigationRoute> routes = ctx.getCurrentRoutes();
        assertEquals(java.util.Arrays.asList("blau", "rot"), categories(routes));
        assertEquals(2467, (int) routes.get(0).getDistance());
        assertEquals(1097, (int) routes.get(1).getDistance());
        assertTrue(routes.get(1).getDuration() < routes.get(0).getDuration());
        // the labels of the current (first) route: 2467 m, 443 s
        CommandArgs args = new CommandArgs(options, null);
        // The command labels compute the same rounded values as the description rows: 2467 m gives
        // "2" and 443 s gives "7".
        assertEquals("2", CommandService.defaultService().getCommand("kContentCurrentRouteDistanceTextCommand").getCommandLabelWithArgs(args));
        assertEquals("7", CommandService.defaultService().getCommand("kContentCurrentRouteDurationTextCommand").getCommandLabelWithArgs(args));
        AppRun.screenshot(options, new File(SHOTS, "route-options.png"));
        // Kept so that, after a marker tap picks POI 3 and POI 1 is chosen again, the first route
        // can be shown to end at the same point.
        long target = targetId(routes.get(0));
        // a tap on another target's marker selects it; then back to the first target: the temporary POI point is
        // removed under its own id
        tapMarker(options, model().getPointOfInterest(3));
        assertEquals(3, ctx.getCurrentPointOfInterest().getId());
        ctx.setCurrentPointOfInterest(model().getPointOfInterest(1));
        assertEquals(target, targetId(ctx.getCurrentRoutes().get(0)));

        // Collects the info of every navigation-changed event posted from this point on; the first
        // and last posts are compared below.
        final List<NavigationService.NavigationInformationHolder> posts = new ArrayList<>();
        NotificationCenter.defaultCenter().addObserver(NavigationService.navigationChangedEvent,
                n -> posts.add((NavigationService.NavigationInformationHolder) n.getInfo()));
        // Starting navigation shows an AlertDialog, and its positive button is pressed to confirm
        // before the navigation screen settles.
        AppRun.execute(options, "kFenraviaStartNavigationWithCurrentRouteCommand", null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity navigation = AppRun.settle();
        assertTrue(navigation instanceof NavigationActivity);
        fix(46.7797, 8.4150, 2150); // down the Standabfahrt
        // The patterns accept either a point or a comma as the decimal separator, because the
        // distance text follows the locale's number format.
        assertTrue(posts.size() >= 2);
        NavigationService.NavigationInformationHolder first = posts.get(0);
        NavigationService.NavigationInformationHolder last = posts.get(posts.size() - 1);
        assertTrue(first.getDistanceText(), first.getDistanceText().matches("2[.,]5 km"));
        assertTrue(last.getDistanceText(), last.getDistanceText().matches("2[.,]1 km"));
        assertTrue(texts(navigation).contains(last.getDistanceText()));
        // off the route, on the Jochpass-Piste: the route is built anew from there, and the distance shown is its length
        fix(46.7875, 8.4120, 1950);
        // After leaving the route, the rebuilt route is 968 m long; the shown text is 0.968 km
        // rounded to one decimal, "1.0 km".
        assertEquals(968, (int) ctx.getCurrentRoute().getDistance());
        NavigationService.NavigationInformationHolder rerouted = posts.get(posts.size() - 1);
        assertTrue(rerouted.getDistanceText(), rerouted.getDistanceText().matches("1[.,]0 km"));
        AppRun.screenshot(navigation, new File(SHOTS, "navigation.png"));

        Activity steps = AppRun.execute(navigation, "kFenraviaOpenNavigationStepByStepCommand", null);
        assertTrue(steps instanceof NavigationStepByStepActivity);
        // Only the step list's subtree is read, and its last text is the target's name.
        List<String> rows = texts(steps.findViewById(steps.getResources().getIdentifier("navigationStepList", "id",
                steps.getPackageName())), new ArrayList<String>());
        assertEquals("Bergrestaurant Trübsee", rows.get(rows.size() - 1));

        // turning the range restriction on sets the explore limit until the next fix, off clears it
        ctx.getPreferences().setRangeRestriction(true);
        // The flag is checked right after the preference change, with no fix or idle in between.
        assertTrue(ctx.getAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE));
        ctx.getPreferences().setRangeRestriction(false);
        assertFalse(ctx.getAppState().isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE));

        // back from the navigation to the route options, which come to rest
        for (int i = 0; i < 3 && AppContext.instance().getCurrentActivity() != options; i++) {
            AppRun.back();
        }
        // Up to three backs are taken, stopping as soon as options is the current activity, which
        // is compared by identity.
        assertTrue(AppContext.instance().getCurrentActivity() == options);
        // A screen that lays itself out on every frame would count close to 300 passes here; the
        // limit of 5 leaves room for the few passes of a screen settling down.
        assertTrue(layoutPasses(options) < 5);
    }
}
