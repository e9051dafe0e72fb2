/*
 * Merges one or more path segments into a single route and builds the ordered list of steps a user
 * follows along it. The constructor first merges the segments' edges and picks the highest track
 * category, then builds the navigation stack. In that stack, poi connections become poi steps,
 * ordinary ways become edge steps whose texts come from NavigationCalculator, and plain
 * connections are dropped. recalculateWithSourceLocation repeats both builds from a new start
 * point toward the same target poi. Remaining distance and time are read from the navigation
 * stack, and a separate decoration stack holds the poi steps given to buildDecorationSteps.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;
import ch.ntb.fenravia.base.navigation.step.GraphEdgeNavigationStep;
import ch.ntb.fenravia.base.navigation.step.INavigationStep;
import ch.ntb.fenravia.base.navigation.step.NavigationStepPoi;
import ch.ntb.fenravia.base.util.BaseGlobals;
import ch.ntb.fenravia.base.util.IterableConverter;

import java.util.ArrayList;
import java.util.List;

public class NavigationRoute extends Route
{
	private IRoutingStrategy _routing;
	private IFenraviaConfiguration _config;
	private IResourceProvider _rp;
	/**
	 * Starts empty and is replaced only by buildDecorationSteps; it is independent of the
	 * navigation stack.
	 */
	private NavigationStack _decorationStack;
	/**
	 * The extra copy of the first way step made by buildNavigationStack. The distance sum skips it
	 * so that way is not counted twice.
	 */
	private INavigationStep _startPositionStep;
	
	public NavigationRoute (Route[] paths, IRoutingStrategy routing, IFenraviaConfiguration config, IResourceProvider rp)
    {
        super();

        _routing = routing;
        _config = config;
        _rp = rp;
        _decorationStack = new NavigationStack(new ArrayList<INavigationStep>());
        // Edges must be merged before the stack is built, because buildNavigationStack reads them
        // through getEdges.
        buildWithRoutes(paths);
        buildNavigationStack(false);
    }

	public IFenraviaConfiguration getConfig() {
		return _config;
	}


	public IResourceProvider getRp() {
		return _rp;
	}


	public IRoutingStrategy getRouting() {
		return _routing;
	}


	protected void  buildWithRoutes (Route[] paths) 
	{
		// Clearing first lets a recalculation replace the route instead of appending to it.
		clearRouteEdges();
		
		//search the wayCategorie with highest category
		
		List<String> categories1 = this._config.getOrderedTrackCategoryNames();
		int indexOfHighestCategory = 0;
		for (Route path: paths)
		{
			// indexOf gives -1 for a category not in the configured order, and the max with 0
			// turns that into the first category. Example: with the order [a, b, c] and paths
			// whose highest categories are b and c, indexes 1 and 2 give 2, so the route category
			// becomes c. With no paths at all, the first category is used.
			int index = categories1.indexOf(path.getHighestCategory());
			indexOfHighestCategory = Math.max(indexOfHighestCategory, index);
			for (GraphEdge e: path.getEdges())
			{
				this.addEdgeToRoute(e);
			}
		}
		this.setHighestRouteCategory(categories1.get(indexOfHighestCategory));
		// Distance and duration depend on the edges just added, so this runs last.
		this.calculateDistanceAndDuration ();
	}


	protected void buildNavigationStack (boolean isRecalculation)
    {
        List<GraphEdge> routeEdges = this.getEdges();
        boolean isRouteStartDefined = false;
        NavigationCalculator navCalc = new NavigationCalculator();
        // stepsInclWaystops holds the way steps in route order, including the start copy.
        // stepsPoiOnly holds the poi steps, whose last entry becomes the target. completeSteps
        // holds both kinds, interleaved as they occur along the route.
        ArrayList<GraphEdgeNavigationStep> stepsInclWaystops = new ArrayList<GraphEdgeNavigationStep>();
        ArrayList<NavigationStepPoi> stepsPoiOnly = new ArrayList<NavigationStepPoi>();
        ArrayList<INavigationStep> completeSteps = new ArrayList<INavigationStep>();

        /***********************************************************************
         * 1) skip plain connections
         * 2) build NavigationStepPoi steps for the poi connections
         * 3) build GraphEdgeNavigationSteps for all other ways; the first one
         *    is added twice to describe the current position
         ***********************************************************************/
        GraphEdge edge;
        MapPointPoi mappPoi;
        NavigationStepPoi pStep;
        for (int i = 0; i < routeEdges.size(); i++) {
            edge = routeEdges.get(i);

            if(edge.getWay().isConnection()){
                //ignore these connections for navigation
                //in case of PoiConnections, a special step will be created, as the poi adds semantic information to the route
                continue;
            } 
            else if (edge.getWay().isPoiConnection() ){
                MapPointPoi currSP = MapPoint.saveCastToMapPointPoi(edge.getStartPoint());
                MapPointPoi currEP = MapPoint.saveCastToMapPointPoi(edge.getEndPoint());
                // As in NavigationCalculator, a poi at the start point is preferred over one at
                // the end point; an edge with neither produces no step.
                if (currSP != null) mappPoi = currSP;
                else mappPoi = currEP;
                
                if(mappPoi != null && mappPoi.getPoi() != null){
	                //nav detail
                	String poiText = "";
                	if(mappPoi.getPoi().getDescripion() != null){
                		// The poi description is stripped of HTML before it becomes the spoken
                		// text, while the poi name is the visible text.
                		poiText = BaseGlobals.stripHtml(mappPoi.getPoi().getDescripion());
                	}
                	
                	NavigationStepDetail navDetail =  new NavigationStepDetail(mappPoi.getPoi().getName(), poiText, "");
                	pStep = new NavigationStepPoi(mappPoi);
                	pStep.setNavDetail(navDetail);
                	// Poi steps use the poi speech distances; way steps use the general ones.
                	pStep.setSpeechDistanceMax(_config.getMaximumSpeechDistancePoi());
                	pStep.setSpeechDistanceMin(_config.getMinimumSpeechDistancePoi());
                	
                	stepsPoiOnly.add(pStep);        	    
                	completeSteps.add(pStep);
                }
            } else {
                GraphEdgeNavigationStep gStep = new GraphEdgeNavigationStep(edge);
                gStep.setSpeechDistanceMax(_config.getMaximumSpeechDistance());
    	        gStep.setSpeechDistanceMin(_config.getMinimumSpeechDistance());
                
                stepsInclWaystops.add(gStep);
                completeSteps.add(gStep);

                //special case -> current position.
                //clone the first way step to describe the current position
                if(isRouteStartDefined == false) {
                	GraphEdgeNavigationStep gStep2 = new GraphEdgeNavigationStep(edge);
                	gStep2.setSpeechDistanceMax(_config.getMaximumSpeechDistance());
                    gStep2.setSpeechDistanceMin(_config.getMinimumSpeechDistance());
                    stepsInclWaystops.add(gStep2);
                    completeSteps.add(gStep2);
                    _startPositionStep = gStep2;
                }
                isRouteStartDefined = true;
            }
        }
        
        /***********************************************************************
         * the last poi step is the target; calculate the details of the way steps
         * (complexity: o(n))
         ***********************************************************************/
        if(stepsPoiOnly.size() > 0) {
        	// The target poi is passed as an argument for the start and target details. Removing
        	// it from completeSteps means the target has no step of its own on the stack.
        	NavigationStepPoi targetStep = stepsPoiOnly.get( (stepsPoiOnly.size() - 1));
            completeSteps.remove(targetStep);
            
            //complexity: o(n)
            GraphEdgeNavigationStep lastStep;
            GraphEdgeNavigationStep currentStep; 
            GraphEdgeNavigationStep nextStep;
            
            // Each way step is classified by its neighbours in stepsInclWaystops, not in
            // completeSteps, so poi steps between ways do not break the chain. Index 0 gets the
            // start detail, the last index gets the target detail, and the rest get the
            // intermediate detail. With a single way edge the list is [first, copy], so the copy
            // gets the target detail.
            for (int i = 0; i < stepsInclWaystops.size(); i++) {

                if(i > 0) {lastStep = stepsInclWaystops.get (i - 1);} else {lastStep = null;}
                currentStep = stepsInclWaystops.get (i);
                if(i < stepsInclWaystops.size() - 1) {nextStep = stepsInclWaystops.get (i + 1);} else {nextStep = null;}

                //evaluate the current navigationstep instance
                NavigationStepDetail navDetail = null;
                
                if(lastStep == null){
		            //first case -> current location
                	navDetail = navCalc.getGraphEdgeStepStartDetail (currentStep, nextStep, targetStep, isRecalculation, _config, _rp);
                } else if(nextStep == null) {
                	//last case -> target POI			        	
                    navDetail = navCalc.getGraphEdgeStepTargetDetail (currentStep, targetStep, _config, _rp);
                } else {
                    //intermediate case

                    navDetail = navCalc.getGraphEdgeStepDetail (currentStep, lastStep, nextStep, _config, _rp);
                }
                currentStep.setNavDetail(navDetail);
            }
        } else {
        	// Without any poi step the route has no target, and the navigation stack is built
        	// empty.
        	completeSteps.clear();
            FenraviaLog.e("No poi step is not valid! At least the target step has to contain a poi!", ""); 
        }
        this._navigationStack = new NavigationStack(completeSteps);
    }
	
	/**
	 * Creates poi steps for the given pois in list order and replaces the decoration stack with
	 * them; the navigation stack is not touched.
	 */
	protected void buildDecorationSteps (List<MapPointPoi> pois)
    {
        ArrayList<INavigationStep> decorationSteps = new ArrayList<INavigationStep>();
        
        for (MapPointPoi mappPoi: pois)
        {
            //nav detail
        	String poiText = "";
        	if(mappPoi.getPoi().getDescripion() != null){
        		poiText = BaseGlobals.stripHtml(mappPoi.getPoi().getDescripion());
        	}
        	
            NavigationStepDetail navDetail = new NavigationStepDetail(mappPoi.getPoi().getName(), poiText, "");
            
            NavigationStepPoi pStep = new NavigationStepPoi(mappPoi);
            pStep.setNavDetail(navDetail);
            pStep.setSpeechDistanceMax(this.getConfig().getMaximumSpeechDistancePoi());
            pStep.setSpeechDistanceMin(this.getConfig().getMinimumSpeechDistancePoi());            

            decorationSteps.add(pStep);
        }
        _decorationStack = new NavigationStack(decorationSteps);
    }

	/**
	 * Adds the rest of the current top step, measured from the location, to the full length and
	 * time of every later step still on the stack. Time is summed as a double and rounded only
	 * once, at the end.
	 */
	public DistanceAndTimeToTarget calculateDistanceAndTimeToTargetFromLocation (GeoLocation location)
    {
        double distanceToTarget = 0.d;
        double timeToTarget = 0.d;
        //calculate remaining position from current step
        DistanceAndTimeToTarget currDistanceCalculation = _navigationStack.topNavigationStep().calculateDistanceAndTimeToEndFromLocation(location);  
        
        double currStepDistance = 0.0;
        double currStepTime = 0.0;
        if(currDistanceCalculation != null){
        	currStepDistance = currDistanceCalculation.getDistanceToTarget();
        }
        distanceToTarget = currStepDistance;
        
        if(currDistanceCalculation != null){
        	currStepTime = currDistanceCalculation.getTimeToTarget();
        }
        timeToTarget = currStepTime;
        
        DistanceAndTimeToTarget stepDistanceCalculation;
        double stepDistanceToTarget;
        ArrayList<INavigationStep> remainingSteps =  _navigationStack.getRemainingStepList();

        for (INavigationStep step: remainingSteps)
        {
            // The top step is already counted from the location, so its full length must not be
            // added a second time. The start copy describes the same way as the first step.
            if(step == _navigationStack.topNavigationStep() || step == _startPositionStep) continue;
            stepDistanceCalculation = step.calculateDistanceAndTimeFromStartToEnd();

            if(stepDistanceCalculation != null) {
            	stepDistanceToTarget = stepDistanceCalculation.getDistanceToTarget();
                distanceToTarget += stepDistanceToTarget;
                timeToTarget += stepDistanceCalculation.getTimeToTarget();
            }
        }

        // Example: 40 m and 30.4 s left on the top step, plus one later step of 100 m and 70.3 s,
        // gives 140 m and round(100.7) = 101.
        return new DistanceAndTimeToTarget(distanceToTarget, Math.round(timeToTarget));
    }

	/**
	* This method will be used if the location has been changed and a new route needs to get determined.
	* 
	* The highest category of this route will get used to take the exact same behavior for the route
	* determination.
	*/
	public boolean recalculateWithSourceLocation (MapPoint startPoint)
	{
	    //get the last way, in order to find the POI connected to it.
	    
		MapPointPoi currSP = MapPoint.saveCastToMapPointPoi(this.getLastEdge(true).getStartPoint());
		// The target poi is recovered from the last edge of the current route, start point first,
		// before the rebuild below clears that edge list.
		MapPointPoi currEP = MapPoint.saveCastToMapPointPoi(this.getLastEdge(true).getEndPoint());
		
		MapPointPoi targetPoi = null;
		if (currSP != null) targetPoi = currSP;
		else targetPoi = currEP;
	
	    Route[] outCandidates;
	    // Without a target poi no search runs, and the route is rebuilt empty.
	    if(targetPoi == null){
	    	outCandidates = new Route[0];
	    } else {
	    	Iterable<Route> it = this.getRouting().findSingleTargetRoutesWithSource(startPoint, targetPoi);
			outCandidates = IterableConverter.IterableToArray(it, Route.class);
	    }
	    
	    Route out = null;
	    
	    for (int i = 0; i < outCandidates.length; i++) 
	    {
	    	// A candidate whose highest category matches the current route's category is
	    	// preferred; otherwise the first candidate is taken.
	    	if (outCandidates[i].highestCategory.equals(highestCategory))
	    	{
	            out = outCandidates[i];
	            break;
	        }
	    }
	    if (out == null && outCandidates.length > 0)
	    {
	        out = outCandidates[0];
	    }
	
	    // Both builds run even when no route was found. This leaves an empty edge list and,
	    // lacking a poi step, an empty navigation stack. The return value tells the caller whether
	    // a route was found.
	    buildWithRoutes (out != null ? new Route[] { out } : new Route[0]);
	    buildNavigationStack(true);
	    return (out != null);
	}

	
	public NavigationStack getDecorationStack ()
	{
	    return _decorationStack;
	}


}
