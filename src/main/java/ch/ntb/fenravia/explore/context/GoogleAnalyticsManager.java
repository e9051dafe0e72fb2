package ch.ntb.fenravia.explore.context;

import ch.ntb.fenravia.base.logging.FenraviaLog;

/**
 * Stand-in: the Google Analytics service is not part of this build. This plain class keeps the
 * place the application gives it: FenraviaApplication creates it, registers its logger with
 * FenraviaLog and puts it into AppContext. The logger drops every message it gets, so nothing is
 * sent anywhere.
 */
public class GoogleAnalyticsManager {

	private final FenraviaLog.AbstractFenraviaLogHandler logger;

	public GoogleAnalyticsManager(FenraviaApplication application) {
		// The base handler's methods are all empty, so this handler drops what it gets.
		this.logger = new FenraviaLog.AbstractFenraviaLogHandler() {
		};
	}

	/**
	 * @return the log handler of the analytics; it drops every message
	 */
	public FenraviaLog.AbstractFenraviaLogHandler getLogger() {
		// Always the same handler instance, so registering and unregistering it with FenraviaLog
		// refers to one object.
		return logger;
	}
}
