package ch.fenravia.titilisexplore.host;

import android.app.Activity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import ch.ntb.fenravia.explore.ui.TermsAndConditionsActivity;

/**
 * The start command (README): starts the app in its host, Robolectric, from the manifest's Application and launcher
 * activity, with the stand-in server running, the device on Wi-Fi and its cameras, motion sensors and granted
 * permissions (Device); after each command the device has a GPS fix near the resort and faces east. Prints the current activity and writes a
 * screenshot; then executes the commands of -Dcommands=id[:parameter],... one after the other, as their buttons would,
 * printing and screenshotting each resulting screen. Not named like a test, so plain `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @BeforeClass
    public static void host() {
        // The app's log goes to the run's output.
        ShadowLog.stream = System.out;
        AppRun.startHost();
    }

    @Test
    public void start() throws Exception {
        File dir = new File(System.getProperty("screenshots", "target/screenshots"));
        // The device is set up before the launch, so the app starts with its sensors and
        // permissions in place.
        Device.setUp(60);
        Activity current = AppRun.launch();
        report(current, new File(dir, "0-start.png"));
        // The terms screen shows only until accepted; accepting it leads home, and that is shot as
        // well.
        if (current instanceof TermsAndConditionsActivity) {
            current = AppRun.acceptTerms(current);
            report(current, new File(dir, "0-home.png"));
        }
        String commands = System.getProperty("commands", "");
        int n = 0;
        // An empty or unset property splits into one empty string, which is skipped like the
        // blanks between commas.
        for (String command : commands.split(",")) {
            if (command.trim().isEmpty()) {
                continue;
            }
            // Limit 2: everything after the first ':' is the parameter, even if it contains ':'.
            String[] idAndParameter = command.trim().split(":", 2);
            System.out.println("executing " + command.trim());
            current = AppRun.execute(current, idAndParameter[0], idAndParameter.length > 1 ? idAndParameter[1] : null);
            Device.createSurfaces(current.getWindow().getDecorView());
            // Each screen reached by a command gets the same fix and a heading of 80°, so screens
            // are compared under equal conditions.
            Device.at(46.7800, 8.4100, 1900);
            Device.face(80);
            // Numbered from 1 after the "0-" start shots, e.g.
            // "1-kFenraviaOpenTourTipCommand.png".
            report(current, new File(dir, (++n) + "-" + idAndParameter[0] + ".png"));
        }
    }

    private static void report(Activity activity, File png) throws Exception {
        System.out.println("current activity: " + activity.getClass().getName());
        System.out.println("screenshot: " + AppRun.screenshot(activity, png));
    }
}
