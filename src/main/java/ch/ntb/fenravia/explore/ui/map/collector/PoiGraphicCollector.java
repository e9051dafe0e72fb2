package ch.ntb.fenravia.explore.ui.map.collector;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.FenraviaTheme;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.map.graphic.MapPointPoiGraphic;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects POI graphics for the current map, either every POI that passes the theme filter or only
 * those named in poisToDisplay.
 */
public class PoiGraphicCollector extends MapOverlayCollector {

	private List<PointOfInterest> poisToDisplay;
	
	// create a PoiGraphicCollector to display all possible Pois 
	public PoiGraphicCollector() {
		this.poisToDisplay = null;
		return;
	}
	
	// create a PoiGraphicCollector to display only a subsection of Pois
	public PoiGraphicCollector(List<PointOfInterest> poisToDisplay) {
		this.poisToDisplay = poisToDisplay;
		return;
	}

	
	@Override
	public void collect() {
		if (AppContext.instance().hasCurrentMap()){
			//iterate over a copy of the locations
			Iterable<MapPoint> listToIterate=new ArrayList<MapPoint>(AppContext.instance().getNavigableLocations());
			int i=0;
			for (MapPoint mapPoint : listToIterate) {
                i++;
                try {
                    // A failure on one point is logged and skipped, so the remaining points are
                    // still collected.
                    mapPoint.accept(this);
                }catch(Exception e){
                    FenraviaLog.e(e, "");
                }       
            }
		}
		return;
	}
	
  @Override
  public void VisitMapPointPoi(MapPointPoi visitEl) throws Exception {
		FenraviaTheme currentTheme = AppContext.instance().getCurrentTheme();
		// check to see if there was specified Pois to Display
		if (poisToDisplay != null && poisToDisplay.size() > 0){
			// loop to see if the MapPointPoi is to be displayed or not
			for(PointOfInterest poi : poisToDisplay) {
				// Matching is by name, so each entry with the same name adds one more graphic for
				// this point.
				if (poi.getName().equals(visitEl.getPoi().getName())){
					// Found the Poi, so displayed it
					MapPointPoiGraphic grPoint=new MapPointPoiGraphic();
					grPoint.setGraphicModel(visitEl);
					collectedGraphicElements.add(grPoint);
				}
			}
		}
		else
		{
			// Without a current theme every POI is shown; with one, only POIs in that theme plus
			// the currently selected POI.
			if(currentTheme != null) {
				boolean isCurrentTheme = visitEl
						.getPoi()
						.hasTheme(currentTheme.getId());
				boolean isSelected = visitEl.getPoi().equals(
						AppContext.instance().getCurrentPointOfInterest());
				if (isCurrentTheme || isSelected) {
					MapPointPoiGraphic grPoint = new MapPointPoiGraphic();
					grPoint.setGraphicModel(visitEl);
					collectedGraphicElements.add(grPoint);
				}
			}
			else {
				MapPointPoiGraphic grPoint=new MapPointPoiGraphic();
				grPoint.setGraphicModel(visitEl);
				collectedGraphicElements.add(grPoint);
			}
		}
	}

}
