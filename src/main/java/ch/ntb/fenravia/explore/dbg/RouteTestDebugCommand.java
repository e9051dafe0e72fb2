/*
 * Runs a debug routing check: every debug position is paired with every point of interest and then
 * with every tour tip, routes are computed for each pair, and the results are written as text
 * reports under the app's local root directory. The simple test first dumps the routing strategy's
 * segments and graph. It then snaps each debug position to its closest map point, gathers
 * single-target and category routes, and buffers one block per pair. The tour test drops tour
 * stops that have no map point, flags such tours, routes from each position through the remaining
 * stops and writes its own report.
 */
package ch.ntb.fenravia.explore.dbg;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.io.IOService;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.TourTipPoi;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.navigation.DefaultRoutingStrategy;
import ch.ntb.fenravia.base.navigation.MapPointEvaluated;
import ch.ntb.fenravia.base.navigation.NavigationRoute;
import ch.ntb.fenravia.base.navigation.Route;
import ch.ntb.fenravia.base.notifications.FenraviaNotification;
import ch.ntb.fenravia.base.notifications.Notifiable;
import ch.ntb.fenravia.base.util.IterableConverter;
import ch.ntb.fenravia.explore.command.AbstractCommand;
import ch.ntb.fenravia.explore.command.CommandArgs;
import ch.ntb.fenravia.explore.context.AppContext;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * A command that is always enabled and always available; any notification it receives is passed on
 * as a change event.
 */
public class RouteTestDebugCommand extends AbstractCommand implements Notifiable {
	public static String COMMAND_ID = "kDebugRouteTestCommand";

	/**
	 * One pairing of a debug start position with a target point of interest for the simple route
	 * test.
	 */
	class RouteTest {
		public PointOfInterest target;
		public DebugPosition source;

		public RouteTest(DebugPosition source, PointOfInterest target) {
			this.target = target;
			this.source = source;
		}
	}

	/**
	 * One pairing of a debug start position with a tour tip for the tour route test.
	 */
	class ToursTest {
		public DebugPosition start;
		public TourTip tourTipp;

		public ToursTest(DebugPosition start, TourTip tourTipp) {
			this.start = start;
			this.tourTipp = tourTipp;
		}
	}

	/**
	 * Both lists are rebuilt from scratch on each run, so results of an earlier run are discarded.
	 */
	private ArrayList<RouteTest> routes;
	private ArrayList<ToursTest> tours;

	@Override
	public String getId() {
		return COMMAND_ID;
	}

	@Override
	public void notify(FenraviaNotification notify) {
		fireChanged();
	}

	@Override
	public void executeWithArgs(CommandArgs args) {
		// The simple test runs first; an exception it throws outside its per-pair try block, such
		// as from the cast or the dumps, would prevent the tour test from running.
		executeSimpleRouteTest();
		executeTourRouteTest();
	}

