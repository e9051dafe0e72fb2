/*
 * Configures the application by overriding hooks of FenraviaApplication. Some hooks return fixed
 * strings: backend URL, tracking id, names, credentials and build type. The others build
 * app-specific collaborators and install them in the AppContext singleton: the QR handler, the
 * home and ticket activities, notifications, beacons, the height map, the data provider and the
 * user backend proxy. The data provider reads its URL from the resource provider already held by
 * AppContext.
 */
package ch.fenravia.titilisexplore;

import ch.fenravia.titilisexplore.home.TitlisHomeActivity;
import ch.fenravia.titilisexplore.home.TitlisQrHandler;
import ch.fenravia.titilisexplore.home.TitlisTicketActivity;
import ch.fenravia.titilisexplore.home.comands.OpenTicketsCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.FenraviaApplication;
import ch.ntb.fenravia.explore.context.FenraviaBeaconManager;
import ch.ntb.fenravia.explore.context.FenraviaUserNotificationManager;
import ch.ntb.fenravia.explore.contracts.impl.DefaultHeightMapStrategy;
import ch.ntb.fenravia.explore.contracts.impl.NtbUserBackendProxy;

import com.bumptech.glide.Glide;

import java.io.File;

public class TitlisApplication extends FenraviaApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so base start-up finishes first, then empties Glide's
        // in-memory image cache; the disk cache is not cleared here.
        Glide.get(this).clearMemory();
    }

    @Override
    protected String backendUrl() {
        // Hands back the base class's live URL, so this build always talks to the live backend.
        return liveBackendUrl();
    }

    @Override
    protected String gaLiveTrackingId() {
        return "titlis_tracker";
    }

    @Override
    protected String appName() {
        return "Titlis";
    }

    @Override
    protected String backendPublicKey() {
        return "YOUR_BACKEND_PUBLIC_KEY";
    }

    @Override
    protected String backendSecret() {
        return "YOUR_BACKEND_SECRET";
    }

    @Override
    protected String albumName() {
       return "Titlis Explorer";
    }

    @Override
    protected String videoName() {
        return "intro_video";
    }

    @Override
    protected void initQrHandler() {
        AppContext.instance().setQrHandler(new TitlisQrHandler());
    }

    @Override
    protected void registerCommands() {
        // Calling super first keeps the base command registrations, and the lines after it add to
        // them or replace them: the home screen becomes TitlisHomeActivity, and the open-tickets
        // command id opens TitlisTicketActivity.
        super.registerCommands();
        AppContext appContext = AppContext.instance();
        appContext.setHomeActivityClass(TitlisHomeActivity.class);
        appContext.registerActivityClass(OpenTicketsCommand.COMMAND_ID, TitlisTicketActivity.class);
    }

    @Override
    protected void initFenraviaUserNotificationManager() {
        FenraviaUserNotificationManager fenraviaUserNotificationManager = new FenraviaUserNotificationManager();
        // The notification image must be set before init so the manager is configured with it when
        // it initialises.
        fenraviaUserNotificationManager.setNotificationImageId(R.drawable.launcher);
        fenraviaUserNotificationManager.init();
        AppContext.instance().setFenraviaUserNotificationManager(fenraviaUserNotificationManager);
    }

    @Override
    protected void initFenraviaBeaconManager() {
        AppContext.instance().setBeaconManager(new FenraviaBeaconManager("titlis_beacons"));
    }

    @Override
    protected void initHeightMapStrategy() {
        DefaultHeightMapStrategy defaultHeightMapStrategy = new DefaultHeightMapStrategy();
        defaultHeightMapStrategy.init("titlis_heightmap_config", "titlis_heightmap_data");
        AppContext.instance().setHeightMapStrategy(defaultHeightMapStrategy);
    }

    @Override
    protected void initDataApiProvider() {
        // The remote URL comes from the string resource "data_api_url", so AppContext must already
        // hold a resource provider when this hook runs.
        String remoteDataUrl = AppContext.instance().getResourceProvider().getStringR("data_api_url");
        // Downloads go into a "download" folder under the documents root, for example root +
        // "/download" with the Android separator.
        String downloadPath = documentsRootDirectory() + File.separator + "download";
        AppContext.instance().setDataApiProvider(new TitlisSisProvider(downloadPath, remoteDataUrl));
    }

    @Override
    protected void initUserBackendProxy() {
        // Registers a class and its two constructor strings rather than an instance, leaving
        // construction to AppContext.
        AppContext.instance().setUserBackendProxyClass(NtbUserBackendProxy.class);
        AppContext.instance().setUserBackendProxyClassParams(
                new String[] { "YOUR_USER_BACKEND_PUBLIC_KEY",
                        "YOUR_USER_BACKEND_SECRET" });
    }

    @Override
    protected String getBuildType() {
        return "release";
    }
}
