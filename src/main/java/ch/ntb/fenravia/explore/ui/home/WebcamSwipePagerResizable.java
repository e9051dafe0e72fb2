/*
 * Displays the webcam swipe pages and owns the list it shares with WebcamSwipePageAdapter. Both
 * constructors build the adapter from the current activity's support fragment manager when that
 * activity is a BaseFragmentActivity. After construction, refresh, attach or a window visibility
 * change, resize resets the layout height and passes the measured width to the adapter.
 * refreshWebcams refills the existing list instead of replacing it, so the adapter keeps reading
 * the same list object.
 */
package ch.ntb.fenravia.explore.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.AttributeSet;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.webcam.IWebcamItem;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.BaseFragmentActivity;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.util.ArrayList;

public class WebcamSwipePagerResizable extends AbstractSwipePager {

	/**
	 * Created once in init and handed by reference to the adapter; it is only cleared and refilled
	 * afterwards, never reassigned.
	 */
	private ArrayList<IWebcamItem> webcamItems;
	private int additionHeight = 0;

	public WebcamSwipePagerResizable(Context context) {
		super(context);
		init();
	}

	public WebcamSwipePagerResizable(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		resize();
	}

	public void setAdditionHeight(int additionHeight) {
		this.additionHeight = additionHeight;
	}

	/**
	 * When set and the display is wider than tall, resize uses the measured height as the width
	 * basis.
	 */
	private boolean portraitOnly = false;

	public void setPortraitOnly() {
		portraitOnly = true;
	}

	/**
	 * The adapter field is inherited and stays null if the current activity is not a
	 * BaseFragmentActivity.
	 */
	private void init() {
		Activity currentActivity = AppContext.instance().getCurrentActivity();

		webcamItems = new ArrayList<>();

		if (currentActivity instanceof BaseFragmentActivity) {
			BaseFragmentActivity currFragActivity = ((BaseFragmentActivity) currentActivity);
			adapter = new WebcamSwipePageAdapter(currFragActivity.getSupportFragmentManager(), webcamItems);
			setAdapter(adapter);
		} else {
			FenraviaLog.w("Current activity is NOT extended from BaseFragmentActivity");
		}
		// If the current activity is not a BaseFragmentActivity, no adapter is created here, and
		// there is nothing to notify.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		resize();
	}

	/**
	 * A null argument simply empties the list. Exceptions from the notify call, including when
	 * init created no adapter, are logged as warnings rather than thrown.
	 */
	public void refreshWebcams(ArrayList<IWebcamItem> webcamItems) {
		this.webcamItems.clear();
		if (webcamItems != null) {
			for (IWebcamItem webcamItem : webcamItems) {
				this.webcamItems.add(webcamItem);
			}
		}
		try {
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			FenraviaLog.w(e , "","");
		}
		resize();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		resize();
	}

	/**
	 * Whatever the earlier branches compute, the final step sets the height to 180 dp whenever
	 * layout params exist, for example 360 px at density 2.
	 */
	private void resize() {

		int maxHeight = 0;
		int maxWidth = getMeasuredWidth();
		if (portraitOnly) {
			Point screen = AppContext.instance().getDisplaySize();
			if (screen.x > screen.y) {
				maxWidth = getMeasuredHeight();
			}
		}

		if (maxWidth > 0 && webcamItems != null && isShown()) {
			for (IWebcamItem webcamItem : webcamItems) {
				BitmapFactory.Options options = FenraviaBitmapManager.instance().getBitmapOptions(webcamItem.getWebcamImagePath());
				if (options != null && options.outHeight > 0 && options.outWidth > 0) {

					// Scales the image height by the width ratio, for example 720/1280 × 1080 =
					// 607.5, which rounds to 608.
					int newHeight = Math.round((float) options.outHeight / (float) options.outWidth * maxWidth);
					if (newHeight >= maxHeight) {
						maxHeight = dpToPx(180) ;
					}
				}
			}
			getLayoutParams().height = maxHeight;
		} else if (getLayoutParams() != null) {
			getLayoutParams().height = dpToPx(180) ;
		}

		if (getLayoutParams() != null) {
			getLayoutParams().height = dpToPx(180);
		}

		// The adapter gets the measured width, or 1080 when the view has not been measured yet
		// (width 0 or less).
		if (adapter != null) {
			((WebcamSwipePageAdapter) adapter).setPagerMeasuredWidth(getMeasuredWidth() <= 0 ? 1080 : getMeasuredWidth());
		}
	}

	public int dpToPx(int dp) {
		return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
	}
}
