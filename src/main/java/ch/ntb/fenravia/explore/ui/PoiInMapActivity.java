/*
 * Shows a map that keeps the current point of interest centred, with two search fields over a
 * shared adapter of navigable POIs: one field is used in portrait and the other in landscape.
 * onCreate finds the views through resource names and builds the adapter. onResume registers for
 * notifications and re-syncs field visibility, the bottom row and map centring, and onPause
 * unregisters. Notifications for POI changes, theme changes, lists of displayed POIs and the
 * open-search command move the map, clear the current POI when the filter excludes it, and slide
 * the active search field in or out. The search_menu_open flag and keyboardSearchPressedArgs are
 * shared by the notification handler, the open/close methods and the search listener callbacks.
 */
package ch.ntb.fenravia.explore.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import ch.ntb.fenravia.base.contracts.IDuplexSearchItem;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.notifications.NotificationArgs;
import ch.ntb.fenravia.base.notifications.NotificationCenter;
import ch.ntb.fenravia.explore.R;
import ch.ntb.fenravia.explore.command.impl.OpenSearchFieldCommand;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.MapView;
import ch.ntb.fenravia.explore.ui.search_field.DuplexSearchItemAdapter;
import ch.ntb.fenravia.explore.ui.search_field.ISearchFieldListener;
import ch.ntb.fenravia.explore.ui.search_field.SearchFieldListenerArgs;
import ch.ntb.fenravia.explore.ui.search_field.SearchFieldView;

import java.util.ArrayList;
import java.util.List;

