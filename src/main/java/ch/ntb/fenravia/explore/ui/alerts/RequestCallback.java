/*
 * Action handed to showExplanationDialog and run when OK is pressed. It holds the alert row it
 * belongs to, so an overriding execute can act on that row.
 */
package ch.ntb.fenravia.explore.ui.alerts;

public class RequestCallback {

	protected AbstractFenraviaAlertItem alertItem;

	public RequestCallback(AbstractFenraviaAlertItem alertItem) {
		this.alertItem = alertItem;
	}

	public void execute() {
		// place here the request process
	}
}
