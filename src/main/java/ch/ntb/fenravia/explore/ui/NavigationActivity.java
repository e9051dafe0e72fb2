/*
 * An activity that shows turn-by-turn navigation figures and keeps the Android navigation service
 * running while it is in front. On resume it finishes if an AppContext decorating property marks a
 * navigation service stopped from the lock screen. Otherwise it registers for notifications and
 * starts the service if it is not running. Pause unregisters and destroy stops the service. A
 * navigationChangedEvent carries a NavigationInformationHolder that fills the views, and the
 * step-by-step command notification stops the service.
 */
package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.impl.OpenNavigationStepByStepCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.NavigationService;
import ch.ntb.fenravia.explore.context.NavigationServiceAndroid;
import ch.ntb.fenravia.explore.ui.map.MapView;

public class NavigationActivity extends BaseActionBarActivity implements Notifiable {

    private TextView txtDistance = null;
    private TextView txtDuration = null;
    private TextView txtNextChangeDistance = null;
    private ImageView imgStepIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view ids are looked up by name through the resource provider, so these
        // names must match the layout resources.
        int layoutId = getResourceProvider().getLayoutRecourceId("navigation_activity");
        setContentView(layoutId);

        int id = getResourceProvider().getIdR("txtDistance");
        txtDistance = (TextView) findViewById(id);

        id = getResourceProvider().getIdR("txtDuration");
        txtDuration = (TextView) findViewById(id);

        id = getResourceProvider().getIdR("txtNextChangeDistance");
        txtNextChangeDistance = (TextView) findViewById(id);

        id = getResourceProvider().getIdR("imgStepIcon");
        imgStepIcon = (ImageView) findViewById(id);

        id = getResourceProvider().getIdR("mapView1");
        MapView mapView = (MapView)findViewById(id);

        // The map is asked to center on the user's location once it has drawn.
        mapView.setCenterToUserLocationAfterDraw();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopNavigationInController();
    }

    protected void stopNavigationInController(){
        AppContext.instance().stopNavigationServiceAndroid();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is reset to false before finishing, so a later start of this activity takes the
        // normal path.
        if(AppContext.getDecoratingProperty(AppContext.instance(), "stoppedNavigationServiceDecoratingPropertyName", false, Boolean.class)){
            FenraviaLog.i("NavigationActivity started from ScreenLocked navigationService that was finished. finish!", "");
            AppContext.setDecoratingProperty(AppContext.instance(), "stoppedNavigationServiceDecoratingPropertyName", false);
            finish();
        } else {
            FenraviaLog.i("NavigationActivity NOT started from ScreenLocked navigationService that was finished.", "");
            registerNotifications();
            startNavigationInController();
        }
    }

    protected void startNavigationInController() {
        // The running check means a resume while the service is active makes no further start
        // call.
        if (!AppContext.instance().isServiceRunning(NavigationServiceAndroid.class)) {
            AppContext.instance().startNavigationServiceAndroid();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNotifications();
    }

    @Override
    public void onBackPressed() {
        // The app master decides whether the default back handling runs. When it returns false,
        // the press ends here.
        if (AppContext.instance().getAppMaster().manageOnBackPressedHardwareButton()) {
            super.onBackPressed();
        }
    }

    private void updateViews(
            NavigationService.NavigationInformationHolder navigationInformationHolder) {

        imgStepIcon.setImageDrawable(navigationInformationHolder.getNextChangeIcon());
        txtNextChangeDistance.setText(navigationInformationHolder.getDistanceToNextChangeText());
        txtDistance.setText(navigationInformationHolder.getDistanceText());
        txtDuration.setText(navigationInformationHolder.getDurationText());
    }

    @Override
    public void notify(FenraviaNotification notify) {
        if (notify.getId() == "navigationChangedEvent") {
            // The views are updated only when the payload is a NavigationInformationHolder; any
            // other payload for this id is ignored.
            if (notify.getInfo() instanceof NavigationService.NavigationInformationHolder) {
                updateViews((NavigationService.NavigationInformationHolder) notify.getInfo());
            }
        } else if (notify.getId() == OpenNavigationStepByStepCommand.COMMAND_ID) {
            stopNavigationInController();
        }
    }

    private void unregisterNotifications() {

        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void registerNotifications() {

        // Existing registrations are cleared first, so each resume adds the two ids starting from
        // none.
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver("navigationChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver(OpenNavigationStepByStepCommand.COMMAND_ID,
                this);
    }
}