	private void executeSimpleRouteTest() {
		this.routes = new ArrayList<RouteTest>();
		Iterable<DebugPosition> debug_pos = DebugPosition.getDebugPositions();
		Iterable<PointOfInterest> pointsOfInterest = AppContext.instance().getCurrentCustomer().getModel()
				.getPointsOfInterest();

		// Builds the full cross product, so 3 debug positions and 10 points of interest give 30
		// entries.
		for (DebugPosition source : debug_pos) {
			for (PointOfInterest target : pointsOfInterest) {
				this.routes.add(new RouteTest(source, target));
			}
		}

		File root = new File(AppContext.instance().getPathProvider().getLocalRootDirectory());
		File fileToWrite = new File(root, "segments_android.txt");
		StringBuilder sb = new StringBuilder();
		String line = "------------------------------------------------------";
		StringBuilder navRoutsStringBuilder;

		MapPoint source;
		MapPointPoi targetMapPoi;
		DefaultRoutingStrategy navStg;

		AppContext appContext = AppContext.instance();
		appContext.getCurrentCustomer().getModel();
		// Assumes the routing strategy is a DefaultRoutingStrategy; otherwise the cast throws
		// before any report is written.
		navStg = (DefaultRoutingStrategy) appContext.getRoutingStrategy();

		// The segment and graph dumps go to their own files before any routing is done.
		navStg.dumpSegments(fileToWrite);

		File fileToWrite2 = new File(root, "graph_android.txt");
		navStg.dumpGraph(fileToWrite2);
		File fileToWrite3;

		for (RouteTest entry : this.routes) {
			try {
				DebugPosition sourceDebugPos = entry.source;
				PointOfInterest targetPoi = entry.target;

				if (sourceDebugPos != null && targetPoi != null) {
					// A position that cannot be placed on the map leaves source null, and the pair
					// is then written through the fallback block below.
					MapPointEvaluated evalPoint = appContext.getRoutingStrategy().evalPointOnMapAdvanced(
							sourceDebugPos.location);

					if (evalPoint != null) {
						source = evalPoint.getClosestPoint();
					} else {
						source = null;
					}

					targetMapPoi = appContext.getMapPointPoi(targetPoi);

					if (source != null && targetMapPoi != null) {
						// Both the snapped start and the target map point are required; if either
						// is missing, the error block is written instead.
						Iterable<Route> routes = navStg.findSingleTargetRoutesWithSource(source, targetMapPoi);

						String routesString = "";
						for (Route route : routes) {
							routesString = routesString + route.toString() + "\n";
						}

						navRoutsStringBuilder = new StringBuilder();

						for (NavigationRoute navigationRoute : navStg.findCategoryRoutesToTarget(targetMapPoi, source,
								getResourceProvider())) {
							// A null navigation route adds nothing, but the separator line is
							// still appended, so each category result stays delimited.
							navRoutsStringBuilder.append(navigationRoute == null ? "" : navigationRoute
									.get_navigationStack().toString());
							navRoutsStringBuilder.append("\n" + line + "\n");
						}

						// This id is the snapped map point's id, printed next to the debug
						// position's name, not the position's own id.
						long poiId = source == null ? -1 : source.getId();
						
						String s = sourceDebugPos == null ? "null" : sourceDebugPos.getName();
						sb.append(String.format("\n%s\n%s (%d) from Poi %s (%d)\n%s\n%s%s%s\n", line,
								"currentUserLocation", sourceDebugPos.getId(), s, poiId, targetPoi.getName(), routesString,
								navRoutsStringBuilder.toString(), line));
					} else {
						// Prints -1 as the source id when the start could not be snapped, and the
						// message goes to both the report and the debug log.
						String format = String.format("\n%s\n%s (%d)\n%s (%d)\n%s\n%s\n\n", line,
								sourceDebugPos.getName(), source == null ? -1L : source.getId(), targetPoi.getName(),
								targetPoi.getId(), "could not get soureMapPoi or targetMapPoi", line);

						sb.append(format);
						FenraviaLog.d(format);
					}
				}
			} catch (Exception e) {
				// Any failure on one pair is logged and the loop continues, so a single bad pair
				// does not cut the report short.
				FenraviaLog.d(e.toString());
			}
		}

		fileToWrite3 = new File(root, "routes_android.txt");
		// If createNewFile fails, the stack trace is printed, but the write is still attempted.
		IOService.defaultIO().createNeededDirectories(fileToWrite3.getAbsolutePath());
		try {
			fileToWrite3.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		IOService.defaultIO().writeToFile(fileToWrite3.getAbsolutePath(), sb.toString());

	}

	private void executeTourRouteTest() {
		this.tours = new ArrayList<ToursTest>();
		MapPointPoi targetMapPoi;
		MapPoint source;
		Iterable<Route> routes;
		AppContext appContext = AppContext.instance();

		File root = new File(appContext.getPathProvider().getLocalRootDirectory());
		StringBuilder sb = new StringBuilder();
		String line = "------------------------------------------------------";
		DefaultRoutingStrategy navStg;

		navStg = (DefaultRoutingStrategy) appContext.getRoutingStrategy();

		File fileToWrite;
		String navRoutsString;
		Iterable<TourTip> tourtips = appContext.getCurrentCustomer().getModel().getTourTips();
		Iterable<DebugPosition> debug_pos = DebugPosition.getDebugPositions();

		boolean invalidTour;
		ArrayList<TourTip> validTourTips = new ArrayList<TourTip>();

		for (TourTip tourtip : tourtips) {
			ArrayList<TourTipPoi> validTourTipPois = new ArrayList<TourTipPoi>();
			invalidTour = false;
			for (TourTipPoi tourTipPoi : tourtip.getTourTipPois()) {
				// Keeps only stops whose point of interest resolves to a map point; any dropped
				// stop marks the tour as invalid.
				if (appContext.getMapPointPoi(tourTipPoi.getPointOfInterest()) != null) {
					validTourTipPois.add(tourTipPoi);
				} else {
					invalidTour = true;
				}
			}

			// The filtered copy keeps the name, image path and description; it is kept even when
			// every stop was dropped and is later skipped because its stop list is empty.
			TourTip validTourTip = new TourTip(tourtip.getName());
			validTourTip.setTourTipPois(IterableConverter.IterableToArray(validTourTipPois, TourTipPoi.class));
			validTourTip.setImagePath(tourtip.getImagePath());
			validTourTip.setDescripion(tourtip.getDescripion());

			validTourTips.add(validTourTip);

			// An incomplete tour gets one warning header in the report, but it is still routed
			// with its remaining stops.
			if (invalidTour == true) {
				String formatStr = "\n%s\nInvalid Tour!!! %s\n ";
				sb.append(String.format(formatStr, line, tourtip.getName()));
			}
		}

		// Same cross product as the simple test, for example 4 tours and 3 positions give 12
		// entries.
		for (TourTip tourTip : validTourTips) {
			for (DebugPosition debugPosition : debug_pos) {
				this.tours.add(new ToursTest(debugPosition, tourTip));
			}
		}

		IResourceProvider resourceProvider = appContext.getResourceProvider();
		for (ToursTest entry : this.tours) {

			try {
				DebugPosition sourcePosition = entry.start;
				MapPointEvaluated evalPoint = appContext.getRoutingStrategy().evalPointOnMapAdvanced(
						sourcePosition.location);

				if (evalPoint != null) {
					source = evalPoint.getClosestPoint();
				} else {
					source = null;
				}

				TourTipPoi[] tourTipPois = entry.tourTipp.getTourTipPois();
				ArrayList<MapPointPoi> mapPointPois = new ArrayList<MapPointPoi>();

				for (TourTipPoi poi : tourTipPois) {
					targetMapPoi = appContext.getMapPointPoi(poi.getPointOfInterest());
					// The stops were filtered above, so each of these had a map point when it was
					// checked.
					mapPointPois.add(targetMapPoi);
				}

				// A pair with no snapped start or with an empty stop list is skipped without any
				// report entry.
				if (source != null && tourTipPois != null && tourTipPois.length != 0) {

					int poiId = sourcePosition == null ? -1 : sourcePosition.getId();
					String poiName = sourcePosition == null ? "null" : sourcePosition.getName();
					// Emits a fixed log line only for position id 5 whose name contains that text;
					// it has no effect on routing.
					if (poiId == 5 && poiName.contains("Urdenbahn"))
						FenraviaLog.d("debug");
					routes = navStg.findMultiTargetRoutesWithSource(source, mapPointPois);

					String stringRoutes = "";
					StringBuilder formatString;
					for (Route route : routes) {
						stringRoutes = stringRoutes + route.toString() + "\n";
					}

					// Routes around the filtered tour copy, so dropped stops are never targets.
					NavigationRoute route = navStg.findMultiTargetRouteAroundTour(entry.tourTipp, source, resourceProvider);
					navRoutsString = (route == null ? "" : route.get_navigationStack().toString());

					formatString = new StringBuilder();
					formatString.append(String.format("\n%s\n%s (%d) from Poi %s (%d)\n%s\n%s%s%s\n", line,
							"currentUserLocation", sourcePosition.getId(), poiName, poiId, entry.tourTipp.getName(),
							stringRoutes, navRoutsString, line));

					sb.append(formatString);
				}

			} catch (Exception e) {
				FenraviaLog.d(e.toString());
			}
		}
		// The tour report is written the same way as the route report, including the tour warnings
		// collected earlier.
		fileToWrite = new File(root, "tours_android.txt");
		IOService.defaultIO().createNeededDirectories(fileToWrite.getAbsolutePath());
		try {
			fileToWrite.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		IOService.defaultIO().writeToFile(fileToWrite.getAbsolutePath(), sb.toString());
	}

	@Override
	public boolean isEnabledWithArgs(CommandArgs args) {
		return true;
	}

	@Override
	public boolean isAvailableWithArgs(CommandArgs args) {
		return true;
	}

}
