/*
 * Checks a loaded model and collects readable error messages rather than throwing. validateModel
 * first resets the error list and the segment providers. It then builds one MapWaySegmentProvider
 * per map while checking each map way's point count, and gathers the POIs of the configured
 * navigable themes. Each of those POIs is projected onto the map segments and checked against the
 * company location. Tour tips are checked last because they read the navigable and unprojectable
 * POI lists that the earlier steps fill, and a tour tip's flags are cleared when a reference
 * fails. Callers read the messages through getValidationErrors after a run.
 */
package ch.ntb.fenravia.base.model.validator;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.Model;
import ch.ntb.fenravia.base.model.PointOfInterest;
import ch.ntb.fenravia.base.model.TourTip;
import ch.ntb.fenravia.base.model.map.FenraviaMap;
import ch.ntb.fenravia.base.model.map.MapWay;
import ch.ntb.fenravia.base.model.map.MapWaySegment;
import ch.ntb.fenravia.base.model.map.MapWaySegmentProvider;
import ch.ntb.fenravia.base.util.IterableConverter;

import java.util.ArrayList;
import java.util.List;

public class ModelValidator {
    /**
     * Supplies the configuration (navigable theme names, company location) and the maximum segment
     * distance used as the search radius for navigation POIs.
     */
    ModelValidatorOptions _options;
    ArrayList<String> _validationErrors;
    ArrayList<MapWaySegmentProvider> _segmentProviders;
    /**
     * POIs of navigable themes for which no provider found a segment within range; filled by
     * validateNavigationPoi and read by validateTourTip.
     */
    ArrayList<PointOfInterest> _couldNotProjectToMapPois;
    /**
     * POIs of all navigable themes, rebuilt on each validateModel; a POI that belongs to several
     * navigable themes appears once per theme.
     */
    ArrayList<PointOfInterest> _navigablePois;

    public ModelValidator(ModelValidatorOptions options) {
        _options = options;

        _validationErrors = new ArrayList<String>();
        _segmentProviders = new ArrayList<MapWaySegmentProvider>();
        _couldNotProjectToMapPois = new ArrayList<PointOfInterest>();
        _navigablePois = new ArrayList<PointOfInterest>();
    }

    /**
     * Returns the live list. A later validateModel replaces the list rather than clearing it, so a
     * reference held from an earlier run keeps that run's errors.
     */
    public ArrayList<String> getValidationErrors() {
        return _validationErrors;
    }

    private void addError(String message)
    {
        _validationErrors.add(message);
    }

    public void validateModel(Model model) {
        // Fresh lists on each run keep errors and providers from a previous model from piling up;
        // _navigablePois is replaced further down instead.
        _validationErrors = new ArrayList<String>();

        _segmentProviders = new ArrayList<MapWaySegmentProvider>();
        _couldNotProjectToMapPois = new ArrayList<PointOfInterest>();

        //Validate Maps
        for(FenraviaMap map :model.getMaps()) {
            // Providers must exist before navigation POIs are projected, since
            // validateNavigationPoi searches only this list.
            _segmentProviders.add(new MapWaySegmentProvider(map));

            //Validate MapWays
            for(MapWay mapWay :map.getMapWays()) {
                validateMapWay(mapWay);
            }
        }


        //Validate POIs
        for(PointOfInterest poi : model.getPointsOfInterest()) {
            validatePoi(poi);
        }

        //check fenravia map projection accuracy of navigation pois
        ArrayList<PointOfInterest> navPois = new ArrayList<PointOfInterest>();
        for(String navTheme : _options.getConfig().getNavigablePoiThemeNames()) {
            Iterable<PointOfInterest> poisOfTheme = model.getPointOfInterestsForTheme(navTheme);
            navPois.addAll(IterableConverter.IterableToArraylist(poisOfTheme));
        }

        _navigablePois = navPois;

        // Runs only after all providers are built, so every POI is tested against every map.
        for(PointOfInterest navPoi : _navigablePois) {
            validateNavigationPoi(navPoi);
        }

        //check if tourtips contain only valid POIs
        for(TourTip tourTip : model.getTourTips()) {
            // Must follow the navigation POI loop, because validateTourTip decides by membership
            // in _navigablePois and _couldNotProjectToMapPois.
            validateTourTip(tourTip, model);
        }
    }

    private void validatePoi(PointOfInterest poi) {

    }

