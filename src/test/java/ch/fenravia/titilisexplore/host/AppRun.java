package ch.fenravia.titilisexplore.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.ui.TermsAndConditionsActivity;
import standin.StandInServer;

/**
 * The host's side of a run under Robolectric: the stand-in server for the network, Wi-Fi, the launcher intent, the
 * activities the app starts, the main looper and screenshots. Shared by the start command (StartApp) and the tests.
 */
public final class AppRun {

    /**
     * This is the back stack: the top is the current activity. Starting pushes; finishing pops.
     */
    private static final java.util.Deque<ActivityController<? extends Activity>> stack = new java.util.ArrayDeque<>();
    /**
     * One controller per service class, keyed by class name, so a second start reuses the running
     * service.
     */
    private static final java.util.Map<String, ServiceController<? extends Service>> services = new java.util.HashMap<>();

    private AppRun() {
    }

    /** Starts the stand-in server; call before the app opens connections (a test's @BeforeClass). */
    public static void startHost() {
        StandInServer.start();
    }

    /**
     * The app, created on first use in each test (robolectric.properties: lazyApplication). Robolectric keeps one class
     * loader for all tests, so the app's process-wide singletons would outlive the test that made them; they are
     * emptied first, and the app starts as in a new process.
     */
    public static Application app() {
        // A null application means this test's app has not been created yet, so the state left
        // from the last test is cleared first.
        if (RuntimeEnvironment.application == null) {
            newProcess();
        }
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static void newProcess() {
        // These controllers belong to the previous test's app.
        stack.clear();
        services.clear();
        String[][] singletons = { { "ch.ntb.fenravia.explore.context.AppContext", "_instance" },
                { "ch.ntb.fenravia.base.notifications.NotificationCenter", "_defaultCenter" },
                { "ch.ntb.fenravia.explore.command.service.CommandService", "_defaultService" },
                { "ch.ntb.fenravia.explore.util.FenraviaThumnailManager", "_instance" } };
        try {
            for (String[] singleton : singletons) {
                java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
                field.setAccessible(true);
                // These are static fields, so there is no receiver; null empties the holder.
                field.set(null, null);
            }
            // The list is static and is cleared in place. Otherwise handlers from earlier tests
            // would keep receiving log entries.
            java.lang.reflect.Field handlers = Class.forName("ch.ntb.fenravia.base.logging.FenraviaLog").getDeclaredField("handlers");
            handlers.setAccessible(true);
            ((java.util.List<?>) handlers.get(null)).clear();
            // A process loads the app's native library for itself; the JVM lets only one class loader load a library
            // file, and each Robolectric sandbox (graphics mode, shadows) has its own: the JVM forgets the loaded one.
            java.lang.reflect.Field libraries = Class.forName("jdk.internal.loader.NativeLibraries").getDeclaredField("loadedLibraryNames");
            libraries.setAccessible(true);
            ((java.util.Set<String>) libraries.get(null)).removeIf(name -> name.endsWith(System.mapLibraryName("fenravia")));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The device joins a Wi-Fi network, as the system reports it to the app. */
    public static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // CONNECTED Wi-Fi with subtype 0, marked available.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The broadcast lets the app's connectivity receivers hear of the change as they would
        // from the system.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(2000);
    }

    /** Starts the manifest's launcher activity on Wi-Fi and lets its start-up work settle. */
    public static Activity launch() {
        wifi();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        start(launcher);
        return settle();
    }

    /** Accepts the terms as a user does, with the screen's radio button, then goes back; returns the next screen. */
    public static Activity acceptTerms(Activity terms) {
        // The terms screen names its control by resource name; the id is resolved here.
        int id = terms.getResources().getIdentifier(TermsAndConditionsActivity.CHECK_BOX_VIEW, "id", terms.getPackageName());
        terms.findViewById(id).performClick();
        settle();
        return back();
    }

    /** Executes a command as its button would, then brings up the screens it started. */
    public static Activity execute(Activity current, String id, String parameter) {
        // A command that isn't executable does nothing; settle then returns the current screen
        // unchanged.
        CommandService.defaultService().executeCommandWithIdIfExecutable(id, new CommandArgs(current, parameter));
        return settle();
    }

    /** Presses back on the current screen, as the system does. */
    public static Activity back() {
        stack.peek().get().onBackPressed();
        return settle();
    }

    /**
     * Does what the system does after the app acted: finished activities are destroyed and the one below comes back;
     * activities the app started are created, started and resumed on top; services the app started get their start
     * command (created first if not running), services it stopped are destroyed. Returns the current (top) activity.
     */
    public static Activity settle() {
        // Work posted by the last action runs first, so its finishes and starts are queued before
        // the checks.
        idle(3000);
        boolean changed = true;
        // The loop repeats until a full round changes nothing, since any step can finish, start or
        // stop something more.
        while (changed) {
            changed = false;
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    // Only the new top comes back; activities further down stay stopped.
                    stack.peek().start().resume();
                }
                idle(3000);
                changed = true;
            }
            // Each call takes one intent off the queue, so one start per round.
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null) {
                if (next.getComponent() == null) {
                    // An intent without a component leaves the app, e.g. a dial; it is logged, not
                    // started.
                    System.out.println("intent for outside the app: " + next);
                } else {
                    start(next);
                }
                changed = true;
            }
            changed |= services();
        }
        return stack.isEmpty() ? null : stack.peek().get();
    }

    @SuppressWarnings("unchecked")
    private static boolean services() {
        Intent started = shadowOf(app()).getNextStartedService();
        Intent stopped = shadowOf(app()).getNextStoppedService();
        if (started != null && started.getComponent() != null) {
            try {
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
                // A service is created once; later starts only send another start command, always
                // with start id 1.
                services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type, started).create())
                        .startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            idle(1000);
        }
        // A stop for a service never started here is ignored.
        if (stopped != null && services.containsKey(stopped.getComponent().getClassName())) {
            services.remove(stopped.getComponent().getClassName()).destroy();
        }
        // Any intent taken, even an ignored one, counts as a change, so settle looks again.
        return started != null || stopped != null;
    }

    @SuppressWarnings("unchecked")
    private static void start(Intent intent) {
        if (!stack.isEmpty()) {
            // The old top is paused and stopped before the new one is built, as when one screen
            // covers another.
            stack.peek().pause().stop();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() runs create, start, resume and makes the window visible.
            stack.push(Robolectric.buildActivity(type, intent).setup());
            idle(3000);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until posted work (also from background threads) has settled, at most maxMillis; one task
     * at a time, so that a screen that keeps laying itself out can't hold the run.
     */
    public static void idle(long maxMillis) {
        // This uses wall-clock time, because background threads post work in real time, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + maxMillis;
        int quiet = 0;
        // The loop ends after five rounds in a row find the looper idle (about 250 ms of quiet) or
        // when time runs out. Any work in a round restarts the count.
        while (System.currentTimeMillis() < end && quiet < 5) {
            boolean had = !shadowOf(Looper.getMainLooper()).isIdle();
            while (!shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            quiet = had ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and idling stops at once.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The user leaves the app and comes back after awayMillis, as the system stops and restarts the top screen. */
    public static Activity leaveAndReturn(long awayMillis) {
        ActivityController<? extends Activity> top = stack.peek();
        top.pause().stop();
        long end = System.currentTimeMillis() + awayMillis;
        // idle can return early once quiet, so it is called again until the full time away has
        // passed.
        while (System.currentTimeMillis() < end) {
            idle(end - System.currentTimeMillis());
        }
        top.start().resume();
        return settle();
    }

    /** The user turns the device: the system recreates the top screen from its saved state. */
    public static Activity rotate() {
        stack.peek().recreate();
        return settle();
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, which a window has before layout; 1×1 is
        // the floor.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
