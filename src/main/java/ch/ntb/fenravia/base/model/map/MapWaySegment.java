package ch.ntb.fenravia.base.model.map;

import android.graphics.Path;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.navigation.visitor.BoundingBoxCalculatorVisitor;
import ch.ntb.fenravia.base.navigation.visitor.INavigationVisitor;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Vector2d;
import javax.vecmath.Vector3d;

/**
 * represents a segment of a way. i.e. the connection between 2 mapPoints
 */
public class MapWaySegment {

	private MapWay owner;
	private MapPoint startPoint;
	private MapPoint endPoint;
	private double lowerLat, higherLat, lowerLon, higherLon;

	/**
	 * Initiates the MapWaySegment with the specified owner, startPoint and
	 * endPoint
	 * 
	 * @param owner
	 * @param start
	 * @param end
	 */
	public MapWaySegment(MapWay owner, MapPoint start, MapPoint end) {

		this.owner = owner;
		this.startPoint = start;
		this.endPoint = end;

		// Neither point may be null, and both need a geo location, or the constructor throws.
		GeoLocation startLocation = start.getGeoLocation();
		GeoLocation endLocation = end.getGeoLocation();
		double latStart = startLocation.getLatitude();
		double latEnd = endLocation.getLatitude();
		double lonStart = startLocation.getLongitude();
		double lonEnd = endLocation.getLongitude();

		// Sorts the two latitudes and two longitudes into a bounding box, so lower is never
		// greater than higher, whatever the segment's direction.
		if (latStart < latEnd) {
			lowerLat = latStart;
			higherLat = latEnd;
		} else {
			lowerLat = latEnd;
			higherLat = latStart;
		}

		if (lonStart < lonEnd) {
			lowerLon = lonStart;
			higherLon = lonEnd;
		} else {
			lowerLon = lonEnd;
			higherLon = lonStart;
		}
	}

	/**
	 * Gets a MapWaySegment representing the same Segment but in reverse order.
	 * All other Attributes (like Owner) remain the same
	 * 
	 * @return
	 */
	public MapWaySegment reverseSegment() {
		return new MapWaySegment(this.getOwner(), this.getEndPoint(),
				this.getStartPoint());
	}

	/**
	 * Gets the MapWay from which the MapWaySegment was derived.
	 * 
	 * @return
	 */
	public MapWay getOwner() {
		return owner;
	}

	/**
	 * Returns the startpoint of the segment
	 * 
	 * @return
	 */
	public MapPoint getStartPoint() {
		return startPoint;
	}

	/**
	 * Returns the endpoint of the segment
	 * 
	 * @return
	 */
	public MapPoint getEndPoint() {
		return endPoint;
	}

	/**
	 * Returns the lowest latitude of the 2 points building the segment
	 * 
	 * @return
	 */
	public double getLowerLat() {
		return lowerLat;
	}

	/**
	 * Returns the highest latitude of the 2 points building the segment
	 * 
	 * @return
	 */
	public double getHigherLat() {
		return higherLat;
	}

	/**
	 * Returns the lowest longitude of the 2 points building the segment
	 * 
	 * @return
	 */
	public double getLowerLon() {
		return lowerLon;
	}

	/**
	 * Returns the highest longitude of the 2 points building the segment
	 * 
	 * @return
	 */
	public double getHigherLon() {
		return higherLon;
	}

	/**
	 * Gets the 3D length of the segment. the segments Altitudes are also taken
	 * into account
	 * 
	 * @return
	 */
	public double length() {
		return startPoint.getGeoLocation().calculateDistance(
				endPoint.getGeoLocation());
	}

	/**
	 * Gets the horizontal (flat projection) length of the segment. the
	 * segments Altitudes are NOT taken into account
	 * 
	 * @return
	 */
	private double lengthHorizontal() {

		return startPoint.getGeoLocation().calculateDistanceHorizontal(
				endPoint.getGeoLocation());
	}

	/**
	 * Returns either the startpoint or endpoint, depending on which is closer to
	 * the given GeoLocation (using the 3D distance)
	 * 
	 * @param geoLocation
	 * @return
	 */
	public MapPoint getCloserPoint(GeoLocation geoLocation) {
		double dstToStartPt = getStartPoint().getGeoLocation()
				.calculateDistance(geoLocation);
		double dstToEndPt = getEndPoint().getGeoLocation().calculateDistance(
				geoLocation);

		return (dstToStartPt < dstToEndPt) ? getStartPoint() : getEndPoint();
	}

