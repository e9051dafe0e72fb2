/*
 * Writes maps to the JSON layout MapReader parses: an array of map objects, each with name, image,
 * points and ways. saveMaps builds a fresh root array, lets the inner JSONCreator visitor append
 * to it, then writes it to the path from the path provider with three-space indentation. Start,
 * success and failure notifications surround each run. The visitor routes output through the
 * shared currentArray field, which VisitMap sets to the points array and then to the ways array
 * before visiting those children, so each point and way lands in the right list.
 */
package ch.ntb.fenravia.base.io;

import ch.ntb.fenravia.base.contracts.IPathProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.visitor.AbstractMapVisitor;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapWriter {

    public static final String mapWritingStartetEvent = "mapWritingStartetEvent";
    public static final String mapWritingSucceededEvent = "mapWritingSucceededEvent";
    public static final String mapWritingFailedEvent = "mapWritingFailedEvent";

    protected IPathProvider pathProvider;

    public MapWriter(IPathProvider pathProvider) {
        this.pathProvider = pathProvider;
    }

    /**
     * root is replaced on each save so earlier output does not carry over; currentArray is the
     * array the next point or way is appended to.
     */
    protected JSONArray root = null;
    protected JSONArray currentArray = null;

    public void saveMaps(Iterable<FenraviaMap> maps) {
        try {
            fireEvent(mapWritingStartetEvent, null);
            JSONCreator creator = new JSONCreator();
            root = new JSONArray();
            // Each map becomes one element of root, in iteration order.
            for (FenraviaMap map : maps) {
                map.accept(creator);
            }
            // writeToFile logs its own JSON errors, so a formatting failure there still ends with
            // the succeeded event; a null path writes nothing, also followed by the succeeded
            // event.
            writeToFile();
            fireEvent(mapWritingSucceededEvent, null);
        } catch (Exception e) {
            fireEvent(mapWritingFailedEvent, null);
            FenraviaLog.e(e, "");
        }
    }

    public void saveMapsAsync(final Iterable<FenraviaMap> maps) {
        // The caller learns of completion only through the posted notifications.
        Thread thread = new Thread() {
            @Override
            public void run() {
                saveMaps(maps);
            }
        };
        thread.start();
    }

    protected void writeToFile() {
        IOService ios = IOService.defaultIO();
        IPathProvider.PathInfo  path = pathProvider.getAllMapsPathInfo();
        if (path != null) {
            String mapsFile = path.getLocalFileUrl();
            // Creates the file when absent before writing to it.
            if (!ios.exists(mapsFile)) {
                ios.createFile(mapsFile);
            }
            try {
                // add indentation to prettyPrint
                ios.writeToFile(mapsFile, root.toString(3));
            } catch (JSONException e) {
                FenraviaLog.e(e, "");
            }
        }
    }

    protected class JSONCreator extends AbstractMapVisitor {
        @Override
        public void VisitMap(FenraviaMap visitEl) throws Exception {
            JSONObject jsonMap = new JSONObject();
            root.put(jsonMap);
            jsonMap.put("name", visitEl.getName());
            jsonMap.put("image", visitEl.getImagePath());
            JSONArray mapPoints = new JSONArray();
            currentArray = mapPoints;
            for (MapPoint point : visitEl.getMapPoints()) {
                point.accept(this);
            }
            jsonMap.put("points", mapPoints);

            JSONArray mapWays = new JSONArray();
            currentArray = mapWays;
            for (MapWay way : visitEl.getMapWays()) {
                way.accept(this);
            }
            jsonMap.put("ways", mapWays);
        }

        @Override
        public void VisitMapWay(MapWay visitEl) throws Exception {
            JSONObject jsonMapWay = new JSONObject();
            jsonMapWay.put("id", visitEl.getWayID());
            jsonMapWay.put("externalIdent", visitEl.getWayExternalIdent());
            jsonMapWay.put("name", visitEl.getWayName());
            jsonMapWay.put("category", visitEl.getWayCategory());
            jsonMapWay.put("type", visitEl.getWayType());
            jsonMapWay.put("isBidirectional", visitEl.isBidirectional());
            jsonMapWay.put("visible_in_poiinmap", visitEl.isWayVisible());

            // IDs join into "4;7;9;" with a trailing semicolon, which the reader's split ignores;
            // a way with no points gives "".
            String pointsString = "";
            for (MapPointReference ref : visitEl.getWayPoints()) {
                pointsString += String.valueOf(ref.getReferencedMapPoint().getId()) + ";";
            }
            jsonMapWay.put("points", pointsString);

            // Written as "key=value;" pairs; a key or value containing = or ; will not read back
            // as the same pair.
            String attributesString = "";
            for (Map.Entry<String, String> attribute : visitEl.getAttributes()) {
                attributesString += attribute.getKey() + "=" + attribute.getValue() + ";";
            }
            jsonMapWay.put("attributes", attributesString);

            // Ways are appended after filling and points before; both work because they only use
            // the currentArray chosen by VisitMap.
            currentArray.put(jsonMapWay);
        }

        @Override
        public void VisitMapPoint(MapPoint visitEl) throws Exception {
            JSONObject jsonMapPoint = new JSONObject();
            // currentArray is saved and put back around the point, which has no children, so its
            // value is unchanged.
            final JSONArray jsonPointArray = currentArray;
            jsonPointArray.put(jsonMapPoint);
            jsonMapPoint.put("id", visitEl.getId());
            jsonMapPoint.put("lon", visitEl.getGeoLocation().getLongitude());
            jsonMapPoint.put("lat", visitEl.getGeoLocation().getLatitude());
            jsonMapPoint.put("alt", visitEl.getGeoLocation().getAltitude());
            jsonMapPoint.put("x", visitEl.getMapX());
            jsonMapPoint.put("y", visitEl.getMapY());
            jsonMapPoint.put("multipleWayFlag", visitEl.hasMultipleWayFlag());

            currentArray = jsonPointArray;
        }

        @Override
        public void VisitMapPointReference(MapPointReference visitEl) throws Exception { }
    };

    protected void fireEvent(String eventID, Object info) {
        NotificationCenter.defaultCenter().postNotification(this, eventID, info);
    }

}
