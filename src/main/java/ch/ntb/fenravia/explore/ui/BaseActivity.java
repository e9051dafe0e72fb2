/*
 * Base for plain Activity screens and home of the shared notification names and static result
 * helpers that all activity base classes use. Lifecycle steps are reported to the AppContext
 * singleton, and back presses and touch intercepts become NotificationCenter events whose default
 * handling an observer can veto through the setters while the event is delivered. Permission
 * results are turned into a map of app permissions stored in AppState before observers are
 * notified, and activity results trigger Bluetooth and GPS state checks before being broadcast as
 * an array payload.
 */
package ch.ntb.fenravia.explore.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.context.FenraviaBroadcastReceivers;
import ch.ntb.fenravia.explore.contracts.IPermissionManager;

import java.util.HashMap;

public class BaseActivity extends Activity
{
    /**
     * Notification names shared by every activity base class; observers register for these
     * strings, and the literal sent by onInternalRequestPermissionResult equals
     * onRequestPermissionsResult.
     */
    public static final String onBackPressedEvent = "onBackPressedEvent";
    public static final String onTouchIntercteptEvent = "onTouchIntercteptEvent";
    public static final String onActivityResultEvent = "onActivityResultEvent";
    public static final String onRequestPermissionsResult = "onRequestPermissionsResult";

    /**
     * Per-event veto flags, cleared before each notification and set to true only through the
     * public setters.
     */
    private boolean interruptSystemBackPressEvent = false;
    private boolean interceptTouchEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        FenraviaLog.d("%s", getClass().getSimpleName());
        super.onCreate(savedInstanceState);
        AppContext.instance().onCreateActivity(this);
    }

    @Override
    protected void onResume() {
        FenraviaLog.d("%s", getClass().getSimpleName());
        super.onResume();
        AppContext.instance().onResumeActivity(this);
    }

    @Override
    protected void onPause() {
        FenraviaLog.d("%s", getClass().getSimpleName());
        AppContext.instance().onPauseActivity(this);
        // Leaving the screen also marks the menu as not shown in the shared AppState.
        AppContext.instance().getAppState().setMenuShown(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        FenraviaLog.d("%s", getClass().getSimpleName());
        AppContext.instance().onDestroyActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        FenraviaLog.d("%s", getClass().getSimpleName());
        super.onStart();
    }

    @Override
    protected void onStop() {
        FenraviaLog.d("%s", getClass().getSimpleName());
        super.onStop();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;
        return super.onKeyDown(keyCode, event);
    }

    public void onBackPressed() {
        FenraviaLog.i("onBackPressed", "");
        interruptSystemBackPressEvent = false;
        // The flag is checked only after sendNotification returns, so an observer must call
        // setInterruptSystemBackPressEvent(true) during delivery to keep the default back
        // behaviour from running.
        NotificationCenter.defaultCenter().sendNotification(this, onBackPressedEvent, null);

        if (!interruptSystemBackPressEvent) {
            super.onBackPressed();
        }
    }

    /**
     * Subclasses can call this for their own back controls; a true result means an observer
     * claimed the back action.
     */
    protected boolean onManualBackPressed() {
        FenraviaLog.i("onManualBackPressed", "");
        interruptSystemBackPressEvent = false;
        NotificationCenter.defaultCenter().sendNotification(this, onBackPressedEvent, null);

        return interruptSystemBackPressEvent;
    }

    /**
     * The MotionEvent travels as the notification payload; the return value reports whether any
     * observer claimed the touch.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        interceptTouchEvent = false;
        NotificationCenter.defaultCenter().sendNotification(this, onTouchIntercteptEvent, ev);

        return interceptTouchEvent;
    }

    @SuppressLint("NewApi")
    public Point getDisplaySize() {
        Point point;
        // API 13 and later fill a Point via getSize; earlier versions use the deprecated per-axis
        // getters.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            point = size;
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            point = new Point(display.getWidth(), display.getHeight());
        }
        return point;
    }

    public void setInterruptSystemBackPressEvent(boolean b) {
        // Sticky within one event: after a true, further calls cannot reset it to false.
        if (!interruptSystemBackPressEvent) interruptSystemBackPressEvent = b;
    }

    public void setInterceptTouchEvent(boolean b) {
        if (!interceptTouchEvent) interceptTouchEvent = b;
    }

    protected IResourceProvider getResourceProvider()
    {
        return AppContext.instance().getResourceProvider();
    }

    protected IFenraviaConfiguration getFenraviaConfiguration()
    {
        return AppContext.instance().getFenraviaConfiguration();
    }

    /**
     * The local drawing rectangle is moved to screen coordinates so it matches getRawX and
     * getRawY; a 50x40 view at screen (100, 200) contains a raw touch at (120, 230).
     */
    public boolean inViewInBounds(View view, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        Rect rect = new Rect();
        int[] location = new int[2];

        view.getDrawingRect(rect);
        view.getLocationOnScreen(location);

        rect.offset(location[0], location[1]);

        return rect.contains(x, y);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        onInternalRequestPermissionResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Static so that activity bases with other superclasses can reuse it; the sender becomes the
     * notification sender.
     */
    public static void onInternalRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults, Object sender) {
        FenraviaLog.d("onRequestPermissionsResult");
        IPermissionManager permissionManager = AppContext.instance().getPermissionManager();
        HashMap<AppState.FenraviaPermission, Boolean> requestPermissionResult = new HashMap<AppState.FenraviaPermission, Boolean>();
        // Each system permission name is mapped to the app's own permission type; two names that
        // map to the same type leave only the later result in the map.
        for(int i=0;i<grantResults.length;i++)
        {
            // A result counts as granted only when it equals PERMISSION_GRANTED; any other code is
            // stored as false.
            requestPermissionResult.put(permissionManager.getFenraviaPermissionForName(permissions[i]), (grantResults[i] == PackageManager.PERMISSION_GRANTED));
        }
        // The map is stored and all permissions are refreshed before the notification, so
        // observers already see the updated state; with no results an empty map is stored and the
        // notification is still sent.
        AppContext.instance().getAppState().setRequestPermissionResult(requestPermissionResult);
        permissionManager.updateAllPermissions();
        NotificationCenter.defaultCenter().sendNotification(sender, "onRequestPermissionsResult", requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onActivityResultInternal(requestCode, resultCode, data, this);
    }

    /**
     * Bluetooth and GPS state is checked first, since an activity result may follow a system
     * screen that changed them.
     */
    public static void onActivityResultInternal(int requestCode, int resultCode, Intent data, Object sender) {
        FenraviaLog.d("startActivityForResultInternal");
        FenraviaBroadcastReceivers.checkBluetooth();
        FenraviaBroadcastReceivers.checkGps();
        // The payload is an Object array in fixed order: boxed request code, boxed result code,
        // then the Intent, which may be null; observers must unpack it by index.
        Object extra[] = new Object[3];
        extra[0] = requestCode;
        extra[1] = resultCode;
        extra[2] = data;
        NotificationCenter.defaultCenter().sendNotification(sender, BaseActivity.onActivityResultEvent, extra);
    }

}
