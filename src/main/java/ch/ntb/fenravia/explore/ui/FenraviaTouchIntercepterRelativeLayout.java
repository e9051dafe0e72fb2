/*
 * On a touch-down, asks the activity AppContext reports as current whether this layout should
 * claim the gesture instead of its children. In Android, returning true from onInterceptTouchEvent
 * takes the gesture away from the child views.
 */
package ch.ntb.fenravia.explore.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.explore.context.AppContext;

/**
 * 	RelativeLayout that lets the current activity intercept touch-down events
 * 
 */
public class FenraviaTouchIntercepterRelativeLayout extends RelativeLayout {

	public FenraviaTouchIntercepterRelativeLayout(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public FenraviaTouchIntercepterRelativeLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public FenraviaTouchIntercepterRelativeLayout(Context context) {
		super(context);
	}

    /**
     * Only ACTION_DOWN is forwarded. Later events of a gesture, and any activity outside the three
     * base classes, get false, which leaves touches to the children. The instanceof checks run in
     * order and the first match answers.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean onInterceptTouchEvent = false;

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            Activity activity = AppContext.instance().getCurrentActivity();
            if (activity instanceof BaseActivity) {
                onInterceptTouchEvent = ((BaseActivity)activity)
                        .onInterceptTouchEvent(ev);
            } else if (activity instanceof BaseActionBarActivity) {
                onInterceptTouchEvent = ((BaseActionBarActivity)activity)
                        .onInterceptTouchEvent(ev);
            } else if (activity instanceof BaseFragmentActivity) {
                onInterceptTouchEvent = ((BaseFragmentActivity)activity)
                        .onInterceptTouchEvent(ev);
            }
        }
       return onInterceptTouchEvent;
    }

}
