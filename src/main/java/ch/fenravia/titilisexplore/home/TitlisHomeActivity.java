/*
 * Builds the resort home screen. It forces a German locale, sets up the bottom sheet with its
 * emergency call, shop and profile buttons, and fills horizontal RecyclerViews with webcam,
 * weather, transport and gastronomy cards. initWebcams starts two background threads: one reads an
 * XML status feed for lift, slope and snow figures, the other reads a semicolon-separated
 * forecast. Both hand their results to the main thread through runOnUiThread. The forecast is kept
 * in per-field LinkedHashMaps keyed by day index, which the weather adapters read when they bind.
 * Webcam data reaches WebAdapter when notify receives WEBCAMS_LOADED; until then twelve built-in
 * webcam entries fill the row, and the observers behind this are registered on every resume and
 * removed on destroy.
 */
package ch.fenravia.titilisexplore.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.protocol.BasicHttpContext;
import ch.boye.httpclientandroidlib.protocol.HttpContext;
import ch.fenravia.titilisexplore.R;
import ch.fenravia.titilisexplore.home.comands.OpenPoiDescriptionFromPageViewCommand;
import ch.fenravia.titilisexplore.home.obj.Weather;
import ch.fenravia.titilisexplore.home.obj.WeatherSecond;
import ch.fenravia.titilisexplore.home.weather.CSVFile;
import ch.fenravia.titilisexplore.home.webcam.HoherWebcamItem;
import ch.fenravia.titilisexplore.home.webcam.HoherWebcamProvider;
import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.event_item.IEventProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.states.FenraviaNetworkStatus;
import ch.ntb.fenravia.base.weather.IWeatherProvider;
import ch.ntb.fenravia.base.webcam.IWebcamItem;
import ch.ntb.fenravia.base.webcam.IWebcamProvider;
import ch.ntb.fenravia.base.webcam.IWebcamProviderDelegate;
import ch.ntb.fenravia.base.webcam.WebcamItem;
import ch.ntb.fenravia.explore.command.impl.CallPhoneNumberCommand;
import ch.ntb.fenravia.explore.command.ui.CommandImageButton;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.ui.BaseFragmentActivity;
import ch.ntb.fenravia.explore.ui.FontTextView;
import ch.ntb.fenravia.explore.ui.ImageActivity;
import ch.ntb.fenravia.explore.ui.QuicklaunchView;
import ch.ntb.fenravia.explore.ui.home.AbstractSwipePager;
import ch.ntb.fenravia.explore.ui.home.DefaultHomeScrollView;
import ch.ntb.fenravia.explore.ui.home.EventSwipePager;
import ch.ntb.fenravia.explore.ui.home.IScrollViewObserver;
import ch.ntb.fenravia.explore.ui.home.PoiSwipePager;
import ch.ntb.fenravia.explore.ui.home.TourTipSwipePager;
import ch.ntb.fenravia.explore.ui.home.WebcamSwipePageAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidObjectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Implements IScrollViewObserver so the scroll view can fade the background image, and Notifiable
 * so the IDs subscribed in registerNotifications are delivered to notify.
 */
public class TitlisHomeActivity extends BaseFragmentActivity implements IScrollViewObserver, Notifiable {

    /** identifier for poi fragments */
    private static String HIGHLIGHTS_SWIPE_PAGER_LAYOUT_NAME = "poiSwipePagerHighlights";
    private static String HIGHLIGHTS_SWIPE_INDICATOR_LAYOUT_NAME = "highlights_indicator";

    private static String FRAGMENT_PAGE_ADAPTER_LAYOUT_NAME = "fragmentPagerAdapter";
    private static String BEST_OF_FRAGMENT_PAGE_ADAPTER_LAYOUT_NAME = "bestOfFragmentPagerAdapter";

    private static String BEST_OF_SWIPE_INDICATOR_LAYOUT_NAME = "best_of_indicator";
    private static String SWIPE_INDICATOR_LAYOUT_NAME = "indicator";

    /**
     * Together these two constants build the raw resource name that onCreate looks up. The folder
     * constant serves both as the prefix of the name and as the resource type passed to
     * getIdentifier.
     */
    private static String FILE_IDENTIFIER_WEBCAM_JSON = "webcams";
    private static String FILE_FOLDER_IDENTIFIER_WEBCAM_JSON = "raw";
    /**
     * Scroll container that reports its position through scrollViewDidScroll. initQuickLaunch also
     * hands it to the quick-launch view, which slides it.
     */
    private DefaultHomeScrollView berninaScrollView;

    ImageView amelden, kaufen, sos;
    private ImageView ticket_login;
    private ImageView backgroundImage;
    private RelativeLayout menuBar;
    private LinearLayout titleBar;
    /**
     * Horizontal row of the three fixed transport cards built by TransportAdapter.
     */
    private RecyclerView transport;
    CardView close;
    /**
     * Gastronomy row. onCreate only gives it a layout manager; the adapter arrives later from
     * updateGastro.
     */
    private RecyclerView highLightsPager;
    private PoiSwipePager secretsPager;
    private TourTipSwipePager tourTipSwipePager;
    private EventSwipePager eventSwipePager;
    private RecyclerView viewPager;
    /**
     * Behavior of the bottom sheet. The sos, call and close buttons all read it to toggle the
     * sheet, so it must be set before any of their listeners can run.
     */
    BottomSheetBehavior sheetBehavior;
    RelativeLayout bottomSheet;
    /**
     * Webcam row backed by WebAdapter. It is created in initWebcams before any webcam data exists.
     */
    private RecyclerView webcamSwipePagerResizable;
    private IEventProvider eventsProvider;
    private IWebcamProvider webcamProvider;
    /**
     * Bridge between the webcam provider and WebAdapter. notify calls its refreshWebcams when the
     * loaded-webcams notification arrives.
     */
    private WebcamPageViewPov webcamPageViewProvider;

    /**
     * Gates the provider refresh in onResume. It starts false, and onResume sets it to false again
     * after every resume.
     */
    private boolean firstResume;

    CommandImageButton gps_on_b, gps_off_b;
    FontTextView gps_on, gps_off;
    /**
     * Progress bars for the percentage of open lifts (offene1) and open slopes (ofenne2). They are
     * filled by the status-feed callback in initWebcams.
     */
    private ProgressBar offene1, ofenne2;
    Weather weather = null;
    WeatherSecond weatherSecond = null;


    private IWeatherProvider weatherProvider;
    private static final String MittlereWindgeschwindigkeit = "Mittlere Windgeschwindigkeit";
    private static final String RelativeFeuchte = "Relative Feuchte";
    private static final String Lufttemperatur = "Lufttemperatur";
    private static final String Niederschlagsmenge = "Niederschlagsmenge";
    private static final String TemperaturMaximum = "Temperatur-Maximum";
    private static final String Windgeschwindigkeit = "Windgeschwindigkeit";
    private static final String Wettersymbol = "Wettersymbol";
    private static final String Niederschlagswahrscheinlichkeit = "Niederschlagswahrscheinlichkeit";
    /**
     * Holds the same text as the station literal that the forecast parser compares field 0
     * against.
     */
    private static final String TITLIS = "067400";
    /**
     * Show the open and total counts beside the two bars. For example, 7 open lifts out of 9 shows
     * as 7 | 9.
     */
    private FontTextView offeneTitle1, offeneTitle2;
    /**
     * New snow and snow depth for the Titlis (tl) and Engelberg (en) cards, taken from the status
     * feed. They stay 0 until that feed has been parsed, and the weather binders read them again
     * on every bind.
     */
    private int tlNEU = 0, tlCSHN = 0, enNEU = 0, enCSHN = 0;

    /**
     * Counts entries whose STATUS is 2 (open) or 6 (a freshly prepared slope). A missing STATUS
     * key throws JSONException, which the caller catches for the whole update. An empty array
     * yields 0.
     */
    private int calculateOpen(JSONArray jsonArray) throws JSONException {
        int openLiftCount = 0;
        for (int i = 0; i < jsonArray.length(); i++){
            int status = jsonArray.getJSONObject(i).getInt("STATUS");
            if (status == 2 || status == 6){
                openLiftCount++;
            }
        }
        return openLiftCount;
    }
    /**
     * Returns true when no entry in the array already has this ID, so the callers append only the
     * first element seen for each ID. An empty array always returns true, and an entry without an
     * ID key throws JSONException.
     */
    private boolean isAddLift(JSONArray jsonArray, int id) throws JSONException {
        boolean isAdd = true;
        for (int i = 0; i < jsonArray.length(); i++){
            // getInt also accepts numeric text, so an ID given as the number 12 and one given as
            // the text 12 count as the same ID.
            if (jsonArray.getJSONObject(i).getInt("ID") == id){
                isAdd = false;
                break;
            }
        }
        return isAdd;
    }

    /**
     * Forecast maps for the Titlis station, keyed by day index as text: "0" for the first 13:00
     * row of that station, "1" for the next, and so on. The binders read keys 0 to 3 only.
     */
    LinkedHashMap<String, String> date = new LinkedHashMap<>();
    LinkedHashMap<String, String> temp = new LinkedHashMap<>();
    LinkedHashMap<String, String> code = new LinkedHashMap<>();
    LinkedHashMap<String, String> speed = new LinkedHashMap<>();
    /**
     * Field 8 of the day's 13:00 row, cut to a whole number. Day 0 of the card shows it with a %
     * sign.
     */
    LinkedHashMap<String, String> vlag = new LinkedHashMap<>();
    /**
     * The lowest and highest daytime temperature of the date, as produced by findMin and findMax.
     */
    LinkedHashMap<String, String> min = new LinkedHashMap<>();
    LinkedHashMap<String, String> max = new LinkedHashMap<>();
    /**
     * The whole-number total of field 11 over every row of the date and station, from
     * calculateOsad.
     */
    LinkedHashMap<String, String> rain = new LinkedHashMap<>();


