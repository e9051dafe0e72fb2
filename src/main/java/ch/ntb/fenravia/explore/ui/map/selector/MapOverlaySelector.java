/*
 * Base for click selectors that visit map graphics and record a hit in hitElement. select filters
 * the elements: only graphics whose model is a map POI are visited, and only when the POI has the
 * current theme or, while the tour detail screen is shown, matches a POI of the current tour tip.
 * The click area size defaults to 20 dp in pixels.
 */
package ch.ntb.fenravia.explore.ui.map.selector;

import android.view.MotionEvent;

import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.TourTipPoi;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.ui.TourDetailActivity;
import ch.ntb.fenravia.explore.ui.map.graphic.GraphicElement;
import ch.ntb.fenravia.explore.ui.map.visitor.AbstractGraphicElementVisitor;

import java.util.List;

public abstract class MapOverlaySelector extends AbstractGraphicElementVisitor {
	
	protected int clickAreaSize;
	
	protected MotionEvent event;
	
	public GraphicElement<?> hitElement;
	
	public MapOverlaySelector(MotionEvent event)
	{
		this.clickAreaSize = getResourceProvider().dpToPx(20);
		
		this.event = event;
	}
	
	public void select(Iterable<GraphicElement<?>> graphicElements){
		for (GraphicElement<?> el : graphicElements)
		{
			try {
				if(el.getGraphicModel() instanceof MapPointPoi){
					
					// select POI's according to current theme(s)
					if(AppContext.instance().getCurrentTheme() != null){
						if(((MapPointPoi)el.getGraphicModel()).getPoi().hasTheme(AppContext.instance().getCurrentTheme().getId()))
							el.accept(this);
					}
					
					// show TourTipPoi's when in TourDetailActivity
					if(AppContext.instance().getCurrentActivity() instanceof TourDetailActivity
							&& AppContext.instance().getCurrentTourTip() != null ){

						TourTipPoi[] ttPOIs = AppContext.instance().getCurrentTourTip().getTourTipPois();

						// An element that matches both the theme and a tour tip, or several
						// tour-tip entries, is visited more than once.
						for(TourTipPoi tourPoi: ttPOIs){
							if(tourPoi.getPointOfInterest().getId() == ((MapPointPoi)el.getGraphicModel()).getPoi().getId())
								el.accept(this);
						}
					}
				}
					
			} catch (Exception e) {
				// An error on one element is logged and the loop goes on with the next.
				FenraviaLog.e(e,"");
			}
			
				
		}
		
	}
	
	protected IResourceProvider getResourceProvider()
	{
		return AppContext.instance().getResourceProvider();
	}


}
