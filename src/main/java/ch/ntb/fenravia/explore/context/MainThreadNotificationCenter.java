package ch.ntb.fenravia.explore.context;

import android.os.Handler;
import android.os.Looper;

import ch.ntb.fenravia.base.notifications.NotificationCenter;

/**
 * NotificationCenter whose posted notifications reach the observers on the main thread, so
 * observers may touch views. A post from the main thread is delivered at once, as in the base
 * class; a post from any other thread is handed to the main looper and delivered there later.
 * sendNotification stays synchronous on the calling thread, because callers read the observers'
 * result right after it returns.
 */
public class MainThreadNotificationCenter extends NotificationCenter {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public MainThreadNotificationCenter() {
		super();
	}

	@Override
	public void postNotification(final Object notificationPoster, final String id,
			final Object notificationInfo) {
		// A thread without a looper gets null here and takes the posting branch.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			super.postNotification(notificationPoster, id, notificationInfo);
		} else {
			// The main looper runs posts in order, so the notifications of one thread arrive in
			// the order they were posted.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					MainThreadNotificationCenter.super.postNotification(notificationPoster, id,
							notificationInfo);
				}
			});
		}
	}
}
