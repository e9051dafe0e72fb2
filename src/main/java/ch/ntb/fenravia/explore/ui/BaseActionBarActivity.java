/*
 * Base activity on the AppCompat stack that reports each lifecycle step to the shared AppContext
 * singleton and holds a full wake lock, with the screen kept on, while the activity is in the
 * foreground. Back presses and intercepted touches are broadcast through the default
 * NotificationCenter, and any observer can veto the default handling by calling the matching
 * setter while the notification is being delivered. Permission and activity results are handed to
 * the static helpers in BaseActivity, so all activity base classes report them the same way.
 */
package ch.ntb.fenravia.explore.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

public class BaseActionBarActivity extends AppCompatActivity
{
    /**
     * Both are created together on the first createWakeLock call and stay null until then.
     */
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Veto flag for the current back press: it is cleared before each back notification and may
     * only be switched to true by observers through setInterruptSystemBackPressEvent.
     */
    private boolean interruptSystemBackPressEvent = false;
    private boolean interceptTouchEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppContext.instance().onCreateActivity(this);
    }

    @Override
    protected void onResume() {
        FenraviaLog.d("%s", getClass().getSimpleName());
        super.onResume();
        AppContext.instance().onResumeActivity(this);
        createWakeLock();
    }

    @Override
    protected void onPause() {
        FenraviaLog.d("%s", getClass().getSimpleName());
        // AppContext is told about the pause before the framework pause runs, and the wake lock is
        // released only after both.
        AppContext.instance().onPauseActivity(this);
        super.onPause();
        releaseWakeLock();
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

    public void onBackPressed() {
        FenraviaLog.i("onBackPressed", "");
        // The flag is read right after sendNotification returns, so only an observer that set it
        // to true by then suppresses the default back handling (finishing or popping the
        // activity).
        interruptSystemBackPressEvent = false;
        NotificationCenter.defaultCenter().sendNotification(this, BaseActivity.onBackPressedEvent, null);

        if (!interruptSystemBackPressEvent) {
            super.onBackPressed();
        }
    }

    /**
     * Lets subclasses run the same back notification for a back action of their own; the caller
     * gets true if an observer vetoed it and must then skip its own back handling.
     */
    protected boolean onManualBackPressed() {

        FenraviaLog.i("onManualBackPressed", "");
        interruptSystemBackPressEvent = false;
        NotificationCenter.defaultCenter().sendNotification(this, BaseActivity.onBackPressedEvent, null);
        return interruptSystemBackPressEvent;
    }

    /**
     * Same veto pattern as back presses: the MotionEvent is the notification payload, and true is
     * returned only if an observer called setInterceptTouchEvent(true) during delivery.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        interceptTouchEvent = false;
        NotificationCenter.defaultCenter().sendNotification(this, BaseActivity.onTouchIntercteptEvent, ev);
        return interceptTouchEvent;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the menu key, so the framework never opens an options menu from
        // it.
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;
        return super.onKeyDown(keyCode, event);
    }

    protected void createWakeLock() {
        // The null check means the lock is created, the keep-screen-on flag added and the lock
        // acquired only once per activity instance.
        if (mWakeLock == null) {
            mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mWakeLock.acquire();
        }
    }

    protected void releaseWakeLock() {
        // Guarding with isHeld avoids releasing a lock that is not currently held.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    @SuppressLint("NewApi")
    public Point getDisplaySize() {
        Point point;
        // From API 13 the display fills a Point via getSize; older devices fall back to the
        // deprecated getWidth and getHeight, and both paths return size in pixels.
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
        // The flag is one-way per notification: once any observer sets true, a later call with
        // false cannot undo it, so a single veto wins.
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
     * getDrawingRect is in the view's own coordinates, so it is shifted by the view's screen
     * position to compare with raw screen touch coordinates; for example, a 50x40 view at screen
     * (100, 200) becomes (100,200)-(150,240), and a raw touch at (120, 230) is inside.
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
        // Permission results are processed by the shared static helper, with this activity as the
        // notification sender.
        BaseActivity.onInternalRequestPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseActivity.onActivityResultInternal(requestCode, resultCode, data, this);
    }
}
