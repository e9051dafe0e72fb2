package ch.ntb.fenravia.explore.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.navigation.NavigationStepDetail;
import ch.ntb.fenravia.base.navigation.step.INavigationStep;
import ch.ntb.fenravia.explore.context.AppContext;

/**
 * Lists the steps of the current navigation route, one row per step with its text and icon. The
 * navigation service is stopped by the command that opens this screen, so the list is built from
 * the route's navigation stack on resume.
 */
public class NavigationStepByStepActivity extends BaseActionBarActivity {

	private static final String LAYOUT_ID_IDENTIFIER = "navigation_step_by_step_activity";
	private static final String STEP_LIST_ID_IDENTIFIER = "navigationStepList";
	private static final String STEP_ITEM_LAYOUT_ID_IDENTIFIER = "navigation_step_by_step_item";
	private static final String STEP_ITEM_TEXT_ID_IDENTIFIER = "navigationStepText";
	private static final String STEP_ITEM_ICON_ID_IDENTIFIER = "navigationStepIcon";

	private ViewGroup stepList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getResourceProvider().getLayoutRecourceId(LAYOUT_ID_IDENTIFIER);
		setContentView(layoutId);

		// Looked up once here; showSteps refills it on every resume.
		stepList = (ViewGroup) findViewById(getResourceProvider().getIdR(STEP_LIST_ID_IDENTIFIER));
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSteps();
	}

	private void showSteps() {
		IResourceProvider resourceProvider = getResourceProvider();
		LayoutInflater inflater = LayoutInflater.from(this);

		// Old rows are removed first, so a resume does not add the steps twice.
		stepList.removeAllViews();

		NavigationRoute route = AppContext.instance().getCurrentRoute();
		// Without a current route the list stays empty after the removal above.
		if (route == null) {
			FenraviaLog.w("no current route, no navigation steps to show");
			return;
		}

		// The remaining steps in route order; steps already passed by the navigation are left out.
		for (INavigationStep step : route.get_navigationStack().getRemainingStepList()) {
			NavigationStepDetail detail = step.getNavDetail();

			// Inflated with stepList as parent but not attached (false), so the row gets layout
			// params for the list. addView below attaches it.
			View row = inflater.inflate(resourceProvider.getLayoutRecourceId(STEP_ITEM_LAYOUT_ID_IDENTIFIER), stepList, false);
			TextView text = (TextView) row.findViewById(resourceProvider.getIdR(STEP_ITEM_TEXT_ID_IDENTIFIER));
			ImageView icon = (ImageView) row.findViewById(resourceProvider.getIdR(STEP_ITEM_ICON_ID_IDENTIFIER));

			// Each row shows the detail of its own step, in the order of the remaining step list.
			text.setText(detail.getText());
			// Poi steps have no icon name; the row then shows no icon.
			icon.setImageDrawable(resourceProvider.getDrawableR(detail.getIconResourceName(), null));

			stepList.addView(row);
		}
	}
}
