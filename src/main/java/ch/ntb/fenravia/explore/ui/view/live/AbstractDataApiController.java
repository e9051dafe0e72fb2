/*
 * Base for views that show live data figures. Subclasses implement updateLiveView, and this class
 * calls it when one of three data-provider notifications arrives: true for the failed event, false
 * for the succeeded and up-to-date events. Registration with the default NotificationCenter
 * follows the container view: it is made in the constructor, made again each time the view is
 * attached to a window, and removed on detach. applyTextToView lets subclasses fill a TextView,
 * found by resource name inside the container, with a value.
 */
package ch.ntb.fenravia.explore.ui.view.live;

import android.view.View;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

import java.security.InvalidParameterException;

public abstract class AbstractDataApiController implements Notifiable {
	
	/**
	 * Resource names of the label views that subclasses pass to applyTextToView.
	 */
	protected static final String LOF_SLOPES_LABEL_NAME = "open_slopes_len";
	protected static final String NOF_SLOPES_LABEL_NAME = "open_slopes_nr";
	protected static final String NOF_FACILITIES_LABEL_NAME = "open_lifts_nr";
	protected static final String NOF_BIKETRAILS_LABEL_NAME = "open_biketrails_nr";
	protected static final String NOF_RESTAURANTS_LABEL_NAME = "restaurants_nr";
	
	protected View containerView;

	//Constructor
	public AbstractDataApiController(View containerView) {
		// A null container is rejected at once, because every lookup in applyTextToView and the
		// attach listener depend on it.
		super();
		if(containerView == null) {
			throw new InvalidParameterException("containerView");
		}
		this.containerView = containerView;
		
		// Registering here covers the time before the first attach callback; the listener below
		// keeps registration in step with later attach and detach events.
		registerNotifications();
		this.containerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
				registerNotifications();
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				unregisterNotifications();
			}
		});
	}
	
	/**
	 * helper method to update views
	 * @param text 
	 * @param viewName resource name of the view to be filled with text
	 */
	protected void applyTextToView(String text, String viewName) {
		IResourceProvider rp = AppContext.instance().getResourceProvider();
		// Without a resource provider nothing is updated and no error is raised.
		if(rp != null){
			// Integer.MIN_VALUE is passed as the default and checked right after, so an unknown
			// view name leaves the views unchanged.
			int viewId = rp.getIdR(viewName, Integer.MIN_VALUE);
			if(viewId == Integer.MIN_VALUE) {
				return;
			}

			View view = this.containerView.findViewById(viewId);
			// instanceof is also false for null, so a missing view or one that is not a TextView
			// is skipped quietly.
			if(!(view instanceof TextView)) {
				return;
			}

			TextView textView = (TextView) view;
			textView.setText(text);
		}
	}
	
	protected abstract void updateLiveView(boolean isOffline);

	@Override
	public void notify(FenraviaNotification notify) {
		// Ids are compared one by one, and any other notification id is ignored.
		if(notify.getId().equals("dataApiProviderFailedEvent")){
			updateLiveView(true);
		}
		
		if(notify.getId().equals("dataApiProviderSucceededEvent")){
			updateLiveView(false);
		}
		
		if(notify.getId().equals("dataApiProviderUpToDateEvent")){
			updateLiveView(false);
		}
		
	}
	
	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Clears earlier registrations of this observer before adding the three again, since this
		// runs both in the constructor and on every attach.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver("dataApiProviderFailedEvent", this);
		NotificationCenter.defaultCenter().addObserver("dataApiProviderSucceededEvent", this);
		NotificationCenter.defaultCenter().addObserver("dataApiProviderUpToDateEvent", this);
	}
}
