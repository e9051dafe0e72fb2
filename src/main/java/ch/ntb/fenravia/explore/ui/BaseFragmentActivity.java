/*
 * Base for support-library FragmentActivity screens with the same lifecycle reporting to
 * AppContext, back and touch veto notifications, display helpers and result forwarding as the
 * other activity bases. On each resume it also posts the command that closes the quick-launch
 * menu, and on pause it marks the menu as hidden in AppState, so the menu never stays open across
 * screen changes. The permission and activity result callbacks delegate to the static helpers in
 * BaseActivity.
 */
package ch.ntb.fenravia.explore.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.impl.CloseQuicklaunchMenu;
import ch.ntb.fenravia.explore.context.AppContext;

public class BaseFragmentActivity extends FragmentActivity
{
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
        // The close command is posted with a null payload only after AppContext has recorded the
        // resume.
        NotificationCenter.defaultCenter().postNotification(this, CloseQuicklaunchMenu.COMMAND_ID, null);
    }

    @Override
    protected void onPause() {
        FenraviaLog.d("%s", getClass().getSimpleName());
        AppContext.instance().onPauseActivity(this);
        // The menu-shown state is cleared before the framework pause runs.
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
        // Observers receive the event name from BaseActivity, so one listener covers every
        // activity base; default back handling runs unless one of them called
        // setInterruptSystemBackPressEvent(true) before sendNotification returned.
        NotificationCenter.defaultCenter().sendNotification(this, BaseActivity.onBackPressedEvent, null);

        if (!interruptSystemBackPressEvent) {
            super.onBackPressed();
        }
    }

    /**
     * For back actions triggered by the subclass itself: true means an observer took over and the
     * caller should not go back.
     */
    protected boolean onManualBackPressed() {
        FenraviaLog.i("onManualBackPressed", "");
        interruptSystemBackPressEvent = false;
        NotificationCenter.defaultCenter().sendNotification(this, BaseActivity.onBackPressedEvent, null);

        return interruptSystemBackPressEvent;
    }

    /**
     * The flag is cleared first so a veto from an earlier event never leaks into this one.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        interceptTouchEvent = false;
        NotificationCenter.defaultCenter().sendNotification(this, BaseActivity.onTouchIntercteptEvent, ev);

        return interceptTouchEvent;
    }

    @SuppressLint("NewApi")
    public Point getDisplaySize() {
        Point point;
        // Branches on API level because Display.getSize exists only from API 13.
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
        // One-way latch: false never overrides an earlier true within the same notification.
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
     * Offsetting the local drawing rect by getLocationOnScreen puts it in raw screen space; for
     * example, a 50x40 view at (100, 200) spans up to (150, 240).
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
        BaseActivity.onInternalRequestPermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Bluetooth and GPS checks and the result notification run only after the framework has
        // handled the result.
        BaseActivity.onActivityResultInternal(requestCode, resultCode, data, this);
    }

}
