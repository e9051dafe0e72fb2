/*
 * Runs a height-map check on a background AsyncTask and writes the results as a text report under
 * the local root directory. For every point of interest it compares the defined altitude with the
 * height-map altitude. It then lists which POIs the height-map strategy reports as visible from
 * each debug position, from each other POI and from each panorama point. The report opens with the
 * application label, ends with the run time and is saved to a file named after that label;
 * progress is only logged.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import android.content.Context;
import android.os.AsyncTask;

import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.contracts.IHeightMapStrategy;
import ch.ntb.fenravia.explore.dbg.DebugPosition;

public class HeightMapTestDebugCommand extends AbstractCommand {
	public static String COMMAND_ID = "kDebugHeightMapTestDebugCommand";
	public HeightMapTestDebugCommand() {
	}

	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
        // The work runs off the calling thread; execute() returns at once, so the command finishes
        // before the report exists.
        AsyncTask<Object, ?, Object> testAsync = new AsyncTask<Object, Object, Object>() {

            @Override
            protected Object doInBackground(Object[] params) {
                FenraviaLog.i("start test", "");
                long startTime = System.currentTimeMillis();
                AppContext appContext = AppContext.instance();
                IHeightMapStrategy hms = appContext.getHeightMapStrategy();
                // pois is iterated several times below, so the model's iterable must support
                // repeated iteration.
                Iterable<PointOfInterest> pois = appContext.getCurrentCustomer().getModel().getPointsOfInterest();
                Iterable<PanoramaPoint> panos = appContext.getCurrentCustomer().getModel().getPanoramaPoints();
                Iterable<DebugPosition> debug_pos = DebugPosition.getDebugPositions();
                String prefix = "   ";
                String line = "\n------------------------------\n";

                // The application label is used twice: as the report header and in the output file
                // name.
                String appName = getApplicationName(appContext.getAndroidContext());
                StringBuffer sb = new StringBuffer();
                sb.append(appName);
                sb.append(line);
                // Names longer than 32 characters are cut to 29 characters plus "...", so every
                // name column is exactly 32 characters wide. For example, a 40-character name
                // becomes its first 29 characters followed by three dots.
                final int nameLength = 32;
                sb.append("heightmap altitude for pois { poi ident | poi name | defined altitude | calculated altitude | difference }\n");
                for (PointOfInterest poi : pois) {
                    double heightMapAltitude = hms.getHeightAtLocation(poi);
                    // A positive difference means the height map lies above the defined altitude.
                    // For example, 1520 against 1500 gives 20, printed as "  20m".
                    double diff = heightMapAltitude - poi.getAltitude();
                    // %4.0f rounds to whole metres and pads the number to at least four
                    // characters.
                    String heightMapAltitudeStr = String.format("%4.0fmueM", heightMapAltitude);
                    String diffStr = String.format("%4.0fm", diff);
                    String altitudeStr = String.format("%4.0fmueM", poi.getAltitude());
                    String poiName = poi.getName();
                    if (poiName.length() > nameLength)
                    	poiName = poiName.substring(0, nameLength - 3) + "...";
                    // %1$32s right-aligns the name in a 32-character field, padding shorter names
                    // with leading spaces.
                    String trimmedPoiName = String.format("%1$" + nameLength + "s", poiName);
                    String message = String.format("%s{ POI | %d | %s | %s | %s | %s }\n", prefix, poi.getId(), trimmedPoiName, altitudeStr, heightMapAltitudeStr, diffStr);
                    sb.append(message);
                }
                
                sb.append(line);
                
                // current position(s)
                for (DebugPosition position : debug_pos) {
                	GeoLocation source = position.location;
                    // counter and total restart for each source, so a summary line reads, for
                    // example, "12 of 40 Pois are visible".
                    int counter = 0;
                    int total = 0;
                    sb.append(String.format("dbg_pos: %s\n ", position.name));
                    for (PointOfInterest target : pois) {
                        total++;
                        if (hms.isVisibleTarget(target, source)) {
                            sb.append(String.format("%s %s \n", prefix, target.getName()));
                            counter++;
                        }
                    }
                    sb.append(String.format("%d of %d Pois are visible", counter, total));
                    sb.append(String.format("%s ", line));
                }
                FenraviaLog.i("debug pos done", "");
                // pois
                int i = 0;
                for (PointOfInterest source : pois) {
                    int counter = 0;
                    int total = 0;
                    sb.append(String.format("poi: %s \n", source.getName()));
                    for (PointOfInterest target : pois) {
                        i++;
                        total++;
                        // The identity comparison skips a POI as its own target, but total still
                        // counts it, so every summary's total equals the full POI count.
                        if (source != target && hms.isVisibleTarget(target, source)) {
                            sb.append(String.format("%s %s\n ", prefix, target.getName()));
                            counter++;
                        }
                        // The log prints i/100 followed by a literal "00"; at i = 300 it logs
                        // "still alive! 300".
                        if (i % 100 == 0)
                        	FenraviaLog.i("still alive! %d00" , i / 100);
                    }
                    sb.append(String.format("%d of %d Pois are visible", counter, total));
                    sb.append(String.format("%s ", line));
                }
                FenraviaLog.i("pois done", "");
                // panos
                for (PanoramaPoint source : panos) {
                    int counter = 0;
                    int total = 0;
                    sb.append(String.format("pano: %s \n", source.getName()));
                    for (PointOfInterest target : pois) {
                        total++;
                        if (hms.isVisibleTarget(target, source)) {
                            sb.append(String.format("%s %s\n ", prefix, target.getName()));
                            counter++;
                        }
                    }
                    sb.append(String.format("%d of %d Pois are visible", counter, total));
                    sb.append(String.format("%s ", line));
                }
                FenraviaLog.i("panos done", "");
                // calculation time
                sb.append(String.format("time to calculate [ms]: %d ", (System.currentTimeMillis() - startTime)));

                // write file
                String path = appContext.getPathProvider().getLocalRootDirectory() + "heightMapTest_" + appName + ".txt";
                IOService.defaultIO().writeToFile(path, sb.toString());
                FenraviaLog.i("write done, path: %s", path);

                return null;
            }
		};
		testAsync.execute();
	}

    /**
     * Assumes the application label is a string resource. labelRes is 0 when the label is not a
     * resource, and getString cannot resolve id 0.
     */
    private static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }
}
