/*
 * Debug command that runs a batch of skyline detection tests from a dbg_skyline_detection folder
 * under the local root directory. It reads the cases from a JSON file there and loads each named
 * image at a reduced decode size. It looks up the named panorama point of the current customer and
 * passes the angles and the point's two descriptor and angle sets to
 * AppContext.CalculateAngleOffset. It then logs the found flag, the result, the expected value and
 * their difference.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.model.SkylineDetectionInformation;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SkylineTestDebugCommand extends AbstractCommand {

    // Attributes
    public static String COMMAND_ID = "kDebugSkylineTestDebugCommand";

    /**
     * Longest image side, in pixels, above which getBitmap asks the decoder to subsample.
     */
    private int maxSideSize = 1200;


    // Inner Class For Test
    private class SkylineTestInformation {
        String bitmapName;
        double expectedResult;
        float currentYawFromCompass_deg;
        float fovHorizontal_deg;
        float referenceAngle_deg;
        String panoramaPointName;
    }

    /**
     * Filled by getTestObjects and walked by executeWithArgs; entries are appended on every run,
     * and nothing in this class removes them.
     */
    ArrayList<SkylineTestInformation> testObjects = new ArrayList<>();

    // Overrides
    @Override
    public String getId() {
        return COMMAND_ID;
    }
    @Override
    public boolean isEnabledWithArgs(CommandArgs args) {
       return true;
    }
    @Override
    public String getCommandImageNameWithArgs(CommandArgs args) {
        return "add_weiss";
    }


    @Override
    public void executeWithArgs(CommandArgs args) throws Exception {

        String rootDir = AppContext.instance().getPathProvider().getLocalRootDirectory();
        String testFolder = rootDir + "dbg_skyline_detection";

        // Must run before the loop, which only sees what has been added to testObjects; a JSON
        // error is logged, and the cases parsed before it are kept.
        getTestObjects(testFolder);

        for (SkylineTestInformation testInfo : testObjects){

            Bitmap bm = getBitmap(testFolder,testInfo.bitmapName);

            // The panorama point name from the JSON must resolve in the current customer's model,
            // since its skyline information is read straight away.
            PanoramaPoint panoramaPoint = AppContext.instance().getCurrentCustomer().getModel().getPanoramaPoint(testInfo.panoramaPointName);

            SkylineDetectionInformation skylineInfo = panoramaPoint.getSkylineDetectionInformation();
            // One-element array used as an out parameter for the computed offset. It starts at
            // Float.MAX_VALUE, so that value is logged if the call leaves it unchanged.
            float result[] = {Float.MAX_VALUE};


            boolean isInworkingArea = AppContext.instance().CalculateAngleOffset(bm,
                    testInfo.currentYawFromCompass_deg,
                    testInfo.referenceAngle_deg,
                    testInfo.fovHorizontal_deg,
                    skylineInfo.getPanoramaDescriptors1(),
                    skylineInfo.getPanoramaAngles1(),
                    skylineInfo.getPanoramaDescriptors2(),
                    skylineInfo.getPanoramaAngles2(),
                    result);

            // The delta is the result minus the expected value: a result of 12.5 against an
            // expected 12.0 logs 0.5.
            FenraviaLog.d("test: %s, found: %b, result %f, expectedResult: %f, delta: %f", testInfo.bitmapName,isInworkingArea,result[0], testInfo.expectedResult, (result[0]-testInfo.expectedResult));

        }
    }

    private Bitmap getBitmap(String testPath, String filename) {
        String absFilePath = testPath + File.separator + filename;
        BitmapFactory.Options opts = FenraviaBitmapManager.instance().getBitmapOptions(absFilePath);
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        // Example: for a 4000x3000 image the longest edge is 4000, the ratio is 1200/4000 = 0.3
        // and insampleSize becomes (int)(1/0.3) = 3. An edge of 2400 gives 2, and at 1200 or less
        // the ratio stays 1 with no subsampling.
        int longestEdge = Math.max(srcWidth, srcHeight);
        float ratio = 1.0f;
        if (longestEdge > maxSideSize) {
            ratio = maxSideSize / (float)longestEdge;
        }
        // Turning inJustDecodeBounds off makes decodeFile return pixel data rather than only
        // sizes.
        opts.inJustDecodeBounds = false;
        int insampleSize = 1;
        if (ratio > 0.0f && ratio < 1.0f) {
            insampleSize = (int)(1.0f / ratio);
        }
        opts.inSampleSize = insampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(absFilePath, opts);
        // The decoded bitmap is scaled back to the file's original width and height without
        // filtering, so the returned bitmap has full source dimensions.
        bitmap = Bitmap.createScaledBitmap(bitmap, srcWidth, srcHeight, false);

        return bitmap;

    }

    private void getTestObjects(String testfolderPath){

        String filePath = testfolderPath + File.separator +"dbg_skyline_detection.json";

        String jsonString = null;

        try {
            jsonString = IOService.defaultIO().readFileContent(filePath);
        } catch (IOException e) {
            FenraviaLog.e(e, "failed read dbg_skyline", "");
        }

        JSONArray dbg_objects = null;
        try {
            dbg_objects = new JSONArray(jsonString);

            for (int i = 0; i < dbg_objects.length(); i++) {

                String pictureName = dbg_objects.getJSONObject(i).getString("bitmap_name");
                double expected_result_degree= dbg_objects.getJSONObject(i).getDouble("expected_result_degree");
                double fov_horizontal_deg= dbg_objects.getJSONObject(i).getDouble("fov_horizontal_deg");
                double current_yaw_from_compass_deg= dbg_objects.getJSONObject(i).getDouble("current_yaw_from_compass_deg");
                double reference_angle_deg= dbg_objects.getJSONObject(i).getDouble("reference_angle_deg");
                String panorama_point_name= dbg_objects.getJSONObject(i).getString("panorama_point_name");

                SkylineTestInformation test = new SkylineTestInformation();
                test.bitmapName = pictureName;
                test.expectedResult = expected_result_degree;
                test.panoramaPointName = panorama_point_name;

                test.currentYawFromCompass_deg = (float)current_yaw_from_compass_deg;
                test.fovHorizontal_deg = (float)fov_horizontal_deg;
                test.referenceAngle_deg = (float)reference_angle_deg;

                testObjects.add(test);

            }
        } catch (JSONException e) {
            FenraviaLog.e(e, "failed read dbg_skyline", "");
        }
    }
}
