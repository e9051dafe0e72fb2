/*
 * Reads the app's content model from local JSON files and fills a shared Model object, posting
 * notifications as the load starts, succeeds or fails. loadModel is the only entry point: it
 * stores the configuration, path provider and model in fields, then calls one protected loader per
 * data kind, and only when the path provider has a path for that kind. Every loader reads one file
 * and turns each JSON entry into a model object, logging and skipping bad fields or entries rather
 * than stopping. Points of interest are set on the model before tour tips are read, because tour
 * tips look up their points by id in that model.
 */
package ch.ntb.fenravia.base.io;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IModelProvider;
import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.SOSInfo;
import ch.ntb.fenravia.base.model.SkylineDetectionInformation;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.TourTipPoi;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.validator.ModelValidator;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.base.util.IterableConverter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the whole model from the local files given by the path provider.
 */
public class ModelLoader implements IModelProvider
{
    public static enum ModelStatus {SUCCEEDED, UNDEFINED, INPROGRESS, FAILED}

    /**
     * Kept for loadMap, which hands it to each MapReader; set by loadModel, so the loaders need
     * loadModel to have run first.
     */
    protected IFenraviaConfiguration configuration;
    /**
     * Set by loadModel; every loader asks it for its file location again instead of receiving a
     * path argument.
     */
    protected IPathProvider pathProvider;
    /**
     * Target model; loadTourTipData reads already-loaded points of interest from it.
     */
    protected Model model;
    /**
     * Chooses between the succeeded and failed events at the end of a load that threw nothing.
     */
    protected boolean success = true;

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadModel(Model pmodel, IFenraviaConfiguration configuration, IPathProvider pathProvider, ModelValidator modelValidator, IDataApiProvider dataApiProvider)
    {
        // Start time, used only for the duration written to the debug log at the end.
        long timeStamp = System.currentTimeMillis();

        try
        {
            // The fields must be set before any loader runs, since the loaders read them instead
            // of taking parameters.
            this.configuration = configuration;
            this.pathProvider = pathProvider;
            model = pmodel;

            // Listeners hear about the start before any file is read.
            NotificationCenter.defaultCenter().postNotification(this, "modelLoadStartetEvent", null);

            // A null path means that data kind is not offered, so its loader is skipped and the
            // model keeps whatever it already held for it.
            IPathProvider.PathInfo path = pathProvider.getAllPoisPathInfo();
            if (path != null)
            {
                // Must come before the tour tips: loadTourTipData resolves each poi_id through
                // model.getPointOfInterest.
                List<PointOfInterest> pois = loadPOIData();
                pmodel.setPointsOfInterest(pois);
            }

            if (pathProvider.getAllPanoramasPathInfo() != null)
            {
                List<PanoramaPoint> panoramaPoints = loadPanoramaData();
                pmodel.setPanoramaPoints(panoramaPoints);
            }

            if (pathProvider.getAllThemesPathInfo() != null)
            {
                List<FenraviaTheme> fenraviaThemes = loadThemeData();
                pmodel.setThemes(fenraviaThemes);
            }

            if (pathProvider.getAllMapsPathInfo() != null)
            {
                List<FenraviaMap> maps = loadMap();
                pmodel.setMaps(maps);

                // Runs only when a maps path exists, after the maps are on the model, so the data
                // API sees the full map list.
                dataApiProvider.processDataApi(pmodel);
            }
            if (pathProvider.getAllTourTipsPathInfo() != null)
            {
                List<TourTip> tourTips = loadTourTipData();
                pmodel.setTourTips(tourTips);
            }

            if (pathProvider.getSosPathInfo() != null)
            {
                SOSInfo sosInfo = loadSosData();
                pmodel.setSosInfo(sosInfo);
            }

            // Filtering runs after all kinds are loaded, so it sees themes and points together.
            pmodel.filterSpecialThemesAndPois(configuration);

            // validate model
            if (modelValidator != null)
            {
                // A failing validator is logged as a warning only and does not change which event
                // is posted.
                try
                {
                    modelValidator.validateModel(pmodel);
                }
                catch (Exception e)
                {
                    FenraviaLog.w(e);
                }
            }

            if (success)
                NotificationCenter.defaultCenter().postNotification(this, "modelLoadSucceededEvent", null);
            else
                NotificationCenter.defaultCenter().postNotification(this, "modelLoadFailedEvent", null);
        }
        catch (Throwable t)
        {
            // Any error or exception that escapes a loader lands here, ends the load at that point
            // and posts the failed event.
            NotificationCenter.defaultCenter().postNotification(this, "modelLoadFailedEvent", null);
            FenraviaLog.e(t, "");
        }

        // Reached on both success and failure, so every load logs its duration in milliseconds.
        long t = System.currentTimeMillis() - timeStamp;
        FenraviaLog.d("loadModel: t = %d", t);
    }

