/*
 * Turns a JSON array text into FenraviaMap objects and appends them to the list returned by
 * getMaps. readMapsFromFile and readMapsFromString both lead to readMaps, which creates one empty
 * map per array element and lets the inner parser visitor fill it. The visitor gets its input
 * through the shared currentObject field, not as an argument, so each accept call must be preceded
 * by pointing currentObject at the matching JSON object. VisitMap repoints it for every point and
 * way and restores it afterwards.
 */
package ch.ntb.fenravia.base.io;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.visitor.AbstractMapVisitor;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON array of maps into FenraviaMap objects by visiting each new map with a parser that
 * pulls fields from the JSON object held in currentObject.
 */
public class MapReader {

    /**
     * Notification IDs posted through NotificationCenter with this reader as sender and null info.
     */
    public static final String mapLoadingSucceededEvent = "mapLoadingSucceededEvent";
    public static final String mapLoadingFailedEvent = "mapLoadingFailedEvent";
    public static final String mapLoadingStartetEvent = "mapLoadingStartetEvent";

    protected IFenraviaConfiguration configuration;

    public MapReader(IFenraviaConfiguration configuration)
    {
        this.configuration = configuration;
    }

    /**
     * JSON object the next visit method reads from; reassigned before each accept call.
     */
    protected JSONObject currentObject = null;

    /**
     * Nothing here clears this list, so reading twice appends both sets of maps.
     */
    protected List<FenraviaMap> maps = new ArrayList<FenraviaMap>();

    public List<FenraviaMap> getMaps() {
        return maps;
    }

    /**
     * Map being filled; VisitMapWay resolves way point IDs against it, so it must be set before
     * the map accepts the parser.
     */
    protected FenraviaMap currentMap = null;

    public void readMapsFromFile(String mapsFileName)
    {
        IOService ios = IOService.defaultIO();
        // A missing file is ignored without any notification, and the list stays unchanged.
        if (ios.exists(mapsFileName))
        {
        	readMapsFromString(ios.readFileContentSafe(mapsFileName));
        }
    }
    
    public void readMapsFromString(String mapsString)
    {
        try
        {
            fireEvent(mapLoadingStartetEvent,null);
        	// Only malformed top-level JSON fails here; errors inside a single map are caught in
        	// readMaps, so the succeeded event still fires when some maps were skipped.
        	readMaps(new JSONArray(mapsString));
           fireEvent(mapLoadingSucceededEvent,null);
        }
        catch (Exception e)
        {
           	fireEvent(mapLoadingFailedEvent,null);
            FenraviaLog.e(e,"");
        }
    }

    protected void readMaps(JSONArray root)
    {
        JSONParser parser = new JSONParser();
        // Map events stay off while building; every per-element failure is caught inside the loop,
        // so the re-enable after it is reached.
        FenraviaMap.setFireEvents(false);
        for(int i = 0; i < root.length(); i++)
        {
            currentMap = new FenraviaMap("");
            try 
            {
                currentObject = root.getJSONObject(i);
                currentMap.accept(parser);
                // Reached only if the whole map parsed; a map that throws part-way is logged and
                // not added.
                maps.add(currentMap);
			}
            catch (Throwable t) {
            	FenraviaLog.e(t,"");
			}
        }
        FenraviaMap.setFireEvents(true);
    }

    protected void fireEvent(String eventID, Object info)
    {
        NotificationCenter.defaultCenter().postNotification(this, eventID, info);
    }
   
    protected class JSONParser extends AbstractMapVisitor
    {
        @Override
        public void VisitMap(FenraviaMap visitEl) throws Exception
        {
            // Kept locally because currentObject is repointed at each point and way below.
            JSONObject jsonMap =  currentObject;
           
            visitEl.setName(jsonMap.getString("name"));
            visitEl.setImagePath(jsonMap.getString("image"));
            
            JSONArray mapPoints = jsonMap.getJSONArray("points");

            for (int i = 0; i < mapPoints.length(); i++)
            {
            	currentObject = mapPoints.getJSONObject(i);
                // These constructor values are overwritten when the point visits the parser.
                MapPoint point = new MapPoint(0, 0, 0, 0,  0);
                point.accept(this);
                visitEl.addMapPoint(point);
            }
            
            currentObject = jsonMap;
            JSONArray mapWays = jsonMap.getJSONArray("ways");
            for (int i = 0; i < mapWays.length(); i++)
            {
            	currentObject = mapWays.getJSONObject(i);
            	String type = currentObject.getString("type");
            	MapWay way = null;
            	// Types the configuration lists as lift type names become lifts; every other type
            	// becomes a slope.
            	if ( configuration.getLiftTypeNames().contains(type)  )
            	{
                	way = new MapWay.MapLift("", type, "");
            	}
            	else 
            	{
            		way = new MapWay.MapSlope("",type, "");
            	}
            	way.accept(this);
                visitEl.addMapWay(way);
            }
            // Leaves currentObject on the map object again after the ways are read.
            currentObject = jsonMap;
        }
     