    /**
     * Reports ways whose point list is null or has fewer than two entries, labelled Lift or Slope
     * with external ident and name. Any Throwable raised while reading the way is caught and
     * ignored, so validation goes on with the next way.
     */
    private void validateMapWay(MapWay mapWay) {
        try {
            //no points set
            if(mapWay.getWayPoints() == null) {
                addError(String.format("MapWay: %s points == NULL (%s, %s)!",
                        mapWay.isLift()?"Lift":"Slope",
                        mapWay.getWayExternalIdent(), mapWay.getWayName()));
            }
            //fewer than two points set
            else if(mapWay.getWayPoints().size() < 2) {
                addError(String.format("MapWay: %s with less than two points (%s, %s)!",
                        mapWay.isLift()?"Lift":"Slope",
                        mapWay.getWayExternalIdent(), mapWay.getWayName()));
            }
        } catch (Throwable ignored) {

        }
    }

    private void validateNavigationPoi(PointOfInterest poi)
    {
        boolean projectionFailed = true;
        boolean projectionOnlyOnLift = true;

        // The one search radius is converted to degrees separately for latitude and longitude,
        // giving the half-sizes of the search box passed to findClosestSegments.
        double range = _options.getMaxSegmentDistance();
        double latRange = poi.convertDistanceToLatDegree(range);
        double lonRange = poi.convertDistanceToLonDegree(range);

        for(MapWaySegmentProvider mwsp : _segmentProviders) {

            // Each map's provider is searched in turn. Projection fails only if no provider
            // returns a segment, and it counts as lift-only when every segment found belongs to a
            // lift. For example, lift segments plus one slope segment raise no error.
            List<MapWaySegment> segments = mwsp.findClosestSegments(poi, latRange, lonRange, false, false);

            if(segments != null && segments.size() > 0)
            {
                projectionFailed = false;

                for(MapWaySegment segment : segments) {
                    if(!segment.getOwner().isLift()) {
                        projectionOnlyOnLift = false;
                    }
                }
            }
        }

        if(projectionFailed)
        {
            _couldNotProjectToMapPois.add(poi);
            addError(String.format("POI '%d': Could not project to the fenravia map! - %s", poi.getId(), poi.getName()));
        }
        else if(projectionOnlyOnLift)
        {
            addError(String.format("POI '%d': Could only project to a lift on the fenravia map! - %s", poi.getId(), poi.getName()));
        }

        // Check distance from Company Location
        GeoLocation companyLocation = _options.getConfig().getCompanyLocation();
        // Runs whatever the projection outcome, so one POI can get both a projection error and a
        // distance error; the limit is 10000 in the units returned by calculateDistanceHorizontal.
        double dist = poi.calculateDistanceHorizontal(companyLocation);
        if(dist > 10000) {
            addError(String.format("POI '%d': Distance to company location = %s", poi.getId(), Double.toString(dist)));
        }
    }

    /**
     * For each referenced id, a missing POI clears both flags on the tour tip. An existing POI
     * that is not navigable, or that could not be projected, clears only the navigation flag.
     * Flags are only ever set to false here, so a tour tip whose references all pass keeps
     * whatever values it already had. Membership is tested with contains, that is, by
     * PointOfInterest.equals.
     */
    private void validateTourTip(TourTip tourTip, Model model)
    {
        for(int poiIdent : tourTip.getPoiReferences())
        {
            PointOfInterest poi = model.getPointOfInterest(poiIdent);

            if(poi != null)
            {
                boolean isNavigable = _navigablePois.contains(poi);

                if(!isNavigable)
                {
                    tourTip.setContainsOnlyNavigationPois(false);
                    addError(String.format("TourTip '%s': No navigation theme set on POI '%d'!", tourTip.getName(), poi.getId()));
                }
                else if(_couldNotProjectToMapPois.contains(poi))
                {
                    tourTip.setContainsOnlyNavigationPois(false);
                    addError(String.format("TourTip '%s': Could not project POI '%d' to the fenravia map!", tourTip.getName(), poi.getId()));
                }
            }
            else
            {
                tourTip.setContainsOnlyValidPois(false);
                tourTip.setContainsOnlyNavigationPois(false);
                addError(String.format("TourTip '%s': POI '%d' does not exist!", tourTip.getName(), poiIdent));
            }
        }
    }
}