	/**
	 * Calculates the projection of the given geoLocation to the MapWaySegment
	 * 
	 * @param geoLocation
	 * @return
	 */
	public MapWaySegmentProjectionResult projectToSegment(GeoLocation geoLocation) {

		// get lat, lon of both points of the waySegment and lat, lon, alt of
		// the point to be projected
		double startPtLat = getStartPoint().getGeoLocation().getLatitude();
		double startPtLon = getStartPoint().getGeoLocation().getLongitude();

		double endPtLat = getEndPoint().getGeoLocation().getLatitude();
		double endPtLon = getEndPoint().getGeoLocation().getLongitude();

		double ptToProjectLat = geoLocation.getLatitude();
		double ptToProjectLon = geoLocation.getLongitude();
		double ptToProjectAlt = geoLocation.getAltitude();

		// do the real projection work
		// x is latitude, y is longitude, z is altitude; both segment points
		// are taken at the altitude of the point to be projected
		Vector3d start = new Vector3d(startPtLat, startPtLon, ptToProjectAlt);
		Vector3d end = new Vector3d(endPtLat, endPtLon, ptToProjectAlt);
		Vector3d projectMe = new Vector3d(ptToProjectLat, ptToProjectLon,
				ptToProjectAlt);

		Vector3d projectedLocation = doProject(start, end, projectMe);

		// The -20 map coordinates are only temporary; they are overwritten below.
		MapPoint pt = new MapPoint(projectedLocation.x, // latitude
				projectedLocation.y, // longitude
				projectedLocation.z, // altitude
				-20, -20 // map coordinates are set below
		);

		double distance = pt.getGeoLocation().calculateDistance(geoLocation);

		MapWaySegmentProjectionResult result = new MapWaySegmentProjectionResult();
		result.distance = distance;
		result.mapPoint = pt;
		result.waySegment = this;

		double segmentLength = this.lengthHorizontal();
		double startPtToProjectedDst = getStartPoint().getGeoLocation()
				.calculateDistanceHorizontal(pt.getGeoLocation());
		double endPtToProjectedDst = getEndPoint().getGeoLocation()
				.calculateDistanceHorizontal(pt.getGeoLocation());

		/*
		 * Compute the projection in map (screen) space: startVec and endVec
		 * are the start- and end-points of the way segment, resultVec =
		 * startVec + scaled(dstVec)
		 */
		Vector2d startVec = new Vector2d(getStartPoint().getMapX(),
				getStartPoint().getMapY());
		Vector2d endVec = new Vector2d(getEndPoint().getMapX(), getEndPoint()
				.getMapY());

		Vector2d dstVec = new Vector2d(endVec);
		dstVec.sub(startVec);
		// A horizontal length of zero skips the scaling, so the projected point lands on the end
		// point's map position.
		if (segmentLength != 0.0d) {
			double ratio = startPtToProjectedDst / segmentLength;
			// a projection lying before the start point gets a negative ratio
			if ((projectedLocation.x - startPtLat) * (endPtLat - startPtLat)
					+ (projectedLocation.y - startPtLon) * (endPtLon - startPtLon) < 0.0d)
				ratio = -ratio;
			dstVec.scale(ratio);
		}
		Vector2d resultVec = new Vector2d(startVec);
		resultVec.add(dstVec);

		pt.setMapX((int) Math.round(resultVec.x));
		pt.setMapY((int) Math.round(resultVec.y));

		/*
		 * if the projected point is not on the segment (but only on the line),
		 * the shortest distance to an end of the segment is added
		 */
		long projectionBackward = (long) (startPtToProjectedDst + endPtToProjectedDst) - 1;
		// Compares the horizontal distances against the 3D length, so WayPoiSegment, whose length
		// is 0, treats almost every projection as off the segment.
		if (projectionBackward > this.length()) {
			// Example: a 100 m segment with a projection 30 m past its end gives sums of 130 and
			// 229; 229 > 100, so 30 m is added to the distance.
			result.distance += Math
					.min(startPtToProjectedDst, endPtToProjectedDst);
		}

		return result;
	}

	/**
	 * Projects the point "projectMe" onto the line given by the points
	 * "start" and "end"
	 * 
	 * @param start
	 * @param end
	 * @param projectMe
	 * @return
	 */
	private Vector3d doProject(Vector3d start, Vector3d end, Vector3d projectMe) {
		Vector3d projectedPoint;
		Vector3d vec = new Vector3d(end);
		vec.sub(start);
		// A segment of zero length projects every point onto its end point, avoiding a division by
		// zero.
		if (vec.lengthSquared() == 0.0D) {
			projectedPoint = new Vector3d(end);
		} else {
			Vector3d scaledVec = new Vector3d(projectMe);
			scaledVec.sub(start);
			if (scaledVec.lengthSquared() == 0.0D) {
				projectedPoint = new Vector3d(projectMe);
			} else {
				// t is the position along the line: 0 at start, 1 at end. It is not clamped, so
				// the result can lie outside the segment.
				double t = vec.dot(scaledVec) / vec.lengthSquared();
				vec.scale(t);
				projectedPoint = new Vector3d(start);
				projectedPoint.add(vec);
			}
		}

		return projectedPoint;
	}

