/*
 * Vibrates the device when a vibrateEvent notification is posted. The lazily created singleton
 * fetches the Vibrator service from the current activity and registers itself for that event in
 * init, so instance() has to be called once, while an activity is current, before events have any
 * effect.
 */
package ch.ntb.fenravia.explore.util;

import android.os.Vibrator;

import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.context.AppContext;

public class FenraviaVibrator implements Notifiable
{
	public static String vibrateEvent = "vibrateEvent";
	
	public static synchronized FenraviaVibrator instance()
	{
		if (_instance == null)
		{
			_instance = new FenraviaVibrator();			
			_instance.init();
        }
		
		return _instance;
	}
	
	// a single "global" instance of this manager
	private static FenraviaVibrator _instance = null;
	
	private Vibrator vibrator;
	
	private int VIBRATE_DURATION = 35;
	
	private FenraviaVibrator()
	{
		
	}
	
	private void init(){
		vibrator = (Vibrator) AppContext.instance().getCurrentActivity().getSystemService(AppContext.instance().getCurrentActivity().VIBRATOR_SERVICE);
		
		NotificationCenter.defaultCenter().addObserver(vibrateEvent, this);
	}

	@Override
	public void notify(FenraviaNotification n)
	{
		if (n.getId().equals(vibrateEvent)){
			int factor=1;
			if(n.getInfo()!=null){
				// The optional info is cast to Integer and multiplies the 35 ms base; for example,
				// info 3 gives a 105 ms vibration.
				factor = (Integer) n.getInfo();
			}
			vibrator.vibrate(VIBRATE_DURATION * factor);
		}
	}

}
