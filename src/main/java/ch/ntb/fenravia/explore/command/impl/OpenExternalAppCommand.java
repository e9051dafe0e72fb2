package ch.ntb.fenravia.explore.command.impl;

import android.content.Intent;
import android.net.Uri;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * This class implements a command to open an external application identified by the an
 * application url scheme or a website url scheme. This class first tries to open the
 * application using the application url scheme. If the application can not be started
 * using the application url scheme, then the website url scheme is tried to be executed.
 */
public class OpenExternalAppCommand extends AbstractCommand {
	public static String COMMAND_ID = "kFenraviaOpenExternalAppCommand";

	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		try {
			String urlScheme = getAppUrlScheme(args);
			// The app scheme is tried first; the website scheme is only tried if the app scheme
			// fails.
			if (!tryOpenUrlScheme(urlScheme)) {
				// The website scheme replaces urlScheme, so the warning names the second scheme
				// that was tried.
				if (!tryOpenUrlScheme(urlScheme = getWebsiteUrlScheme(args))) {
					FenraviaLog.w("tryOpenUrlScheme failed: %s", urlScheme);
				}
			}
		}
		catch (Exception ex) {
			// Any failure is logged, never passed on to the caller.
			FenraviaLog.e(ex, "", "");
		}
	}

	/**
	 * Returns true only if startActivity returned; a null or empty scheme and any exception thrown
	 * while starting give false.
	 */
	boolean tryOpenUrlScheme(String urlScheme) {
		boolean succeeded = false;
		try {
			if (urlScheme != null && !urlScheme.equals("")) {
				Uri url = Uri.parse(urlScheme);
				if (url == null) {
					FenraviaLog.w("invalid url scheme: %s", urlScheme);
				}
				else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Needed because the activity is started from the application context, not
					// from an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(url);
					if (intent != null) {
						AppContext.instance().getAndroidContext().startActivity(intent);
						succeeded = true;
					}
				}
			}
			else {
				FenraviaLog.w("url scheme == NULL");
			}
		}
		catch (Exception ex) { } // thrown by startActivity if intent is not resolvable
		catch (Throwable ex) { }

		return succeeded;
	}

	String getAppUrlScheme(CommandArgs args) {
		if (args == null)
			return null;
		String par = args.getParameter();
		if (par == null || par.equals(""))
			return null;
		// Looks up the parameter as a resource name and falls back to the parameter itself, so a
		// literal URL can be passed.
		return getResourceProvider().getStringR(par, par); // default is par ...
	}

	String getWebsiteUrlScheme(CommandArgs args) {
		if (args == null)
			return null;
		String par = args.getParameter();
		if (par == null || par.equals(""))
			return null;
		// For example, the parameter "maps" is looked up as "maps_web".
		par = String.format("%s_web", par);
		return getResourceProvider().getStringR(par, par); // default is par ...
	}
}
