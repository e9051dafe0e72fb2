package ch.ntb.fenravia.explore.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.impl.ReturnToPreviousCommandClearWebView;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * This Activity shows the current website URL in an in-app WebView with JavaScript enabled.
 * It finishes when the ReturnToPreviousCommandClearWebView
 * notification is posted.
 */
public class WebsiteActivity extends BaseActionBarActivity implements Notifiable {

	private static final String LAYOUT_ID_IDENTIFIER_ACTIVITY_WEBSITE = "activity_website";
	/**
	 * Resolved by name through the resource provider, like the layout name above.
	 */
	private static final String WEB_VIEW_ID_IDENTIFIER = "website_web_view";
    /**
     * Subclasses may set this after super.onCreate; it is only read from onResume on, and again
     * whenever the page asks for the location.
     */
    protected boolean needsGeolocation;
    protected WebView webView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The plain website screen does not share the location with the page.
        needsGeolocation = false;

        // set content view
		int layoutId = getResourceProvider().getLayoutRecourceId(LAYOUT_ID_IDENTIFIER_ACTIVITY_WEBSITE);
		this.setContentView(layoutId);


		// registerNotification
		registerNotifications();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so that it picks up the current website URL from AppContext.
        openInAppBrowser(AppContext.instance().getWebsiteURL());
        // onCreate and onResume both register; registerNotifications removes the earlier
        // registration first, so there is no duplicate.
        registerNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused the activity is not registered, so a close notification posted during that
        // time will not finish it.
        unregisterNotifications();
    }

    @Override
    public void onBackPressed() {
        // Leaves the screen even when the WebView has earlier pages it could go back to.
        this.finish();
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void openInAppBrowser(String URL) {

        // webView stays null until the first onResume, which calls this method.
        webView = (WebView)findViewById(getResourceProvider().getIdR(WEB_VIEW_ID_IDENTIFIER));

        webView.getSettings().setJavaScriptEnabled(true);
        // Read on each call, so a needsGeolocation set by a subclass after super.onCreate is in
        // effect here.
        webView.getSettings().setGeolocationEnabled(needsGeolocation);

        // A plain WebViewClient keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Answered from the field at the time the page asks, without remembering the
                // answer, so a later change of needsGeolocation takes effect.
                callback.invoke(origin, needsGeolocation, false);
            }
        });

        // Loads anew on every resume, so returning to the screen drops the page state and starts
        // again at the URL.
        webView.loadUrl(URL);
    }

    @Override
    public void notify(FenraviaNotification notify) {
        if (notify.getId().equals(ReturnToPreviousCommandClearWebView.COMMAND_ID)) {
            // Only this id closes the screen; other notifications are ignored.
            this.finish();
        }
    }

    private void unregisterNotifications() {
        NotificationCenter.defaultCenter().removeObserver(this);
    }

    private void registerNotifications() {
        unregisterNotifications();
        NotificationCenter.defaultCenter().addObserver(ReturnToPreviousCommandClearWebView.COMMAND_ID, this);
    }

}
