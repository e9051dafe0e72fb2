/*
 * POI graphic that also carries the tour-tip entry it stands for, and dispatches to the visitor's
 * tour-tip handler so visitors can treat it apart from plain POIs.
 */
package ch.ntb.fenravia.explore.ui.map.graphic;

import ch.ntb.fenravia.base.model.TourTipPoi;
import ch.ntb.fenravia.explore.ui.map.visitor.IGraphicElementVisitor;

public class MapPointTourTipPoiGraphic extends MapPointPoiGraphic {
	
	private TourTipPoi tourTipPoi;

	public MapPointTourTipPoiGraphic(TourTipPoi tourTipPoi)
	{
		this.tourTipPoi = tourTipPoi;
	}

	@Override
	public void accept(IGraphicElementVisitor visitor) throws Exception {
		visitor.VisitPointTourTipPoi(this);
	}

	public TourTipPoi getTourTipPoi()
	{
		return tourTipPoi;
	}

}
