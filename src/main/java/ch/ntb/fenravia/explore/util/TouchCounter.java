package ch.ntb.fenravia.explore.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

import ch.ntb.fenravia.base.notifications.NotificationCenter;

/**
 * Class used to count touches on a view and take some action when the
 * required number of touches is reached.
 * 
 */
public class TouchCounter {
	public static interface TouchCounterCallback {
		void onNumberOfTouchesReached();
	}
	
	public static String NumberOfTouchesReachedEvent = "NumberOfTouchesReachedEvent";

	private long lastClickTime;
	private int clickCounter;
	private View view;
	private TouchCounterCallback callback;

	/**
	 * Setup a new touch counter and fire a notification from the
	 * "NotificationCenter" when required number of touches is reached. This
	 * constructor uses "NumberOfTouchesReachedEvent" and sets the view to view
	 * as data item.
	 * 
	 * @param view
	 *            The view to react to touches by the user.
	 * @param numberOfTochesForEvent
	 *            The number of touches on the view that must be reached to fire
	 *            the notification
	 */
	public TouchCounter(View view, int numberOfTochesForEvent) {
		this(view, numberOfTochesForEvent, null);
	}

	/**
	 * Setups a new touch counter. The callback is invoked when the requested
	 * number of touches occurred on the view.
	 * 
	 * @param view
	 *            The view to react to touches by the user.
	 * @param numberOfTochesForEvent
	 *            The number of touches on the view that must be reached to fire
	 *            the event
	 * @param callback
	 *            A callback that is called when the number of touches is
	 *            reached. If not set, a notification is posted instead
	 */
	public TouchCounter(View view, int numberOfTochesForEvent,
			TouchCounterCallback callback) {
		this.view = view;
		this.callback = callback;

		final int finalNumberOfTouchesForEvent = numberOfTochesForEvent;
		// This replaces any touch listener already set on the view.
		this.view.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					long clickTime = System.currentTimeMillis();
					// A touch more than 500 ms after the previous counted touch starts a new
					// series. That touch becomes the anchor, and the counter resets to zero.
					if (clickTime - lastClickTime > 500l) {
						clickCounter = 0;
						lastClickTime = clickTime;
					} else {
						// The gap is measured from the first touch of the series, not from the
						// last one. All required touches must therefore land within 500 ms of the
						// first.
						clickCounter++;
						// The first touch is not counted, so the threshold is one less than the
						// requested number. For example, a request of 3 fires on the third touch,
						// when the counter reaches 2. Further fast touches keep firing while they
						// stay inside the window.
						if (clickCounter >= finalNumberOfTouchesForEvent - 1) {
							if (callback != null) {
								callback.onNumberOfTouchesReached();
							} else {
								// With no callback, the touched view is posted as the sender under
								// NumberOfTouchesReachedEvent.
								NotificationCenter.defaultCenter()
										.postNotification(
												v,
												NumberOfTouchesReachedEvent,
												null);
							}
						}
					}
					// Returning false leaves the touch unconsumed, so the view's own click
					// handling still runs.
					return false;
				}

				return false;
			}
		});
	}
}
