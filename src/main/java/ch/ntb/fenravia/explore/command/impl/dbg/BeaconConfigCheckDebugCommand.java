/*
 * Debug command that runs the beacon manager's configuration checks against one fixed beacon pair:
 * major 100, minor 1001 and a fixed UUID string. It is always enabled, is left out of tracking,
 * shows the label "Test Beacon Config" and has no image.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.FenraviaBeaconManager;

public class BeaconConfigCheckDebugCommand extends AbstractCommand {
	public static String COMMAND_ID = "kDebugBeaconConfigCheckDebugCommand";
	
	public BeaconConfigCheckDebugCommand() {
	}
	
	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
        AppContext appContext = AppContext.instance();
        // test Configured BeaconPairs 
        //   (major[String], minor[String], uuid[String])
        String uuid = "b02950f6-cbe7-46cf-92fb-550addd341eb";
        int major = 100;
        int minor = 1001;
        // The key is built from the decimal strings of major and minor, here "100" and "1001". How
        // the two are joined is decided by ConcatenateMajorMinor.
        String key = FenraviaBeaconManager.ConcatenateMajorMinor(Integer.toString(major), Integer.toString(minor));
        appContext.getBeaconManager().configContainsPair_DEBUG_ONLY(key, uuid);
        // Both checks use the same key, so the configured-pair lookup and the key validity check
        // look at one and the same beacon.
        appContext.getBeaconManager().isValidBeaconKey(key);
	}

	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}

	@Override
	public String getCommandLabelWithArgs(CommandArgs args) {
		return "Test Beacon Config";
	}

	@Override
	public String getCommandImageNameWithArgs(CommandArgs args) {
		return "";
	}

}
