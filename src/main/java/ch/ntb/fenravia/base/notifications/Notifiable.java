/*
 * Callback invoked with each notification posted under an id it was registered for.
 */
package ch.ntb.fenravia.base.notifications;

public interface Notifiable
{
	void notify(FenraviaNotification noti);
}
