/*
 * Shows a horizontal bar and label for a data download, driven by the shared NotificationCenter.
 * The view subscribes while it is attached to a window and drops the subscription when it is
 * detached. On every notification it is visible only while the app state reports INPROGRESS.
 * Progress events also update the label and the bar from their payload. In edit mode inflation is
 * skipped, so the bar and label stay unset.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import ch.ntb.fenravia.base.io.DataDownloader;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * A UI view showing the progress of the data download
 *
 */
public class DataDownloaderView extends LinearLayout implements Notifiable {
	/**
	 * Resolved when the field initializer runs, before the constructor body, and used both for the
	 * label text color and for the bar's tint.
	 */
	private int colorProgressBar = AppContext.instance().getResourceProvider().getColorR("data_downloader_view_color_2");

	private ProgressBar bar;
	private TextView text;
	/**
	 * Inflates the layout and applies the progress color
	 */
	public DataDownloaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
				
		
		if (!this.isInEditMode()) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			int viewId = AppContext.instance().getResourceProvider().getLayoutRecourceId("data_downloader_view");
			inflater.inflate(viewId, this, true);
			
			int barID = AppContext.instance().getResourceProvider().getIdR("progressBar1");
			bar = (ProgressBar)findViewById(barID);
			int textID = AppContext.instance().getResourceProvider().getIdR("textView1");
			text = (TextView)findViewById(textID);
			
			text.setTextColor(colorProgressBar);
			
			// Starts hidden; it becomes visible only when a later notification arrives while the
			// status is INPROGRESS.
			this.setVisibility(View.GONE);
			bar.getProgressDrawable().setColorFilter(colorProgressBar, PorterDuff.Mode.SRC_IN);
		}
	}

	public DataDownloaderView(Context context) {
		this(context, null);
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

	@Override
	public void notify(FenraviaNotification notify) {
		// Visibility follows the status held in the app state, not the notification's content, so
		// a status-change event with no payload still shows or hides the view.
		DataDownloader.DownloadStatus status = AppContext.instance().getAppState().getDownloadStatus();
				
		switch(status) {
		case INPROGRESS:
			this.setVisibility(View.VISIBLE);
			break;
		default:
			this.setVisibility(View.GONE);
			break;
		}
		
		// Only progress events carry a DataDownloaderProgress payload, so the cast stays inside
		// this check. With the default text and 42 percent, the label reads "Sync data, please
		// wait...  42 %".
		if (notify.getId().equals(DataDownloader.downloadProgressChangedEvent)) {
			DataDownloader.DataDownloaderProgress progress = (DataDownloader.DataDownloaderProgress)notify.getInfo();
			
			text.setText(AppContext.instance().getResourceProvider().getStringR("data_downloader_view_sync", "Sync data, please wait...") + "  " + Math.round(progress.getPercent()) + " %");
			bar.setProgress(progress.getPercent());
		}
	}
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removes this view as an observer before adding it for the two events, the same removal
		// that runs on detach.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(DataDownloader.downloadProgressChangedEvent, this);
		NotificationCenter.defaultCenter().addObserver("downloadStatusChangedEvent", this);
	}
}