    /**
     * @return Returns the loaded tour tips
     */
    protected List<TourTip> loadTourTipData()
    {
        IPathProvider.PathInfo path = pathProvider.getAllTourTipsPathInfo();
        List<TourTip> tourTips = new ArrayList<TourTip>();

        String jsonString = null;
        JSONArray jsonArray = null;

        try
        {
            jsonString = IOService.defaultIO().readFileContent(path.getLocalFileUrl());
            jsonArray = new JSONArray(jsonString);
        }
        catch (Throwable e)
        {
            FenraviaLog.w("%s", e.getLocalizedMessage());
            // A missing or unparsable file gives an empty list, not an error, so loadModel still
            // sets an empty tour tip list.
            return tourTips;
        }

        for (int i = 0; i < jsonArray.length(); i++)
        {
            TourTip tourTip = null;

            try
            {
                // The name is the only required field; without it tourTip stays null and the entry
                // is skipped.
                tourTip = new TourTip(jsonArray.getJSONObject(i).getString("name"));
            }
            catch (JSONException e)
            {
                FenraviaLog.e(e, "");
            }

            if (tourTip != null)
            {
                {
                    try
                    {
                        // optInt returns -1 when id is absent or not a number.
                        int id = jsonArray.getJSONObject(i).optInt("id", -1);
                        tourTip.setId(id);
                    }
                    catch (JSONException e)
                    {
                        FenraviaLog.w("Tourtip: %s has no short_description!", tourTip.getName());
                    }
                }
                {
                    try
                    {
                        String imagePath = jsonArray.getJSONObject(i).getJSONObject("image").getString("file");
                        // The literal text "null" counts as no image, the same as a missing key.
                        if (!imagePath.equals("null"))
                        {
                            tourTip.setImagePath(imagePath);
                        }
                        else
                        {
                            FenraviaLog.w("Tourtip: %s has no image!", tourTip.getName());
                        }
                    }
                    catch (JSONException e)
                    {
                        FenraviaLog.w("Tourtip: %s has no image!", tourTip.getName());
                    }
                }
                {
                    try
                    {
                        String description = jsonArray.getJSONObject(i).getString("short_description");
                        // As with the image, the text "null" counts as no description.
                        if (!description.equals("null"))
                        {
                            tourTip.setDescripion(description);
                        }
                        else
                        {
                            FenraviaLog.w("Tourtip: %s has no short_description!", tourTip.getName());
                        }
                    }
                    catch (JSONException e)
                    {
                        FenraviaLog.w("Tourtip: %s has no short_description!", tourTip.getName());
                    }
                }
                try
                {
                    // Both arrays are built side by side in entry order, so position k of the tour
                    // tip points matches position k of the references.
                    ArrayList<Integer> poiReferences = new ArrayList<Integer>();

                    JSONArray tourTippEntries = jsonArray.getJSONObject(i).getJSONArray("tour_tipp_entries");
                    List<TourTipPoi> tourTipPois = new ArrayList<TourTipPoi>();
                    for (int j = 0; j < tourTippEntries.length(); j++)
                    {
                        // If any entry lacks poi_id or time, the exception leaves the loop before
                        // either setter below runs, so the tip gets neither array.
                        int poiID = tourTippEntries.getJSONObject(j).getInt("poi_id");
                        poiReferences.add(poiID);
                        PointOfInterest poi = model.getPointOfInterest(poiID);

                        String time = tourTippEntries.getJSONObject(j).getString("time");

                        // Positions count from 1: the first entry (j = 0) gets position 1.
                        TourTipPoi tourTipPoi = new TourTipPoi(poi, j + 1, time);
                        tourTipPois.add(tourTipPoi);
                    }
                    tourTip.setTourTipPois(IterableConverter.IterableToArray(tourTipPois, TourTipPoi.class));
                    tourTip.setPoiReferences(IterableConverter.IterableToArray(poiReferences, Integer.class));
                }
                catch (JSONException e)
                {
                    FenraviaLog.w("Tourtip: %s has invalid tour_tipp_entries", tourTip.getName());
                }
                try
                {
                    // optBoolean defaults to false when theme_trail is missing.
                    boolean isThemeTrail = jsonArray.getJSONObject(i).optBoolean("theme_trail", false);
                    tourTip.setThemeTrail(isThemeTrail);
                }
                catch (JSONException e)
                {
                    FenraviaLog.w("Tourtip: %s has no theme_trail!", tourTip.getName());
                }

                tourTips.add(tourTip);
            }
        }
        return tourTips;
    }

