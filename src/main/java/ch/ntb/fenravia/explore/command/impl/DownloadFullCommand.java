/*
 * Variant of DownloadCommand that forces a full download when the app state reports a network
 * connection, whatever the current download status. Without a connection it shows the
 * no_connection_message resource string as a long toast. Any throwable is logged at debug level
 * and not rethrown.
 */
package ch.ntb.fenravia.explore.command.impl;

import android.widget.Toast;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

public class DownloadFullCommand extends DownloadCommand {
	public static String COMMAND_ID = "kFenraviaDownloadFullCommand";
	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs args) {
		try {	
			if (AppContext.instance().getAppState().hasNetworkConnection())
				AppContext.instance().getDownloadManager().forceFullDownload();
			else {				
				String no_connection_message = AppContext.instance().getResourceProvider().getStringR("no_connection_message");
				Toast toast = Toast.makeText(AppContext.instance().getAndroidContext(), no_connection_message , Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (Throwable tr) {
			FenraviaLog.d(tr, "");
		}
	}
}
