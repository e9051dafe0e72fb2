/*
 * Observing follows the lifecycle: the activity registers in onCreate and again on each resume and
 * is removed on pause. So the close notification only takes effect while the activity is in the
 * foreground. Each resume reloads the image from AppContext's current image URL through Glide,
 * with memory and disk caching both off, so a changed file or URL is never served from a cache.
 */
package ch.ntb.fenravia.explore.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.impl.ReturnToPreviousCommandClearWebView;
import ch.ntb.fenravia.explore.context.AppContext;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.github.chrisbanes.photoview.PhotoView;

/**
 * This Activity shows the current image URL in a zoomable PhotoView.
 * It finishes when the ReturnToPreviousCommandClearWebView
 * notification is posted.
 */
public class ImageActivity extends BaseActionBarActivity implements Notifiable {

	private static final String LAYOUT_ID_IDENTIFIER_ACTIVITY_PROFILE = "activity_image";
    protected boolean needsGeolocation;
    protected PhotoView photoview;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        needsGeolocation = false;

        // set content view
		int layoutId = getResourceProvider().getLayoutRecourceId(LAYOUT_ID_IDENTIFIER_ACTIVITY_PROFILE);
		this.setContentView(layoutId);


		// registerNotification
		registerNotifications();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // The image is reloaded on every resume, so a URL changed while the activity was paused is
        // picked up.
        openInAppBrowser(AppContext.instance().getImageUrl());
        registerNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterNotifications();
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void openInAppBrowser(String URL) {

        photoview = (PhotoView)findViewById(getResourceProvider().getIdR("photo_view"));
        String bitmapPath = AppContext.instance().getImageUrl();

        // Load the image with Glide, bypassing memory and disk cache
        Glide.with(this).load(bitmapPath).asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // Runs only once the bitmap is ready; if the load fails, the PhotoView
                        // keeps whatever it showed before.
                        photoview.setImageBitmap(resource);
                    }
                });
    }

    @Override
    public void notify(FenraviaNotification notify) {
        // Any other notification id is ignored, so the activity stays open.
        if (notify.getId().equals(ReturnToPreviousCommandClearWebView.COMMAND_ID)) {
            this.finish();
        }
    }

    private void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void registerNotifications() {
        // Called from both onCreate and onResume; each call removes this observer before adding it
        // again for the close notification.
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver(ReturnToPreviousCommandClearWebView.COMMAND_ID, this);
    }

}
