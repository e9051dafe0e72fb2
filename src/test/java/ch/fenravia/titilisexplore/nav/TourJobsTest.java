package ch.fenravia.titilisexplore.nav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.base.util.IterableConverter;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.navigation.TourTipNavigationRoute;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.NavigationService;
import ch.ntb.fenravia.explore.ui.TourDetailActivity;
import ch.ntb.fenravia.explore.ui.TourNavigationActivity;
import ch.ntb.fenravia.explore.ui.tour_tip.TourTipActivity;

/** The tour jobs on the sample model of the stand-in server (a class of its own: one app start per JVM). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TourJobsTest {

    @BeforeClass
    public static void host() {
        // One app start per class: every test here shares it.
        AppRun.startHost();
    }

    @Test
    public void tourTipDetailRouteThroughItsPoisAndTourNavigation() throws Exception {
        // the user allowed the location when the app was installed
        shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppContext ctx = AppContext.instance();
        ctx.getPermissionManager().updateAllPermissions();
        ctx.getPreferences().setNavigationRiskAssumptionAccepted(true); // accepted on an earlier navigation
        Activity tips = AppRun.execute(NavigationJobsTest.home(), "kFenraviaOpenTourTipCommand", null);
        assertTrue(tips instanceof TourTipActivity);
        assertTrue(NavigationJobsTest.texts(tips).contains("Genusstour Trübsee"));
        NavigationJobsTest.find(tips.getWindow().getDecorView(), View.class, "kFenraviaOpenTourDetailCommand").performClick();
        Activity detail = AppRun.settle();
        assertTrue(detail instanceof TourDetailActivity);
        // The fix arrives on the detail screen; leaving and reopening it builds the tour's route
        // from a known position.
        NavigationJobsTest.fix(46.7901, 8.4001, 1800); // at the valley station
        AppRun.back();
        NavigationJobsTest.find(tips.getWindow().getDecorView(), View.class, "kFenraviaOpenTourDetailCommand").performClick();
        detail = AppRun.settle();
        // a tap on the tour's second numbered marker (POI 4) shows its time
        ctx.setCurrentPointOfInterest(NavigationJobsTest.model().getPointOfInterest(4));
        AppRun.idle(1000);
        // The POI's time in the tour, written with a dot.
        assertTrue(NavigationJobsTest.texts(detail).toString(), NavigationJobsTest.texts(detail).contains("10.45"));
        AppRun.screenshot(detail, new File(System.getProperty("screenshots", "target/screenshots"), "tour-detail.png"));
        // one route from the user through the tour's POIs 1, 4, 2: it ends at the last one
        NavigationRoute tour = ctx.getCurrentRoute();
        // A tour gives exactly one route, through all its POIs in tour order.
        assertEquals(1, ctx.getCurrentRoutes().size());
        GraphEdge last = tour.getEdges().get(tour.getEdges().size() - 1);
        assertEquals(2, ((MapPointPoi) last.getEndPoint()).getPoi().getId());
        assertTrue(tour.get_navigationStack().toString().contains("Berghaus Jochpass"));
        // a tour with one POI keeps its target
        List<Route> one = IterableConverter.IterableToArraylist(ctx.getRoutingStrategy().findMultiTargetRoutesWithSource(
                ctx.getCurrentUserLocationInformation().getClosestPoint(),
                new ArrayList<>(Collections.singletonList(ctx.getMapPointPoi(NavigationJobsTest.model().getPointOfInterest(4))))));
        GraphEdge oneLast = one.get(0).getEdges().get(one.get(0).getEdges().size() - 1);
        assertEquals(4, ((MapPointPoi) oneLast.getEndPoint()).getPoi().getId());

        Activity navigation = AppRun.execute(detail, "kFenraviaStartTourNavigationCommand", "1");
        assertTrue(navigation instanceof TourNavigationActivity);
        // Registered before the first fix so its post is caught.
        final List<NavigationService.NavigationInformationHolder> posts = new ArrayList<>();
        NotificationCenter.defaultCenter().addObserver(NavigationService.navigationChangedEvent,
                n -> posts.add((NavigationService.NavigationInformationHolder) n.getInfo()));
        // the first fix on the chairlift: the tour's route from there (up the lift, down to POI 1, up to POI 2), then the
        // navigation service the app starts posts its distance
        NavigationJobsTest.fix(46.7860, 8.4080, 2000);
        // Gives the navigation service time to start and post.
        AppRun.settle();
        assertTrue(posts.get(0).getDistanceText(), posts.get(0).getDistanceText().matches("5[.,]5 km"));
        // at POI 1 in the valley, up the lift at POI 4, then off the route on the Jochpass-Piste: the route is built
        // anew from there to the POI still ahead only
        NavigationJobsTest.fix(46.7902, 8.4002, 1797);
        NavigationJobsTest.fix(46.7804, 8.41975, 2190);
        NavigationJobsTest.fix(46.7875, 8.4120, 1950);
        TourTipNavigationRoute rerouted = (TourTipNavigationRoute) ctx.getCurrentRoute();
        assertTrue(rerouted.get_navigationStack().toString().contains("Jochpass-Piste"));
        List<MapPointPoi> ahead = rerouted.listTargetsInternal();
        // POIs 1 and 4 have been passed, so only POI 2 remains.
        assertEquals(1, ahead.size());
        assertEquals(2, ahead.get(0).getPoi().getId());
    }

    /** The tour detail and tour navigation commands run by their ids, without a tour of their own, take the one the user chose last. */
    @Test
    public void tourDetailAndNavigationByTheirIdsFollowTheCurrentTour() {
        Activity tips = AppRun.execute(NavigationJobsTest.home(), "kFenraviaOpenTourTipCommand", null);
        NavigationJobsTest.find(tips.getWindow().getDecorView(), View.class, "kFenraviaOpenTourDetailCommand").performClick();
        AppRun.settle();
        AppRun.back();
        // Run by id with no parameter: the tour comes from the one chosen just before.
        Activity detail = AppRun.execute(tips, "kFenraviaOpenTourDetailCommand", null);
        assertTrue(detail instanceof TourDetailActivity);
        // a tap on the tour's second numbered marker (POI 4) shows its time in this tour
        AppContext.instance().setCurrentPointOfInterest(NavigationJobsTest.model().getPointOfInterest(4));
        AppRun.idle(1000);
        assertTrue(NavigationJobsTest.texts(detail).toString(), NavigationJobsTest.texts(detail).contains("10.45"));

        // Granted after the detail opened but before the fix, so the fix counts.
        shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppContext.instance().getPermissionManager().updateAllPermissions();
        AppContext.instance().getPreferences().setNavigationRiskAssumptionAccepted(true);
        NavigationJobsTest.fix(46.7901, 8.4001, 1800); // at the valley station
        // started by its id, not the detail's button, the navigation guides along this tour as well
        Activity navigation = AppRun.execute(detail, "kFenraviaStartTourNavigationCommand", null);
        assertTrue(navigation instanceof TourNavigationActivity);
        assertTrue(AppContext.instance().getCurrentRoute() instanceof TourTipNavigationRoute);
    }

    @Test
    public void tourNavigationLeftBeforeTheFirstFixStartsNoNavigation() {
        shadowOf(AppRun.app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppContext ctx = AppContext.instance();
        ctx.getPermissionManager().updateAllPermissions();
        ctx.getPreferences().setNavigationRiskAssumptionAccepted(true);
        Activity tips = AppRun.execute(NavigationJobsTest.home(), "kFenraviaOpenTourTipCommand", null);
        NavigationJobsTest.find(tips.getWindow().getDecorView(), View.class, "kFenraviaOpenTourDetailCommand").performClick();
        AppRun.settle();
        NavigationJobsTest.fix(46.7901, 8.4001, 1800); // the tour's route needs a position
        AppRun.back();
        NavigationJobsTest.find(tips.getWindow().getDecorView(), View.class, "kFenraviaOpenTourDetailCommand").performClick();
        Activity detail = AppRun.settle();
        assertTrue(AppRun.execute(detail, "kFenraviaStartTourNavigationCommand", "1") instanceof TourNavigationActivity);
        // The screen is left before any fix has reached it.
        assertSame(detail, AppRun.back());
        // the GPS finds the position again after the navigation screen was left
        NavigationJobsTest.fix(46.7860, 8.4080, 2000);
        AppRun.settle();
        // A fix after the navigation screen was left must not start navigation.
        assertFalse(ctx.isNavigationActive());
    }
}
