/*
 * Holds the app's data in memory: points of interest, panorama points, theme trees, maps, tour
 * tips and SOS info. Lists are either replaced wholesale by setters or grown by add methods that
 * skip entries already present. Lookups of POIs and tour tips by id go through lazily built
 * HashMap caches, and the methods that change those lists reset the caches to null.
 * `filterSpecialThemesAndPois` moves configured special themes and their POIs into separate lists,
 * which theme and POI lookups fall back to. Adding or removing a map posts a notification on the
 * default `NotificationCenter` with the map as payload.
 */
package ch.ntb.fenravia.base.model;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Model {

    /**
     * These two strings are used as notification names when maps are added or removed, so
     * listeners must register under the same strings.
     */
    public static String mapAddedToModelEvent = "mapAddedToModelEvent";
    public static String mapRemovedFromModelEvent = "mapRemovedFromModelEvent";
    private List<PointOfInterest> pointsOfInterest = new ArrayList<PointOfInterest>();
    private List<PanoramaPoint> panoramaPoints = new ArrayList<PanoramaPoint>();
    private List<FenraviaTheme> fenraviaThemes = new ArrayList<FenraviaTheme>();
    private List<FenraviaMap> maps = new ArrayList<FenraviaMap>();

    /**
     * Filled only by `filterSpecialThemesAndPois`. Theme lookups search this list last, and match
     * top-level entries only without descending into subthemes.
     */
    private List<FenraviaTheme> specialThemes = new ArrayList<FenraviaTheme>();
    private List<PointOfInterest> specialPointsOfInterest = new ArrayList<PointOfInterest>();

    /**
     * Cache from POI id to POI. Null means stale, and it is rebuilt on the next
     * `getPointOfInterest(int)`. If two POIs share an id, the later one in list order wins.
     */
    private HashMap<Integer, PointOfInterest> key_PoiMap;
    private HashMap<Integer, TourTip> key_TourtipMap;

    /**
     * Stays null until `setTourTips` is called. `getTourTip` iterates it, so it needs a list
     * first.
     */
    private List<TourTip> tourTips;
    private SOSInfo sosInfo;

    public Model() {

    }

    public Iterable<PointOfInterest> getPointsOfInterest() {
        return pointsOfInterest;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void removePointsOfInterest(PointOfInterest poi) {
        // The id cache is dropped so a removed POI can no longer be found by id.
        if (pointsOfInterest.contains(poi)) {
            pointsOfInterest.remove(poi);
            key_PoiMap = null;
        }
    }

    public void addPanoramaPoint(PanoramaPoint panorama) {
        if (!panoramaPoints.contains(panorama))
            panoramaPoints.add(panorama);
    }

    public void removePanoramaPoint(PanoramaPoint panorama) {
        if (panoramaPoints.contains(panorama))
            panoramaPoints.remove(panorama);
    }

    public Iterable<PanoramaPoint> getPanoramaPoints() {
        return panoramaPoints;
    }

    public void addPointOfInterest(PointOfInterest poi) {
        if (!pointsOfInterest.contains(poi)) {
            pointsOfInterest.add(poi);
            key_PoiMap = null;
        }
    }

    public void setPointsOfInterest(List<PointOfInterest> pointsOfInterest) {
        // The given list becomes the backing list itself, so later add and remove calls change the
        // caller's list too.
        this.pointsOfInterest = pointsOfInterest;
        key_PoiMap = null;
    }

    public void setPanoramaPoints(List<PanoramaPoint> panoramaPoints) {
        this.panoramaPoints = panoramaPoints;
    }

    @SuppressWarnings("UnusedDeclaration")
    public List<FenraviaTheme> getThemes() {
        return fenraviaThemes;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setThemes(List<FenraviaTheme> fenraviaThemes) {
        this.fenraviaThemes = fenraviaThemes;
    }

    public void addTheme(FenraviaTheme fenraviaTheme) {
        if (!fenraviaThemes.contains(fenraviaTheme))
            fenraviaThemes.add(fenraviaTheme);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void removeTheme(FenraviaTheme fenraviaTheme) {
        if (fenraviaThemes.contains(fenraviaTheme))
            fenraviaThemes.remove(fenraviaTheme);
    }

    /**
     * The back reference is set before the event is posted, so listeners receive a map already
     * linked to this model. Nothing is posted for a map that is already present.
     */
    public void addMap(FenraviaMap map) {
        if (!maps.contains(map)) {
            maps.add(map);
            map.setMapModel(this);
            NotificationCenter.defaultCenter().postNotification(this, mapAddedToModelEvent, map);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void removeMap(FenraviaMap map) {
        if (maps.contains(map)) {
            maps.remove(map);
            NotificationCenter.defaultCenter().postNotification(this, mapRemovedFromModelEvent, map);
        }
    }

    public List<FenraviaMap> getMaps() {
        return Collections.unmodifiableList(maps);
    }

    /**
     * Clearing posts no removal events. Each map is then re-added through `addMap`, so each posts
     * an added event, and duplicates in the argument are added once.
     */
    public void setMaps(List<FenraviaMap> maps) {
        this.maps.clear();
        for (FenraviaMap map : maps) {
            addMap(map);
        }
    }

    /**
     * Returns the first map with the id, or null when none matches.
     */
    public FenraviaMap getMap(int mapId) {
        for (FenraviaMap map : getMaps()) {
            if (map.getId() == mapId)
                return map;
        }
        return null;
    }

    /**
     * The comparison ignores case, unlike theme name lookups, which are case-sensitive.
     */
    public boolean containsMap(String name) {
        for (FenraviaMap map : maps) {
            if (map.getName().equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    public Iterable<PointOfInterest> getPointOfInterestsForTheme(String themeName) {
        return getPointOfInterestsForTheme(getTheme(themeName));
    }

    public Iterable<PointOfInterest> getPointOfInterestsForTheme(long themeID) {
        return getPointOfInterestsForTheme(getTheme(themeID));
    }

    /**
     * Regular POIs are checked first. Special POIs are searched only when none matched, which
     * covers themes whose POIs were moved out by `filterSpecialThemesAndPois`. A null theme yields
     * an empty list, and each call returns a new list.
     */
    private Iterable<PointOfInterest> getPointOfInterestsForTheme(FenraviaTheme fenraviaTheme) {
        List<PointOfInterest> result = new ArrayList<PointOfInterest>();

        if (fenraviaTheme == null)
            return result;

        for (PointOfInterest pointOfInterest: this.getPointsOfInterest()) {
            if (pointOfInterest.hasTheme(fenraviaTheme.getId()))
                result.add(pointOfInterest);
        }

        if (result.size() == 0) {
            for (PointOfInterest pointOfInterest : this.getSpecialPointsOfInterest()) {
                if (pointOfInterest.hasTheme(fenraviaTheme.getId()))
                    result.add(pointOfInterest);
            }
        }

        return result;
    }

    public PointOfInterest getPointOfInterest(int poiID) {

        // The cache is built from the current list on the first lookup after any change. Missing
        // ids return null.
        if (key_PoiMap == null) {
            key_PoiMap = new HashMap<Integer, PointOfInterest>();
            for (PointOfInterest poi : this.getPointsOfInterest()) {
                key_PoiMap.put(poi.getId(), poi);
            }
        }
        return key_PoiMap.get(poiID);
    }

    public PointOfInterest getPointOfInterest(String qrCodeWebURL) {

        for (PointOfInterest poi : this.getPointsOfInterest()) {
            // Matching is by suffix, so the argument can be just the end of the stored URL. The
            // first POI in list order wins.
            if ((poi.getQrCodeUrl() != null) && (poi.getQrCodeUrl().endsWith(qrCodeWebURL))) {
                return  poi;
            }
        }
        FenraviaLog.w("no poi found with QR Code %s", qrCodeWebURL);
        return null;
    }


    /**
     * Searches depth-first through each top-level theme and its subthemes with a case-sensitive
     * name match. Only then does it check the special themes.
     */
    public FenraviaTheme getTheme(String themeName) {
        for (FenraviaTheme fenraviaTheme : getThemes()) {
            FenraviaTheme theme = checkIfThemeHasName(fenraviaTheme, themeName);
            if (theme != null) {
                return theme;
            }
        }

        return getSpecialTheme(themeName);
    }

    /**
     * Same search as the name lookup but by id, falling back to the special themes.
     */
    private FenraviaTheme getTheme(long themeID) {
       for (FenraviaTheme fenraviaTheme : fenraviaThemes) {
            FenraviaTheme theme = checkIfThemeHasID(themeID, fenraviaTheme);
            if (theme != null) {
                return theme;
            }
        }

        return getSpecialTheme(themeID);
    }

    private FenraviaTheme getSpecialTheme(String themeName) {
        for (FenraviaTheme theme : specialThemes) {
            if (themeName.equals(theme.getName()))
                return  theme;
        }
        return null;
    }

    private FenraviaTheme getSpecialTheme(long themeID) {
        for (FenraviaTheme theme : specialThemes) {
            if (themeID == theme.getId())
                return  theme;
        }
        return null;
    }

    /**
     * Pre-order search: a node is tested before its children and the first match is returned. With
     * duplicate names, the one reached earliest in traversal order wins.
     */
    private FenraviaTheme checkIfThemeHasName(FenraviaTheme fenraviaTheme, String name) {
        if (fenraviaTheme.getName().equals(name)) {
            return fenraviaTheme;
        } else if (fenraviaTheme.getSubthemes() != null && fenraviaTheme.getSubthemes().size() > 0) {
            for (FenraviaTheme subtheme : fenraviaTheme.getSubthemes()) {
                FenraviaTheme possibleTheme;
                possibleTheme = checkIfThemeHasName(subtheme, name);
                if (possibleTheme != null) {
                    return possibleTheme;
                }
            }
        }

        return null;
    }

    private FenraviaTheme checkIfThemeHasID(long id, FenraviaTheme fenraviaTheme) {
        if (fenraviaTheme.getId() == id) {
            return fenraviaTheme;
        } else if (fenraviaTheme.getSubthemes() != null && fenraviaTheme.getSubthemes().size() > 0) {
            for (FenraviaTheme subtheme : fenraviaTheme.getSubthemes()) {
                FenraviaTheme possibleTheme;
                possibleTheme = checkIfThemeHasID(id, subtheme);
                if (possibleTheme != null) {
                    return possibleTheme;
                }
            }
        }

        return null;
    }

    private Iterable<PointOfInterest> getSpecialPointsOfInterest() {
        return specialPointsOfInterest;
    }

    /**
     * Exact, case-sensitive name match. Returns the first hit, or null.
     */
    public PanoramaPoint getPanoramaPoint(String panoramaName) {
        if (getPanoramaPoints() != null) {
            for (PanoramaPoint pointOfInterest : getPanoramaPoints()) {
                if (pointOfInterest.getName().equals(panoramaName)) {
                    return pointOfInterest;
                }
            }
        }

        return null;
    }

    /**
     * Returns true if the POI carries the id of any configured navigable theme. Names that resolve
     * to no theme are skipped.
     */
    public boolean isPoiNavigable(PointOfInterest poi, IFenraviaConfiguration configuration) {

        List<String> navigableThemes = configuration.getNavigablePoiThemeNames();

        for (String navigableThemeName : navigableThemes) {
            FenraviaTheme fenraviaTheme = getTheme(navigableThemeName);
            if (fenraviaTheme != null) {
                if (poi.hasTheme(fenraviaTheme.getId()))
                    return true;
            }
        }

        return false;
    }

    public List<TourTip> getTourTips() {
        return tourTips;
    }

    public TourTip getTourTip(int id) {

        // Built lazily like the POI cache and reset by `setTourTips`.
        if (key_TourtipMap == null){
            key_TourtipMap = new HashMap<Integer, TourTip>();
            for (TourTip tourtip : this.getTourTips()) {
                key_TourtipMap.put(tourtip.getId(), tourtip);
            }
        }
        return key_TourtipMap.get(id);
    }

    public void setTourTips(List<TourTip> tourTips) {
        this.tourTips = tourTips;
        key_TourtipMap = null;
    }

    /**
     * When nothing is set, a new placeholder with two empty strings is returned on every call and
     * is not stored.
     */
    public SOSInfo getSosInfo() {
        if (sosInfo == null) {
            return new SOSInfo("", "");
        }

        return sosInfo;
    }

    public void setSosInfo(SOSInfo sosInfo) {
        this.sosInfo = sosInfo;
    }

    public List<PointOfInterest> getSpecialPois(String messageCategorieName) {
        ArrayList<PointOfInterest> specialPois = new ArrayList<PointOfInterest>();

        return specialPois;
    }

    /**
     * Moves themes named as special out of fenraviaThemes; their POIs move too unless the theme is
     * also navigable, so navigable POIs stay routable.
     */
    public void filterSpecialThemesAndPois(IFenraviaConfiguration configuration) {
        // A null configuration throws `InvalidParameterException` before anything is moved.
        if (configuration == null)
            throw new InvalidParameterException("configuration");

        List<FenraviaTheme> themesToRemove = new ArrayList<FenraviaTheme>();
        List<String> navigableThemes = configuration.getNavigablePoiThemeNames();

        List<String> messageThemeNames = configuration.getSpecialPoiThemeNames();
        for (String messageThemeName : messageThemeNames) {

            // The theme is looked up before any removal, so it is still found in `fenraviaThemes`.
            // It can also be found in the special list if it was moved earlier.
            FenraviaTheme fenraviaTheme = this.getTheme(messageThemeName);
            // The check is an exact string comparison between the special name and the navigable
            // names.
            if (!navigableThemes.contains(messageThemeName)) {
                // The returned list is a fresh copy, so removing POIs from `pointsOfInterest`
                // inside this loop does not disturb the iteration. A name with no theme gives an
                // empty list.
                Iterable<PointOfInterest> pois = getPointOfInterestsForTheme(fenraviaTheme);
                for (PointOfInterest poi : pois) {
                    removePointsOfInterest(poi);
                    if (!this.specialPointsOfInterest.contains(poi))
                        this.specialPointsOfInterest.add(poi);
                }
            }

            if (fenraviaTheme != null) {
                themesToRemove.add(fenraviaTheme);
            }
        }

        // Themes move only after all names are processed. `removeTheme` removes only top-level
        // entries, so a matched subtheme stays under its parent and is also added to
        // `specialThemes`.
        for (FenraviaTheme fenraviaTheme : themesToRemove) {
            if (fenraviaTheme != null) {
                removeTheme(fenraviaTheme);
                specialThemes.add(fenraviaTheme);
            }
        }
    }

    /**
     * Uses the full 3D distance in metres, altitude included. A point must be strictly closer than
     * `rangeDistance`. For example, points at 80 m and 120 m with a range of 100 return the 80 m
     * one, and null is returned when none is in range.
     */
    public PanoramaPoint getClosestPanoramaPointFromLocationInRange(int rangeDistance, GeoLocation currentLocation) {
        PanoramaPoint closestPanoramaPoint = null;
        double shortestDistance = Double.MAX_VALUE;

        if (getPanoramaPoints() != null) {
            for (PanoramaPoint panoramaPoint : getPanoramaPoints()) {
                double distanceToPanoramaPoint = panoramaPoint.calculateDistance(currentLocation);
                if (distanceToPanoramaPoint < shortestDistance && distanceToPanoramaPoint < rangeDistance) {
                    shortestDistance = distanceToPanoramaPoint;
                    closestPanoramaPoint = panoramaPoint;
                }
            }
        }
        return closestPanoramaPoint;
    }
}
