/*
 * Does the same toggle-and-post as the unrestricted camera switch, but under its own id, so
 * observers can tell the two apart. It adds a mode-based availability check and a mode-and-range
 * enablement check. Context, explore-mode and range notifications each trigger a change signal, so
 * both checks are re-run whenever their inputs change.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;

/**
 * Toggles the camera.
 * This command is not available in panorama mode.
 * It is only enabled in explore mode and while the range flag OUT_OF_EXPLORE is not set.
 */
public class SwitchCameraRestrictedCommand extends AbstractCommand implements Notifiable {
	
	public static String COMMAND_ID = "kFenraviaSwitchCameraRestrictedCommand";

	public SwitchCameraRestrictedCommand() {
		NotificationCenter.defaultCenter().addObserver("appContextChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(AppState.exploreModeChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver(AppState.rangeChangedEvent, this);
	}

	@Override
	public String getId() {
		return SwitchCameraRestrictedCommand.COMMAND_ID;
	}

	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}
	
	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		AppState appState = AppContext.instance().getAppState();
		// Panorama is tested first, so in panorama mode the base availability check is never
		// consulted.
		if (appState.getCurrentExploreMode() == AppState.ExploreModeStatus.PANORAMA) {
			return false;
		}
		return super.isAvailableWithArgs(args);
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) {
		AppState appState = AppContext.instance().getAppState();
		appState.toggleCamera();
		NotificationCenter.defaultCenter().postNotification(this, COMMAND_ID, null);
	}
		
	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		boolean enabled = false;
		AppState appState = AppContext.instance().getAppState();
		// For example, explore mode with OUT_OF_EXPLORE set gives false, and any mode other than
		// explore gives false whatever the range flags.
		enabled = (appState.getCurrentExploreMode() == AppState.ExploreModeStatus.EXPLORE 
				&& !appState.isRangeFlagSet(AppState.FenraviaRange.OUT_OF_EXPLORE)); 
		return enabled;
	}
}