	/**
	 * Calculates the angle between this segment and the other segment in
	 * radians (0 - PI)
	 * 
	 * @param other
	 * @return
	 */
	public double calculateAngle(MapWaySegment other) {

		double startPt0Lat = this.getStartPoint().getGeoLocation()
				.getLatitude();
		double startPt0Lon = this.getStartPoint().getGeoLocation()
				.getLongitude();
		double endPt0Lat = this.getEndPoint().getGeoLocation().getLatitude();
		double endPt0Lon = this.getEndPoint().getGeoLocation().getLongitude();

		double startPt1Lat = other.getStartPoint().getGeoLocation()
				.getLatitude();
		double startPt1Lon = other.getStartPoint().getGeoLocation()
				.getLongitude();
		double endPt1Lat = other.getEndPoint().getGeoLocation().getLatitude();
		double endPt1Lon = other.getEndPoint().getGeoLocation().getLongitude();

		Vector2d v0 = new Vector2d(endPt0Lat - startPt0Lat, endPt0Lon
				- startPt0Lon);
		Vector2d v1 = new Vector2d(endPt1Lat - startPt1Lat, endPt1Lon
				- startPt1Lon);

		// Vector2d.angle gives 0..PI and does not say which way the turn goes; use
		// calculateDirection for that.
		return v0.angle(v1);
	}

	/**
	 * Calulates the direction (in a clockwise or counter-clockwise sense) of
	 * the supplied segment from the view of this segment
	 * 
	 * @param other
	 * @return
	 */
	public Path.Direction calculateDirection(MapWaySegment other) {

		double startPt0Lat = this.getStartPoint().getGeoLocation()
				.getLatitude();
		double startPt0Lon = this.getStartPoint().getGeoLocation()
				.getLongitude();
		double endPt0Lat = this.getEndPoint().getGeoLocation().getLatitude();
		double endPt0Lon = this.getEndPoint().getGeoLocation().getLongitude();

		double startPt1Lat = other.getStartPoint().getGeoLocation()
				.getLatitude();
		double startPt1Lon = other.getStartPoint().getGeoLocation()
				.getLongitude();
		double endPt1Lat = other.getEndPoint().getGeoLocation().getLatitude();
		double endPt1Lon = other.getEndPoint().getGeoLocation().getLongitude();

		Vector3d v0 = new Vector3d(endPt0Lat - startPt0Lat, endPt0Lon
				- startPt0Lon, 0.0d);
		Vector3d v1 = new Vector3d(endPt1Lat - startPt1Lat, endPt1Lon
				- startPt1Lon, 0.0d);

		/*
		 * get the vector cross product here. we will only consider the
		 * resulting z-component javax.vecmath only offers the calculation of
		 * the cross product of 3D vecs =(
		 */
		v0.cross(v0, v1);

		// Parallel or zero-length segments give z = 0 and are reported as CCW.
		return v0.z > 0.0d ? Path.Direction.CW : Path.Direction.CCW;
	}

	/**
	 * Returns a List of MapPoints between the start and endPoint of this
	 * WaySegment. The MapPoints in between are of course only there if the
	 * Segment is long enough.
	 * 
	 * @param maxDistanceBetweenPoints
	 *            - depending on the maxDistanceBetweenPoints, there will be more
	 *            interpolated points on longer segments than on short ones
	 * @return
	 */
	public List<MapPoint> interpolateLinear(int maxDistanceBetweenPoints) {

		MapPoint start = this.getStartPoint();
		MapPoint end = this.getEndPoint();

		List<MapPoint> resultList = new ArrayList<MapPoint>();
		resultList.add(start);

		// get the distance between
		GeoLocation gloc1 = start.getGeoLocation();
		GeoLocation gloc2 = end.getGeoLocation();
		double distance = gloc1.calculateDistance(gloc2);

		// The start and end points are always returned, even when no points are added in between.
		if (distance > (maxDistanceBetweenPoints)) {

			// calculate properties for interpolation
			int mapXDistance = end.getMapX() - start.getMapX();
			int mapYDistance = end.getMapY() - start.getMapY();

			double latDistance = gloc2.getLatitude() - gloc1.getLatitude();
			double lonDistance = gloc2.getLongitude() - gloc1.getLongitude();
			double altDistance = gloc2.getAltitude() - gloc1.getAltitude();

			// Example: 250 m with a maximum of 100 m gives round(2.5)+1 = 4 parts, so 3 points in
			// between, about 62.5 m apart; the gap between points can exceed the maximum.
			int numberOfIntrepolatedPoints = (int) Math.round(distance
					/ maxDistanceBetweenPoints) + 1;

			for (int i = 1; i < numberOfIntrepolatedPoints; i++) {

				double interpolatedLatitude = gloc1.getLatitude() + i
						* latDistance / numberOfIntrepolatedPoints;
				double interpolatedLongitude = gloc1.getLongitude() + i
						* lonDistance / numberOfIntrepolatedPoints;
				double interpolatedAltitude = gloc1.getAltitude() + i
						* altDistance / numberOfIntrepolatedPoints;

				// i * mapXDistance / n is integer division and truncates before Math.round, so map
				// positions can be off by up to one pixel.
				int interpolatedMapX = Math.round(start.getMapX() + i
						* mapXDistance / numberOfIntrepolatedPoints);
				int interpolatedMapY = Math.round(start.getMapY() + i
						* mapYDistance / numberOfIntrepolatedPoints);

				MapPoint interpolatedPoint = new MapPoint(
						interpolatedLatitude, interpolatedLongitude,
						interpolatedAltitude, interpolatedMapX, interpolatedMapY);

				resultList.add(interpolatedPoint);
			}
		}

		resultList.add(end);

		return resultList;
	}

