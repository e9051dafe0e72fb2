/*
 * Each test starts the app from scratch and accepts the terms to reach the home screen. It then
 * reads the screen's views or taps them, and checks which activity AppRun.settle brings to the top
 * and what AppContext holds afterwards. Content that arrives from background downloads is waited
 * for with await. That helper alternates AppRun.settle with idling the main looper, for up to 40
 * rounds. Nested rows are reached through cells, which relies on a fixed two-level view nesting.
 */
package ch.fenravia.titilisexplore.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomSheetBehavior;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ch.fenravia.titilisexplore.R;
import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.ImageActivity;
import ch.ntb.fenravia.explore.ui.TitlisWebsiteActivity;
import ch.ntb.fenravia.explore.ui.WebsiteActivity;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;

/** The home screen's jobs, each from the app's start: what the user sees and where a tap leads. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Runs once before the first test, so the server already answers when the app opens its first
     * connection.
     */
    @BeforeClass
    public static void host() {
        AppRun.startHost();
    }

    private static Activity home() {
        // launch switches on Wi-Fi, starts the manifest's launcher activity and settles, giving
        // the terms screen; acceptTerms clicks its check box, presses back and returns the new top
        // activity, the home screen.
        return AppRun.acceptTerms(AppRun.launch());
    }

    /**
     * Casts to TextView, so an id that names another kind of view fails with ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The cells a RecyclerView shows (its scroll container's row). */
    private static ViewGroup cells(Activity home, int id) {
        // Takes child 0 of the view with the id, then child 0 of that; any other nesting either
        // fails the cast or yields the wrong group.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(id)).getChildAt(0)).getChildAt(0);
    }

    private static void tap(View v) {
        // Sends a down event at time 0 and an up event at 10 ms at point (1,1), so the view's
        // touch listeners see a whole tap, which performClick would not deliver.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Lets background work (downloads, API calls) land until the check holds, at most ~20 s. */
    private static boolean await(BooleanSupplier check) {
        // The check runs before each round, so a condition that already holds costs no waiting;
        // each round is AppRun.settle (at least a 3 s idle) plus 100 ms of looper time.
        for (int i = 0; i < 40 && !check.getAsBoolean(); i++) {
            AppRun.settle();
            // lets the next frame lay out the lists whose items changed
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checks once more after the loop, so a condition met during the last round still counts.
        return check.getAsBoolean();
    }

    @Test
    public void liftCountersAndFourDayWeatherFromFeeds() {
        Activity home = home();
        // Read without await, so these values must already be set once launch has settled.
        assertEquals(50, ((ProgressBar) home.findViewById(R.id.progressBar)).getProgress());
        assertEquals(66, ((ProgressBar) home.findViewById(R.id.progressBar1)).getProgress());

        // Waits for exactly two cells; the checks below expect index 0 to be Titlis and index 1 to
        // be Engelberg.
        assertTrue(await(() -> cells(home, R.id.view_pager).getChildCount() == 2));
        View titlis = cells(home, R.id.view_pager).getChildAt(0);
        assertEquals("Titlis", text(titlis, R.id.weater_title));
        assertEquals("Neuschnee (letzte 24h): 15 cm", text(titlis, R.id.weater_neu));
        assertEquals("-1,5°", text(titlis, R.id.temp_0));
        assertEquals("36km/h", text(titlis, R.id.wind_0));
        assertEquals("0mm | 8%", text(titlis, R.id.rain_0));
        assertEquals("-7.6° / -3.1°", text(titlis, R.id.rain_2));
        // The shadow records the resource id the drawable was created from, which identifies the
        // weather icon.
        assertEquals(R.drawable.b, shadowOf(((ImageView) titlis.findViewById(R.id.image_0)).getDrawable()).getCreatedFromResId());
        View engelberg = cells(home, R.id.view_pager).getChildAt(1);
        assertEquals("Engelberg", text(engelberg, R.id.weater_title));
        assertEquals("6,5°", text(engelberg, R.id.temp_0));
        assertEquals("0.4° / 4.9°", text(engelberg, R.id.rain_2));
    }

    @Test
    public void webcamStripShowsDownloadedCamsAndTapOpensImage() {
        Activity home = home();
        // The cells are looked up again on every check, because rows can be replaced while the
        // webcam list loads.
        assertTrue(await(() -> "TITLIS 3020 m ü.M".equals(text(cells(home, R.id.fragmentPagerAdapter).getChildAt(0), R.id.caption))));
        ViewGroup strip = cells(home, R.id.fragmentPagerAdapter);
        assertEquals(12, strip.getChildCount());
        assertEquals("ENGELBERG 1050 m ü.M", text(strip.getChildAt(11), R.id.caption));
        File image = new File(AppContext.instance().getPathProvider().getLocalRootDirectory(),
                "webcams/titlis_3020_m__.m_summit.jpg");
        // A missing file has length 0, so await keeps polling until the download has written
        // bytes.
        assertTrue(await(() -> image.length() > 0));

        tap(strip.getChildAt(0).findViewById(R.id.image));
        // settle starts the activity named by the tap's intent and returns it as the top screen.
        Activity shown = AppRun.settle();
        assertTrue(shown instanceof ImageActivity);
        assertEquals("https://webcams.example/webcam/zoom/summit.jpg", AppContext.instance().getImageUrl());
        ImageView photo = shown.findViewById(R.id.photo_view);
        // The photo shows the placeholder until the zoom image has loaded.
        assertTrue(await(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.explore_image_placeholder));
    }

    @Test
    public void gastroHighlightsOfTheModelOpenTheirDescription() {
        Activity home = home();
        assertTrue(await(() -> cells(home, R.id.poiSwipePagerHighlightss).getChildCount() == 3));
        View first = cells(home, R.id.poiSwipePagerHighlightss).getChildAt(0);
        assertEquals("Bergrestaurant Trübsee", text(first, R.id.title));

        tap(first.findViewById(R.id.image));
        Activity shown = AppRun.settle();
        assertTrue(shown instanceof PoiDescriptionActivity);
        assertEquals("Bergrestaurant Trübsee", AppContext.instance().getCurrentPointOfInterest().getName());
    }

    @Test
    public void sosSheetShopLinksAndQuicklaunch() {
        Activity home = home();
        BottomSheetBehavior<?> sheet = BottomSheetBehavior.from(home.findViewById(R.id.bottom_sheet));
        home.findViewById(R.id.menu_sos).performClick();
        // The SOS menu item expands the sheet and the close button collapses it again.
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        home.findViewById(R.id.close_btn).performClick();
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        // the number comes with the model's data
        assertTrue(await(() -> cells(home, R.id.poiSwipePagerHighlightss).getChildCount() > 0));
        home.findViewById(R.id.callBtn).performClick();
        // Read directly from the shadow with no settle in between; a dial intent names no
        // component, so settle would only log it and drop it.
        Intent dial = shadowOf(AppRun.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+41 41 555 01 44", dial.getDataString());

        View quicklaunch = home.findViewById(R.id.arosa_quicklaunch_view);
        // execute runs the command through CommandService with the current activity, then settles.
        AppRun.execute(home, "kFenraviaOpenQuicklaunchMenuCommand", null);
        assertEquals(View.VISIBLE, quicklaunch.getVisibility());
        assertTrue(AppContext.instance().getAppState().isMenuShown());
        AppRun.execute(home, "kFenraviaScrollHomeScreenCommand", "home_section_weather");
        assertTrue(home.findViewById(R.id.bernina_scroll_view).getScrollY() > 0);
        // the section's heading comes to rest right below the title bar
        View titleBar = home.findViewById(R.id.titleBar);
        assertEquals(top(titleBar) + titleBar.getHeight(), top(home.findViewById(R.id.home_section_weather)));
        // Scrolling to a section also hides the quicklaunch menu.
        assertEquals(View.GONE, quicklaunch.getVisibility());
        AppRun.execute(home, "kFenraviaOpenQuicklaunchMenuCommand", null);
        AppRun.execute(home, "kFenraviaCloseQuicklaunchMenuCommand", null);
        assertEquals(View.GONE, quicklaunch.getVisibility());

        home.findViewById(R.id.kaufen).performClick();
        Activity shop = AppRun.settle();
        assertTrue(shop instanceof TitlisWebsiteActivity);
        assertEquals("https://shop.example/de/ProductsNgProductSelection/Categories", loadedUrl(shop));
        // back calls onBackPressed on the website screen, settle destroys it, and the same home
        // activity instance becomes top again.
        assertTrue(AppRun.back() == home);
        home.findViewById(R.id.ticket_login).performClick();
        assertEquals("https://shop.example/de/Profile/", loadedUrl(AppRun.settle()));
    }

    private static int top(View v) {
        int[] at = new int[2];
        // Fills x into index 0 and y into index 1, both window coordinates, so tops of views in
        // different parents can be compared.
        v.getLocationInWindow(at);
        return at[1];
    }

    private static String loadedUrl(Activity website) {
        // The web view's id is resolved by name at run time rather than through R.id.
        int id = website.getResources().getIdentifier("website_web_view", "id", website.getPackageName());
        // Returns the last URL the shadowed WebView was asked to load.
        return shadowOf((WebView) website.findViewById(id)).getLastLoadedUrl();
    }

    @Test
    public void ticketLoginChecksTheShopAndOpensItWithTheToken() {
        // execute returns the top activity after the command has started its screen.
        Activity tickets = AppRun.execute(home(), "kFenraviaOpenTicketsCommand", null);
        assertTrue(tickets instanceof TitlisTicketActivity);

        ((TextView) tickets.findViewById(R.id.email_edit)).setText("gast@resort.example");
        ((TextView) tickets.findViewById(R.id.pass_edit)).setText("falsch");
        tickets.findViewById(R.id.amelden).performClick();
        // A wrong password is rejected with an alert dialog; only the start of its message is
        // checked.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != null));
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().startsWith("Bitte Prüfen"));
        // Closes the dialog before the second attempt on the same screen.
        ShadowDialog.getLatestDialog().dismiss();

        ((TextView) tickets.findViewById(R.id.pass_edit)).setText("Schnee2024");
        tickets.findViewById(R.id.amelden).performClick();
        assertTrue(await(() -> AppContext.instance().getCurrentActivity() instanceof WebsiteActivity));
        // The token must be exactly 32 lowercase hex digits, followed by a return URL pointing to
        // the profile page.
        assertTrue(loadedUrl(AppContext.instance().getCurrentActivity()).matches(
                "https://ticketshop.example/shop/DoExLoginByToken/de-CH\\?token=[0-9a-f]{32}&returnUrl=/de/Profile/"));
    }
}