    /**
     * The same per-day fields, filled from every row whose station field differs from the Titlis
     * literal. The adapters use these maps for any card not named Titlis.
     */
    LinkedHashMap<String, String> tempEnd = new LinkedHashMap<>();
    LinkedHashMap<String, String> codeEnd = new LinkedHashMap<>();
    LinkedHashMap<String, String> dateEnd = new LinkedHashMap<>();
    LinkedHashMap<String, String> speedEnd = new LinkedHashMap<>();
    LinkedHashMap<String, String> vlagEnd = new LinkedHashMap<>();
    LinkedHashMap<String, String> minEnd = new LinkedHashMap<>();
    LinkedHashMap<String, String> maxEnd = new LinkedHashMap<>();
    LinkedHashMap<String, String> rainEnd = new LinkedHashMap<>();

    /**
     * Builds the whole screen in one pass on the main thread. Several later steps depend on views
     * found earlier, as the comments below note.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FenraviaLog.i("onCreate", "");
        // Sets German as the default locale and writes it into the base context's resources before
        // setContentView. Inflated strings therefore resolve in German, and later String.format
        // and SimpleDateFormat calls use German conventions, such as a decimal comma.
        String languageToLoad  = "de"; // your language
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
        setContentView(R.layout.activity_bernina_glaciers_home);


        AppContext appContext = AppContext.instance();
        IResourceProvider resourceProvider = appContext.getResourceProvider();
        Context context = appContext.getAndroidContext();



        // Creates the webcam folder under the app's local root before initWebcams runs; the webcam
        // provider gets this folder as its path.
        String rootPath = appContext.getPathProvider().getLocalRootDirectory();

        String webcamPath = rootPath + File.separator + "webcams";
        IOService.defaultIO().createNeededDirectories(webcamPath);
        // initWebcams starts threads whose main-thread callbacks use viewPager, offene1, ofenne2
        // and the two title views, which are assigned further down. Those callbacks are queued on
        // the main thread, which is still running onCreate, so they run only after these fields
        // are set. The assignments must stay inside onCreate for that to hold.
        initWebcams(resourceProvider, rootPath);



        // The menu button only looks up the bottom sheet and its behavior again; it does not
        // change the sheet's state.
        findViewById(R.id.menu_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheet = (RelativeLayout) findViewById(R.id.bottom_sheet);
                sheetBehavior = BottomSheetBehavior.from(bottomSheet);
            }
        });

        bottomSheet = (RelativeLayout) findViewById(R.id.bottom_sheet);
        sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        sos = (ImageView) findViewById(R.id.menu_sos);
        sos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any state other than expanded, including dragging or settling, leads to
                // expanding; only a fully expanded sheet collapses.
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        findViewById(R.id.callBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppContext appContext = AppContext.instance();
                // The number comes from the current customer's SOS info and is normalised by
                // preparePhoneNumber before it is used in the tel: URI or the dialog.
                String phoneNumber = CallPhoneNumberCommand.preparePhoneNumber(appContext.getCurrentCustomer().getModel().getSosInfo().getPhone());
                // ACTION_DIAL opens the dialer with the number filled in and leaves starting the
                // call to the user. Devices without telephony get a dialog that shows the number
                // instead.
                if (appContext.hasDeviceTelefonService()) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    appContext.getCurrentActivity().startActivity(callIntent);
                } else {
                    appContext.showDialogNoPhoneService(phoneNumber);
                }
                // After the dialer or the dialog, the sheet toggles exactly as it does for the sos
                // button.
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // The close card toggles the same way, so tapping it while the sheet is collapsed expands
        // the sheet.
        close = (CardView) findViewById(R.id.close_btn);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else {
                    sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });

        // backgroundImage and berninaScrollView must be found before initQuickLaunch, which passes
        // both to the quick-launch view.
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        berninaScrollView = (DefaultHomeScrollView) findViewById(R.id.bernina_scroll_view);
        berninaScrollView.setScrollViewObserver(this);

        // getIdentifier receives the name in type/name form, with the folder constant as the type.
        // If nothing matches it returns 0, and openRawResource then throws
        // Resources.NotFoundException.
        int configFileId = context.getResources().getIdentifier(
                FILE_FOLDER_IDENTIFIER_WEBCAM_JSON + File.separator + FILE_IDENTIFIER_WEBCAM_JSON,
                FILE_FOLDER_IDENTIFIER_WEBCAM_JSON,
                context.getPackageName());
        InputStream configFileInputStream = context.getResources().openRawResource(configFileId);
        String fileContent = IOService.defaultIO().readTextFile(configFileInputStream);


        offeneTitle1 = (FontTextView) findViewById(R.id.offeneTitle1);
        offeneTitle2 = (FontTextView) findViewById(R.id.offeneTitle2);

        offene1 = (ProgressBar) findViewById(R.id.progressBar);
        ofenne2 = (ProgressBar) findViewById(R.id.progressBar1);

        viewPager = (RecyclerView) findViewById(R.id.view_pager);
        transport = (RecyclerView) findViewById(R.id.transport);
        // The transport row scrolls horizontally, and TransportAdapter always supplies its three
        // fixed layouts.
        transport.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        transport.setAdapter(new TransportAdapter());


        // initMenuBar sets titleBar, which initQuickLaunch needs, so these two calls must stay in
        // this order.
        initMenuBar();
        initQuickLaunch();


        // Only the layout manager is set here. The gastronomy adapter is installed when a
        // modelStatusChangedEvent reaches notify.
        highLightsPager = (RecyclerView) findViewById(R.id.poiSwipePagerHighlightss);
        highLightsPager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        kaufen = (ImageView) findViewById(R.id.kaufen);
        kaufen.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StringFormatInvalid")
            @Override
            public void onClick(View v) {
                // The target page is stored in AppContext first, and then the command ID opens the
                // screen that shows it. An InvalidObjectException is only printed.
                try {
                    AppContext.instance().setWebsiteURL("https://shop.example/de/ProductsNgProductSelection/Categories");
                    AppContext.instance().startActivityByID("kFenraviaShowTitlisWebsiteURLCommand");
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                }
            }
        });

        ticket_login = (ImageView) findViewById(R.id.ticket_login);
        ticket_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the shop button, with the profile page as the stored target.
                try {
                    AppContext.instance().setWebsiteURL("https://shop.example/de/Profile/");
                    AppContext.instance().startActivityByID("kFenraviaShowTitlisWebsiteURLCommand");
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Styles the two GPS toggle texts as a pair. The selected option gets the gold_bottom
     * background, mh_weiss text and is not clickable; the other gets white_bottom, bernina_rot
     * text and stays clickable. Only the inactive option can therefore be tapped.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void enable_gps(boolean isEnable) {
        if (isEnable) {
            gps_on.setClickable(false);
            gps_on.setBackground(ContextCompat.getDrawable(this, R.drawable.gold_bottom));
            gps_on.setTextColor(getResources().getColor(R.color.mh_weiss));

            gps_off.setClickable(true);
            gps_off.setBackground(ContextCompat.getDrawable(this, R.drawable.white_bottom));
            gps_off.setTextColor(getResources().getColor(R.color.bernina_rot));
        } else {
            gps_on.setClickable(true);
            gps_on.setBackground(ContextCompat.getDrawable(this, R.drawable.white_bottom));
            gps_on.setTextColor(getResources().getColor(R.color.bernina_rot));

            gps_off.setClickable(false);
            gps_off.setBackground(ContextCompat.getDrawable(this, R.drawable.gold_bottom));
            gps_off.setTextColor(getResources().getColor(R.color.mh_weiss));
        }
    }

    /**
     * Sets up the webcam row and starts the two network loads, one for the status feed and one for
     * the forecast, as plain threads not tied to the activity lifecycle. The webcam provider and
     * its bridge are created only at the end. The click listener can still use webcamProvider
     * because clicks are handled later on the same main thread.
     */
    private void initWebcams(IResourceProvider resourceProvider, String rootPath) {
        String webcamPath = rootPath + File.separator + "webcams";
        IOService.defaultIO().createNeededDirectories(webcamPath);

        webcamSwipePagerResizable = (RecyclerView) findViewById(R.id.fragmentPagerAdapter);
        webcamSwipePagerResizable.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Fixed size lets the RecyclerView skip a relayout of itself when the adapter's content
        // changes.
        webcamSwipePagerResizable.setHasFixedSize(true);


        WebAdapter webAdapter = new WebAdapter(this, new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Provider data is used when the position lies inside its list. The check size - 1
                // >= position keeps get() in range: with 5 items, positions 0 to 4 pass.
                if (webcamProvider.getWebcamItems() != null && webcamProvider.getWebcamItems().size() - 1 >= position) {
                    // The cast requires the provider to deliver HoherWebcamItem instances.
                    HoherWebcamItem webcamItem = (HoherWebcamItem) webcamProvider.getWebcamItems().get(position);
                    // An item without an external link opens nothing. Otherwise the item's image
                    // link, not the external link, goes to ImageActivity through AppContext.
                    if (webcamItem == null || webcamItem.getExtLink() == null) {
                        return;
                    } else {
                        AppContext.instance().setImageUrl(webcamItem.getLink());
                        Intent browserIntent = new Intent(TitlisHomeActivity.this, ImageActivity.class);
                        startActivity(browserIntent);
                    }
                } else {
                    // Without provider data, positions 0–11 open the matching built-in webcam
                    // image.
                    if (position >= 0 && position < 12) {
                        AppContext.instance().setImageUrl(WebcamSwipePageAdapter.DummyWebcamFragment.getImageByName(position));
                        Intent browserIntent = new Intent(TitlisHomeActivity.this, ImageActivity.class);
                        startActivity(browserIntent);
                    } else
                        return;
                }

            }
        });

        // Setting an empty list before any data arrives makes getItemCount report the 12 built-in
        // cells. It also ensures webcamItems is non-null before setWebcamItems compares sizes.
        webcamSwipePagerResizable.setAdapter(webAdapter);
        webAdapter.setWebcamItemsEmpty(new ArrayList<IWebcamItem>());


        // Reads the lift and slope status feed off the main thread. The lines are joined without
        // line breaks, which the XML parser does not need.
        new Thread() {
            public void run() {
                BufferedReader in = null;
                try {
                    URL url;
                    url = new URL("http://siscontrol.sisag.ch/sismedia/titlis/SisControlAktuell.xml");
                    in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
                    StringBuilder builder = new StringBuilder();
                    String inputLine;
                    while ((inputLine = in.readLine()) != null)
                        builder.append(inputLine);

                    // Only the finished string crosses to the main thread. The reader is closed in
                    // finally as soon as this block ends, independent of the posted work.
                    final String data = builder.toString();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // All parsing below runs on the main thread. Any exception, such
                                // as a missing key or a JSONException, abandons the whole update
                                // and leaves the bars and counters unchanged.
                                JSONArray currentLifts = new JSONArray(), currentSlopes = new JSONArray();

                                // XML.toJSONObject turns repeated elements into arrays but a
                                // single element into a plain object. A feed with exactly one LIFT
                                // or ROUTE therefore makes getJSONArray throw, and the update is
                                // skipped.
                                JSONObject jarray = XML.toJSONObject(data);
                                Log.d("qweqwe", "qqqw="+jarray.toString());

                                // Expects the nesting RESORT, then LIFTE, then LIFT. A missing
                                // level throws JSONException and ends this update.
                                JSONObject resort = jarray.getJSONObject("RESORT");
                                Log.d("qweqwe", "qqqwresort="+resort.toString());

                                JSONObject lifte = resort.getJSONObject("LIFTE");
                                Log.d("qweqwe", "qqqwlifte="+lifte.toString());

                                JSONArray lift = lifte.getJSONArray("LIFT");
                                Log.d("qweqwe", "qqqwlift="+lift.toString());


                                // Keeps lifts of SUBREGION 1 whose STATUS is not 0. isAddLift
                                // drops later entries with an ID already taken, so the first
                                // occurrence wins. Because each check rescans the kept list, the
                                // cost grows with the square of the lift count.
                                for (int i = 0; i < lift.length(); i++) {
                                    if (lift.getJSONObject(i).getInt("SUBREGION") == 1 && lift.getJSONObject(i).getInt("STATUS") != 0)
                                        if (isAddLift(currentLifts, lift.getJSONObject(i).getInt("ID")))
                                            currentLifts.put(lift.getJSONObject(i));
                                }




                                JSONObject pisten = resort.getJSONObject("PISTEN");
                                JSONArray route = pisten.getJSONArray("ROUTE");
                                // Slopes need TYPNAME exactly piste and SUBREGION 1, deduplicated
                                // by ID. Unlike lifts, no status is filtered out, so every
                                // matching slope counts toward the total and calculateOpen decides
                                // which are open.
                                for (int i = 0; i < route.length(); i++) {
                                    if (route.getJSONObject(i).getString("TYPNAME").equals("piste") && route.getJSONObject(i).getInt("SUBREGION") == 1)
                                        if (isAddLift(currentSlopes, route.getJSONObject(i).getInt("ID")))
                                            currentSlopes.put(route.getJSONObject(i));
                                }

                                // This final value is computed on the UI thread from the XML, so
                                // the snow fields tlNEU, tlCSHN, enNEU and enCSHN are written on
                                // the main thread; weather cells bound before this are bound again.
                                final JSONArray ort = resort.getJSONObject("METEO").getJSONArray("ORT");
                                // Entries 3 and 4 of ORT feed the Titlis and Engelberg snow
                                // fields. With fewer than five entries, the snow fields keep their
                                // previous values.
                                if (ort.length() >= 5) {
                                    JSONObject tit = ort.getJSONObject(3);
                                    if (tit != null) {
                                        tlNEU = tit.getInt("NEUSCHNEE24H");
                                        tlCSHN = tit.getInt("SCHNEEHOEHE");
                                    }
                                    JSONObject eng = ort.getJSONObject(4);
                                    if (tit != null) {
                                        enNEU = eng.getInt("NEUSCHNEE24H");
                                        enCSHN = eng.getInt("SCHNEEHOEHE");
                                    }
                                    if (viewPager.getAdapter() != null) {
                                        viewPager.getAdapter().notifyDataSetChanged();
                                    }
                                }



                                // Totals and open counts come from the filtered, deduplicated
                                // arrays, so the bars and the count texts always agree.
                                final int allLiftsCount = currentLifts.length();

                                Log.d("qweqwe", "qqqwcurrentLifts="+currentLifts.toString());

                                final int openLifts = calculateOpen(currentLifts);
                                final int allpistenCount = currentSlopes.length();
                                final int openslopes = calculateOpen(currentSlopes);


                                // This code already runs on the main thread, where runOnUiThread
                                // executes the body immediately instead of queuing it.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                            // an empty list counts as 0 % instead of dividing by zero
                                            offene1.setProgress(allLiftsCount == 0 ? 0 : openLifts * 100 / allLiftsCount);
                                            // Integer division truncates the percentage: 7 open of
                                            // 9 gives 700 / 9 = 77.
                                            ofenne2.setProgress(allpistenCount == 0 ? 0 : openslopes * 100 / allpistenCount);
                                            offeneTitle1.setText(openLifts + " | " + allLiftsCount);
                                            offeneTitle2.setText(openslopes + " | " + allpistenCount);
                                        Log.d("qweqwe", "qqqwcurrentopenLifts="+openLifts);
                                        Log.d("qweqwe", "qqqwcurrentallLiftsCounts="+allLiftsCount);

                                        }
                                });

                                final int openTrobil = currentLifts.length();
                                final int alltrobilsCount = currentSlopes.length();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }.start();


        // Downloads the forecast with HttpClient and fills the Titlis and …End maps on this
        // background thread. The main-thread runnable posted at the end reads the maps only after
        // the parsing loop has finished.
        new Thread() {
            public void run() {
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpContext localContext = new BasicHttpContext();
                    HttpGet httpGet = new HttpGet("http://resort.example/static/wetter/prognose.csv");

                    HttpResponse response = httpClient.execute(httpGet, localContext);
                    // The response body stream goes to CSVFile, and each string in its read()
                    // result is treated as one semicolon-separated row.
                    InputStream is = response.getEntity().getContent();
                    // Each station keeps its own counter, so the n-th 13:00 row of a station
                    // becomes key n in that station's maps.
                    int titlisIndex = 0, engelbergIndex = 0;
                    CSVFile csvFile = new CSVFile(is);
                    List<String> scoreList = csvFile.read();
                    try {
                        // Index 0 is skipped as the header row, and empty strings are ignored by
                        // this loop.
                        for (int i = 1; i < scoreList.size(); i++) {
                            if (!scoreList.get(i).isEmpty()) {
                                // Only the 13:00 row of a day creates a day entry. A split with
                                // limit 10 gives at most 10 pieces, the last holding the rest of
                                // the row, which is enough for fields 0 to 6. Fields 5 and 8 are
                                // read with limit 12.
                                if (scoreList.get(i).split("\\;", 10)[2].equals("13:00")) {
                                    // Rows whose station field equals this literal fill the Titlis
                                    // maps. Every other station goes to the …End maps, so rows
                                    // from any further station would mix into those.
                                    if (scoreList.get(i).split("\\;", 10)[0].equals("067400")) {
                                        date.put(String.valueOf(titlisIndex), scoreList.get(i).split("\\;", 10)[1]);
                                        try {
                                            // Formats the temperature with one decimal in the
                                            // default locale, which onCreate set to German, so
                                            // -2.46 becomes -2,5. Text that is not a number is
                                            // stored unchanged by the catch.
                                            temp.put(String.valueOf(titlisIndex), String.format("%.1f", Float.valueOf(scoreList.get(i).split("\\;", 10)[3])));
                                        } catch (Exception ex) {
                                            temp.put(String.valueOf(titlisIndex), scoreList.get(i).split("\\;", 10)[3]);
                                        }

                                        code.put(String.valueOf(titlisIndex), scoreList.get(i).split("\\;", 10)[6]);
                                        // Keeps the wind speed's integer part by cutting at the
                                        // first dot, so 12.7 becomes 12, without rounding.
                                        speed.put(String.valueOf(titlisIndex), scoreList.get(i).split("\\;", 12)[5].split("\\.", 2)[0]);
                                        // Field 8 is parsed as a float and truncated, so 35.0 is
                                        // stored as 35.
                                        vlag.put(String.valueOf(titlisIndex), String.valueOf(Float.valueOf(scoreList.get(i).split("\\;", 12)[8]).intValue()));
                                        // Sum, minimum and maximum each scan the whole row list
                                        // again for this date and station, so every day costs
                                        // three more full passes.
                                        rain.put(String.valueOf(titlisIndex), calculateOsad(scoreList, scoreList.get(i).split("\\;", 10)[1], scoreList.get(i).split("\\;", 10)[0]));
                                        min.put(String.valueOf(titlisIndex), findMin(scoreList, scoreList.get(i).split("\\;", 10)[1], scoreList.get(i).split("\\;", 10)[0]));
                                        max.put(String.valueOf(titlisIndex), findMax(scoreList, scoreList.get(i).split("\\;", 10)[1], scoreList.get(i).split("\\;", 10)[0]));
                                        titlisIndex++;
                                    } else {


                                        // Mirror of the Titlis branch. The date is taken with
                                        // limit 12, which yields the same field 1.
                                        dateEnd.put(String.valueOf(engelbergIndex), scoreList.get(i).split("\\;", 12)[1]);
                                        try {
                                            tempEnd.put(String.valueOf(engelbergIndex), String.format("%.1f", Float.valueOf(scoreList.get(i).split("\\;", 10)[3])));
                                        } catch (Exception ex) {
                                            tempEnd.put(String.valueOf(engelbergIndex), scoreList.get(i).split("\\;", 10)[3]);
                                        }

                                        codeEnd.put(String.valueOf(engelbergIndex), scoreList.get(i).split("\\;", 12)[6]);
                                        speedEnd.put(String.valueOf(engelbergIndex), scoreList.get(i).split("\\;", 12)[5].split("\\.", 2)[0]);
                                        vlagEnd.put(String.valueOf(engelbergIndex), String.valueOf(Float.valueOf(scoreList.get(i).split("\\;", 12)[8]).intValue()));
                                        rainEnd.put(String.valueOf(engelbergIndex), calculateOsad(scoreList, scoreList.get(i).split("\\;", 10)[1], scoreList.get(i).split("\\;", 10)[0]));
                                        minEnd.put(String.valueOf(engelbergIndex), findMin(scoreList, scoreList.get(i).split("\\;", 12)[1], scoreList.get(i).split("\\;", 10)[0]));
                                        maxEnd.put(String.valueOf(engelbergIndex), findMax(scoreList, scoreList.get(i).split("\\;", 12)[1], scoreList.get(i).split("\\;", 10)[0]));

                                        engelbergIndex++;
                                    }

                                }
                            }


                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {

                    }
                    // A row with too few fields throws ArrayIndexOutOfBoundsException, also when
                    // the throw happens inside the helpers, and the empty catch above then ends
                    // parsing. Rows read so far stay in the maps; the rest of the file is dropped.
                    FenraviaLog.d("sd");
                    // On the main thread the weather adapter is attached only if codeEnd holds at
                    // least four days, because the binders read keys 0 to 3. The Titlis maps are
                    // not checked here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<String> names = new ArrayList<String>();
                            names.add("Titlis");
                            names.add("Engelberg");
                            if (codeEnd.size() >= 4) {
                                WeatherAdapter weatherAdapter = new WeatherAdapter(TitlisHomeActivity.this, names);
                                viewPager.setLayoutManager(new LinearLayoutManager(TitlisHomeActivity.this, LinearLayoutManager.HORIZONTAL, false));
                                viewPager.setHasFixedSize(true);
                                viewPager.setAdapter(weatherAdapter);
                            }

                        }
                    });


                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }.start();

        // The provider is created from the webcams.json name in the local webcam folder after the
        // adapter exists, because the bridge built next needs both.
        webcamProvider = HoherWebcamProvider.initWithJSONfilePath("webcams.json", webcamPath);

        // Constructing the bridge registers it as the provider's delegate and starts the
        // provider's processing.
        webcamPageViewProvider = new WebcamPageViewPov(webcamProvider, webAdapter);
    }




    /**
     * Returns the lowest temperature of the given date and station among rows timed on the hour
     * from 08:00 to 18:00. The result is String.valueOf of a float, which prints a dot whatever
     * the locale, for example -3.5. If no row matches, the seed survives and 1000.0 is returned.
     */
    private String findMin(List<String> scoreList, String date, String station) {
        float minTemp = 1000;
        for (String s : scoreList) {
            // A row with fewer than two fields throws here. The exception leaves this helper and
            // reaches the forecast loop's catch, which ends parsing.
            if (s.split("\\;", 12)[1].equals(date) && s.split("\\;", 12)[0].equals(station)) {
                String time = s.split("\\;", 10)[2];
                // only daytime values between 08:00 and 18:00 count
                if (time.equals("08:00") || time.equals("09:00") || time.equals("10:00") || time.equals("11:00") || time.equals("12:00") || time.equals("13:00") || time.equals("14:00") || time.equals("15:00") || time.equals("16:00") || time.equals("17:00") || time.equals("18:00")) {
                    // Float.valueOf accepts only a dot as decimal separator, so the raw field is
                    // parsed here, not the German-formatted temp text.
                    if (Float.valueOf(s.split("\\;", 12)[3]) < minTemp) {
                        minTemp = Float.valueOf(s.split("\\;", 12)[3]);
                    }
                }


            }

        }
        return String.valueOf(minTemp);
    }

    /**
     * Sums field 11 over every row of the date and station, at all hours, then truncates: 0.4 +
     * 0.4 + 0.3 gives 1.1 and returns 1. Limit 13 makes piece 11 exactly that field; with limit
     * 12, piece 11 would carry the rest of the row.
     */
    private String calculateOsad(List<String> scoreList, String date, String station) {
        float sum = 0;
        for (String s : scoreList) {
            if (s.split("\\;", 12)[1].equals(date)) {
                if (s.split("\\;", 12)[0].equals(station)) {
                    sum += Float.valueOf(s.split("\\;", 13)[11]);
                }
            }
        }
        return String.valueOf((int) sum);
    }

    /**
     * Counterpart of findMin over the same daytime rows, keeping the highest value. If no row
     * matches, it returns -1000.0.
     */
    private String findMax(List<String> scoreList, String date, String station) {
        float maxTemp = -1000;
        for (String s : scoreList) {
            if (s.split("\\;", 12)[1].equals(date) && s.split("\\;", 12)[0].equals(station)) {
                String time = s.split("\\;", 10)[2];
                // only daytime values between 08:00 and 18:00 count
                if (time.equals("08:00") || time.equals("09:00") || time.equals("10:00") || time.equals("11:00") || time.equals("12:00") || time.equals("13:00") || time.equals("14:00") || time.equals("15:00") || time.equals("16:00") || time.equals("17:00") || time.equals("18:00")) {
                    if (Float.valueOf(s.split("\\;", 12)[3]) > maxTemp) {
                        maxTemp = Float.valueOf(s.split("\\;", 12)[3]);
                    }
                }


            }

        }
        return String.valueOf(maxTemp);
    }


    /**
     * Reads the forecast file line by line and splits each line on commas, not on semicolons as
     * the parser in initWebcams does. An IOException is printed and the rows read so far are
     * returned, so a returned list is never null.
     */
    private List<String[]> downloadRemoteTextFileContent() {

        URL mUrl = null;
        List<String[]> csvLine = new ArrayList<>();
        try {
            mUrl = new URL("http://resort.example/static/wetter/prognose.csv");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            assert mUrl != null;
            URLConnection connection = mUrl.openConnection();
            // InputStreamReader without a charset decodes with the platform default.
            BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String line;
            while ((line = br.readLine()) != null) {
                String[] content = line.split(",");
                csvLine.add(content);
            }
            br.close();
            return csvLine;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return csvLine;
    }

    /**
     * Maps the numeric weather code to a drawable letter. The text is parsed as a float and
     * truncated, so 3.0 gives 3 and then c. Codes 0 and 1 both give a, and anything outside 0 to
     * 15, negatives included, falls back to a.
     */
    private String getRealNameofCode(String s) {
        int code = Float.valueOf(s).intValue();
        String letter;
        if (code == 0) letter = "a";
        else if (code == 1) letter = "a";
        else if (code == 2) letter = "b";
        else if (code == 3) letter = "c";
        else if (code == 4) letter = "d";
        else if (code == 5) letter = "e";
        else if (code == 6) letter = "f";
        else if (code == 7) letter = "g";
        else if (code == 8) letter = "h";
        else if (code == 9) letter = "i";
        else if (code == 10) letter = "j";
        else if (code == 11) letter = "k";
        else if (code == 12) letter = "l";
        else if (code == 13) letter = "m";
        else if (code == 14) letter = "n";
        else if (code == 15) letter = "o";
        else letter = "a";
        return letter;
    }

    /**
     * Parses yyyy-MM-dd with the default locale and returns the full German weekday name. On a
     * parse failure the exception is printed and empty text is returned, so the card's day label
     * stays blank.
     */
    private String getDay(String s) {
        String day = "";
        SimpleDateFormat sourceDateformat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date parsedDate = sourceDateformat.parse(s);
            SimpleDateFormat outFormat = new SimpleDateFormat("EEEE", Locale.GERMAN);
            day = outFormat.format(parsedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return day;
    }

    /**
     * Turns a letter from getRealNameofCode into a drawable ID. Other text would leave 0, but
     * getRealNameofCode only produces a to o, so the binders always get a real ID.
     */
    private int getDrawableInt(String charS) {
        int i = 0;
        if (charS.equals("a"))
            i = R.drawable.a;
        else if (charS.equals("b"))
            i = R.drawable.b;
        else if (charS.equals("c"))
            i = R.drawable.c;
        else if (charS.equals("d"))
            i = R.drawable.d;
        else if (charS.equals("e"))
            i = R.drawable.e;
        else if (charS.equals("f"))
            i = R.drawable.f;
        else if (charS.equals("g"))
            i = R.drawable.g;
        else if (charS.equals("h"))
            i = R.drawable.h;
        else if (charS.equals("i"))
            i = R.drawable.i;
        else if (charS.equals("j"))
            i = R.drawable.j;
        else if (charS.equals("k"))
            i = R.drawable.k;
        else if (charS.equals("l"))
            i = R.drawable.l;
        else if (charS.equals("m"))
            i = R.drawable.m;
        else if (charS.equals("n"))
            i = R.drawable.n;
        else if (charS.equals("o"))
            i = R.drawable.o;
        return i;

    }

    /**
     * Observers are registered again on every resume; registerNotifications clears this observer's
     * earlier registration first. The provider refresh runs only while firstResume is true, and
     * the flag is cleared afterwards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerNotifications();
        AppContext appContext = AppContext.instance();
        if (firstResume) {
            IResourceProvider resourceProvider = appContext.getResourceProvider();
            IDataApiProvider dataApiProvider = appContext.getDataApiProvider();
            dataApiProvider.processDataApi(appContext.getCurrentCustomer().getModel());
            webcamProvider.processWebcamProvider(resourceProvider);
        }

        firstResume = false;

    }

    /**
     * Observers stay registered between pause and destroy, so notifications are still handled
     * while the screen is in the background. Removing them before super.onDestroy ends delivery to
     * this activity.
     */
    @Override
    protected void onDestroy() {
        unregisterNotifications();
        super.onDestroy();
    }

    /**
     * Looks up a pager by resource name through the resource provider and lets neighbouring pages
     * show. Clipping off plus padding of 100 px left and 200 px right exposes the side pages, and
     * a 50 px margin separates them.
     */
    private AbstractSwipePager initSwiperIndicator (IResourceProvider resourceProvider, String pagerLayoutId, String indicatorLayoutId){


        AbstractSwipePager pager = (AbstractSwipePager) findViewById(resourceProvider.getIdR(pagerLayoutId));
        pager.setClipToPadding(false);
        pager.setPadding(100, 0, 200, 0);
        pager.setPageMargin(50);

        return pager;

    }
    /**
     * Finds the title bar so initQuickLaunch can slide it; it must run first.
     */
    private void initMenuBar() {
        titleBar = (LinearLayout) findViewById(R.id.titleBar);
    }

    /**
     * Gives the quick-launch view the scroll view, background and title bar to slide with it, the
     * scroll view to follow, and the title bar as the extra scroll target. All three must already
     * be found.
     */
    private void initQuickLaunch() {
        QuicklaunchView quicklaunchView = (QuicklaunchView) findViewById(R.id.arosa_quicklaunch_view);

        ArrayList<View> viewsToMove = new ArrayList<View>();
        viewsToMove.add(berninaScrollView);
        viewsToMove.add(backgroundImage);
        viewsToMove.add(titleBar);
        quicklaunchView.setViewsToSlide(viewsToMove);
        quicklaunchView.setScrollView(berninaScrollView);
        quicklaunchView.setaViewForAdditionalScroll(titleBar);
    }

    /**
     * Runs processing again on each provider that is set and skips any that is null.
     */
    private void updateProvider() {
        FenraviaLog.d("Update Provider");
        IResourceProvider resourceProvider = AppContext.instance().getResourceProvider();

        if (webcamProvider != null) {
            webcamProvider.processWebcamProvider(resourceProvider);
        }

        if (eventsProvider != null) {
            eventsProvider.processProvider(resourceProvider);
        }
    }

    /**
     * Uses the reported value directly as the background alpha, so it is expected in the range 0
     * to 1; 0.25 leaves the image a quarter opaque.
     */
    @Override
    public void scrollViewDidScroll(float procentalPositionToTop) {
        backgroundImage.setAlpha(procentalPositionToTop);
    }

    /*
     *
     *
     * WEBCAM
     *
     *
     * */

    public class WebcamPageViewPov implements IWebcamProviderDelegate {
        private IWebcamProvider webcams;

        WebAdapter adapter;

        /**
         * The delegate is set before processing starts, so callbacks fired during
         * processWebcamProvider reach this object. The adapter is stored afterwards, which works
         * because the delegate callbacks only log.
         */
        public WebcamPageViewPov(IWebcamProvider webcamProvider, WebAdapter webAdapter) {
            webcams = webcamProvider;
            webcams.setDelegate(this);
            webcams.processWebcamProvider(AppContext.instance().getResourceProvider());
            adapter = webAdapter;
        }

        /**
         * The three delegate callbacks only log failures. The list reaches the adapter through
         * refreshWebcams, which the activity's notify calls.
         */
        @Override
        public void webcamProviderDidFinishReadingWebcams(IWebcamProvider provider, boolean withError) {
            if (withError)
                FenraviaLog.w("webcamProviderDidFinishReadingWebcams ERROR");
        }

        @Override
        public void webcamProviderDone(IWebcamProvider provider, boolean withError) {
            if (withError)
                FenraviaLog.w("webcamProviderDone ERROR");
        }

        @Override
        public void webcamProviderDidFinishDownloadingImage(IWebcamProvider provider, IWebcamItem webcamItem, boolean withError) {
            if (withError)
                FenraviaLog.w("webcamProviderDidFinishDownloadingImage ERROR");
        }

        /**
         * Pushes the provider's current list into the adapter, which applies it only when the size
         * differs from the list it holds.
         */
        private void refreshWebcams() {
            adapter.setWebcamItems(webcams.getWebcamItems());
        }

    }

    /**
     * Dispatches by notification ID. A return to the foreground refreshes the providers, and a
     * model change rebuilds the gastronomy row. A network change refreshes only when mobile data
     * or Wi-Fi is connected, and the loaded-webcams event refreshes the webcam row.
     */
    @Override
    public void notify(FenraviaNotification n) {
        if (n.getId().equals("applicationDidEnterForegroundEvent")) {
            updateProvider();
        } else if (n.getId().equals("modelStatusChangedEvent")) {
            updateGastro();
        } else if (n.getId().equals(AppState.networkStatusChangedEvent)) {
            AppState appState = AppContext.instance().getAppState();
            if (appState.hasNetworkStatus(FenraviaNetworkStatus.NS_MOBILE_CONNECTED) || appState.hasNetworkStatus(FenraviaNetworkStatus.NS_WIFI_CONNECTED)) {
                updateProvider();
            }
        } else if (n.getId().equals(HoherWebcamProvider.WEBCAMS_LOADED)) {
            webcamPageViewProvider.refreshWebcams();
        } else if (n.getId().equals(OpenPoiDescriptionFromPageViewCommand.COMMAND_ID)) {


        }
    }

    /*
     *
     *
     * Notification Center
     *
     * */
    private void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    /**
     * Calls unregisterNotifications before subscribing, so each resume starts from a fresh set of
     * registrations for the IDs that notify handles.
     */
    private void registerNotifications() {
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver("applicationDidEnterForegroundEvent", this);
        NotificationCenter.defaultCenter().addObserver(AppState.networkStatusChangedEvent, this);
        NotificationCenter.defaultCenter().addObserver(HoherWebcamProvider.WEBCAMS_LOADED, this);
        NotificationCenter.defaultCenter().addObserver(OpenPoiDescriptionFromPageViewCommand.COMMAND_ID, this);
        NotificationCenter.defaultCenter().addObserver("modelStatusChangedEvent", this);
    }

    /**
     * Adapter for the points of interest of the theme Gastronomie
     */
    public class GastroAdapter extends RecyclerView.Adapter<GastroAdapter.ViewHolder> {

        private Context context;
        private ArrayList<PointOfInterest> pois;
        IResourceProvider resourceProvider;

        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Holds the list it is given, not a copy. updateGastro builds a new list and a new adapter
         * each time.
         */
        public GastroAdapter(Context context, ArrayList<PointOfInterest> pois) {
            this.context = context;
            this.pois = pois;
            resourceProvider = AppContext.instance().getResourceProvider();
        }

        /**
         * getItemViewType returns the position, so viewType here is the item's position, and the
         * touch listener uses it to pick the POI. If getItemViewType changed, taps would open the
         * wrong entry.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_pager_view, parent, false);
            final ViewHolder holder = new ViewHolder(view);
            holder.itemView.findViewById(R.id.image).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes every event, so the image's own click handling never
                    // runs. The tap is taken at ACTION_UP, even if the finger moved before
                    // lifting, while ACTION_CANCEL only clears the tint.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (v instanceof ImageView) {
                                ((ImageView) v).getDrawable().setColorFilter(Color.parseColor("#4D000000"), PorterDuff.Mode.SRC_ATOP);
                                v.invalidate();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (v instanceof ImageView) {
                                ((ImageView) v).getDrawable().clearColorFilter();
                                v.invalidate();
                            }
                            PointOfInterest poi = pois.get(viewType);

                            if (poi != null) {
                                // The POI is stored in AppContext before the command starts, so
                                // the description screen can read it.
                                AppContext.instance().setCurrentPointOfInterest(poi);
                                try {
                                    AppContext.instance().startActivityByID("kFenraviaOpenPoiDescriptionCommand");
                                } catch (InvalidObjectException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (v instanceof ImageView) {
                                ((ImageView) v).getDrawable().clearColorFilter();
                                v.invalidate();
                            }
                            break;
                    }
                    return true;
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return new ViewHolder(view);
        }

        /**
         * Uses the POI's image file when a path exists, otherwise the img_teaser_ticket drawable.
         * decodeFile returns null for an unreadable file, which leaves the ImageView empty.
         */
        @Override
        public void onBindViewHolder(GastroAdapter.ViewHolder holder, int position) {
            Log.d("onbind", "gastroadapter");
            View rootView = holder.itemView;
            PointOfInterest pointOfInterest = pois.get(position);

            ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            String bitmapPath = pointOfInterest.getImagePath();
            if (bitmapPath == null) {
                Drawable image = resourceProvider.getDrawableR("img_teaser_ticket");
                imageView.setImageDrawable(image);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
                imageView.setImageBitmap(bitmap);
            }

            FontTextView titleView = (FontTextView) rootView.findViewById(R.id.title);
            if (pointOfInterest.getName() != null && titleView != null) {
                String stationName = pointOfInterest.getName();
                titleView.setText(stationName);
            }
            FontTextView textView = (FontTextView) rootView.findViewById(R.id.text);
            if (pointOfInterest.getDescripion() != null && textView != null) {
                // Html.fromHtml is turned into a String, so markup is removed and styling such as
                // bold is lost.
                String text = String.valueOf(Html.fromHtml(pointOfInterest.getDescripion()));
                textView.setText(text);
            }
        }
        /**
         * One view type per position gives each item its own holder and passes the position into
         * onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        @Override
        public int getItemCount() {
            // A null list shows no items.
            return (pois == null) ? 0 : pois.size();
        }



    }

    /**
     * Rebuilds the gastronomy row from the current model. It asks for POIs of the fixed theme
     * Gastronomie, copies them into a list, and installs a new layout manager and adapter. A null
     * result from the model gives an empty row.
     */
    private void updateGastro() {
        ArrayList<PointOfInterest> pois = new ArrayList<>();
        Iterable<PointOfInterest> poisInModel = new ArrayList<>();
        String theme = "Gastronomie";
        if (theme == null || "".equals(theme)) {
            FenraviaLog.w("no theme specified");
        } else {
            poisInModel = AppContext.instance().getCurrentCustomer().getModel().getPointOfInterestsForTheme(theme);
        }

        if (poisInModel != null) {
            for (PointOfInterest poi : poisInModel) {
                pois.add(poi);

            }
        }

        GastroAdapter gastroAdapter = new GastroAdapter(this, pois);
        highLightsPager.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        highLightsPager.setAdapter(gastroAdapter);
    }

    /**
     * Shows three static transport cards. Nothing is bound per position; the layout chosen by view
     * type carries all the content.
     */
    public class TransportAdapter extends RecyclerView.Adapter<TransportAdapter.ViewHolder> {
        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * viewType equals the position through getItemViewType, and getVIewByPos turns it into a
         * layout: 0 gives tr_tree, 1 gives tr_one and 2 gives tr_two.
         */
        @Override
        public TransportAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(getVIewByPos(viewType), parent, false);
            final TransportAdapter.ViewHolder holder = new TransportAdapter.ViewHolder(view);
            holder.itemView.findViewById(R.id.image).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false below lets the touch continue to normal click handling, so
                    // the image's click listener still fires; this listener only adds and clears
                    // the tint.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (v instanceof ImageView) {
                                ((ImageView) v).getDrawable().setColorFilter(Color.parseColor("#4D000000"), PorterDuff.Mode.SRC_ATOP);
                                v.invalidate();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            if (v instanceof ImageView) {
                                ((ImageView) v).getDrawable().clearColorFilter();
                                v.invalidate();
                            }
                            break;
                    }
                    return false;
                }
            });
            holder.itemView.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the image is forwarded to the act view inside the same card, so
                    // that view's own click handler decides what happens.
                    holder.itemView.findViewById(R.id.act).performClick();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(TransportAdapter.ViewHolder holder, int position) {

        }

        /**
         * Any position other than 1 or 2 falls back to tr_tree.
         */
        private int getVIewByPos(int pos) {
            int view = R.layout.tr_tree;
            switch (pos) {
                case 0:
                    break;
                case 1:
                    view = R.layout.tr_one;
                    break;
                case 2:
                    view = R.layout.tr_two;
                    break;
            }
            return view;
        }
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        @Override
        public int getItemCount() {
                return 3;
        }



    }

    /*
    *
    *
    * CUSTOM ADAPTERS
    *
    *
    * */
    public class WebcamsMemoryAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;

        /**
         * Pager adapter that reports 13 pages, each inflated from webcam_pager_view with no data
         * bound.
         */
        public WebcamsMemoryAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned for that page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
                return 13;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.webcam_pager_view, view, false);
            // addView at index position requires the container to hold at least that many children
            // already.
            view.addView(imageLayout, position);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches only its own inflated view, the one returned from instantiateItem.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No state is saved, so the pager restores nothing after recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

    }


    /**
     * Pager counterpart of TransportAdapter, using the same three layouts and the same mapping
     * from position to layout.
     */
    public class TransportPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;

        public TransportPagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // The layout comes from the position through getVIewByPos below.
            View imageLayout = inflater.inflate(getVIewByPos(position), view, false);

            view.addView(imageLayout, position);

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        private int getVIewByPos(int pos) {
            int view = R.layout.tr_tree;
            switch (pos) {
                case 0:
                    break;
                case 1:
                    view = R.layout.tr_one;
                    break;
                case 2:
                    view = R.layout.tr_two;
                    break;
            }
            return view;
        }
    }

    public class CustomPagerAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<String> names;

        /**
         * Pager version of the weather cards. Its page binding matches
         * WeatherAdapter.onBindViewHolder and reads the same maps and snow fields, and there is
         * one page per name.
         */
        public CustomPagerAdapter(Context context, ArrayList<String> names) {
            this.context = context;
            this.names = names;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return names.size();
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            final View imageLayout = inflater.inflate(R.layout.weather_view, view, false);

            assert imageLayout != null;
            String name = names.get(position);



            FontTextView fontTextView = (FontTextView) imageLayout.findViewById(R.id.weater_title);
            fontTextView.setText(name);
            // The name selects the data set: exactly Titlis uses the Titlis maps and the tl snow
            // fields, and any other name uses the …End maps and the en fields.
            if (name.equals("Titlis")) {
                FontTextView neu = (FontTextView) imageLayout.findViewById(R.id.weater_neu);

                neu.setText("Neuschnee (letzte 24h): "+String.valueOf(tlNEU)+" cm");
                FontTextView ch = (FontTextView) imageLayout.findViewById(R.id.weater_ch);
                ch.setText("Schneehohe: "+String.valueOf(tlCSHN) + " cm");

                FontTextView day0 = (FontTextView) imageLayout.findViewById(R.id.day_0);
                day0.setText("Heute");

                FontTextView temp0 = (FontTextView) imageLayout.findViewById(R.id.temp_0);
                temp0.setText(temp.get("0") + "\u00B0");

                FontTextView wind0 = (FontTextView) imageLayout.findViewById(R.id.wind_0);
                wind0.setText(speed.get("0") + "km/h");

                FontTextView rain0 = (FontTextView) imageLayout.findViewById(R.id.rain_0);
                rain0.setText(rain.get("0") + "mm | " + vlag.get("0") + "%");

                ImageView image0 = (ImageView) imageLayout.findViewById(R.id.image_0);

                image0.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(code.get("0")))));

                FontTextView day1 = (FontTextView) imageLayout.findViewById(R.id.day_1);
                day1.setText(getDay(date.get("1")));

                FontTextView temp1 = (FontTextView) imageLayout.findViewById(R.id.temp_1);
                temp1.setText(temp.get("1") + "\u00B0");

                FontTextView rain1 = (FontTextView) imageLayout.findViewById(R.id.rain_1);
                rain1.setText(min.get("1") + "\u00B0" + " / " + max.get("1") + "\u00B0");

                ImageView image1 = (ImageView) imageLayout.findViewById(R.id.image_1);
                image1.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(code.get("1")))));

                //Day 3

                FontTextView day2 = (FontTextView) imageLayout.findViewById(R.id.day_2);
                day2.setText(getDay(date.get("2")));


                FontTextView temp2 = (FontTextView) imageLayout.findViewById(R.id.temp_2);
                temp2.setText(temp.get("2") + "\u00B0");

                FontTextView rain2 = (FontTextView) imageLayout.findViewById(R.id.rain_2);
                rain2.setText(min.get("2") + "\u00B0" + " / " + max.get("2") + "\u00B0");

                ImageView image2 = (ImageView) imageLayout.findViewById(R.id.image_2);
                image2.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(code.get("2")))));

                //Day 4

                FontTextView day3 = (FontTextView) imageLayout.findViewById(R.id.day_3);
                day3.setText(getDay(date.get("3")));


                FontTextView temp3 = (FontTextView) imageLayout.findViewById(R.id.temp_3);
                temp3.setText(temp.get("3") + "\u00B0");

                FontTextView rain3 = (FontTextView) imageLayout.findViewById(R.id.rain_3);
                rain3.setText(min.get("3") + "\u00B0" + " / " + max.get("3") + "\u00B0");

                ImageView image3 = (ImageView) imageLayout.findViewById(R.id.image_3);
                image3.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(code.get("3")))));

            } else {
                FontTextView neu = (FontTextView) imageLayout.findViewById(R.id.weater_neu);
                neu.setText("Neuschnee (letzte 24h): "+String.valueOf(enNEU)+" cm");
                FontTextView ch = (FontTextView) imageLayout.findViewById(R.id.weater_ch);
                ch.setText("Schneehohe: "+String.valueOf(enCSHN) + " cm");

                FontTextView day_0 = (FontTextView) imageLayout.findViewById(R.id.day_0);
                day_0.setText("Heute");


                FontTextView temp_0 = (FontTextView) imageLayout.findViewById(R.id.temp_0);
                temp_0.setText(tempEnd.get("0") + "\u00B0");

                FontTextView wind_0 = (FontTextView) imageLayout.findViewById(R.id.wind_0);
                wind_0.setText(speedEnd.get("0") + "km/h");

                FontTextView rain_0 = (FontTextView) imageLayout.findViewById(R.id.rain_0);
                rain_0.setText(rainEnd.get("0") + "mm | " + vlagEnd.get("0") + "%");

                ImageView image_0 = (ImageView) imageLayout.findViewById(R.id.image_0);
                image_0.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(codeEnd.get("0")))));

                FontTextView day_1 = (FontTextView) imageLayout.findViewById(R.id.day_1);
                day_1.setText(getDay(date.get("1")));


                FontTextView temp_1 = (FontTextView) imageLayout.findViewById(R.id.temp_1);
                temp_1.setText(tempEnd.get("1") + "\u00B0");

                FontTextView rain_1 = (FontTextView) imageLayout.findViewById(R.id.rain_1);
                rain_1.setText(minEnd.get("1") + "\u00B0" + " / " + maxEnd.get("1") + "\u00B0");

                ImageView image_1 = (ImageView) imageLayout.findViewById(R.id.image_1);
                image_1.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(codeEnd.get("1")))));

                FontTextView day_2 = (FontTextView) imageLayout.findViewById(R.id.day_2);
                day_2.setText(getDay(date.get("2")));


                FontTextView temp_2 = (FontTextView) imageLayout.findViewById(R.id.temp_2);
                temp_2.setText(tempEnd.get("2") + "\u00B0");

                FontTextView rain_2 = (FontTextView) imageLayout.findViewById(R.id.rain_2);
                rain_2.setText(minEnd.get("2") + "\u00B0" + " / " + maxEnd.get("2") + "\u00B0");

                ImageView image_2 = (ImageView) imageLayout.findViewById(R.id.image_2);
                image_2.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(codeEnd.get("2")))));

                FontTextView day_3 = (FontTextView) imageLayout.findViewById(R.id.day_3);
                day_3.setText(getDay(date.get("3")));


                FontTextView temp_3 = (FontTextView) imageLayout.findViewById(R.id.temp_3);
                temp_3.setText(tempEnd.get("3") + "\u00B0");

                FontTextView rain_3 = (FontTextView) imageLayout.findViewById(R.id.rain_3);
                rain_3.setText(minEnd.get("3") + "\u00B0" + " / " + maxEnd.get("3") + "\u00B0");

                ImageView image_3 = (ImageView) imageLayout.findViewById(R.id.image_3);
                image_3.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(codeEnd.get("3")))));

            }

            view.addView(imageLayout, position);


            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    public class WeatherAdapter extends RecyclerView.Adapter<WeatherAdapter.ViewHolder> {

        private Context context;
        private ArrayList<String> names;

        /**
         * RecyclerView weather cards, one per name; initWebcams passes Titlis and Engelberg.
         */
        public WeatherAdapter(Context context, ArrayList<String> names) {
            this.context = context;
            this.names = names;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Every view type inflates the same weather_view layout. The per-position type only keeps
         * the two cards from sharing a holder.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_view, parent, false);
            final WeatherAdapter.ViewHolder holder = new WeatherAdapter.ViewHolder(view);
            return holder;
        }
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        /**
         * Reads the forecast maps at keys 0 to 3 and the snow fields at bind time, so a later
         * notifyDataSetChanged shows updated snow values. A missing text entry shows as the word
         * null, and a missing code entry makes Float.valueOf throw in getRealNameofCode. This is
         * why initWebcams attaches the adapter only after codeEnd holds four days.
         */
        @Override
        public void onBindViewHolder(WeatherAdapter.ViewHolder holder, int position) {
            Log.d("onbind", "weatheradapter");
            View imageLayout = holder.itemView;
            // The name at this position decides which data set the card shows.
            String name = names.get(position);


            FontTextView fontTextView = (FontTextView) imageLayout.findViewById(R.id.weater_title);
            fontTextView.setText(name);
            if (name.equals("Titlis")) {
                FontTextView neu = (FontTextView) imageLayout.findViewById(R.id.weater_neu);

                // Snow values are whole centimetres, so 15 shows as Neuschnee (letzte 24h): 15 cm.
                neu.setText("Neuschnee (letzte 24h): "+String.valueOf(tlNEU)+" cm");
                FontTextView ch = (FontTextView) imageLayout.findViewById(R.id.weater_ch);
                ch.setText("Schneehohe: "+String.valueOf(tlCSHN) + " cm");

                FontTextView day0 = (FontTextView) imageLayout.findViewById(R.id.day_0);
                // Day 0 is always labelled Heute and shows wind and precipitation. Days 1 to 3
                // show a weekday, and their rain field holds min / max instead.
                day0.setText("Heute");

                FontTextView temp0 = (FontTextView) imageLayout.findViewById(R.id.temp_0);
                temp0.setText(temp.get("0") + "\u00B0");

                FontTextView wind0 = (FontTextView) imageLayout.findViewById(R.id.wind_0);
                wind0.setText(speed.get("0") + "km/h");

                FontTextView rain0 = (FontTextView) imageLayout.findViewById(R.id.rain_0);
                // Amount and probability share one text: rain 3 and vlag 40 give 3mm | 40%.
                rain0.setText(rain.get("0") + "mm | " + vlag.get("0") + "%");

                ImageView image0 = (ImageView) imageLayout.findViewById(R.id.image_0);

                image0.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(code.get("0")))));

                FontTextView day1 = (FontTextView) imageLayout.findViewById(R.id.day_1);
                day1.setText(getDay(date.get("1")));

                FontTextView temp1 = (FontTextView) imageLayout.findViewById(R.id.temp_1);
                temp1.setText(temp.get("1") + "\u00B0");

                FontTextView rain1 = (FontTextView) imageLayout.findViewById(R.id.rain_1);
                // min and max come from String.valueOf(float) and print with a dot, for example
                // -3.5° / 1.0°, while temp uses the locale's decimal comma.
                rain1.setText(min.get("1") + "\u00B0" + " / " + max.get("1") + "\u00B0");

                ImageView image1 = (ImageView) imageLayout.findViewById(R.id.image_1);
                image1.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(code.get("1")))));

                //Day 3

                FontTextView day2 = (FontTextView) imageLayout.findViewById(R.id.day_2);
                day2.setText(getDay(date.get("2")));


                FontTextView temp2 = (FontTextView) imageLayout.findViewById(R.id.temp_2);
                temp2.setText(temp.get("2") + "\u00B0");

                FontTextView rain2 = (FontTextView) imageLayout.findViewById(R.id.rain_2);
                rain2.setText(min.get("2") + "\u00B0" + " / " + max.get("2") + "\u00B0");

                ImageView image2 = (ImageView) imageLayout.findViewById(R.id.image_2);
                image2.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(code.get("2")))));

                //Day 4

                FontTextView day3 = (FontTextView) imageLayout.findViewById(R.id.day_3);
                day3.setText(getDay(date.get("3")));


                FontTextView temp3 = (FontTextView) imageLayout.findViewById(R.id.temp_3);
                temp3.setText(temp.get("3") + "\u00B0");

                FontTextView rain3 = (FontTextView) imageLayout.findViewById(R.id.rain_3);
                rain3.setText(min.get("3") + "\u00B0" + " / " + max.get("3") + "\u00B0");

                ImageView image3 = (ImageView) imageLayout.findViewById(R.id.image_3);
                image3.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(code.get("3")))));

            } else {
                FontTextView neu = (FontTextView) imageLayout.findViewById(R.id.weater_neu);
                neu.setText("Neuschnee (letzte 24h): "+String.valueOf(enNEU)+" cm");
                FontTextView ch = (FontTextView) imageLayout.findViewById(R.id.weater_ch);
                ch.setText("Schneehohe: "+String.valueOf(enCSHN) + " cm");

                FontTextView day_0 = (FontTextView) imageLayout.findViewById(R.id.day_0);
                day_0.setText("Heute");


                FontTextView temp_0 = (FontTextView) imageLayout.findViewById(R.id.temp_0);
                temp_0.setText(tempEnd.get("0") + "\u00B0");

                FontTextView wind_0 = (FontTextView) imageLayout.findViewById(R.id.wind_0);
                wind_0.setText(speedEnd.get("0") + "km/h");

                FontTextView rain_0 = (FontTextView) imageLayout.findViewById(R.id.rain_0);
                rain_0.setText(rainEnd.get("0") + "mm | " + vlagEnd.get("0") + "%");

                ImageView image_0 = (ImageView) imageLayout.findViewById(R.id.image_0);
                image_0.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(codeEnd.get("0")))));

                FontTextView day_1 = (FontTextView) imageLayout.findViewById(R.id.day_1);
                // Day labels on this card come from the Titlis date map, while the values come
                // from the …End maps.
                day_1.setText(getDay(date.get("1")));


                FontTextView temp_1 = (FontTextView) imageLayout.findViewById(R.id.temp_1);
                temp_1.setText(tempEnd.get("1") + "\u00B0");

                FontTextView rain_1 = (FontTextView) imageLayout.findViewById(R.id.rain_1);
                rain_1.setText(minEnd.get("1") + "\u00B0" + " / " + maxEnd.get("1") + "\u00B0");

                ImageView image_1 = (ImageView) imageLayout.findViewById(R.id.image_1);
                image_1.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(codeEnd.get("1")))));

                FontTextView day_2 = (FontTextView) imageLayout.findViewById(R.id.day_2);
                day_2.setText(getDay(date.get("2")));


                FontTextView temp_2 = (FontTextView) imageLayout.findViewById(R.id.temp_2);
                temp_2.setText(tempEnd.get("2") + "\u00B0");

                FontTextView rain_2 = (FontTextView) imageLayout.findViewById(R.id.rain_2);
                rain_2.setText(minEnd.get("2") + "\u00B0" + " / " + maxEnd.get("2") + "\u00B0");

                ImageView image_2 = (ImageView) imageLayout.findViewById(R.id.image_2);
                image_2.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(codeEnd.get("2")))));

                FontTextView day_3 = (FontTextView) imageLayout.findViewById(R.id.day_3);
                day_3.setText(getDay(date.get("3")));


                FontTextView temp_3 = (FontTextView) imageLayout.findViewById(R.id.temp_3);
                temp_3.setText(tempEnd.get("3") + "\u00B0");

                FontTextView rain_3 = (FontTextView) imageLayout.findViewById(R.id.rain_3);
                rain_3.setText(minEnd.get("3") + "\u00B0" + " / " + maxEnd.get("3") + "\u00B0");

                ImageView image_3 = (ImageView) imageLayout.findViewById(R.id.image_3);
                image_3.setImageDrawable(ContextCompat.getDrawable(context, getDrawableInt(getRealNameofCode(codeEnd.get("3")))));

            }

        }
        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    /**
     * Webcam row adapter. It holds either the provider's list or, while that list is empty, twelve
     * built-in entries described by embedded JSON.
     */
    public class WebAdapter extends RecyclerView.Adapter<WebAdapter.ViewHolder> {
        private ArrayList<IWebcamItem> webcamItems;
        /**
         * Replaces the list only when its size differs from the current one, so a list with the
         * same count but other items is not applied. The current list must be non-null, so
         * setWebcamItemsEmpty has to run first, as initWebcams does.
         */
        public void setWebcamItems(ArrayList<IWebcamItem> webcamItems) {
            if (this.webcamItems.size() != webcamItems.size()) {
                this.webcamItems = webcamItems;
                notifyDataSetChanged();
            }
        }public void setWebcamItemsEmpty(ArrayList<IWebcamItem> webcamItems) {
            // Sets the list without any check and redraws; an empty list switches the adapter to
            // the built-in cells.
            this.webcamItems = webcamItems;
            notifyDataSetChanged();
        }



        private Context context;
        IResourceProvider resourceProvider;
        OnItemClickListener listener;

        public class ViewHolder extends RecyclerView.ViewHolder {
            ViewHolder(View itemView) {
                super(itemView);
            }
        }


        /**
         * The listener receives the tapped position, taken from the holder's view type.
         */
        public WebAdapter(Context context, OnItemClickListener listener) {
            this.context = context;
            this.listener = listener;
            resourceProvider = AppContext.instance().getResourceProvider();
        }

        @Override
        public WebAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.webcam_pager_view, parent, false);
            final WebAdapter.ViewHolder holder = new WebAdapter.ViewHolder(view);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            // The image consumes all touch events. On ACTION_UP it clears the tint and reports
            // viewType, which equals the position, to the listener; ACTION_CANCEL only clears the
            // tint.
            holder.itemView.findViewById(R.id.image).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (v instanceof ImageView) {
                                ((ImageView) v).getDrawable().setColorFilter(Color.parseColor("#4D000000"), PorterDuff.Mode.SRC_ATOP);
                                v.invalidate();
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (v instanceof ImageView) {
                                ((ImageView) v).getDrawable().clearColorFilter();
                                v.invalidate();
                            }
                            if (listener != null) {
                                listener.onItemClick(viewType);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            if (v instanceof ImageView) {
                                ((ImageView) v).getDrawable().clearColorFilter();
                                v.invalidate();
                            }
                            break;
                    }
                    return true;
                }
            });
            return new WebAdapter.ViewHolder(view);
        }
        /**
         * While the list is empty the item comes from getItemByPos; otherwise it comes from the
         * list by position.
         */
        @Override
        public void onBindViewHolder(WebAdapter.ViewHolder holder, int position) {
            Log.d("onbind", "webadapter");
            View rootView = holder.itemView;
            IWebcamItem webcamItem;
            if (webcamItems.size()==0) {
                webcamItem = getItemByPos(position);
            } else {
                webcamItem = webcamItems.get(position);
            }

            final ImageView imageView = (ImageView) rootView.findViewById(R.id.image);
            FontTextView captionView = (FontTextView) rootView.findViewById(R.id.caption);
            String name = webcamItem.getWebcamName();
            captionView.setText(name);

            String bitmapPath = webcamItem.getWebcamImagePath();
            final Bitmap bitmap;
            // Both branches load the image from getImageByName at this position, not from the item
            // itself. Memory and disk caching are off, so every bind downloads the image again.
            if (bitmapPath !=null) {
                bitmap = BitmapFactory.decodeFile(bitmapPath);
                Glide.with(context)
                        .load(getImageByName(position))
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                // The loaded bitmap is scaled to a fixed 260 by 140 dp size, and
                                // filter false skips bilinear smoothing.
                                imageView.setImageBitmap(Bitmap.createScaledBitmap(resource, WebcamSwipePageAdapter.dpToPx(260), WebcamSwipePageAdapter.dpToPx(140), false));
                            }
                        });
            } else {
                Glide.with(context)
                        .load(getImageByName(position))
                        .asBitmap()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                imageView.setImageBitmap(Bitmap.createScaledBitmap(resource, WebcamSwipePageAdapter.dpToPx(260), WebcamSwipePageAdapter.dpToPx(140), false));

                            }
                        });
            }

        }

        /**
         * Parses the embedded JSON on every call and returns the link of the entry at position.
         * Positions outside 0 to 11 keep the empty default. The entry order must match
         * getItemByPos and the click handler's fixed range of twelve.
         */
        public String getImageByName(int position) {
            String url = "";
            String str = "{\n" +
                    "        \"data\": [\n" +
                    "        {\n" +
                    "            \"caption\": \"TITLIS 3020 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/summit.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"TITLIS CLIFF WALK 3041 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/cliffwalk3.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"TITLIS GLACIER 2900 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/funpark.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"SKIHÜTTE STAND 2450 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/skihuettestand.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"STATION STAND 2450 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/stationstand.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"STAND (STEINBERG) 2540  m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/steinberg.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"JOCHSTOCK 2546 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/jochstock.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"JOCHPASS 2207 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/berghausjochpass.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"JOCHPASS TRAIL 2200 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/biketrail.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"TRÜBSEE TERRASSE 1800 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/truebseeterrace.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"UNTERTRÜBSEE 1300 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/untertruebsee.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"ENGELBERG 1050 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/terrace.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        }\n" +
                    "  ]\n" +
                    "    }";

            try {
                JSONObject object1 = new JSONObject(str);
                JSONArray jsonArray = object1.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    // The loop stops at the matching index. A JSON error is printed and the
                    // default is returned.
                    if (i == position) {
                        url = object.getString("link");
                        break;
                    } else {
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return url;
        }
        /**
         * Builds a new WebcamItem from the embedded entry at position, with the link as both image
         * path and remote URL and the caption as the name. Because the image path is set,
         * onBindViewHolder takes its first branch for these items. An out-of-range position
         * returns an item with nothing set.
         */
        public IWebcamItem getItemByPos (int position) {
            IWebcamItem iWebcamItem = new WebcamItem();

            String str = "{\n" +
                    "        \"data\": [\n" +
                    "        {\n" +
                    "            \"caption\": \"TITLIS 3020 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/summit.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"TITLIS CLIFF WALK 3041 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/cliffwalk3.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"TITLIS GLACIER 2900 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/funpark.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"SKIHÜTTE STAND 2450 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/skihuettestand.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"STATION STAND 2450 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/stationstand.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"STAND (STEINBERG) 2540  m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/steinberg.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"JOCHSTOCK 2546 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/jochstock.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"JOCHPASS 2207 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/berghausjochpass.jpg?lng=de&t=1539153349&t=1539153349\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"JOCHPASS TRAIL 2200 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/biketrail.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"TRÜBSEE TERRASSE 1800 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/truebseeterrace.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"UNTERTRÜBSEE 1300 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/untertruebsee.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        },\n" +
                    "        {\n" +
                    "            \"caption\": \"ENGELBERG 1050 m ü.M\",\n" +
                    "                \"link\": \"https://www.resort.example/webcam/zoom/terrace.jpg?lng=de&t=1539154160&t=1539154160\",\n" +
                    "                \"ext link\": \"https://www.resort.example/de/live/webcams/\",\n" +
                    "                \"active\": true\n" +
                    "        }\n" +
                    "  ]\n" +
                    "    }";

            try {
                JSONObject object1 = new JSONObject(str);
                JSONArray jsonArray = object1.getJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (i == position) {
                        iWebcamItem.setWebcamImagePath(object.getString("link"));
                        iWebcamItem.setWebcamRemoteUrl(object.getString("link"));
                        iWebcamItem.setWebcamName(object.getString("caption"));
                        break;
                    } else {
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return iWebcamItem;
        }

        /**
         * Per-position view types let onCreateViewHolder pass the position on to the click
         * listener.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
        @Override
        public int getItemCount() {
            // With an empty list the adapter shows the 12 built-in cells built by getItemByPos. The
            // view type equals the position, so each position gets its own holder.
            return (webcamItems == null) ? 0 : (webcamItems.size() == 0) ? 12 : webcamItems.size();
        }

    }

    /**
     * Adds a pressed tint to a view's background on ACTION_DOWN and removes it on ACTION_UP.
     * Returning false keeps normal click handling. The view must have a background, because
     * getBackground is used directly.
     */
    public static void buttonEffect(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        v.getBackground().setColorFilter(0xe0f47521,
                                PorterDuff.Mode.SRC_ATOP);
                        v.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        v.getBackground().clearColorFilter();
                        v.invalidate();
                        break;
                    }
                }
                return false;
            }
        });
    }

    /**
     * additional classes
     */
    public interface OnItemClickListener {
        /**
         * position is the adapter position passed from WebAdapter's touch handler.
         */
        void onItemClick(int position);
    }

    /**
     * Runs downloadRemoteTextFileContent on AsyncTask's background thread, and the returned rows
     * are handed to onPostExecute on the main thread.
     */
    private class DownloadFilesTask extends AsyncTask<URL, Void, List<String[]>> {

        protected List<String[]> doInBackground(URL... urls) {
            return downloadRemoteTextFileContent();
        }

        protected void onPostExecute(List<String[]> result) {
        }
    }

}
