/*
 * Supplies the current route's distance divided by 1000 as a whole-number label, or "-" when
 * AppContext has no current route. The constructor subscribes to point-of-interest and route
 * change notifications. Each notification fires this command's change event and reposts a
 * notification under COMMAND_ID. The label is recomputed from AppContext on every read.
 */
package ch.ntb.fenravia.explore.command.impl.content;

import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.math.RoundingMode;
import java.text.NumberFormat;

public class CurrentRouteDistanceTextCommand extends AbstractCommand implements Notifiable {

	static public String COMMAND_ID = "kContentCurrentRouteDistanceTextCommand";

	public CurrentRouteDistanceTextCommand() {
		NotificationCenter.defaultCenter().addObserver("currentPointOfInterestChangedEvent", this);
        NotificationCenter.defaultCenter().addObserver("currentRouteChangedEvent", this);
	}
	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void notify(FenraviaNotification message) {
		this.fireChanged();
		// post a notification so command listeners get updates
		NotificationCenter.defaultCenter().postNotification(this, COMMAND_ID, null);
	}

	@Override
	public String getCommandLabelWithArgs(CommandArgs commandArgs) {

		// The formatter uses the default locale, so grouping separators follow the device. For
		// example, 1234567 / 1000.0 prints as "1,235" in an English locale.
		NumberFormat fmt = NumberFormat.getNumberInstance();
		fmt.setMaximumFractionDigits(0);
		// With no fraction digits and HALF_UP rounding, a distance of 12500 gives 12.5 and formats
		// as "13", while 12499 gives "12".
		fmt.setRoundingMode(RoundingMode.HALF_UP);

		String distanceString = "";
        Route route = AppContext.instance().getCurrentRoute();
        if(route != null){
			// Dividing by 1000.0 keeps the fraction, so rounding decides the last digit rather
			// than integer truncation.
			distanceString = fmt.format(route.getDistance() / 1000.0);
		}else{
			distanceString = "-";
		}
        
		return distanceString;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}

	@Override
	public boolean isContentProviderCommandOnly() {
		return true;
	}
}