    /**
     * Builds one PointOfInterest per entry of the points file, returning an empty list if the file
     * cannot be read or parsed. Name, latitude, longitude and altitude fall back to "noName!" and
     * zero when missing or unparsable, so a broken entry still yields a point. Optional text and
     * media fields are skipped silently; theme and panorama ids are collected into the point.
     * Duplicates, as judged by PointOfInterest.equals, are kept only once.
     */
    protected List<PointOfInterest> loadPOIData()
    {
        IPathProvider.PathInfo path = pathProvider.getAllPoisPathInfo();
        List<PointOfInterest> pointsOfInterest = new ArrayList<PointOfInterest>();

        String jsonString = null;
        JSONArray jsonArray = null;

        try
        {
            jsonString = IOService.defaultIO().readFileContent(path.getLocalFileUrl());
            jsonArray = new JSONArray(jsonString);
        }
        catch (Throwable e)
        {
            FenraviaLog.w("%s", e.getLocalizedMessage());
            return pointsOfInterest;
        }

        for (int i = 0; i < jsonArray.length(); i++)
        {
            String name = "noName!";
            double latitude = 0;
            double longitude = 0;
            int altitude = 0;
            try
            {
                name = jsonArray.getJSONObject(i).getString("name");
            }
            catch (NumberFormatException e)
            {
                FenraviaLog.e(e, "");
            }
            catch (JSONException e)
            {
                FenraviaLog.e(e, "");
            }
            try
            {
                // Coordinates are stored as strings in the file and parsed here; a value like
                // "47.05" becomes 47.05, while "abc" leaves the default 0.
                latitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude"));
            }
            catch (NumberFormatException e)
            {
                FenraviaLog.e("NumberFormatException poi: %s", name);

            }
            catch (JSONException e)
            {
                FenraviaLog.e("JSONException poi: %s", name);

            }
            try
            {
                longitude = Double.parseDouble(jsonArray.getJSONObject(i).getString("longitude"));
            }
            catch (NumberFormatException e)
            {
                FenraviaLog.e("NumberFormatException poi: %s", name);

            }
            catch (JSONException e)
            {
                FenraviaLog.e("JSONException poi: %s", name);

            }
            try
            {
                // Integer.parseInt rejects decimals, so an altitude of "512.5" leaves it at 0.
                altitude = Integer.parseInt(jsonArray.getJSONObject(i).getString("altitude"));
            }
            catch (NumberFormatException e)
            {
                FenraviaLog.e("NumberFormatException poi: %s", name);

            }
            catch (JSONException e)
            {
                FenraviaLog.e("JSONException poi: %s", name);

            }

            PointOfInterest poi = new PointOfInterest(name, latitude, longitude, altitude);

            if (poi != null)
            {
                // optional attributes: missing ones are silently skipped
                {
                    try
                    {
                        poi.setDescripion(jsonArray.getJSONObject(i).getString("information"));
                    }
                    catch (JSONException e)
                    {
                    }

                }
                {
                    try
                    {
                        poi.setAudioPath(jsonArray.getJSONObject(i).getJSONObject("audio").getString("url"));
                    }
                    catch (JSONException e)
                    {
                    }

                }
                {
                    try
                    {
                        poi.setImagePath(jsonArray.getJSONObject(i).getJSONObject("image").getString("file"));
                    }
                    catch (JSONException e)
                    {
                    }

                }
                {
                    try
                    {
                        poi.setImageThumbNailPath(jsonArray.getJSONObject(i).getJSONObject("image").getString("thumb"));
                    }
                    catch (JSONException e)
                    {
                    }
                }
                {
                    try
                    {
                        poi.setPhoneNumber(jsonArray.getJSONObject(i).getString("phone_number"));
                    }
                    catch (JSONException e)
                    {
                    }
                }
                {
                    try
                    {
                        poi.setWebSite(jsonArray.getJSONObject(i).getString("weblink"));
                    }
                    catch (JSONException e)
                    {
                    }
                }
                {
                    try
                    {
                        poi.setQrCodeUrl(jsonArray.getJSONObject(i).getString("audio_guide_q_r_code_url"));
                    }
                    catch (JSONException e)
                    {
                    }
                }
                try
                {
                    // Without an id the point keeps whatever default the constructor gives it; the
                    // error is logged with the name.
                    poi.setId(jsonArray.getJSONObject(i).getInt("id"));

                }
                catch (JSONException e)
                {
                    FenraviaLog.e(e, "poi: %s", name);
                }

                JSONArray themes = null;
                try
                {
                    themes = jsonArray.getJSONObject(i).getJSONArray("themes");
                }
                catch (JSONException e)
                {
                    FenraviaLog.e(e, "poi: %s", name);
                }

                if (themes != null)
                {
                    for (int j = 0; j < themes.length(); j++)
                    {
                        // A theme without a numeric id is still added, as -1.
                        int theme = -1;
                        try
                        {
                            theme = themes.getJSONObject(j).getInt("id");
                        }
                        catch (JSONException e)
                        {
                            FenraviaLog.e("JSONException poi: %s", name);
                        }
                        poi.addTheme(theme);

                        // adding sub themes
                        try
                        {
                            // Sub-theme ids go into the same flat theme list as their parent; for
                            // a theme 3 with sub-themes 7 and 8 the point gets 3, 7, 8.
                            JSONArray subThemes = themes.getJSONObject(j).getJSONArray("sub_themes");
                            if (subThemes != null)
                            {
                                for (int k = 0; k < subThemes.length(); k++)
                                {
                                    int subtheme = -1;
                                    try
                                    {
                                        subtheme = subThemes.getJSONObject(k).getInt("id");
                                    }
                                    catch (JSONException e)
                                    {
                                        FenraviaLog.e("JSONException poi: %s", name);
                                    }
                                    poi.addTheme(subtheme);
                                }
                            }

                        }
                        catch (JSONException e)
                        {
                            FenraviaLog.e("JSONException poi: %s", name);

                        }

                    }
                }

                JSONArray visibilyties = null;
                try
                {
                    // Panorama ids listed on a point are stored on it; as with themes, an entry
                    // without an id adds -1.
                    visibilyties = jsonArray.getJSONObject(i).getJSONArray("panoramas");
                }
                catch (JSONException e)
                {
                    FenraviaLog.e(e, "poi: %s", name);
                }

                if (visibilyties != null)
                {
                    for (int j = 0; j < visibilyties.length(); j++)
                    {
                        int panorama = -1;
                        try
                        {
                            panorama = visibilyties.getJSONObject(j).getInt("id");
                        }
                        catch (JSONException e)
                        {
                            FenraviaLog.e(e, "poi: %s", name);
                        }
                        poi.addPanorama(panorama);
                    }
                }
                // Only the first of several equal points is kept, so later duplicates, with their
                // themes and panoramas, are dropped.
                if (!pointsOfInterest.contains(poi))
                {
                    pointsOfInterest.add(poi);
                }
            }
        }

        return pointsOfInterest;

    }

