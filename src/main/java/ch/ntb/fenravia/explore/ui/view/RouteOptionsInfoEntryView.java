/*
 * Shows one route option as a coloured row: a category label, the distance and duration, and
 * arrows marking whether it is the current route. The optional XML attribute category decides
 * which of AppContext's current routes the row binds to, and without it the row binds to the
 * current route. handleCurrentRoutesChanged fills the shared route field, which
 * updateRouteOptionsEntryView and updateSelection then read, so it must run first. That happens on
 * attach and on "currentRoutesChangedEvent", while "currentRouteChangedEvent" only refreshes the
 * arrows.
 */
package ch.ntb.fenravia.explore.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.ICommandView;
import ch.ntb.fenravia.explore.command.impl.StartNavigationOrSelectRouteCommand;
import ch.ntb.fenravia.explore.context.AppContext;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.List;

/**
 * View for displaying Route Options entries.
 */
public class RouteOptionsInfoEntryView extends RelativeLayout implements Notifiable {

	/**
	 * The resource provider turns this name into a layout id in init. The layout must contain
	 * views whose id names match the strings below.
	 */
	private static final String ROUTE_OPTIONS_INFO_ENTRY_VIEW_LAYOUT_NAME = "route_options_info_entry_view";

	private String category;
	
	/**
	 * Holds a Route when one is bound. Otherwise it holds the category String itself, or whatever
	 * getCurrentRoute returned; the update methods branch on instanceof Route.
	 */
	private Object route;

	private TextView txtCategory;

	private TextView txtDistance;
	
	private TextView txtDistanceUnit;

	private TextView txtDuration;

	private TextView txtTimeUnit;
	
	private ImageView imgArrowUp;
	
	private ImageView imgArrowRight;
	
	private View viewTouchRegion;

	private View contentView;

	/**
	 * These id names are resolved at run time through IResourceProvider.getIdR in init rather than
	 * through R.id constants.
	 */
	private String RouteOptionsInfoEntryView_txtCategory = "txtCategory";

	private String RouteOptionsInfoEntryView_txtDistance = "txtDistance";
	private String RouteOptionsInfoEntryView_txtDuration = "txtDuration";


	private String RouteOptionsInfoEntryView_txtTimeUnit = "txtTimeUnit";


	private String RouteOptionsInfoEntryView_txtStart = "txtStart";
	

	private String RouteOptionsInfoEntryView_txtDistanceUnit = "txtDistanceUnit";


	private String RouteOptionsInfoEntryView_imgArrowUp = "imgArrowUp";


	private String RouteOptionsInfoEntryView_imgArrowRight = "imgArrowRight";


	private String RouteOptionsInfoEntryView_viewTouchRegion = "viewTouchRegion";
	
	private String RouteOptionsInfoEntryView_contentView = "contentView";



	/**
	 * This constructor reads no attributes, so category stays null and the view follows the
	 * current route.
	 */
	public RouteOptionsInfoEntryView(Context context) {
		super(context);
		FenraviaLog.w("No attributes set to RouteOptionsInfoEntryView");
		init();
	}

