/*
 * Runs the InfoSnow data provider against a local HTTP server, so resort status, ticker messages
 * and parking maps are checked without outside network access. The server starts once per class on
 * a free loopback port and answers every path with the mutable feed string, except paths ending in
 * messages.xml, which get the ticker. Before each test a fresh provider for that port with fixed
 * parking definitions is enabled from the preferences and installed in AppContext, together with
 * the activity classes for the message and parking-map commands. Each test calls processDataApi
 * and then polls with waitFor until the parsed data appears.
 */
package ch.ntb.fenravia.infosnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ch.fenravia.titilisexplore.R;
import ch.fenravia.titilisexplore.home.TitlisInfoSnowApiProvider;
import ch.fenravia.titilisexplore.host.AppRun;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.infosnow.command.OpenInfoSnowMessageCommand;
import ch.ntb.fenravia.infosnow.command.OpenInfoSnowParkingMapCommand;
import ch.ntb.fenravia.infosnow.ui.InfoSnowParkingMapActivity;

/** The InfoSnow part wired into the running app as the README shows, on InfoSnow and ticker XML served here. */
@RunWith(RobolectricTestRunner.class)
public class InfoSnowTest {

    /**
     * One resort, id 12, with daily totals and five element groups of two elements each. The tests
     * expect status 1 and 8 to count as open, and only one of the two hiking elements to count as
     * a bike trail, told apart by TypID.
     */
    private static final String INFOSNOW = "<Import><Destination>Engelberg</Destination><Date>12.12.2026 08:30</Date>"
            + "<Resort><resortId>12</resortId><resortName>Titlis</resortName><SKDailySlopes>82</SKDailySlopes>"
            + "<SKDailySlopesOpen>60</SKDailySlopesOpen><SKDailyNumberOfFacilities>3</SKDailyNumberOfFacilities>"
            + "<SKDailyNumberOfOpenFacilities>2</SKDailyNumberOfOpenFacilities>"
            + "<ElementGroup name=\"ANLAGE\">" + element("101", "1", "") + element("102", "3", "") + "</ElementGroup>"
            + "<ElementGroup name=\"PLS\">" + element("1", "3", "47") + element("2", "2", "165") + "</ElementGroup>"
            + "<ElementGroup name=\"SKIPISTE\">" + element("201", "8", "") + element("202", "15", "") + "</ElementGroup>"
            + "<ElementGroup name=\"WANDERWEG\">" + element("301", "8", "60") + element("302", "8", "12") + "</ElementGroup>"
            + "<ElementGroup name=\"RESTAURANT\">" + element("401", "8", "") + element("402", "17", "") + "</ElementGroup>"
            + "</Resort></Import>";
    /**
     * Two ticker texts keyed by lang; the lang="3" one carries escaped b tags, which must not
     * appear in the text shown.
     */
    private static final String TICKER = "<Export><ticker><program><text lang=\"1\">Bergbahnen in Betrieb</text>"
            + "<text lang=\"3\">Lifts are &lt;b&gt;running&lt;/b&gt;</text></program></ticker></Export>";

    private static HttpServer server;
    /**
     * The handler reads this on every request; groupsAfterAnEmptyGroupAreRead replaces it, so
     * wireInfoSnow resets it before each test.
     */
    private static String feed = INFOSNOW;
    private InfoSnowApiProvider provider;
    private Activity home;

    private static String element(String id, String status, String type) {
        return "<Element><Id>" + id + "</Id><StatusID>" + status + "</StatusID><TypID>" + type + "</TypID></Element>";
    }

    @BeforeClass
    public static void host() throws Exception {
        AppRun.startHost();
        // Port 0 lets the system pick a free port; the real one is read back through
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().endsWith("messages.xml") ? TICKER : feed)
                    .getBytes(StandardCharsets.UTF_8);
            // The header carries the exact UTF-8 byte count, not the string length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    @Before
    public void wireInfoSnow() {
        feed = INFOSNOW;
        home = AppRun.acceptTerms(AppRun.launch());
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        File download = new File(home.getFilesDir(), "infosnow");
        download.mkdirs();
        // Two parkings belong to resort 12 and one to resort 13, so filtering by resort shows up
        // as 2 for resort 12.
        List<IInfoSnowParkingDefinition> parkings = Arrays.asList(
                new InfoSnowInfoSnowParking(12, "Titlis", 1, "Parkhaus Talstation", "P1", new GeoLocation(46.82, 8.40, 0)),
                new InfoSnowInfoSnowParking(12, "Titlis", 2, "Parkplatz Gerschni", "P2", new GeoLocation(46.81, 8.42, 0)),
                new InfoSnowInfoSnowParking(13, "Brunni", 3, "Parkplatz Brunni", "P3", new GeoLocation(46.83, 8.41, 0)));
        // The "3" matches the lang attribute of the ticker text that the message test expects to
        // see.
        provider = new TitlisInfoSnowApiProvider(download.getPath(), url + "infosnow.xml", url + "messages.xml", "3", parkings);
        provider.setEnabled(AppContext.instance().getPreferences().isUseCustomerDataApi());
        AppContext.instance().setDataApiProvider(provider);
        // Maps both command ids to their activity classes, which the message and parking-map tests
        // expect on screen.
        AppContext.instance().registerActivityClass(OpenInfoSnowMessageCommand.COMMAND_ID, InfoSnowMessageActivity.class);
        AppContext.instance().registerActivityClass(OpenInfoSnowParkingMapCommand.COMMAND_ID, InfoSnowParkingMapActivity.class);
    }