        @Override
        public void VisitMapWay(MapWay visitEl) throws Exception
        {
        	
            JSONObject jsonMapWay = currentObject ;
            visitEl.setWayID(jsonMapWay.getLong("id"));
            visitEl.setWayExternalIdent(jsonMapWay.optString("externalIdent", ""));
            visitEl.setWayName(jsonMapWay.getString("name"));
            visitEl.setWayCategory(jsonMapWay.getString("category"));
            visitEl.setWayType(jsonMapWay.getString("type"));
            // Speed is taken from the configuration by category, not from the JSON.
            visitEl.setWayAverageSpeed(configuration.getAverageCategorySpeed(visitEl.getWayCategory()));
            visitEl.setBidirectional(jsonMapWay.optBoolean("isBidirectional", false));
            visitEl.setWayVisible(jsonMapWay.optBoolean("visible_in_poiinmap", true));
            // Status is not read from the JSON, so every loaded way starts OPEN.
            visitEl.setWayStatus(MapWay.MapWayStatus.OPEN);
           
            String pointsString = jsonMapWay.getString("points");
            // Points are semicolon-separated IDs, e.g. "4;7;9;" splits to 4, 7, 9 because split
            // drops the trailing empty token. Non-numeric tokens and IDs absent from currentMap
            // are skipped silently, which is why VisitMap reads points before ways.
            String[] tokens = pointsString.split(";");
            for (String token : tokens) {
                try {
					long pointId = Long.parseLong(token);
					MapPoint mapPoint = currentMap.getMapPoint(pointId);
					if (mapPoint != null){
						currentMap.addMapPoint(mapPoint,visitEl,false,false);
					}
				} catch (Exception e1) { }
            }
            String attributesString = jsonMapWay.optString("attributes",null);
            if(attributesString!=null){
                tokens = attributesString.split(";");
                for (String token : tokens) {
                    try {
                        // Only tokens with exactly two parts are kept: "a=b=c" gives three parts
                        // and "flag" one, and both are dropped without logging.
                        String[] keyvlaue = token.split("=");
                        if (keyvlaue.length == 2){
                            String key = keyvlaue[0];
                            String value = keyvlaue[1];
                            visitEl.setAttribute(key, value);
                        }
                    } catch (Exception e) {
                        FenraviaLog.e(e,"");
                    }

                }
            }
        }
   
        @Override
        public void VisitMapPoint(MapPoint visitEl) throws Exception
        {
            JSONObject jsonMapPoint = currentObject;
            try 
            {
               // A missing or non-numeric id is only logged and the point keeps its earlier ID,
               // while a missing coordinate below throws and drops the whole map.
               visitEl.setId(jsonMapPoint.getLong("id"));
             } 
            catch (JSONException e) 
            {
            	FenraviaLog.e(e,"");
            }
            
            visitEl.getGeoLocation().setLongitude(jsonMapPoint.getDouble("lon"));
            visitEl.getGeoLocation().setLatitude(jsonMapPoint.getDouble("lat"));
            visitEl.getGeoLocation().setAltitude((float)jsonMapPoint.getDouble("alt"));
            
            visitEl.setMapX(jsonMapPoint.getInt("x"));
            visitEl.setMapY(jsonMapPoint.getInt("y"));
            // Without a default, optBoolean gives false when the key is absent.
            visitEl.setMultipleWayFlag(jsonMapPoint.optBoolean("multipleWayFlag"));
            
            currentObject = jsonMapPoint;
	    }

        /**
         * Point references are built in VisitMapWay from the ID list instead.
         */
        @Override
        public void VisitMapPointReference(MapPointReference visitEl) throws Exception {
        }
    }
}
