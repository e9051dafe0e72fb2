/*
 * Turns the user's current location into one point graphic for the map overlay. It is skipped when
 * the app state marks the user as outside the marked slope or the explore area.
 */
package ch.ntb.fenravia.explore.ui.map.collector;

import ch.ntb.fenravia.base.model.map.AbstractMapPoint;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.AppState;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointGraphic;

import java.util.EnumSet;

public class CurrentLocationCollector extends MapOverlayCollector {

  public CurrentLocationCollector() {

	return;
  }

  @Override
  public void collect() {
	AppContext appContext = AppContext.instance();
	// Both range flags are tested in one call, and if either is set nothing is added.
	if (!appContext.getAppState().areAnyRangeFlagsSet(EnumSet.of(AppState.FenraviaRange.OUT_OF_MARKED_SLOPE, AppState.FenraviaRange.OUT_OF_EXPLORE))) {
	  AbstractMapPoint currentPoint = appContext.getCurrentUserLocation();
	  if (currentPoint != null) {
	    MapPointGraphic visualPoint=new MapPointGraphic();
        visualPoint.setGraphicModel(currentPoint);
        collectedGraphicElements.add(visualPoint);
	  }
	}
	return;
  }
  
}
