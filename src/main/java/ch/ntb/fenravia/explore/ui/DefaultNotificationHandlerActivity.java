/*
 * Handles a tapped user notification by reading a beacon key from the launching intent's action on
 * each resume. With the debug flag off, a valid key selects that point of interest from the
 * current customer's model as the current one. The activity then asks the command service to play
 * its audio.
 */
package ch.ntb.fenravia.explore.ui;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.command.impl.PoiAudioPlayCommand;
import ch.ntb.fenravia.explore.command.service.CommandService;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;

/**
 * Default Activity for handling notifications.
 * Derived of PoiDescriptionActivity
 * 
 */
public class DefaultNotificationHandlerActivity extends PoiDescriptionActivity {
	
	private boolean debug = false;
	
	@Override
	protected void onResume() {
		super.onResume();
		if (debug) {
			String beaconKey = getIntent().getAction();
			int identifier = Integer.parseInt(beaconKey);
			FenraviaLog.d("User Notification clicked: %s", beaconKey);
			AppContext.instance().getFenraviaUserNotificationManager().removeDebugUserNotification(identifier);
		} else {
			String beaconKey = getIntent().getAction();
			if (AppContext.instance().getBeaconManager().isValidBeaconKey(beaconKey)) {			
				PointOfInterest poi = AppContext.instance().getCurrentCustomer().getModel().getPointOfInterest(beaconKey);
	
				// Set PoI
				AppContext.instance().setCurrentPointOfInterest(poi);
				
				// Play the audio of the PoI
				CommandService.defaultService().executeCommandWithIdIfExecutable(PoiAudioPlayCommand.COMMAND_ID,
						new CommandArgs(this, null));
			}
			// Also runs for invalid keys, so the notification tied to the key is cleared even when
			// no point of interest is opened.
			AppContext.instance().getFenraviaUserNotificationManager().removeFenraviaUserNotificationIfAviable(beaconKey);
		}
	}
}