	/**
	 * applyAttributes runs before init, so category is already known before the layout is
	 * inflated.
	 */
	public RouteOptionsInfoEntryView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(attrs);
		init();
	}

	public RouteOptionsInfoEntryView(final Context context,
			final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		applyAttributes(attrs);
		init();
	}

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this view, so
	 * findViewById on this finds them. contentView and both arrows must exist in the layout,
	 * because hideContentsViews, showContentsViews and updateSelection use them without checking.
	 */
	private void init() {
		final IResourceProvider resourceProvider = AppContext.instance()
				.getResourceProvider();
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final int layoutID = resourceProvider
				.getLayoutRecourceId(ROUTE_OPTIONS_INFO_ENTRY_VIEW_LAYOUT_NAME);
		inflater.inflate(layoutID, this, true);

		this.txtCategory = (TextView) findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_txtCategory));
		this.txtDistance = (TextView) findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_txtDistance));
		this.txtDuration = (TextView) findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_txtDuration));

		this.txtDistanceUnit = (TextView) findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_txtDistanceUnit));
		this.txtTimeUnit = (TextView) findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_txtTimeUnit));

		this.txtCategory = (TextView) findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_txtCategory));
		
		this.imgArrowRight = (ImageView) findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_imgArrowRight));
		
		this.imgArrowUp = (ImageView) findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_imgArrowUp));
		
		this.viewTouchRegion  = findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_viewTouchRegion));
		
		this.contentView  = findViewById(resourceProvider
				.getIdR(RouteOptionsInfoEntryView_contentView));
		
	}

	/**
	 * Only the category attribute is read. The TypedArray is recycled in finally, even if reading
	 * fails.
	 */
	private void applyAttributes(final AttributeSet attrs) {
		if (attrs != null) {
			final TypedArray typedArray = getRootView().getContext()
					.obtainStyledAttributes(attrs,
							R.styleable.RouteOptionsInfoEntryView);
			try {
				final int count = typedArray.getIndexCount();
				for (int i = 0; i < count; ++i) {
					final int attr = typedArray.getIndex(i);
					if (attr == R.styleable.RouteOptionsInfoEntryView_category) {
						category = typedArray
								.getString(R.styleable.RouteOptionsInfoEntryView_category);
					}
				}
			} finally {
				typedArray.recycle();
			}
		}

	}
	
	/**
	 * Example: with category "fast" and routes whose highest categories are "fast" and "short",
	 * the "fast" route is bound. The loop does not break, so if two routes match, the later one in
	 * the list wins. If none match, or the list is null, the category String is stored so the row
	 * can still show its label.
	 */
	public void handleCurrentRoutesChanged() {
		if (category == null || "".equals(category)) {
			route = (Object) AppContext.instance().getCurrentRoute();
		} else {
			List<NavigationRoute> currentRoutes = AppContext.instance().getCurrentRoutes();
			boolean categoryExists = false;
			if (currentRoutes != null) {
				// The loop variable shadows the route field, which is why the assignment uses
				// this.route.
				for (Route route : currentRoutes) {
					if (route.getHighestCategory().equals(category)) {
						this.route = route;
						categoryExists = true;
					}
				}
			}
			if (!categoryExists) {
				route = (Object) category;
			}
		}
	}

	/**
	 * Registration, route resolution and redraw happen on every attach, so a reattached row
	 * reflects the routes as they are now.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerNotifications();

		handleCurrentRoutesChanged();
		updateRouteOptionsEntryView();

	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		unregisterNotifications();
	}

	/**
	 * Background colour is the category colour when a category is set, and 0 otherwise. The cases
	 * that follow are a category with no bound route (label only, content hidden) and a bound
	 * Route (figures shown and the touch command updated). With neither a category nor a Route,
	 * the label key becomes "route_options_" with nothing after it.
	 */
	private void updateRouteOptionsEntryView() {

		String txtCategoryString = "";

		String numberDistanceString = "";
		String numberDurationString = "";

		int color = 0;
		IFenraviaConfiguration fenraviaConfiguration = AppContext.instance().getFenraviaConfiguration();
		if (category != null && !"".equals(category)) {
			color = fenraviaConfiguration.getCategoryColor(category);
		}
		this.setBackgroundColor(color);
		Route fenraviaRoute = null;
		if (route instanceof Route) {
			fenraviaRoute = (Route) route;
		}
		
		// Content is hidden first, so only the bound-route branch below makes the figures visible.
		hideContentsViews();
		
		if ((category != null && !"".equals(category))
				&& fenraviaRoute == null) {
			color = fenraviaConfiguration.getCategoryColor(category);
			txtCategoryString = category;
		} else if (fenraviaRoute != null) {

			color = fenraviaConfiguration.getCategoryColor(fenraviaRoute.getHighestCategory());

			showContentsViews();
			
			// Zero fraction digits with HALF_UP: a getDistance of 12499 gives 12.499, shown as
			// "12", and 12500 gives "13". A duration of 930 gives 15.5, shown as "16". The number
			// instance also applies the locale's grouping separators.
			final NumberFormat fmt = NumberFormat.getNumberInstance();
			fmt.setMaximumFractionDigits(0);
			fmt.setRoundingMode(RoundingMode.HALF_UP);

			// Assumes the bound Route is a NavigationRoute. With a category this holds, because it
			// came from a List<NavigationRoute>.
			NavigationRoute navigationRoute = (NavigationRoute) route;

			numberDistanceString = fmt.format(navigationRoute.getDistance() / 1000.0);
			numberDurationString = fmt.format(navigationRoute.getDuration() / 60.0); // seconds -> mins

			txtCategoryString = navigationRoute.getHighestCategory();

			// The touch region's existing StartNavigationOrSelectRouteCommand is reused; otherwise
			// a new one is attached. Either way, it receives this row's category and route on
			// every refresh, so a tap acts on the latest binding.
			ICommandView commandView = null;
			if (viewTouchRegion != null && viewTouchRegion instanceof ICommandView) {
				commandView = (ICommandView) viewTouchRegion;
			}
			

			StartNavigationOrSelectRouteCommand command = null;
			if (commandView.getCommand() != null && commandView.getCommand() instanceof StartNavigationOrSelectRouteCommand) {
				command = (StartNavigationOrSelectRouteCommand) commandView.getCommand();
			} 
			if (command == null) {
				command = new StartNavigationOrSelectRouteCommand();
				commandView.setCommand(command);
			}
			command.setCategory(category);
			command.setNaviagtionRoute(navigationRoute);
			
		}

		this.setBackgroundColor(color);

		if (numberDistanceString != null || "".equals(numberDistanceString)) {
			txtDistance.setText(numberDistanceString);
		}
		if (txtDuration != null || "".equals(txtDuration)) {
			txtDuration.setText(numberDurationString);
		}

		// Example: category "fast" gives the key "route_options_fast", and the localised string
		// found for that key replaces the raw category name.
		String routeOptionsKey = String.format("route_options_%s",
				txtCategoryString);
		final IResourceProvider resourceProvider = AppContext.instance()
				.getResourceProvider();
		txtCategoryString = resourceProvider.getStringR(routeOptionsKey);
		if (txtCategoryString == null) {
			txtCategoryString = resourceProvider.getStringR(txtCategoryString
					, txtCategoryString);
		}

		if (txtCategory != null || "".equals(txtCategory)) {
			txtCategory.setText(txtCategoryString);
		}

		// Arrows are refreshed last, after the route binding is final.
		updateSelection();

	}
	
	private void hideContentsViews() {
		this.contentView.setVisibility(View.GONE);	
	}
	
	private void showContentsViews() {
		this.contentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Selection is by object identity with AppContext's current route: the same object shows the
	 * up arrow, any other shows the right arrow. A non-Route binding leaves the arrows as they
	 * were and only logs a warning.
	 */
	private void updateSelection() {
		if (route instanceof Route) {
			Route fenraviaRoute = null;
			fenraviaRoute = (Route) route;
			if (fenraviaRoute != null) {
				if (AppContext.instance().getCurrentRoute() == fenraviaRoute) {
					this.imgArrowUp.setVisibility(View.VISIBLE);
					this.imgArrowRight.setVisibility(View.GONE);
				} else {
					this.imgArrowUp.setVisibility(View.GONE);
					this.imgArrowRight.setVisibility(View.VISIBLE);
				}	
			}
		} else {
			FenraviaLog.w("Route not instance of Route, %s", category);
		}
	}

	@Override
	public void notify(final FenraviaNotification notify) {
		if (notify.getId().equals("currentRouteChangedEvent")) {
			updateSelection();
		} else if (notify.getId().equals("currentRoutesChangedEvent")){
			handleCurrentRoutesChanged();
			updateRouteOptionsEntryView();
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	/**
	 * Removing this observer first means repeated calls start from no registrations before the two
	 * events are added.
	 */
	private void registerNotifications() {
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				"currentRouteChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"currentRoutesChangedEvent", this);
	}

}
