/*
 * Starts a data download through the app context's download manager unless one is already running;
 * the command is always available and enabled. It subscribes to downloadStatusChangedEvent and
 * fires a change on each. The Full, Incremental and Update variants inherit the subscription and
 * these availability rules, and replace only the id and executeWithArgs.
 */
package ch.ntb.fenravia.explore.command.impl;

import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class DownloadCommand extends AbstractCommand implements Notifiable {
	public static String COMMAND_ID = "kFenraviaDownloadCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}
	
	public DownloadCommand() {
		super();
		NotificationCenter.defaultCenter().addObserver("downloadStatusChangedEvent", this);	
	}

	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();		
	}

	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;		
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		return true;
 	}

	@Override
	public void executeWithArgs(CommandArgs args) {
		try {	
			DataDownloader.DownloadStatus status = AppContext.instance().getAppState().getDownloadStatus();
			// STARTED and INPROGRESS both mean a download is under way, so no second
			// tryDownloadData is issued; any other status, including null, starts one.
			if (status != DataDownloader.DownloadStatus.STARTED && status != DataDownloader.DownloadStatus.INPROGRESS)
				AppContext.instance().getDownloadManager().tryDownloadData();
		} catch (Throwable tr) {
			// Any throwable is logged at debug level and swallowed, so callers never see a failed
			// download attempt.
			FenraviaLog.d(tr, "");
		}
	}
}
