/*
 * Displays the profile picture whose path is stored in the preferences, decoded to the view's
 * measured size. A pre-draw listener records the measured width and height before each draw, and
 * the bitmap is decoded only when the window gains focus. Preference-change notifications,
 * received only while the view is attached, update the path but do not redraw, so a new picture
 * appears the next time the window gains focus.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.FenraviaPreferences;
import ch.ntb.fenravia.explore.util.FenraviaBitmapManager;

import java.io.File;

/***
 * Special {@link ImageView} to display profile-images. Samples the image to
 * the measured size and updates the image path when the preferences change.
 * 
 */
public class ProfileImageView extends ImageView implements Notifiable {
	/**
	 * This file name is appended to the local root directory by getProfileImagePath.
	 */
	public final static String IMAGE_NAME = "ProfileImage.jpg";

	private int finalheight;
	private int finalwidth;
	private String path;
	/**
	 * An alias of this, used inside the anonymous pre-draw listener.
	 */
	private ImageView profileImageView = this; // shortcut

	public ProfileImageView(Context context) {
		super(context);
		this.init();
	}

	public ProfileImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public ProfileImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	/***
	 * Get the located path of the image file onboard local storage.
	 * 
	 * @return located path of the image file onboard local storage.
	 */
	public static String getProfileImagePath() {
		return AppContext.instance().getPathProvider()
				.getLocalRootDirectory()
				+ File.separator + ProfileImageView.IMAGE_NAME;
	}

	/**
	 * Reads the initial path from preferences. finalwidth and finalheight stay 0 until the first
	 * pre-draw pass.
	 */
	private void init() {
		this.path = AppContext.instance().getPreferences()
				.getUserProfilePicturePath();

		ViewTreeObserver vto = this.profileImageView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				finalwidth = profileImageView.getMeasuredWidth();
				finalheight = profileImageView.getMeasuredHeight();

				// Returning true lets the pending draw go ahead.
				return true;
			}
		});
	}

	protected IResourceProvider getResourceProvider() {
		return AppContext.instance().getResourceProvider();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		this.registerNotifications();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		this.unregisterNotifications();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		if (hasWindowFocus) {
			this.setImage();
		}
	}

	private void setImage() {
		// With no usable path, or when decoding fails below, a warning is logged and the current
		// drawable is kept.
		if (this.path == null || this.path.equals("")) {
			FenraviaLog.w("No Bitmap at: %s, can't create profileImage", this.path);
			return;
		}

		Bitmap profileImage = FenraviaBitmapManager.instance()
				.decodeSampledBitmapFromUri(this.path, this.finalwidth,
						this.finalheight);

		if (profileImage == null) {
			FenraviaLog.w("Can't create profileImage with: %s", this.path);
			return;
		}

		this.setImageBitmap(profileImage);

	}

	@Override
	public void notify(FenraviaNotification notify) {
		if (notify.getId().equals("preferencesChanged_FenraviaPreferences")) {
			// The sender is cast to FenraviaPreferences. Only the path changes here; decoding
			// waits for the next focus gain.
			FenraviaPreferences prefs = (FenraviaPreferences) notify.getSender();
			this.path = prefs.getUserProfilePicturePath();
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removing this observer first keeps a reattach from registering it twice.
		this.unregisterNotifications();

		NotificationCenter.defaultCenter().addObserver(
				"preferencesChanged_FenraviaPreferences", this);
	}
}
