package ch.ntb.fenravia.explore.ui.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * The TakePhotoAnimation class shows the fade in/out animation on top of the
 * camera preview when a photo has been taken.
 **/
public class TakePhotoAnimation extends RelativeLayout implements Notifiable {
	private Animation fadeIn;
	private Animation fadeOut;

	public TakePhotoAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(attrs);
		init();
	}

	public TakePhotoAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
		init();
	}

	public TakePhotoAnimation(Context context) {
		super(context);
		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerNotifications();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterNotifications();
	}

	/**
	 * initializes the view and inflate the layout
	 **/
	private void init() {

		// inflate view
		LayoutInflater inflater = (LayoutInflater) AppContext.instance()
				.getAndroidContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int viewId = AppContext.instance().getResourceProvider()
				.getLayoutRecourceId("take_photo_animation_layout");
		// The layout is looked up by name through the resource provider, so the name must match a
		// layout resource at runtime.
		inflater.inflate(viewId, this, true);

		fadeIn = AnimationUtils.loadAnimation(AppContext.instance()
				.getCurrentActivity(), R.anim.fade_in);
		fadeOut = AnimationUtils.loadAnimation(AppContext.instance()
				.getCurrentActivity(), R.anim.fade_out);

		// Starts hidden; fadeInAnimation makes it visible and the fade-out listener hides it
		// again.
		setVisibility(View.GONE);

	}

	private void applyAttributes(AttributeSet attrs) {
	}

	/**
	 * Run the 'fade out' animation. When the animation is over, the view is
	 * hidden
	 **/
	private void fadeOutAnimation() {
		setAnimation(fadeOut);
		fadeOut.start();
		fadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden again only after fade-out ends, so the view takes no space or touches
				// between photos.
				setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Show the view and run the 'fade in' animation. When the animation is
	 * over, the 'fade out' animation is started
	 **/
	public void fadeInAnimation() {
		setVisibility(View.VISIBLE);
		// Brought to the front so the flash covers the camera preview and its siblings.
		bringToFront();
		setAnimation(fadeIn);
		fadeIn.start();
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Chaining here means one notification plays fade-in then fade-out as a single
				// sequence.
				fadeOutAnimation();
			}
		});
	}

	@Override
	public void notify(FenraviaNotification notify) {
		// Every notification restarts the fade-in, whatever its id.
		fadeInAnimation();
	}

	/**
	 * Unregister for all notifications.
	 */
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	/**
	 * Register for all notifications.
	 */
	private void registerNotifications() {
		// Removing first keeps repeated attach calls from stacking observers on the notification
		// center.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver("takenPhotoEvent", this);
		NotificationCenter.defaultCenter().addObserver("takenPhotoEvent", this);
	}
}