    /**
     * Builds a PanoramaPoint for each entry of the panorama file, returning an empty list if the
     * file cannot be read or parsed. The description field holds a nested JSON string with skyline
     * arrays, turned into a SkylineDetectionInformation; required numeric fields are parsed from
     * strings. Image file names carry a number after the last underscore, which decides where each
     * picture is stored. Any JSON, number or substring error drops that one panorama and moves to
     * the next.
     */
    protected List<PanoramaPoint> loadPanoramaData()
    {
        IPathProvider.PathInfo path = pathProvider.getAllPanoramasPathInfo();
        List<PanoramaPoint> panoramaPoints = new ArrayList<PanoramaPoint>();

        String jsonString = null;
        JSONArray jsonArray = null;

        try
        {
            jsonString = IOService.defaultIO().readFileContent(path.getLocalFileUrl());
            jsonArray = new JSONArray(jsonString);
        }
        catch (Throwable e)
        {
            FenraviaLog.w("%s", e.getLocalizedMessage());

            return panoramaPoints;
        }

        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                String skylineString = jsonArray.getJSONObject(i).getString("description");
                // A panorama without skyline data still gets a default-constructed information
                // object.
                SkylineDetectionInformation skylineInformation = new SkylineDetectionInformation();
                if (skylineString != null && !skylineString.equals("") && !skylineString.equals("null"))
                {
                    try
                    {
                        // The description is itself JSON text and is parsed a second time here; it
                        // must hold angles1, angles2, descriptors1 and descriptors2 arrays.
                        JSONObject data = new JSONObject(skylineString);

                        JSONArray panoramaAngles1JsonArray = data.getJSONArray("angles1");
                        JSONArray panoramaAngles2JsonArray = data.getJSONArray("angles2");
                        JSONArray panoramaDescriptors1JsonArray = data.getJSONArray("descriptors1");
                        JSONArray panoramaDescriptors2JsonArray = data.getJSONArray("descriptors2");

                        // Descriptor arrays become int arrays and angle arrays float arrays before
                        // being passed on.
                        skylineInformation.initWithPanoramaDescriptors1(toIntegerArray(panoramaDescriptors1JsonArray), toFloatArray(panoramaAngles1JsonArray), toIntegerArray(panoramaDescriptors2JsonArray),
                                toFloatArray(panoramaAngles2JsonArray));
                    }
                    catch (JSONException e)
                    {
                        FenraviaLog.w("panorama has no skyline attributes", "");
                    }
                }
                // All these fields are required: any missing key or unparsable number throws and
                // skips the whole panorama via the outer catches.
                PanoramaPoint panorama = new PanoramaPoint(jsonArray.getJSONObject(i).getString("name"), Double.parseDouble(jsonArray.getJSONObject(i).getString("latitude")),
                        Double.parseDouble(jsonArray.getJSONObject(i).getString("longitude")), Integer.parseInt(jsonArray.getJSONObject(i).getString("altitude")),
                        Float.parseFloat(jsonArray.getJSONObject(i).getString("reference_point_longitude")), Float.parseFloat(jsonArray.getJSONObject(i).getString("reference_point_latitude")),
                        Float.parseFloat(jsonArray.getJSONObject(i).getString("pitch")), Float.parseFloat(jsonArray.getJSONObject(i).getString("vertical_view_angle")),
                        Integer.parseInt(jsonArray.getJSONObject(i).getString("id")), skylineInformation);

                JSONArray panoramaPicturesForPhotoSave = jsonArray.getJSONObject(i).getJSONArray("images");
                // get max size
                int index = 0;
                // Starts at 0, so the picture array has at least one slot even when no images
                // qualify.
                int maxIndex = 0;
                // First pass only finds the largest slot index below 300, so the array can be
                // sized before names are stored.
                for (int j = 0; j < panoramaPicturesForPhotoSave.length(); j++)
                {
                    String name = panoramaPicturesForPhotoSave.getJSONObject(j).getString("file");
                    int start = name.lastIndexOf("_") + 1;
                    int end = name.lastIndexOf(".");

                    // For a file named "pano_012.jpg", start points after the underscore and end
                    // at the dot, giving "012", then 12, then index 11 after the decrement.
                    index = Integer.valueOf(name.substring(start, end)).intValue();
                    index--;
                    if (index < 300)
                    {
                        if (index > maxIndex)
                        {
                            maxIndex = index;
                        }
                    }

                }
                // With files numbered 1 to 36 the largest index is 35, so the array size is 36.
                panorama.setArraySize(maxIndex + 1);
                // Second pass stores each name at its index; the same parsing as above must be
                // kept in both loops so slots and size agree.
                for (int j = 0; j < panoramaPicturesForPhotoSave.length(); j++)
                {
                    String name = panoramaPicturesForPhotoSave.getJSONObject(j).getString("file");
                    int start = name.lastIndexOf("_") + 1;
                    int end = name.lastIndexOf(".");

                    index = Integer.valueOf(name.substring(start, end)).intValue();
                    index--;
                    if (index < 300)
                    {
                        panorama.setSavePictureName(index, name);
                    }
                    // A file numbered 800 (index 799) is not placed in the array but stored as its
                    // own picture name.
                    if (index == 799)
                    {
                        panorama.setEighthundretPictureName(name);
                    }
                }

                // Duplicates, as judged by PanoramaPoint.equals, are dropped after all their
                // parsing work.
                if (!panoramaPoints.contains(panorama))
                {
                    panoramaPoints.add(panorama);
                }
            }
            catch (JSONException e)
            {
                FenraviaLog.e(e, "");
            }
            catch (NumberFormatException e)
            {
                FenraviaLog.e(e, "");
            }
            catch (StringIndexOutOfBoundsException e)
            {
                FenraviaLog.e(e, "");
            }
        }

        return panoramaPoints;
    }

    /**
     * Reads the theme file into top-level themes, each holding its sub-themes, returning an empty
     * list if the file cannot be read or parsed. A theme whose name or id is missing is skipped; a
     * repeated theme is skipped together with its sub-themes.
     */
    protected List<FenraviaTheme> loadThemeData()
    {
        IPathProvider.PathInfo path = pathProvider.getAllThemesPathInfo();
        List<FenraviaTheme> fenraviaThemes = new ArrayList<FenraviaTheme>();

        String jsonString = null;
        JSONArray jsonArray = null;

        try
        {
            jsonString = IOService.defaultIO().readFileContent(path.getLocalFileUrl());
            jsonArray = new JSONArray(jsonString);
        }
        catch (Throwable e)
        {
            FenraviaLog.w("%s", e.getLocalizedMessage());
            return fenraviaThemes;
        }

        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                // The top-level id is stored as a string and parsed, unlike sub-theme ids, which
                // are read with getInt.
                FenraviaTheme fenraviaTheme = new FenraviaTheme(jsonArray.getJSONObject(i).getString("name"), Integer.parseInt(jsonArray.getJSONObject(i).getString("id")));
                if (!fenraviaThemes.contains(fenraviaTheme))
                {
                    fenraviaThemes.add(fenraviaTheme);

                    // Sub-themes are attached only to the first occurrence of a theme; a missing
                    // sub_themes array throws into the outer catch after the theme is already
                    // added, so the theme stays with no sub-themes.
                    JSONArray subthemes = jsonArray.getJSONObject(i).getJSONArray("sub_themes");
                    for (int j = 0; j < subthemes.length(); j++)
                    {
                        try
                        {

                            // A sub-theme missing name or id is logged and skipped; the rest of
                            // the list still loads.
                            FenraviaTheme subtheme = new FenraviaTheme(subthemes.getJSONObject(j).getString("name"), subthemes.getJSONObject(j).getInt("id"));
                            fenraviaTheme.addSubtheme(subtheme);

                        }
                        catch (JSONException e)
                        {
                            FenraviaLog.e(e, "");
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                FenraviaLog.e(e, "");
            }
        }

        return fenraviaThemes;
    }

    /**
     * Reads the map file, where each entry's data_hash field holds map data as text for MapReader.
     * Every map that reader produces gets the entry's id and image path; one entry may produce
     * several maps. A failing entry, whatever it throws, is logged and skipped, so the others
     * still load.
     */
    protected List<FenraviaMap> loadMap()
    {
        IPathProvider.PathInfo path = pathProvider.getAllMapsPathInfo();
        List<FenraviaMap> maps = new ArrayList<FenraviaMap>();

        String jsonString = null;
        JSONArray jsonArray = null;

        try
        {
            jsonString = IOService.defaultIO().readFileContent(path.getLocalFileUrl());
            jsonArray = new JSONArray(jsonString);
            if (jsonArray == null)
                return maps;
        }
        catch (Throwable e)
        {
            FenraviaLog.w("%s", e.getLocalizedMessage());
            return maps;
        }

        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                // data_hash is read as a string; getString throws if the key is missing, so the
                // null branch below only covers a reader that returns null.
                String jsonMap = jsonArray.getJSONObject(i).getString("data_hash");
                // strip non-breaking spaces
                if (jsonMap != null)
                    jsonMap = jsonMap.replaceAll("\u00a0", "");
                else
                    jsonMap = "";

                // A new reader per entry, built with the stored configuration, so maps from
                // earlier entries never leak into later results.
                MapReader reader = new MapReader(configuration);
                reader.readMapsFromString(jsonMap);
                List<FenraviaMap> resultMaps = reader.getMaps();

                if ((resultMaps != null) && (resultMaps.size() > 0))
                {
                    for (FenraviaMap map : resultMaps)
                    {
                        // All maps read from one entry share that entry's id and image.
                        map.setId(jsonArray.getJSONObject(i).getInt("id"));
                        map.setImagePath(jsonArray.getJSONObject(i).getJSONObject("image").getString("file"));

                        maps.add(map);
                    }
                }
                else
                    FenraviaLog.e("%s", ("Could not read data_hash of Map (" + jsonArray.getJSONObject(i).getInt("id") + ")"));

            }
            catch (Throwable e)
            {
                FenraviaLog.e(e, "");
            }
        }
        return maps;
    }

    /**
     * Reads the single SOS object holding a phone number and an email address. Any read, parse or
     * missing-field error leaves the two-empty-strings SOSInfo in place.
     */
    protected SOSInfo loadSosData()
    {
        SOSInfo sosinfo = new SOSInfo("", "");
        IPathProvider.PathInfo path = pathProvider.getSosPathInfo();

        String jsonString = null;
        JSONObject jsonObject = null;

        try
        {
            jsonString = IOService.defaultIO().readFileContent(path.getLocalFileUrl());
            jsonObject = new JSONObject(jsonString);
        }
        catch (Throwable e)
        {
            FenraviaLog.w("%s", e.getLocalizedMessage());
            return sosinfo;
        }

        try
        {
            String phoneNumber = jsonObject.getString("sos_phone_number");
            String email = jsonObject.getString("sos_email");

            // The constructor takes the email first and the phone number second.
            sosinfo = new SOSInfo(email, phoneNumber);
        }
        catch (Throwable e)
        {
            FenraviaLog.e("%s", e.getLocalizedMessage());
        }
        return sosinfo;
    }

    /**
     * Copies a JSON array into an int array, returning null for a null input. If an element is not
     * an integer, the stack trace is printed and the array is returned with that slot and all
     * later ones left at 0.
     */
    private int[] toIntegerArray(JSONArray jsonArray)
    {
        int[] arrayList = null;
        if (jsonArray == null)
        {
            return null;
        }
        arrayList = new int[jsonArray.length()];
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                arrayList[i] = jsonArray.getInt(i);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Same as toIntegerArray for floats: values are read as doubles and narrowed, so 0.1 becomes
     * the nearest float. A bad element leaves it and later slots at 0.
     */
    private float[] toFloatArray(JSONArray jsonArray)
    {
        float[] arrayList = null;
        if (jsonArray == null)
        {
            return null;
        }
        arrayList = new float[jsonArray.length()];
        try
        {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                arrayList[i] = (float) jsonArray.getDouble(i);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return arrayList;
    }

}
