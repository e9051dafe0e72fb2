/*
 * Reads a raw JSON resource that lists resorts, each with an array of parkings, and turns every
 * parking into an InfoSnowInfoSnowParking that carries its resort's ident and name.
 */
package ch.ntb.fenravia.infosnow;

import android.content.Context;

import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoSnowParkingConfig {
	/**
	 * Expects an object with "resorts", each holding "resortIdent", "resortName" and "parkings",
	 * where every parking has "ident", "name", "shortname", "lat" and "lon"; every key read with a
	 * get method is required.
	 */
	public static Collection<IInfoSnowParkingDefinition> readParkingConfiguration(
			Context context, int fileId) {
		List<IInfoSnowParkingDefinition> parkingDefinitionList = new ArrayList<IInfoSnowParkingDefinition>();

		InputStream fileInputStream = context.getResources().openRawResource(
				fileId);
		String configJsonString = IOService.defaultIO().readTextFile(
				fileInputStream);
		// A JSON error stops parsing at the failing entry; the error is logged and the definitions
		// added before it are still returned.
		try {
			JSONObject configJsonObject = new JSONObject(configJsonString);

			JSONArray resorts = configJsonObject.optJSONArray("resorts");
			for (int i = 0; i < resorts.length(); i++) {
				JSONObject resort = resorts.getJSONObject(i);
    			Integer resortIdent = resort.getInt("resortIdent");
    			String resortName = resort.getString("resortName");
    			
    			JSONArray parkhouses = resort.getJSONArray("parkings");
    			for (int j = 0; j < parkhouses.length(); j++) {
    				JSONObject parking = parkhouses.getJSONObject(j);
    				Integer ident = parking.getInt("ident");
    				String name = parking.getString("name");
    				String shortName = parking.getString("shortname");
    				double lat = parking.getDouble("lat");
    				double lon = parking.getDouble("lon");
    				
    				// Altitude is fixed at 0.0 because the file has no height field; type and
    				// status are left unset.
    				GeoLocation location = new GeoLocation(lat, lon, 0.0);
    				parkingDefinitionList.add(new InfoSnowInfoSnowParking(
    						resortIdent, resortName, ident, name, shortName, location));
    			}
			}
		} catch (JSONException e) {
			FenraviaLog.e(e, "");
		}

		return parkingDefinitionList;
	}
}