    /**
     * Polls at most 100 times with 100 ms idles, about ten seconds, then asserts the condition, so
     * a timeout fails the test instead of passing quietly.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            AppRun.idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches every map of the current customer's model for the way whose external ident equals a
     * feed element Id, and fails with that ident if none has it.
     */
    private static MapWay way(String externalIdent) {
        for (FenraviaMap map : AppContext.instance().getCurrentCustomer().getModel().getMaps()) {
            for (MapWay way : map.getMapWays()) {
                if (externalIdent.equals(way.getWayExternalIdent())) {
                    return way;
                }
            }
        }
        throw new AssertionError(externalIdent);
    }

    @Test
    public void resortsGiveCountersViewsAndWayStatus() {
        LinearLayout counters = new LinearLayout(home);
        for (int id : new int[] { R.id.open_lifts_nr, R.id.open_slopes_nr, R.id.open_slopes_len, R.id.open_biketrails_nr,
                R.id.restaurants_nr }) {
            TextView view = new TextView(home);
            view.setId(id);
            counters.addView(view);
        }
        // The counter texts are checked at the end, after a waitFor, since they appear only after
        // processing.
        new InfoSnowController(counters);
        provider.processDataApi(AppContext.instance().getCurrentCustomer().getModel());
        // Restaurants come from the last group of the feed, so waiting for 2 waits until all
        // groups are read. Expected per group: ANLAGE 2 with 1 open, SKIPISTE 2 with 1 open,
        // WANDERWEG 1 bike trail, open, and RESTAURANT 2 with 1 open.
        waitFor(() -> provider.calculateTotalNumberOfRestaurants() == 2);

        // the groups after the parkings are read too, bike trails only of the mountain-bike type
        assertEquals(Arrays.asList(2, 1, 2, 1, 1, 1, 2, 1), Arrays.asList(provider.calculateTotalNumberOfFacilities(),
                provider.calculateTotalNumberOfFacilitiesOpen(), provider.calculateTotalNumberOfSlopes(),
                provider.calculateTotalNumberOfSlopesOpen(), provider.calculateTotalNumberOfBiketrails(),
                provider.calculateTotalNumberOfBiketrailsOpen(), provider.calculateTotalNumberOfRestaurants(),
                provider.calculateTotalNumberOfRestaurantsOpen()));
        // Only the two definitions with resort id 12 are attached; the Brunni one has id 13.
        assertEquals(2, provider.getResortById("12").getParkings().size());
        // Statuses reach map ways matched by Id: 101 (status 1) and 201 (status 8) end OPEN, while
        // 202 (status 15) ends CLOSED.
        assertEquals(MapWay.MapWayStatus.OPEN, way("101").getWayStatus());
        assertEquals(MapWay.MapWayStatus.OPEN, way("201").getWayStatus());
        assertEquals(MapWay.MapWayStatus.CLOSED, way("202").getWayStatus());

        // Lifts show the daily totals, 2 open of 3, not the 1/2 counted from the ANLAGE elements.
        waitFor(() -> "2/3".equals(((TextView) counters.findViewById(R.id.open_lifts_nr)).getText().toString()));
        assertEquals("1/2", ((TextView) counters.findViewById(R.id.open_slopes_nr)).getText().toString());
        // Slope length is SKDailySlopesOpen 60 over SKDailySlopes 82, with a km suffix.
        assertEquals("60/82 km", ((TextView) counters.findViewById(R.id.open_slopes_len)).getText().toString());
        assertEquals("1/1", ((TextView) counters.findViewById(R.id.open_biketrails_nr)).getText().toString());
        assertEquals("1/2", ((TextView) counters.findViewById(R.id.restaurants_nr)).getText().toString());
    }

