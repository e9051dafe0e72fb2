/*
 * Fills a resort's live view with open/total counts from the InfoSnow data provider and builds one
 * grid of parking sites per resort. updateLiveView writes each figure as text into a view found by
 * name, or "-" when clearing, and does nothing if the app's data provider is of another type.
 * registerParkingCollection creates a ParkingAdapter for a resort id, fills it from the provider's
 * parking definitions and, after layout, makes the grid tall enough for every row. The adapters
 * map records registered resorts, so a second call for the same id has no effect.
 */
package ch.ntb.fenravia.infosnow;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import ch.ntb.fenravia.base.contracts.IDataApiProvider;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.view.live.AbstractDataApiController;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A controller to handle real time data of the resort.
 * 
 * 
 */
public class InfoSnowController extends AbstractDataApiController {
	/**
	 * Keyed by resort id, which may be null because HashMap accepts a null key; each entry marks a
	 * grid that has already been built.
	 */
	private final Map<Integer, ParkingAdapter> adapters = new HashMap<Integer, ParkingAdapter>();

	public InfoSnowController(View containerView) {
		super(containerView);
	}

	@Override
	protected void updateLiveView(boolean clearContent) {
		IDataApiProvider dataApi = AppContext.instance().getDataApiProvider();
		if (dataApi instanceof InfoSnowApiProvider) {
			final InfoSnowApiProvider provider = ((InfoSnowApiProvider) dataApi);
			String value;

			// Locale.US keeps the digits ASCII whatever the device locale; for example, 12 open
			// out of 20 facilities gives "12/20".
			value = clearContent ? "-" : String.format(Locale.US, "%d/%d",
					provider.calculateDailyOpenFacilities(),
					provider.calculateDailyNumberOfFacilities());
			applyTextToView(value, "open_lifts_nr");

			value = clearContent ? "-" : String.format(
					Locale.US,
					"%d/%d",
					provider.calculateTotalNumberOfSlopesOpen(),
					provider.calculateTotalNumberOfSlopes());
			applyTextToView(value, "open_slopes_nr");

			value = clearContent ? "-" : String
					.format(Locale.US, "%d/%d",
							provider.calculateTotalNumberOfRestaurantsOpen(),
							provider.calculateTotalNumberOfRestaurants());
			applyTextToView(value, "restaurants_nr");

			value = clearContent ? "-" : String
					.format(Locale.US, "%d/%d",
							provider.calculateTotalNumberOfBiketrailsOpen(),
							provider.calculateTotalNumberOfBiketrails());
			applyTextToView(value, "open_biketrails_nr");

			// A configured string resource replaces the computed total slope length, and a null
			// result from getStringR means the provider's total is used.
			final String fakeLength = AppContext
					.instance()
					.getResourceProvider()
					.getStringR("total_slope_length_const",
							false);

			if (fakeLength == null) {
				value = clearContent ? "-" : String.format(
						Locale.US,
						"%d/%d km",
						provider.calculateDailySlopesOpenLength(),
						provider.calculateDailySlopesLength());
			} else {
				// With the resource present, 35 open km and a resource text of "120" give "35/120
				// km".
				value = clearContent ? "-" : String.format(
						Locale.US,
						"%d/%s km",
						provider.calculateDailySlopesOpenLength(),
						fakeLength);
			}
			applyTextToView(value, "open_slopes_len");
		}
	}

	public void registerParkingCollection(Integer resortId,
			String viewName) {
		if (!adapters.containsKey(resortId)) {
			final ParkingAdapter parkingAdapter = new ParkingAdapter();
			int viewId = AppContext.instance().getResourceProvider()
					.getIdR(viewName, Integer.MIN_VALUE);
			// viewName must name a GridView inside containerView, since the result is cast without
			// a check.
			final GridView grid = (GridView) containerView
					.findViewById(viewId);
			// The grid's height is known only after layout, so resizing waits for the global
			// layout callback; the resized flag limits it to one run while the listener stays
			// registered.
			grid.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							if (!parkingAdapter.isResized()) {
								resizeGridView(grid,
										parkingAdapter.getCount(),
										grid.getNumColumns());
								parkingAdapter.setResized(true);
							}
						}
					});
			InfoSnowApiProvider dataApiProvider = (InfoSnowApiProvider) AppContext
					.instance().getDataApiProvider();
			parkingAdapter.clear();
			grid.setAdapter(parkingAdapter);
			for (IInfoSnowParkingDefinition parkingDefinition : dataApiProvider
					.getParkingDefinitions()) {
				Integer parkingResortId = parkingDefinition.getResortIdent();
				// Null-safe comparison: a null resortId collects the definitions whose resort
				// ident is also null.
				if (resortId == null ? parkingResortId == null
						: resortId.equals(parkingResortId)) {
					parkingAdapter.add(parkingDefinition);
				}
			}

			parkingAdapter.notifyDataSetChanged();
			adapters.put(resortId, parkingAdapter);
		}
	}

	/**
	 * Treats the grid's current height as one row and multiplies it by the row count; for example,
	 * 7 items in 3 columns give ceil(7/3) = 3 rows, so a 100-pixel grid becomes 300 pixels tall.
	 */
	private void resizeGridView(GridView gridView, int items, int columns) {
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		int oneRowHeight = gridView.getHeight();
		int rows = (int) Math.ceil((float) items / columns);

		params.height = oneRowHeight * rows;
		gridView.setLayoutParams(params);
	}
}
