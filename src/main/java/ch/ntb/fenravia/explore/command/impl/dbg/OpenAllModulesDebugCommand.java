/*
 * Debug command that starts a fixed list of nineteen activities one after another through
 * AppContext, to open each screen module in turn. Each start goes through startSaveActitvity,
 * which logs an InvalidObjectException from the start call and carries on. Because of that, an
 * activity rejected in that way does not stop the rest. The command is always enabled and left out
 * of tracking.
 */
package ch.ntb.fenravia.explore.command.impl.dbg;

import android.app.Activity;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.EventDescriptionActivity;
import ch.ntb.fenravia.explore.ui.NavigationActivity;
import ch.ntb.fenravia.explore.ui.NavigationStepByStepActivity;
import ch.ntb.fenravia.explore.ui.PerformanceActivity;
import ch.ntb.fenravia.explore.ui.PhotoWallActivity;
import ch.ntb.fenravia.explore.ui.PoiInMapActivity;
import ch.ntb.fenravia.explore.ui.RouteOptionsActivity;
import ch.ntb.fenravia.explore.ui.SosActivity;
import ch.ntb.fenravia.explore.ui.SuchePoiActivity;
import ch.ntb.fenravia.explore.ui.TermsAndConditionsActivity;
import ch.ntb.fenravia.explore.ui.TourDetailActivity;
import ch.ntb.fenravia.explore.ui.VideoActivity;
import ch.ntb.fenravia.explore.ui.WebsiteActivity;
import ch.ntb.fenravia.explore.ui.explore.ExploreActivity;
import ch.ntb.fenravia.explore.ui.gallery.FenraviaGalleryActivity;
import ch.ntb.fenravia.explore.ui.gastro.GastroSubthemesActivity;
import ch.ntb.fenravia.explore.ui.gastro.GastroThemesActivity;
import ch.ntb.fenravia.explore.ui.poi_description.PoiDescriptionActivity;
import ch.ntb.fenravia.explore.ui.tour_tip.TourTipActivity;

import java.io.InvalidObjectException;

public class OpenAllModulesDebugCommand extends AbstractCommand {
	public static String COMMAND_ID = "kDebugOpenAllModulesDebugCommand";
	
	public OpenAllModulesDebugCommand() {
	}
	
	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void executeWithArgs(CommandArgs args) throws Exception {
		// The activities are started in this listed order; adding a screen module to the check
		// means adding a line here.
		startSaveActitvity(VideoActivity.class);
		startSaveActitvity(TermsAndConditionsActivity.class);
		startSaveActitvity(ExploreActivity.class);
		startSaveActitvity(PhotoWallActivity.class);
		startSaveActitvity(FenraviaGalleryActivity.class);
		startSaveActitvity(WebsiteActivity.class);
		startSaveActitvity(PoiInMapActivity.class);
		startSaveActitvity(RouteOptionsActivity.class);
		startSaveActitvity(NavigationActivity.class);
		startSaveActitvity(NavigationStepByStepActivity.class);
		startSaveActitvity(TourTipActivity.class);
		startSaveActitvity(TourDetailActivity.class);
		startSaveActitvity(GastroThemesActivity.class);
		startSaveActitvity(GastroSubthemesActivity.class);
		startSaveActitvity(SuchePoiActivity.class);
		startSaveActitvity(PoiDescriptionActivity.class);
		startSaveActitvity(SosActivity.class);
		startSaveActitvity(EventDescriptionActivity.class);
		startSaveActitvity(PerformanceActivity.class);
	}
	/**
	 * Only InvalidObjectException is caught, and it is logged at debug level. Any other exception
	 * from startActivityByClass leaves executeWithArgs and skips the activities still to come.
	 */
	private void startSaveActitvity(Class<? extends Activity> activityClass) {
		try {
			AppContext.instance().startActivityByClass(activityClass);
		} catch (InvalidObjectException e) {
			FenraviaLog.d(e.toString());
		}
	}


	
	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public boolean isTrackingEnabled() {
		return false;
	}
}
