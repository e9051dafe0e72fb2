/*
 * Shows a video screen with a play-button overlay and subscribes to download notifications for its
 * whole lifetime, registering in onCreate and removing in onDestroy. When the launching intent
 * does not set needsToShowStartupVideo to true, the screen closes itself 1500 ms after creation.
 * playVideo and pauseVideo start or pause the VideoView and toggle the overlay, keeping isPlaying
 * in step. The notification handler matches three event ids, and views and the button drawable are
 * looked up by name through the resource provider.
 */
package ch.ntb.fenravia.explore.ui;

import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

public class VideoActivity extends BaseActionBarActivity implements Notifiable {

	/**
	 * True between playVideo and the next pauseVideo.
	 */
	private boolean isPlaying = false;
	private VideoView mVideoView;
	private ImageView pausePlay;
	private Drawable drawable;
	private Uri uri;
	private RelativeLayout relativeLayoutMain;
	
	/**
	 * Resource names, turned into ids and drawables at runtime by the resource provider.
	 */
	private String VIDEO_VIEW_NAME_ID = "videoview"; 
	private String LAYOUT_NAME_ID = "activity_video";
	private String RELATIVE_LAYOUT_NAME_ID = "video_relativeLayoutMain";
	private String BUTTON_DRAWABLE_NAME_ID = "img_btn_play";
	private String BUTTON_NAME_ID = "playButton";
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setContentView(getResourceProvider().getLayoutRecourceId(LAYOUT_NAME_ID));
		
		// Observers are registered in onCreate and removed in onDestroy.
		this.registerNotifications();
		
        this.getWindow().setFormat(PixelFormat.UNKNOWN); 
        
        int mVideoViewId = getResourceProvider().getIdR(VIDEO_VIEW_NAME_ID); 
        mVideoView = (VideoView)findViewById(mVideoViewId);
        int relativeLayoutMainId = getResourceProvider().getIdR(RELATIVE_LAYOUT_NAME_ID);   
        relativeLayoutMain = (RelativeLayout) findViewById(relativeLayoutMainId);  
        drawable = getResourceProvider().getDrawableR(BUTTON_DRAWABLE_NAME_ID); 
        int pausePlayId = getResourceProvider().getIdR(BUTTON_NAME_ID); 
        pausePlay = (ImageView) findViewById(pausePlayId);
        // The play button starts out visible with the img_btn_play drawable, the same one
        // pauseVideo puts back.
        pausePlay.setImageDrawable(drawable);
        pausePlay.setVisibility(View.VISIBLE);
        
        final int[] finishCount = { 0 };
        // Defaults to false, so an intent without this extra takes the auto-close path.
        final boolean needsToShowStartupVideo = getIntent().getBooleanExtra("needsToShowStartupVideo", false);

        // without a startup video the activity closes itself after a short delay
        if (!needsToShowStartupVideo) {
        	// Created on the main thread in onCreate, so the delayed Runnable runs on the UI
        	// thread, where finish can be called.
        	final Handler handler = new Handler();
            
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	                finishCount[0]++;
	                VideoActivity.this.finish();
	            }
	        }, 1500);
        }
    }
    @Override
    protected void onStart() {
    	super.onStart();
    }
    @Override
    protected void onResume() {
    	super.onResume();
    }
 
    /**
     * Returning true lets the options menu be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true; 
    }

    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	// Unregistering before super.onDestroy pairs with the registration made in onCreate.
    	this.unregisterNotifications();
    	super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The menu key is consumed here and never reaches the parent; every other key gets the
        // default handling.
        return keyCode == KeyEvent.KEYCODE_MENU || super.onKeyDown(keyCode, event);
    }
    
    private void playVideo() {
    	isPlaying = true;
    	mVideoView.start();
    	// The overlay is hidden while playing, and pauseVideo shows it again.
    	pausePlay.setVisibility(View.GONE);
    }
    
    private void pauseVideo() {
    	isPlaying = false;
    	mVideoView.pause();
    	pausePlay.setImageDrawable(drawable);
    	pausePlay.setVisibility(View.VISIBLE);
    }
    
    public void notify(FenraviaNotification notify) {
    	if (notify.getId().equals(DataDownloader.downloadStartetEvent))
    	{	
			
    	}
    	else if (notify.getId().equals(DataDownloader.downloadFailedEvent))
    	{
    		
    	}
    	else if (notify.getId().equals("thumnailsCreatedEvent"))
    	{
    	}
	}
    
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Clearing earlier registrations first keeps this activity from being subscribed twice to
		// the same event.
		this.unregisterNotifications();

		NotificationCenter.defaultCenter().addObserver(DataDownloader.downloadStartetEvent, this);
		NotificationCenter.defaultCenter().addObserver(DataDownloader.downloadFailedEvent, this);
		NotificationCenter.defaultCenter().addObserver("thumnailsCreatedEvent", this);
	}
}
