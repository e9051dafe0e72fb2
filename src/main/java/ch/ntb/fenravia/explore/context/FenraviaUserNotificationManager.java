package ch.ntb.fenravia.explore.context;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.impl.dbg.FenraviaClearAllUserNotificationDebugCommand;
import ch.ntb.fenravia.explore.command.impl.dbg.FenraviaShowUserNotificationDebugCommand;
import ch.ntb.fenravia.explore.ui.gallery.FenraviaGalleryActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * show one User Notification window for each beacon in range 
 * 
 *
 */
public class FenraviaUserNotificationManager implements Notifiable {

	/**
	 * store a map of visited beacon with the timestamp when they where shown
	 */
	private HashMap<Integer, Long> identifierTimestampMap;
	/**
	 * DEBUG: store a map of shown debug notifications with the timestamp when they where shown
	 */
	private HashMap<Integer, Long> DEBUGIdentifierTimestampMap;

	/**
	 * time to block the same notification
	 */
	private static final long timeToShowSameUserNotificationAgain = 7200*1000; //2h to show the same notification
	/**
	 * DEBUG: time to block the same notification
	 */
	private static final long DEBUGTimeToShowSameUserNotificationAgain = 30*1000; //30 sec to show the same notification in debug

	
	private NotificationManager notificationManager;

	private int notificationImageId = R.drawable.ic_launcher;

	
	private int DEBUGNextNotificationIdentifier = 1;
	private int DEBUGMaximumNotificationIdentifier = 3;

	private long[] vibrationPattern = {1000,1000,1000};
	
	public FenraviaUserNotificationManager(){ }

