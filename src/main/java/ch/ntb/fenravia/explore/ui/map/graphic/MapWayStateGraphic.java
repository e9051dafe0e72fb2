/*
 * Screen-space view of a map way: update keeps the way and builds a fresh list holding one
 * projected point graphic per way point, in the way's point order, using the same view matrix. The
 * list is replaced rather than cleared on each update, so a list obtained earlier from
 * getGraphicPoints stays unchanged. calculateMidPoint builds a point halfway between the way's
 * start and end, both in geographic and in map coordinates.
 */
package ch.ntb.fenravia.explore.ui.map.graphic;

import android.graphics.Matrix;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointReference;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.explore.ui.map.visitor.IGraphicElementVisitor;

import java.util.ArrayList;
import java.util.List;

public class MapWayStateGraphic extends GraphicElement<MapWay>{

	private MapWay mapWay;
	private List<MapPointGraphic> graphicPoints;
	
	//mittlerer punkt
	private float visualX; //inside current viewMatrix
	private float visualY; //inside current viewMatrix
	
	@Override
	public void update(Matrix viewMatrix) {
		update(this.getGraphicModel(), viewMatrix);
		
	}

	@Override
	public synchronized void update(MapWay modelElement, Matrix viewMatrix) {
		// A new list is made before the null check, so a null model leaves an empty point list.
		graphicPoints = new ArrayList<MapPointGraphic>();
		this.setGraphicModel(modelElement);
		
		if(getGraphicModel() != null)
		{
			mapWay = getGraphicModel();
			
			//calculate Visual Points
			List<MapPointReference> wPoints = mapWay.getWayPoints();
			
			MapPointGraphic mapPointGraphic;
			
			for (MapPointReference mapPointReference : wPoints) {
				mapPointGraphic = new MapPointGraphic();
				// Each reference is resolved to the map point it points at, and that point is
				// projected like any other point graphic.
				mapPointGraphic.update(mapPointReference.getReferencedMapPoint(), viewMatrix);
				graphicPoints.add(mapPointGraphic);
			}
		}
	}
	
	@Override
	public void accept(IGraphicElementVisitor visitor) throws Exception {
		visitor.VisitMapWayState(this);
	}

	/**
	 * @return the visualX
	 */
	public float getVisualX() {
		return visualX;
	}

	/**
	 * @param visualX the visualX to set
	 */
	protected void setVisualX(float visualX) {
		this.visualX = visualX;
	}

	/**
	 * @return the visualY
	 */
	public float getVisualY() {
		return visualY;
	}

	/**
	 * @param visualY the visualY to set
	 */
	protected void setVisualY(float visualY) {
		this.visualY = visualY;
	}


	/**
	 * @return the graphicPoints
	 */
	public List<MapPointGraphic> getGraphicPoints() {
		return graphicPoints;
	}

	/**
	 * @return the mapWay
	 */
	public MapWay getMapWay() {
		return mapWay;
	}
	
	/**
	 * Returns null when the way lacks a start or an end point.
	 */
	static MapPoint calculateMidPoint(MapWay w)
	{
		MapPoint start = w.getStartPoint();
		MapPoint end = w.getEndPoint();
		
		if(start != null && end != null)
		{
			GeoLocation g1 = start.getGeoLocation();
			GeoLocation g2 = end.getGeoLocation();
			
			// get difference between points
			int xDiff = end.getMapX() - start.getMapX();
			int yDiff = end.getMapY() - start.getMapY();
			double latDiff =  g2.getLatitude() - g1.getLatitude();
			double lngDiff = g2.getLongitude() - g1.getLongitude();
			double altDiff = g2.getAltitude() - g1.getAltitude();
			
			//calculate position of mid point due to difference
			double midLat = g1.getLatitude() + latDiff / 2d;
			double midLng = g1.getLongitude() + lngDiff / 2d;		
			double midAlt = g1.getAltitude() + altDiff / 2d;		
			
			// xDiff / 2 is integer division, so odd differences round toward zero: start 3 and end
			// 8 give 3 + 5/2 = 3 + 2 = 5, and Math.round then receives a whole number.
			int cxMid = Math.round(start.getMapX() + xDiff / 2);
			int cyMid = Math.round(start.getMapY() + yDiff / 2);		
			
			return new MapPoint(midLat, midLng, midAlt, cxMid, cyMid);
		}
		
		return null;
	}

}