public class PoiInMapActivity extends BaseActionBarActivity implements
		Notifiable, ISearchFieldListener {

	
	/**
	 * These are resource names, not ids. They are resolved at runtime through the resource
	 * provider, so they must match the layout and id names exactly.
	 */
	private static final String BOTTOM_ROW = "bottomRow";
	private static final String TOP_ROW2 = "topRow2";
	private static final String SERACH_FIELD_VIEW = "serachFieldView";
	private static final String SERACH_FIELD_VIEW2 = "serachFieldView2";
	private static final String MAP_VIEW = "mapView1";
	private static final String POI_IN_MAP_LAYOUT = "poi_in_map";

	/**
	 * Dimension names for the offset a closed search field slides to. The left distance is used on
	 * the X axis in portrait and the top distance on the Y axis in landscape.
	 */
	private static final String SEARCH_LEFT_SLIDE_DISTANCE = "search_field_left_slide_distance";
	private static final String SEARCH_TOP_SLIDE_DISTANCE = "search_field_top_slide_distance";

	private static final String THEME_SELECTION_HEIGHT = "poi_in_map_theme_selection_height";

	private static final String THEME_SELECTION_VIEW = "themesSelectionView";

	/**
	 * Set by openSearchMenu and cleared by closeSearchMenu and by onConfigurationChanged. The
	 * notification handler uses it to decide whether to close the menu or let the map follow a
	 * displayed list.
	 */
	private boolean search_menu_open = false;

	protected DuplexSearchItemAdapter adapter;

	/**
	 * The last text submitted from the keyboard. openSearchMenu writes it back into the visible
	 * field, and it is cleared when a theme is selected or the open-search command closes the
	 * menu.
	 */
	private String keyboardSearchPressedArgs = null;

	protected View bottomRow = null;
	protected View topRow2 = null;
	protected SearchFieldView serachFieldView = null;
	protected SearchFieldView serachFieldView2 = null;

	protected MapView mapView = null;
	private ThemesSelectionView themesSelectionView = null;

	/**
	 * Stays 0 until the first theme or displayed-list notification. At that point the map centres
	 * once on the current POI and the value becomes 1, so later notifications skip that step.
	 */
	int i = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Sets the content view. It must run before any findViewById call below, and subclasses
		// can override it to supply a different layout.
		onCreateInternal(savedInstanceState);

		int id = getResourceProvider().getIdR(BOTTOM_ROW);
		this.bottomRow = this.findViewById(id);

		id = getResourceProvider().getIdR(TOP_ROW2);
		this.topRow2 = this.findViewById(id);

		id = getResourceProvider().getIdR(MAP_VIEW);
		this.mapView = (MapView) this.findViewById(id);

		// Recentres after every layout pass, so changes in map size, such as rotation or the
		// bottom row appearing, keep the current POI in place.
		mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				centerMapToCurrentPointOfInterest();
			}
		});

		int searchFieldViewId = getResourceProvider().getIdR(
				SERACH_FIELD_VIEW);
		this.serachFieldView = (SearchFieldView) this
				.findViewById(searchFieldViewId);
		this.serachFieldView.setSearchListener(this);

		// Only MapPointPoi entries contribute their POI; other MapPoint kinds are skipped. Both
		// fields share one adapter, and updateVisibility attaches it only to the visible field.
		ArrayList<IDuplexSearchItem> pois = new ArrayList<IDuplexSearchItem>();
		for (MapPoint poi : AppContext.instance().getNavigableLocations()) {
			if (poi instanceof MapPointPoi){
				MapPointPoi mapPointPoi = (MapPointPoi) poi;
				pois.add(mapPointPoi.getPoi());
			}
		}
		this.adapter = new DuplexSearchItemAdapter(AppContext.instance()
				.getAndroidContext(), R.layout.list_search_item, pois);

		int serachFieldView2Id = getResourceProvider().getIdR(
				SERACH_FIELD_VIEW2);
		this.serachFieldView2 = (SearchFieldView) this
				.findViewById(serachFieldView2Id);
		this.serachFieldView2.setSearchListener(this);

		// Must run after both fields are found and the adapter is built, because it reads text
		// from one field and hands the adapter to the other.
		this.updateVisibility(this.getResources().getConfiguration());

		// onCreateActionMode returns false, which cancels the selection action mode, so no
		// copy/paste bar appears in either search field.
		ActionMode.Callback callback = new ActionMode.Callback() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				return false;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				return false;
			}

		};

		this.serachFieldView.setCustomSelectionActionModeCallback(callback);
		this.serachFieldView2.setCustomSelectionActionModeCallback(callback);

		id = getResourceProvider().getIdR(THEME_SELECTION_VIEW);
		this.themesSelectionView = (ThemesSelectionView) this.findViewById(id);

		// With no current POI the map stays where it is and the bottom row keeps its layout
		// default until onResume calls updateView.
		if (AppContext.instance().getCurrentPointOfInterest() != null) {
			mapView
					.centerMapToPointOfInterestWithoutZoom(AppContext
							.instance().getCurrentPointOfInterest());
			updateView();
		}

	}

	protected void onCreateInternal(Bundle savedInstanceState) {
		int layoutId = getResourceProvider().getLayoutRecourceId(
				POI_IN_MAP_LAYOUT);
		this.setContentView(layoutId);
		// In Android ein R file enthält alle Resourcen der Applikation. D.h. es
		// enthält alle Bilder, dimensions, string etc. einfach als Int, intern
		// wird dann schon wissen welches in echt gemeit ist.
	}

	@Override
	protected void onResume() {
		super.onResume();
		// registerNotifications removes this observer first, so repeated resumes do not add
		// duplicate registrations.
		registerNotifications();

		// The orientation may have changed while the activity was paused.
		this.updateVisibility(this.getResources().getConfiguration());

		updateView();
		centerMapToCurrentPointOfInterest();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterNotifications();
	}

	/***
	 * Called when device rotates / is changed. Shows the search field that
	 * matches the orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// in case of rotation => the search menu counts as closed
		this.search_menu_open = false;

		super.onConfigurationChanged(newConfig);

		this.updateVisibility(newConfig);

	}

	/**
	 * Hands the search state from the field being hidden to the one being shown. For example,
	 * typing "caf" in landscape and rotating to portrait copies "caf" into serachFieldView2, gives
	 * it the adapter, detaches the adapter from serachFieldView and marks serachFieldView2 active
	 * because the text is not empty. Orientations other than portrait or landscape leave both
	 * fields unchanged.
	 */
	private void updateVisibility(Configuration config) {
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			String currentSearchText = this.serachFieldView
					.getSearchTextFromSearchField();
			this.serachFieldView.setVisibility(View.GONE);
			this.serachFieldView.setSearchParameters(null);
			this.serachFieldView.setEnabled(false);

			this.serachFieldView2.setVisibility(View.VISIBLE);
			this.serachFieldView2.setEnabled(true);

			this.serachFieldView2.setSearchParameters(this.adapter);

			this.serachFieldView2.setSearchTextIntoSearchField(currentSearchText);

			if (currentSearchText != null) {
				// Empty text makes the field inactive; null text leaves its active state as it
				// was.
				this.serachFieldView2.setActive(!currentSearchText.equals(""));
			}
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			String currentSearchText = this.serachFieldView2
					.getSearchTextFromSearchField();
			this.serachFieldView2.setVisibility(View.GONE);
			this.serachFieldView2.setSearchParameters(null);
			this.serachFieldView2.setEnabled(false);

			this.serachFieldView.setVisibility(View.VISIBLE);
			this.serachFieldView.setEnabled(true);

			this.serachFieldView.setSearchParameters(this.adapter);

			this.serachFieldView.setSearchTextIntoSearchField(currentSearchText);

			if (currentSearchText != null) {
				this.serachFieldView.setActive(!currentSearchText.equals(""));
			}
		}
	}

	/**
	 * The bottom row is visible only while a current POI exists. A layout without that row is
	 * tolerated.
	 */
	private void updateView() {
		if (AppContext.instance().getCurrentPointOfInterest() == null) {
			if (this.bottomRow != null) {
				this.bottomRow.setVisibility(View.GONE);
			}
		} else {
			if (this.bottomRow != null) {
				this.bottomRow.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void centerMapToCurrentPointOfInterest() {

		if (this.mapView != null) {
			final AppContext appContext = AppContext.instance();
			PointOfInterest currentPoi = appContext
					.getCurrentPointOfInterest();
			if (currentPoi != null) {
				// The screen position comes from the routing strategy's evaluation of the POI, not
				// from the POI directly.
				MapPointEvaluated locationOnMap1 = appContext
						.getRoutingStrategy()
						.evalPointOnMapAdvanced(currentPoi);
				this.mapView.setImagePosition(locationOnMap1, 0.5f, 0.5f);
			}
		}
	}

	/**
	 * In portrait, serachFieldView2 slides back to X 0; in landscape, serachFieldView slides back
	 * to Y 0. Any text remembered from a keyboard search is restored into the field.
	 */
	private void openSearchMenu() {
		boolean configPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true
				: false;

		this.search_menu_open = true;

		if (configPortrait) {
			this.serachFieldView2.animate().translationX(0f);

			if (this.keyboardSearchPressedArgs != null) {
				this.serachFieldView2
						.setSearchTextIntoSearchField(this.keyboardSearchPressedArgs);
			}
		} else {
			this.serachFieldView.animate().translationY(0f);

			if (this.keyboardSearchPressedArgs != null) {
				this.serachFieldView
						.setSearchTextIntoSearchField(this.keyboardSearchPressedArgs);
			}
		}

		// Sets the theme list height while the search is open. The params are changed here,
		// and a new layout is requested.
		this.themesSelectionView.getLayoutParams().height = AppContext
				.instance().getResourceProvider()
				.getDimenR(THEME_SELECTION_HEIGHT);
		this.themesSelectionView.requestLayout();
	}

	/**
	 * Slides the active field away by the configured distance and gives the theme list a new
	 * MATCH_PARENT × MATCH_PARENT params object. This drops the fixed height that openSearchMenu
	 * set.
	 */
	private void closeSearchMenu() {
		boolean configPortrait = this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true
				: false;

		this.search_menu_open = false;

		if (configPortrait) {
			this.serachFieldView2.animate().translationX(
					this.getResourceProvider().getDimenR(
							SEARCH_LEFT_SLIDE_DISTANCE));
		} else {
			this.serachFieldView.animate().translationY(
					this.getResourceProvider().getDimenR(
							SEARCH_TOP_SLIDE_DISTANCE));
		}
		this.themesSelectionView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void notify(FenraviaNotification notify) {
		try {
			// When the info is a NotificationArgs, its inner id and argument replace the outer
			// ones, so dispatch below runs on the inner id.
			String notifyId = notify.getId();

			Object info = notify.getInfo();
			if (info instanceof NotificationArgs) {
				NotificationArgs args = (NotificationArgs) info;
				notifyId = args.getId();
				info = args.getArg();
			}

			if (notifyId.equals("currentPointOfInterestChangedEvent")) {
				// show map position of the poi in the center of the screen
				this.mapView
						.centerMapToPointOfInterestWithoutZoom(AppContext
								.instance().getCurrentPointOfInterest());
				this.updateView();
			} else if (notifyId.equals("currentThemeChangedEvent")) {

				// Keeps only the POIs that carry the selected theme. With a null theme the list
				// stays empty, and the menu state and remembered text are left untouched.
				FenraviaTheme theme = AppContext.instance().getCurrentTheme();
				Iterable<PointOfInterest> allPois = AppContext.instance()
						.getCurrentCustomer().getModel()
						.getPointsOfInterest();
				ArrayList<PointOfInterest> pois = new ArrayList<PointOfInterest>();

				if (theme != null) {
					for (PointOfInterest poi : allPois) {
						if (poi.hasTheme(theme.getId())) {
							pois.add(poi);
						}
					}

					if (this.search_menu_open) {
						this.closeSearchMenu();
					}

					this.keyboardSearchPressedArgs = null;
				}

				PointOfInterest currentPoi = AppContext.instance()
						.getCurrentPointOfInterest();
				// Clears the current POI when it does not belong to the newly selected theme.
				if (theme != null && currentPoi != null
						&& !currentPoi.hasTheme(theme.getId())) {
					AppContext.instance().setCurrentPointOfInterest(null);
				}

				if (this.mapView != null) {
					this.mapView.centerMapToPointOfInterests(pois);
				}

				// center on the current poi only the first time
				if (this.i == 0) {
					this.mapView
							.centerMapToPointOfInterestWithoutZoom(AppContext
									.instance().getCurrentPointOfInterest());
					this.updateView();
					this.i++;
				}
			} else if (notifyId.equals("sendPOItoDisplayChangeEvent")) {

				// The argument must be a List; any other type fails the cast and is logged by the
				// catch below.
				List<PointOfInterest> pois = (List<PointOfInterest>) info;

				// The map follows the displayed list only while the search menu is open.
				if (this.search_menu_open) {
					if (this.mapView != null) {
						this.mapView.centerMapToPointOfInterests(pois);
					}
				}

				PointOfInterest actualPoi = AppContext.instance()
						.getCurrentPointOfInterest();

				if (actualPoi != null) {
					// A current POI that is not among the displayed POIs is cleared.
					if (!pois.contains(actualPoi)) {
						AppContext.instance().setCurrentPointOfInterest(null);
					}
				}

				// center on the current poi only the first time
				if (this.i == 0) {
					this.mapView
							.centerMapToPointOfInterestWithoutZoom(AppContext
									.instance().getCurrentPointOfInterest());
					this.updateView();
					this.i++;
				}
			} else if (notifyId.equals(OpenSearchFieldCommand.COMMAND_ID)) {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				}
				// Acts as a toggle. Closing also forgets the remembered keyboard text, so the next
				// opening starts with an empty field.
				if (this.search_menu_open) {
					this.closeSearchMenu();
					this.keyboardSearchPressedArgs = null;
				} else {
					this.openSearchMenu();
				}
			}
		} catch (Throwable t) {
			// Any failure while handling a notification is logged here instead of reaching the
			// code that posted it.
			FenraviaLog.e(t, "");
		}
	}

	private void unregisterNotifications() {
		NotificationCenter.defaultCenter().removeObserver(this);
	}

	private void registerNotifications() {
		unregisterNotifications();
		NotificationCenter.defaultCenter().addObserver(
				"currentPointOfInterestChangedEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				OpenSearchFieldCommand.COMMAND_ID, this);
		NotificationCenter.defaultCenter().addObserver(
				"sendPOItoDisplayChangeEvent", this);
		NotificationCenter.defaultCenter().addObserver(
				"currentThemeChangedEvent", this);
	}

	@Override
	public void onItemSelected(SearchFieldListenerArgs args) {

		// Selections that are not a PointOfInterest are ignored.
		if (args.getSelectedItem() instanceof PointOfInterest) {
			PointOfInterest selectedPointOfInterest = (PointOfInterest) args
					.getSelectedItem();

			AppContext.instance().setCurrentPointOfInterest(
					selectedPointOfInterest);

			// show map position of the poi in the center of the screen
			this.centerMapToCurrentPointOfInterest();
		}
	}

	@Override
	public void onKeyboardSearchPressed(SearchFieldListenerArgs args) {
		// The submitted text is stored before the menu closes, so reopening the menu shows the
		// same query.
		this.keyboardSearchPressedArgs = args.getSearchText();
		this.closeSearchMenu();

	}

}