	/**
	 * Returns a List of MapPoints between the start and endPoint of this
	 * WaySegment, splitting it into numberOfPoints equal parts. There will be
	 * numberOfPoints - 1 interpolated points between start and end.
	 * 
	 * @param numberOfPoints
	 *            - the number of equally long parts the segment is split into
	 * @return
	 */
	public List<MapPoint> interpolateLinearByNumberOfSegments(int numberOfPoints) {

		MapPoint start = this.getStartPoint();
		MapPoint end = this.getEndPoint();

		List<MapPoint> resultList = new ArrayList<MapPoint>();
		resultList.add(start);

		// calculate properties for interpolation
		GeoLocation gloc1 = start.getGeoLocation();
		GeoLocation gloc2 = end.getGeoLocation();

		int mapXDistance = end.getMapX() - start.getMapX();
		int mapYDistance = end.getMapY() - start.getMapY();

		double latDistance = gloc2.getLatitude() - gloc1.getLatitude();
		double lonDistance = gloc2.getLongitude() - gloc1.getLongitude();
		double altDistance = gloc2.getAltitude() - gloc1.getAltitude();

		// With numberOfPoints of 1 or less, only start and end are returned; 0 never divides
		// because the loop does not run.
		for (int i = 1; i < numberOfPoints; i++) {

			double interpolatedLatitude = gloc1.getLatitude() + i
					* latDistance / numberOfPoints;
			double interpolatedLongitude = gloc1.getLongitude() + i
					* lonDistance / numberOfPoints;
			double interpolatedAltitude = gloc1.getAltitude() + i
					* altDistance / numberOfPoints;

			// Integer division truncates here as well, before Math.round.
			int interpolatedMapX = Math.round(start.getMapX() + i
					* mapXDistance / numberOfPoints);
			int interpolatedMapY = Math.round(start.getMapY() + i
					* mapYDistance / numberOfPoints);

			MapPoint interpolatedPoint = new MapPoint(interpolatedLatitude,
					interpolatedLongitude, interpolatedAltitude,
					interpolatedMapX, interpolatedMapY);

			resultList.add(interpolatedPoint);
		}

		resultList.add(end);

		return resultList;
	}

	public void accept(INavigationVisitor visitor) throws Exception {
		visitor.VisitWaySegment(this);
	}

	public void accept(BoundingBoxCalculatorVisitor visitor) {
		visitor.visitMapWaySegment(this);
	}

	public String toString() {
		return "{" + this.getStartPoint().toString().replace(" ", "") + ";"
				+ this.getEndPoint().toString().replace(" ", "") + "}";
	}

	/**
	 * A MapWaySegment that is only used to represent the way between a
	 * way-and-poi-connection. It is distinguished from a normal MapWaySegment
	 * by only having a length of 0 (regardless of what the euclidean
	 * connection-distance is).
	 */
	public static class WayPoiSegment extends MapWaySegment {

		public WayPoiSegment(MapWay owner, MapPoint startPoint, MapPoint endPoint) {
			super(owner, startPoint, endPoint);
		}

		@Override
		public MapWaySegment reverseSegment() {
			return new WayPoiSegment(this.getOwner(), this.getEndPoint(),
					this.getStartPoint());
		}

		@Override
		public double length() {
			// Routing costs treat this connection as free, whatever the real distance is.
			return 0.0d;
		}
	}
}
