/*
 * Supplies the shared state and default behaviour of a route step: the graph edge, the turn type
 * toward the next edge, speech distance bounds and an optional display detail. The geometry
 * queries return neutral results here (null, Double.MAX_VALUE, true), and subclasses override them
 * for edge-based or POI-based steps. The Android Location overload converts its argument and
 * delegates to the GeoLocation overload, so a subclass only needs to override the GeoLocation
 * version to serve both.
 */
package ch.ntb.fenravia.base.navigation.step;

import android.location.Location;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProjectionResult;
import ch.ntb.fenravia.base.navigation.DistanceAndTimeToTarget;
import ch.ntb.fenravia.base.navigation.NavigationStepDetail;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;

public abstract class AbstractNavigationStep implements INavigationStep
{
    /**
     * Assigned by subclasses; GraphEdgeNavigationStep sets it in its constructor, while
     * NavigationStepPoi never sets it, so it stays null there and toString prints "null" for it.
     */
    protected       GraphEdge               edge;
    protected       NavigationStepType      directionToNextEdge;

    /**
     * Default speech window bounds of 100.0 and 0.0, readable and writable through the get/set
     * pairs below; nothing in this class checks that the minimum stays below the maximum.
     */
    protected double                        _speechDistanceMax = 100.0;
    protected double                        _speechDistanceMin = 0.0;

    /**
     * Stays null until setNavDetail is called, and toString picks its format based on whether it
     * is set.
     */
    protected NavigationStepDetail          _navDetail = null;

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateProjectionOnStepWithLocation(android.location.Location)
	 */
    @Override
    public MapWaySegmentProjectionResult calculateProjectionOnStepWithLocation(Location location)
    {
        // Converting first lets every caller, whichever location type it holds, reach the same
        // GeoLocation-based projection that subclasses override.
        GeoLocation gl = GeoLocation.convertToGeoLocation(location);
        return calculateProjectionOnStepWithLocation(gl);
    }

    /* (non-Javadoc)
     * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateProjectionOnStepWithLocation(ch.ntb.fenravia.base.model.GeoLocation)
     */
    @Override
    public MapWaySegmentProjectionResult calculateProjectionOnStepWithLocation(GeoLocation location)
    {
        // A step without geometry has nothing to project onto, so the default result is "no
        // projection".
        return null;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#getNavDetail()
	 */
    @Override
    public NavigationStepDetail getNavDetail()
    {
        return _navDetail;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#setNavDetail(ch.ntb.fenravia.base.navigation.NavigationStepDetail)
	 */
    public void setNavDetail(NavigationStepDetail navDetail)
    {
        this._navDetail = navDetail;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#needsOutOfRouteCheck()
	 */
    @Override
    public boolean needsOutOfRouteCheck()
    {
        // Defaults to true; both shown subclasses override this, and NavigationStepPoi turns the
        // check off.
        return true;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateClosestDistanceToLocation(ch.ntb.fenravia.base.model.GeoLocation)
	 */
    public double calculateClosestDistanceToLocation(GeoLocation location)
    {
        // A step that cannot measure its distance reports a value larger than any real distance,
        // so it never compares as nearer than a measured step.
        return Double.MAX_VALUE;
    }

    public MapPoint[] getStepPoints()
    {
        return null;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#getEdge()
	 */
    @Override
    public GraphEdge getEdge()
    {
        return edge;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#getDirectionToNextEdge()
	 */
    @Override
    public NavigationStepType getDirectionToNextEdge()
    {
        return directionToNextEdge;
    }

    @Override
    public String toString()
    {
        String logDescription;

        // Empty strings stand in for null text fields, because String.format would otherwise print
        // the word "null"; the icon resource name is passed through as it is.
        if (_navDetail != null)
        {
            // prüfen ob leer....
            String text =  _navDetail.getText();
            if (text == null) text = "";

            String speech = _navDetail.getSpeech();
            if (speech == null) speech = "";

            String continueSpeech = _navDetail.getContinueSpeech();
            if (continueSpeech == null) continueSpeech = "";

            logDescription = String.format("edge: %s | %s | %s | %s | %s", edge, text, speech, continueSpeech, _navDetail.getIconResourceName());
        }
        else
        {
            // Without a detail object only the edge is logged.
            logDescription = String.format("edge: %s ", edge);
        }

        return logDescription;
    }

    public double getSpeechDistanceMax()
    {
        return _speechDistanceMax;
    }

    public void setSpeechDistanceMax(double speechDistanceMax)
    {
        this._speechDistanceMax = speechDistanceMax;
    }

    public double getSpeechDistanceMin()
    {
        return _speechDistanceMin;
    }

    public void setSpeechDistanceMin(double speechDistanceMin)
    {
        this._speechDistanceMin = speechDistanceMin;
    }

    /* (non-Javadoc)
     * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateDistanceAndTimeToEndFromLocation(ch.ntb.fenravia.base.model.GeoLocation)
     */
    public DistanceAndTimeToTarget calculateDistanceAndTimeToEndFromLocation(GeoLocation location)
    {
        // There are no default distance or time figures; GraphEdgeNavigationStep and
        // NavigationStepPoi supply real values.
        return null;
    }

    /* (non-Javadoc)
	 * @see ch.ntb.fenravia.base.navigation.step.INavigationStep#calculateDistanceAndTimeFromStartToEnd()
	 */
    public DistanceAndTimeToTarget calculateDistanceAndTimeFromStartToEnd()
    {
        return null;
    }

}