	public void init()
	{
		registerNotifications();
		Context androidContext=AppContext.instance().getAndroidContext();
		identifierTimestampMap	= new HashMap<Integer, Long> ();
		DEBUGIdentifierTimestampMap	= new HashMap<Integer, Long> ();
		//get NOTIFICATION_SERVICE to create notifications
		notificationManager = (NotificationManager) androidContext.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	public void setNotificationImageId(int notificationImageId) {
		this.notificationImageId = notificationImageId;
	}


/**
 * 
 * show one User Notification window for each beacon in range 
 * 
 * @param beaconKey key of the beacon (sent as action and interpretted by the Activity
 * started from this notification)
 */
public void showPoiUserNotification(String beaconKey){
	
	//here we should check if we have already seen this notification 
	int userNotificationId = beaconKeyToIdentifier(beaconKey);
	
	long currentTimeMs = System.currentTimeMillis();
	
	// A beacon is shown again only after more than 2 h (7 200 000 ms) since it was last shown;
	// blockedForMin is the remaining time, e.g. shown 30 min ago leaves 90 min.
	if (identifierTimestampMap.containsKey(userNotificationId)){
		//key exists blocking time to inhibate show again is still valid?
		if ( (currentTimeMs - identifierTimestampMap.get(userNotificationId)) <=timeToShowSameUserNotificationAgain){
			float blockedForMin = (float)( 
					(identifierTimestampMap.get(userNotificationId) - currentTimeMs + timeToShowSameUserNotificationAgain)/(60000.0)
					);
			FenraviaLog.i("User Notification already seen: %s, blocked for %f min", beaconKey, blockedForMin);
			return;
		}else{
			FenraviaLog.d("User Notification %s, time to show again",beaconKey);
		}
	}else{
		FenraviaLog.d("User Notification %s, first time seen",beaconKey);
	}
	// The timestamp is stored only when a point of interest exists, so an unknown key is looked up
	// again on every event.
	PointOfInterest poi = AppContext.instance().getCurrentCustomer().getModel().getPointOfInterest(beaconKey) ;
	if(null == poi){
		FenraviaLog.w("no poi found for %s", beaconKey);
	}else{
	
		// The beacon key travels as the intent action so the opened activity can tell which point
		// of interest to show.
		Intent intent = new Intent(AppContext.instance().getAndroidContext(), AppContext.instance().getUserNotificationHandlerActivityClass());
		intent.setAction(beaconKey);
		//new visit not seen yet (or time to show again)
		identifierTimestampMap.put(userNotificationId, currentTimeMs);
		FenraviaLog.d("Show Usernotification with key %s", beaconKey);
		String title = poi.getName();
		String text = String.valueOf(Html.fromHtml(poi.getDescripion())); 
		// Request code 0 with FLAG_UPDATE_CURRENT: intents differing in action are still distinct
		// PendingIntents, so each beacon keeps its own target.
		PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.instance().getAndroidContext(), 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		showUserNotification(title, text, pendingIntent, userNotificationId);
	}
}

public void showDebugUserNotification(){
	
	long currentTimeMs = System.currentTimeMillis();
	
	String beaconKey = String.valueOf(DEBUGNextNotificationIdentifier);
	
	if (DEBUGIdentifierTimestampMap.containsKey(DEBUGNextNotificationIdentifier)){
		//key exists blocking time to inhibate show again is still valid?
		if ( (currentTimeMs - DEBUGIdentifierTimestampMap.get(DEBUGNextNotificationIdentifier)) <=DEBUGTimeToShowSameUserNotificationAgain){
			float blockedForSec = (float)( 
					(DEBUGIdentifierTimestampMap.get(DEBUGNextNotificationIdentifier) - currentTimeMs +DEBUGTimeToShowSameUserNotificationAgain)/(1000.0)
					);
			FenraviaLog.i("User Notification already seen: %s, blocked for %f sec", beaconKey, blockedForSec);
			return;
		}else{
			FenraviaLog.d("User Notification %s, time to show again",beaconKey);
		}
	}else{
		FenraviaLog.d("User Notification %s, first time seen",beaconKey);
	}
	Intent intent = new Intent(AppContext.instance().getAndroidContext(), FenraviaGalleryActivity.class);
	String title = "Notification #"+DEBUGNextNotificationIdentifier; 
	String text = beaconKey; 
	intent.setAction(beaconKey);
	//new visit not seen yet (or time to show again)
	DEBUGIdentifierTimestampMap.put(DEBUGNextNotificationIdentifier, currentTimeMs);
	PendingIntent pendingIntent = PendingIntent.getActivity(AppContext.instance().getAndroidContext(), 0,
			intent, PendingIntent.FLAG_UPDATE_CURRENT);
	showUserNotification(title,text,pendingIntent, DEBUGNextNotificationIdentifier);

	
	// Debug identifiers cycle 1, 2, 3, 1, and each one has its own 30 s block.
	DEBUGNextNotificationIdentifier++;
	if(DEBUGNextNotificationIdentifier>DEBUGMaximumNotificationIdentifier){
		DEBUGNextNotificationIdentifier = 1;
	}
	
}


@SuppressWarnings("deprecation")
		private void showUserNotification(String title, String text, PendingIntent pendingIntent,int notification_id)
		{
			Context androidContext=AppContext.instance().getAndroidContext();
			Notification notification = null;

			// API 16 and up use build() with high priority and auto cancel; 12..15 use
			// getNotification().
			if (Build.VERSION.SDK_INT >= 16) {
				notification = new Notification.Builder(androidContext)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(notificationImageId)
                .setVibrate(vibrationPattern)
                .setContentIntent(pendingIntent)
				.setPriority(Notification.PRIORITY_HIGH)
                 .setAutoCancel(true)
                 .build();
			}else if (Build.VERSION.SDK_INT < 16 && Build.VERSION.SDK_INT > 11){
				notification = new Notification.Builder(AppContext.instance().getAndroidContext())
				.setContentTitle(title)
                .setContentText(text)
                .setVibrate(vibrationPattern)
                .setSmallIcon(notificationImageId)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .getNotification();
				
			}

			// Reusing the same id replaces an existing notification instead of adding another.
			notificationManager.notify(notification_id, notification);
		}

	/**
	 * removes all User Notifications
	 */
	public void removeAllFenraviaUserNotificationIfAvailable(){
		FenraviaLog.d("remove all User Notification");
		notificationManager.cancelAll();
	}

	/**
	 * removes given User Notifications
	 * @param beaconKey
	 */
	public void removeFenraviaUserNotificationIfAviable(String beaconKey){
		FenraviaLog.d("remove User Notification with key %s", beaconKey);
		int userNotificationId = beaconKeyToIdentifier(beaconKey);
		notificationManager.cancel(userNotificationId);
	}

	/**
	 * removes given debug User Notification
	 * @param actionKey identifier of the debug notification
	 */
	public void removeDebugUserNotification(int actionKey){
		DEBUGIdentifierTimestampMap.remove(actionKey);
		notificationManager.cancel(actionKey);
		
	}



	/**
	 * transfer beacon id, to be able to store it in a map
	 * @param beaconKey in the format xxxx-xxx-xxxx
	 * @return the beacon key without dashes as number, folded into an int
	 */
	private int beaconKeyToIdentifier(String beaconKey) {
		// Dashes are removed and the rest parsed as long and folded into an int, e.g. "12-34"
		// gives 1234; a non-numeric key throws NumberFormatException.
		return Long.valueOf(beaconKey.replace("-", "")).hashCode();
	}




	@Override
	public void notify(FenraviaNotification notify) {
		if(notify.getId().equals("currentBeaconChangedEvent")){
			String beaconKey = (String) notify.getInfo();
			if(beaconKey != null){
				this.showPoiUserNotification(beaconKey);
			}

		}else if(notify.getId().equals(FenraviaShowUserNotificationDebugCommand.COMMAND_ID)){
			this.showDebugUserNotification(); 
		}
		else if(notify.getId().equals(FenraviaClearAllUserNotificationDebugCommand.COMMAND_ID)){
			Iterator<Map.Entry<Integer, Long>> it = this.DEBUGIdentifierTimestampMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, Long> pair = it.next();
				this.removeFenraviaUserNotificationIfAviable(String.valueOf(pair.getKey()));
				// Removal through the iterator keeps the iteration valid while the map is emptied.
				it.remove(); // avoids a ConcurrentModificationException
			}
		}

	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		// Removing first keeps a repeated init from registering this observer twice and receiving
		// every event twice.
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver("currentBeaconChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(FenraviaShowUserNotificationDebugCommand.COMMAND_ID, this); //for debugging
		NotificationCenter.defaultCenter().addObserver(FenraviaClearAllUserNotificationDebugCommand.COMMAND_ID, this); // for debugging
		
	}


}
