// Stand-in for android.support.v4.app.ActivityCompat (Android support library). It takes the place of support-v4 r7's
// class, which lacks the runtime-permission members; it keeps startActivities, which r7's TaskStackBuilder calls.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

/** Activity helpers that delegate to the platform. */
public class ActivityCompat {

    public static boolean startActivities(Activity activity, Intent[] intents) {
        activity.startActivities(intents);
        return true;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Needs API 23, unlike the library, which also works on older levels.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
