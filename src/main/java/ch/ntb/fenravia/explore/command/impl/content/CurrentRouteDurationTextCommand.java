/*
 * Supplies the current route's duration divided by 60 as a whole-number label, or "-" when
 * AppContext has no current route. Point-of-interest and route change notifications each fire this
 * command's change event and repost a notification under COMMAND_ID. Listeners then read a fresh
 * value, which is computed on every call.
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

public class CurrentRouteDurationTextCommand extends AbstractCommand implements Notifiable {

	static public String COMMAND_ID = "kContentCurrentRouteDurationTextCommand";

	public CurrentRouteDurationTextCommand() {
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

		// This is a default-locale formatter with no fraction digits, so large values get locale
		// grouping separators.
		NumberFormat fmt = NumberFormat.getNumberInstance();
		fmt.setMaximumFractionDigits(0);
		// HALF_UP rounds ties upward. A duration of 150 gives 2.5 and prints "3", while 89 gives
		// about 1.48 and prints "1".
		fmt.setRoundingMode(RoundingMode.HALF_UP);

		String timeString = "";
        Route route = AppContext.instance().getCurrentRoute();
        if(route != null){
            // The double divisor 60.0 keeps the fraction, so the rounding mode, not truncation,
            // sets the result.
            timeString = fmt.format(route.getDuration() / 60.0);
        }else{
            timeString = "-";
        }
        
		return timeString;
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