    @Test
    public void tickerMessageOfTheLanguageOpensTheMessageScreen() {
        provider.processDataApi(AppContext.instance().getCurrentCustomer().getModel());
        waitFor(() -> !provider.getMessages().isEmpty());
        // No command is run: the activity reached after settling must already be the message
        // screen, opened by the incoming ticker.
        Activity screen = AppRun.settle();

        assertTrue(screen instanceof InfoSnowMessageActivity);
        ViewGroup list = screen.findViewById(R.id.info_snow_message_texts_list);
        // One entry although the ticker has two texts; the text assertion shows it is the lang 3
        // one.
        assertEquals(1, list.getChildCount());
        TextView text = list.getChildAt(0).findViewById(R.id.info_snow_message_item_text);
        assertEquals("Lifts are running", text.getText().toString());
    }

    @Test
    public void parkingMapShowsOneMarkerPerParkingOfTheResort() throws Exception {
        provider.processDataApi(AppContext.instance().getCurrentCustomer().getModel());
        // Waits until both resort 12 parkings are attached; "12" is then passed to the command as
        // the resort id.
        waitFor(() -> provider.getResortById("12") != null && provider.getResortById("12").getParkings().size() == 2);
        Activity map = AppRun.execute(AppRun.settle(), OpenInfoSnowParkingMapCommand.COMMAND_ID, "12");

        assertTrue(map instanceof InfoSnowParkingMapActivity);
        GoogleMap[] shown = new GoogleMap[1];
        ((MapFragment) map.getFragmentManager().findFragmentById(R.id.parking_map)).getMapAsync(m -> shown[0] = m);
        // Gives the map callback time to fill shown[0].
        AppRun.idle(500);
        // GoogleMap keeps its markers in a private field read here by reflection; 2 means one
        // marker per resort 12 parking and none for Brunni.
        java.lang.reflect.Field markers = GoogleMap.class.getDeclaredField("markers");
        markers.setAccessible(true);
        assertEquals(2, ((List<?>) markers.get(shown[0])).size());
    }

    @Test
    public void parkingMapOfAResortWithoutParkingsOpens() {
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        // This provider knows only the resort 13 parking, so resort 12 from the feed is parsed
        // with an empty parking list.
        provider = new TitlisInfoSnowApiProvider(new File(home.getFilesDir(), "infosnow").getPath(), url + "infosnow.xml",
                url + "messages.xml", "3", Arrays.asList(
                        new InfoSnowInfoSnowParking(13, "Brunni", 3, "Parkplatz Brunni", "P3", new GeoLocation(46.83, 8.41, 0))));
        provider.setEnabled(AppContext.instance().getPreferences().isUseCustomerDataApi());
        // Replaces the provider installed by wireInfoSnow.
        AppContext.instance().setDataApiProvider(provider);
        provider.processDataApi(AppContext.instance().getCurrentCustomer().getModel());
        waitFor(() -> provider.getResortById("12") != null);
        assertTrue(provider.getResortById("12").getParkings().isEmpty());

        // The map screen must still open for a resort with no parkings.
        assertTrue(AppRun.execute(AppRun.settle(), OpenInfoSnowParkingMapCommand.COMMAND_ID, "12") instanceof InfoSnowParkingMapActivity);
    }

    @Test
    public void groupsAfterAnEmptyGroupAreRead() {
        // Inserts an empty hiking group before ANLAGE and an empty restaurant group before
        // SKIPISTE, and empties the parking group; only this test gets the edited feed, since
        // wireInfoSnow resets it.
        feed = INFOSNOW.replace("<ElementGroup name=\"ANLAGE\">", "<ElementGroup name=\"WANDERWEG\"/><ElementGroup name=\"ANLAGE\">")
                .replace("<ElementGroup name=\"SKIPISTE\">", "<ElementGroup name=\"RESTAURANT\"/><ElementGroup name=\"SKIPISTE\">")
                .replace("<ElementGroup name=\"PLS\">" + element("1", "3", "47") + element("2", "2", "165") + "</ElementGroup>",
                        "<ElementGroup name=\"PLS\"/>");
        provider.processDataApi(AppContext.instance().getCurrentCustomer().getModel());
        // The full RESTAURANT group is still last, so 2 restaurants means the whole edited feed
        // was read.
        waitFor(() -> provider.calculateTotalNumberOfRestaurants() == 2);

        // an empty hiking, restaurant or parking group leaves the navigator on it, so the lifts, slopes and bike trails after it count
        assertEquals(Arrays.asList(2, 2, 1), Arrays.asList(provider.calculateTotalNumberOfFacilities(),
                provider.calculateTotalNumberOfSlopes(), provider.calculateTotalNumberOfBiketrails()));
    }
}
