/*
 * Loads named test positions from the raw text resource "dbg_positions", a JSON object whose
 * "positions" array holds entries with lat, lon, alt, name and an optional id. getDebugPositions
 * turns each entry into a DebugPosition that pairs a GeoLocation with that name and id.
 */
package ch.ntb.fenravia.explore.dbg;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.explore.context.AppContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DebugPosition
{
    public GeoLocation location;
    public String name;
    public int id;

    public DebugPosition(GeoLocation location, String name, int id)
    {
        this.location = location;
        this.name = name;
        this.id = id;
    }

    public GeoLocation getLocation()
    {
        return location;
    }

    public String getName()
    {
        return name;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Returns null when the text is not valid JSON or has no "positions" array. Otherwise it
     * returns one element per array entry, in array order.
     */
    public static ArrayList<DebugPosition> getDebugPositions() {
        IResourceProvider rsp = AppContext.instance().getResourceProvider();

        String jsonText = rsp.readRawTextFile("dbg_positions");

        JSONObject dbg_positions;
        JSONArray positions = null;
        try {
            dbg_positions= new JSONObject(jsonText);
            positions = dbg_positions.getJSONArray("positions");
        }
        catch (JSONException e) {
            FenraviaLog.e(e, "failed read dbg_positions", "");
            return null;
        }

        ArrayList<DebugPosition> locations = new ArrayList<DebugPosition>();

        positions = null;
        try {
            positions = dbg_positions.getJSONArray("positions");
        }
        catch (JSONException e) {
            FenraviaLog.e(e, "failed read dbg_positions", "");
        }

        for (int i = 0; i < positions.length(); i++) {
            double lat = 0;
            double lon = 0;
            double alt = 0;
            String name = null;
            // An entry with a missing key is still added, keeping the values read before the
            // failing key. Example: an entry without "alt" keeps its lat and lon, gets alt 0 and
            // name null, and id -1 because id is read after name.
            int id = -1;

            try
            {
                JSONObject position = positions.getJSONObject(i);
                lat = position.getDouble("lat");
                lon = position.getDouble("lon");
                alt = position.getDouble("alt");
                name = position.getString("name");
                // id is optional, and a missing or non-integer id becomes -1.
                id = position.optInt("id", -1);
            } catch (JSONException e)
            {

                FenraviaLog.e(e, "failed read dbg_positions", "");
            }

            GeoLocation location = new GeoLocation(lat, lon, alt);
            locations.add(new DebugPosition(location, name, id));
        }
        return locations;
    }
}
