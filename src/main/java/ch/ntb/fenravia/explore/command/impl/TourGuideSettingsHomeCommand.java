/*
 * Declares a command known only by its id that reports tracking as disabled and marks itself as
 * content-provider-only, adding no execute or availability logic.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.explore.command.AbstractCommand;

public class TourGuideSettingsHomeCommand extends AbstractCommand {
	
	public static String COMMAND_ID = "kFenraviaTourGuideSettingsHomeCommand";

	@Override
	public String getId() {
		return TourGuideSettingsHomeCommand.COMMAND_ID;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}
	
	@Override
	public boolean isContentProviderCommandOnly() {
		return true;
	}
}
