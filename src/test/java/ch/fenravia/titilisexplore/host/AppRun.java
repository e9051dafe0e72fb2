package ch.fenravia.titilisexplore.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.service.CommandService;
import standin.StandInServer;

/**
 * The host's side of a run under Robolectric: the stand-in server for the network, Wi-Fi, the launcher intent, the
 * activities the app starts, the main looper and screenshots. Shared by the start command (StartApp) and the tests.
 */
public final class AppRun {

    private static ActivityController<? extends Activity> controller;

    private AppRun() {
    }

    /** Starts the stand-in server; call before the app opens connections (a test's @BeforeClass). */
    public static void startHost() {
        StandInServer.start();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device joins a Wi-Fi network, as the system reports it to the app. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(2000);
    }

    /** Starts the manifest's launcher activity on Wi-Fi and lets its start-up work settle. */
    public static Activity launch() {
        wifi();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Activity activity = start(launcher);
        return followStartedActivities(activity);
    }

    /** Executes a command as its button would, then brings up the screens it started. */
    public static Activity execute(Activity current, String id, String parameter) {
        CommandService.defaultService().executeCommandWithIdIfExecutable(id, new CommandArgs(current, parameter));
        idle(3000);
        return followStartedActivities(current);
    }

    /** Creates, starts and resumes each activity the app has asked for; returns the last one (or current). */
    @SuppressWarnings("unchecked")
    public static Activity followStartedActivities(Activity current) {
        Intent next;
        while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                System.out.println("intent for outside the app: " + next);
                continue;
            }
            if (controller != null && !controller.get().isFinishing()) {
                controller.pause().stop();
            }
            current = start(next);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            controller = Robolectric.buildActivity(type, intent).setup();
            idle(3000);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until posted work (also from background threads) has settled, at most maxMillis. */
    public static void idle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        while (System.currentTimeMillis() < end && quiet < 5) {
            boolean had = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            quiet = had ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
