/*
 * Lets an alert row tell its owner that a notification it observes has arrived.
 */
package ch.ntb.fenravia.explore.ui.alerts;

public interface IAlertCallback {
	public void alertUpdateCallback();
}
