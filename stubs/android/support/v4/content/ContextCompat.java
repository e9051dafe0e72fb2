// Stand-in for android.support.v4.content.ContextCompat (Android support library; support-v4 r7 has no such class).
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

/** Context helpers that delegate to the platform. */
public class ContextCompat {

    public static Drawable getDrawable(Context context, int id) {
        // Needs API 21, unlike the library's version.
        return context.getDrawable(id);
    }

    /** PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for this process. */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
