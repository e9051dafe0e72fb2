/*
 * Loads the native height-map libraries, reads a JSON grid description and a binary height grid
 * from raw resources, and answers visibility and height queries by passing that grid to native
 * code. init must run before the query methods give real results: it loads the libraries, reads
 * both resources, copies the grid parameters out of the config and creates one native map object.
 * The query methods share that state: the load flag, config, data and the native handle. When any
 * of it is missing, they return fallback values instead of calling native code.
 */
package ch.ntb.fenravia.explore.contracts.impl;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.contracts.IHeightMapStrategy;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DefaultHeightMapStrategy implements IHeightMapStrategy {

    /**
     * Set only by loadHeightMapLibrary; the query methods and finalize test it so that native
     * methods are only called after both libraries loaded.
     */
    private boolean couldLoadLibraries = false;
    /**
     * Stays null until the config resource parses as JSON; a null config makes init stop early and
     * makes every query fall back.
     */
    private JSONObject config;
    /**
     * Grid parameters copied from the config in init and passed unchanged to every native call:
     * lower-left corner latitude and longitude, column and row counts, and resolution.
     */
    private double latLL;
    private double lonLL;
    private int cols;
    private int rows;
    private double resolution;
    /**
     * Handle returned by CreateMapObject; 0 means no native object was created yet, which init
     * uses to create it at most once.
     */
    private long mapObjectReference;
    /**
     * readBinaryFile returns an empty array rather than null when reading fails, so this stays
     * null only if init never reached the read.
     */
    private byte[] data;

    public DefaultHeightMapStrategy() {
    }

    /**
     * Tell this strategy, where to find the necessary calculation information.
     *
     * @param configFileName name of the raw text resource holding the height map configuration.
     * @param dataFileName   name of the raw resource holding the height map data.
     */
    @Override
    public void init(String configFileName, String dataFileName) {

        // The libraries are loaded before any resource is read; if loading fails, config stays
        // null and init returns at the next check without touching native code.
        loadHeightMapLibrary();

        if (couldLoadLibraries) {
            readConfigFile(configFileName);
            data = readBinaryFile(dataFileName);
        }

        if (config == null) {
            return;
        }

        // A missing or mistyped key throws JSONException and ends init before the map object is
        // created; fields read before the failing key keep their new values.
        try {
            latLL = config.getDouble("lowerleftcornerlatitude");
            lonLL = config.getDouble("lowerleftcornerlongitude");
            cols = config.getInt("numberofcolumns");
            rows = config.getInt("numberofrows");
            resolution = config.getDouble("srtmresolution");
        } catch (JSONException e) {
            FenraviaLog.e(e, "could not read heightmap config", "");
            return;
        }

        // Guards against creating a second native object when init is called again on the same
        // instance.
        if (mapObjectReference == 0) {
            mapObjectReference = CreateMapObject(data);
            FenraviaLog.i("mapObjectReference %d ", mapObjectReference);
        }

    }

    /**
     * Frees the native map object when this instance is collected, but only if the libraries
     * loaded, because calling an unlinked native method would throw.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (couldLoadLibraries) {
            ReleaseMapObject(mapObjectReference);
        }
    }

    /**
     * Tells the caller whether the target position can be seen from the source position.
     * Without a usable height map every target counts as visible.
     *
     * @param target This position is the one that should be tested for visibility.
     * @param source This position is the one the target is looked at from.
     * @return true if the target is visible from the source, false if not.
     */
    @Override
    public boolean isVisibleTarget(GeoLocation target, GeoLocation source) {
        final long startTimeMillis = System.currentTimeMillis();
        boolean visible;

        // The checks run in order and the first match wins; in each fallback case the target
        // counts as visible, so nothing is hidden when the height map is turned off or unusable.
        if (! AppContext.instance().getPreferences().useHeightMap()) {
            visible = true;
        } else if (!couldLoadLibraries) {
            visible = true;
        } else if (config == null) {
            visible = true;
        } else if (data == null) {
            visible = true;
        } else {
            // Positions are packed as latitude, longitude, altitude, the order the native call
            // receives them.
            double[] sourceRaw = {source.getLatitude(),
                    source.getLongitude(), source.getAltitude()};
            double[] targetRaw = {target.getLatitude(),
                    target.getLongitude(), target.getAltitude()};

            visible = IsVisiblePOI(mapObjectReference, latLL, lonLL, cols, rows, data, sourceRaw, targetRaw, resolution);

            long endTimeMillis = System.currentTimeMillis();

            long deltaTimeMillis = endTimeMillis - startTimeMillis;
        }

        return visible;
    }

    /**
     * Returns the height at the given position, -3 if the native library is missing
     * and -2 if the height map is not loaded.
     */
    @Override
    public double getHeightAtLocation(GeoLocation position) {
        // -2 remains when the libraries loaded but config or data is missing; -3 is chosen first
        // when the libraries did not load, even if data exists.
        double ret = -2;
        if (! couldLoadLibraries) {
            ret = -3;
        } else if (config != null && data != null) {
            double[] positionRaw = {position.getLatitude(),
                    position.getLongitude(), position.getAltitude()};
            ret = GetHeightAtGPSPosition(mapObjectReference, latLL, lonLL, cols, rows, data, positionRaw, resolution);
        }

        return ret;
    }

    /**
     * Loads both libraries in this order. A missing library raises UnsatisfiedLinkError, which is
     * caught: the flag is cleared and a notification is posted, so the app keeps running without
     * height data.
     */
    private void loadHeightMapLibrary() {

        try {
            long timeMillis = System.currentTimeMillis();
            System.loadLibrary("stlport_shared");
            System.loadLibrary("HeightMapAdapter");
            FenraviaLog.i("time to load native height map Library: t = %d",
                    System.currentTimeMillis() - timeMillis);
            couldLoadLibraries = true;
        } catch (UnsatisfiedLinkError ule) {
            couldLoadLibraries = false;
            NotificationCenter.defaultCenter()
                    .postNotification(this,
                            "sendGoogleAnalyticsUiActionEvent",
                            "LOAD LIBRARY FAILED!!!!");
        }
    }

    private native long CreateMapObject(byte[] data);

    private native double GetHeightAtGPSPosition(long mapobject, double latLL, double lonLL,
                                                 int cols, int rows, byte[] data,
                                                 double[] position, double resolution);

    private native boolean IsVisiblePOI(long mapobject, double latLL, double lonLL, int cols,
                                        int rows, byte[] data, double[] source,
                                        double[] target, double resolution);

    private native void ReleaseMapObject(long mapobject);

    private native void PrintPointerNumber(long[] mapobject);

    /**
     * On a parse error config keeps its earlier value, which is null on the first call, and init
     * then stops.
     */
    private void readConfigFile(String configFileName) {

        String fileContent = AppContext.instance().getResourceProvider().readRawTextFile(configFileName);
        try {
            config = new JSONObject(fileContent);
        } catch (JSONException e) {
            FenraviaLog.e(e, "could not read Heightmap config", "");
        }
    }

    /**
     * Resolves the raw resource id from its name, then reads the whole stream into memory; an
     * IOException is logged and an empty array is returned.
     */
    private byte[] readBinaryFile(String nameWithoutExtension) {
        int rawId = AppContext.instance().getResourceProvider().getIdentifier(nameWithoutExtension, "raw");
        InputStream ins = AppContext.instance().getAndroidContext().getResources().openRawResource(rawId);
        byte[] byteArray = new byte[0];
        try {
            byteArray = IOUtils.toByteArray(ins);
        } catch (IOException e) {
            FenraviaLog.e(e, "readBinaryFile %s failed", nameWithoutExtension);
        }
        return byteArray;
    }
}
