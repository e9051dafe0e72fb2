/*
 * Runs the explore screen. On creation it inflates a layout looked up by name, then takes the
 * theme name set as the default explore theme, resolves it through the current customer's model,
 * and stores it as the current theme in the shared AppContext. A back press goes to the base class
 * first, then clears a current point of interest, and finishes only when none is set. Both volume
 * keys are captured, and volume up runs the capture-image command.
 */
package ch.ntb.fenravia.explore.ui.explore;

import android.os.Bundle;
import android.view.KeyEvent;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.ICommand;
import ch.ntb.fenravia.explore.command.impl.CaptureImageCommand;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseActionBarActivity;

/**
 * Explore activity; applies the default explore theme and captures a photo on volume up.
 *
 */
public class ExploreActivity extends BaseActionBarActivity {

    private static final String ACTIVITY_EXPLORE = "activity_explore";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResourceProvider().getLayoutRecourceId(ACTIVITY_EXPLORE));
		AppContext appContext = AppContext.instance();
		// The configuration holds only the theme name; the current customer's model turns that
		// name into the FenraviaTheme object.
		String defaultExploreThemeString = AppContext.instance().getFenraviaConfiguration().getDefaultExploreTheme();
		FenraviaTheme defaultExploreTheme = appContext.getCurrentCustomer().getModel().getTheme(defaultExploreThemeString);
		appContext.setCurrentTheme(defaultExploreTheme);
	}

	@Override
	public void onBackPressed() {
		// A false return means the base class did not handle the press, so this activity goes back
		// one level: it drops the selected point of interest before it leaves the screen.
		if (!super.onManualBackPressed()) {
			if(AppContext.instance().getCurrentPointOfInterest() != null) {
				AppContext.instance().setCurrentPointOfInterest(null);
			} else {
				finish();
			}
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys return true, so the system never changes the volume; only volume up
        // starts a capture, and volume down does nothing.
        boolean rv = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
        		keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // enable volume button only for capturing photos
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                executeCaptureCommand();
            }
        } else {
        	rv = super.onKeyDown(keyCode, event);
        }
        return rv;
    }

	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key releases are also reported as handled, to match onKeyDown, so neither half of
        // the key press reaches the default handling.
        return (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
        		keyCode == KeyEvent.KEYCODE_VOLUME_UP) ||
        		super.onKeyUp(keyCode, event);
    }

    private void executeCaptureCommand() {
        CommandArgs args = new CommandArgs(this, null);
        ICommand cmd = CommandService.defaultService().getCommand(CaptureImageCommand.COMMAND_ID);
        // The if covers the whole try, so the command runs only when it is registered and enabled
        // for these args; any Throwable from it is logged and does not reach the key handler.
        if (cmd != null && cmd.isEnabledWithArgs(args))
        try {
            cmd.executeWithArgs(args);
        } catch (Throwable tr) {
            FenraviaLog.e(tr, "");
        }
    }
}
