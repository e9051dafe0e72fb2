/*
 * Builds the visible text, spoken phrase, icon name and continue phrase for each way step of a
 * route. The three public methods cover the first step, the last step and the steps between. Each
 * composes its strings from the three static lookups at the end, which turn a NavigationStepType
 * into a resource string or icon name through the configuration and the resource provider. Each
 * public method returns an empty detail instead of failing when the step, configuration or
 * resource provider is null. Each non-empty result gets its continue phrase from
 * getGraphEdgeStepContinueSpeech.
 */
package ch.ntb.fenravia.base.navigation;

import ch.ntb.fenravia.base.contracts.IFenraviaConfiguration;
import ch.ntb.fenravia.base.contracts.IResourceProvider;
import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.map.MapPoint;
import ch.ntb.fenravia.base.model.map.MapPointPoi;
import ch.ntb.fenravia.base.navigation.graph.GraphEdge;
import ch.ntb.fenravia.base.navigation.step.GraphEdgeNavigationStep;
import ch.ntb.fenravia.base.navigation.step.NavigationStepPoi;
import ch.ntb.fenravia.base.navigation.step.NavigationStepType;

/**
 * Holds no state, so one instance can serve every step of a route; NavigationRoute creates a fresh
 * one for each stack build.
 */
public class NavigationCalculator {
	

	public NavigationCalculator() {
		
	}
	
	/**
	 * Chooses the case by position and edge type. No previous step means the current location, and
	 * no next step means the target. A poi-connection edge means a route start in mid-route.
	 * Anything else describes the turn toward the next step's way. The poi for the target and
	 * mid-route cases comes from the current edge itself, not from a separate target argument.
	 */
	public NavigationStepDetail getGraphEdgeStepDetail(GraphEdgeNavigationStep step, GraphEdgeNavigationStep lastStep, GraphEdgeNavigationStep nextStep, IFenraviaConfiguration config, IResourceProvider rp)
	{
		NavigationStepDetail result = null;
	    
        // Any null among step, config and rp yields the three-string empty detail, whose continue
        // phrase keeps its empty default.
        if(step != null && config != null && rp != null){
        	
	        /*
	         * Text
	         */
	        
	        String text = "";
	        String speech = null; //leave provision to override the speech value 
	        String iconResourceName = "";
	        
		    /***********************************************************************
		     * search PoI connections
		     * 
		     * -> Poi connections have a poi attached at the start or end point
		     * -> Poi points (MapPointPoi) can decorate the start- or endpoint of an edge
		     * -> Poi connections can therefore have a poi decoration on both, the start- as well as on the endpoint
		     * -> the start point is checked first, the end point is the fallback.
		     ***********************************************************************/

		    MapPointPoi currSP = MapPoint.saveCastToMapPointPoi(step.getEdge().getStartPoint());
		    MapPointPoi currEP = MapPoint.saveCastToMapPointPoi(step.getEdge().getEndPoint());
		    // The start point wins when both ends carry a poi. mapPointPoi stays null when neither
		    // end has one, which sends the target and mid-route cases to the unknown-way text.
		    MapPointPoi mapPointPoi = null;
		    if (currSP != null) mapPointPoi = currSP;
		    else mapPointPoi = currEP;

	    	if(lastStep == null){
		        //first case -> current location
	        	text = getStepTypeText(NavigationStepType._CURRENT_LOCATION, "", config, rp);
	        	iconResourceName = getStepTypeIcon(NavigationStepType._CURRENT_LOCATION, config, rp);
	        	
		    } else if(nextStep == null) {
	        	//last case -> target POI			        	
	            if (mapPointPoi != null) {
	                text = mapPointPoi.getPoi().getName();
	                speech = text + ". " + getStepTypeSpeech(NavigationStepType._TARGET, "", config, rp);
	                iconResourceName = getStepTypeIcon(NavigationStepType._TARGET, config, rp);
	            } else {
	            	text = getStepTypeText(NavigationStepType._UNKNOWN, "", config, rp);
	            	// Example: if the unknown label resolves to "Unknown" and the way is "Corridor
	            	// B", the text becomes "Unknown Corridor B". No speech is set here, so the
	            	// fallback below reuses this text.
	            	text = String.format("%s %s", text, step.getEdge().getWay().getWayName());
	            }
	        } else if(step.getEdge().getWay().isPoiConnection() == true){
	        	//case start of way where poiConnection occurs (in the middle of the route).
			    if(mapPointPoi != null) {
			        text = mapPointPoi.getPoi().getName();
			        speech = text + ". " + getStepTypeSpeech(NavigationStepType._STARTROUTE, "", config, rp);
			        iconResourceName = getStepTypeIcon(NavigationStepType._STARTROUTE, config, rp);
			    } else {
			    	text = getStepTypeText(NavigationStepType._UNKNOWN, "", config, rp);
			    	text = String.format("%s %s", text, step.getEdge().getWay().getWayName());
			    }
			} else if(nextStep != null) {
      	
		        // -> intermediate case
		        // -> direction towards the next step and its way
	    		NavigationStepType nstDir = step.getEdge().calculateNavigationDirection(nextStep.getEdge());
			    // A lift ahead puts the lift way name in the text, while the speech adds the lift
			    // phrase and the way category before that name.
			    if(nextStep.getEdge().getWay().isLift()) {
				   text = nextStep.getEdge().getWay().getWayName();
				   speech = String.format("%s %s %s", getStepTypeSpeech(NavigationStepType._LIFT, "", config, rp), nextStep.getEdge().getWay().getWayCategory(), nextStep.getEdge().getWay().getWayName());
				   iconResourceName = getStepTypeIcon(NavigationStepType._LIFT, config, rp);
			    } else if(nextStep.getEdge().getWay().isPoiConnection() == true){
					text = getStepTypeText(nstDir, "", config, rp);
					speech = getStepTypeSpeech(nstDir, "", config, rp);
					iconResourceName = getStepTypeIcon(nstDir, config, rp);
				} else {
				    text = String.format("%s %s", getStepTypeText(nstDir, "", config, rp), nextStep.getEdge().getWay().getWayName());
				    speech = String.format("%s %s", getStepTypeSpeech(nstDir, "", config, rp), nextStep.getEdge().getWay().getWayName());
				    iconResourceName = getStepTypeIcon(nstDir, config, rp);
			    }
			} else {
		    	text = getStepTypeText(NavigationStepType._UNKNOWN, " ", config, rp);
		    	text = String.format("%s %s", text, step.getEdge().getWay().getWayName());
	        	iconResourceName = getStepTypeIcon(NavigationStepType._STARTROUTE, config, rp);
		    }
	            
		    // Text-only branches, such as the current location and the unknown-way cases, leave
		    // speech null, so the spoken phrase repeats the visible text.
		    if(speech == null){
		        //fallback if nothing else was defined
		        speech = text;
		    }
			   
		    String continueSpeech = getGraphEdgeStepContinueSpeech(step, config, rp);
				
		    result = new NavigationStepDetail(text, speech, iconResourceName, continueSpeech);
		    
        } else {
        	FenraviaLog.w("return empthy", "");
	    	result = new NavigationStepDetail("", "", "");
        }
	    
	    return result;
	}

	/**
	 * Returns the phrase spoken while staying on the current way: the ahead-same phrase, or the
	 * lift phrase plus category for a lift, followed by the way name. Connection and
	 * poi-connection edges leave the result null. A null edge or a missing argument gives an empty
	 * string.
	 */
	private String getGraphEdgeStepContinueSpeech(GraphEdgeNavigationStep step, IFenraviaConfiguration config, IResourceProvider rp){
		String result = null;
	
		if(step != null && config != null && rp != null){        	
			GraphEdge currentEdge = step.getEdge();

			if (currentEdge == null){
				FenraviaLog.w("return empty", "");
				result = "";
			} else if(currentEdge != null && !currentEdge.getWay().isPoiConnection() && !currentEdge.getWay().isConnection()){
				String prefix;
				if (currentEdge.getWay().isLift()) {
					prefix = String.format("%s %s", getStepTypeSpeech(NavigationStepType._LIFT, "", config, rp), currentEdge.getWay().getWayCategory());
				} else {
					prefix = getStepTypeSpeech(NavigationStepType._AHEADSAME, "", config, rp);
				}
				result = String.format("%s %s", prefix, currentEdge.getWay().getWayName());
			}
		} else {
			FenraviaLog.w("return empthy", "");
			result = "";
		}

		return result;
	}

	/**
	 * Describes the first step, where the user currently stands. The text is the current-location
	 * label, with the way name in parentheses for ordinary ways. The speech announces the target
	 * poi and how to set off, and the icon name stays empty.
	 */
	public NavigationStepDetail getGraphEdgeStepStartDetail (GraphEdgeNavigationStep step, GraphEdgeNavigationStep nextStep, NavigationStepPoi target, boolean _isRecalculation, IFenraviaConfiguration config, IResourceProvider rp)
	{
		NavigationStepDetail result = null;			    
		
        if(step != null && config != null && rp != null){
        	
        	if(step.getEdge() == null){
        		FenraviaLog.w("return empthy", "");
	        	result = new NavigationStepDetail("", "", "");
        	} else {
		        //override the step detail for this special case
		
				String text = "";
				String speech = null; //leave provision to override the speech value 
				String iconResourceName = "";
				
				text = getStepTypeText(NavigationStepType._CURRENT_LOCATION, "", config, rp);
				if(step.getEdge().getWay().isPoiConnection() == false && step.getEdge().getWay().isConnection() == false){
					text = String.format("%s (%s)", text, step.getEdge().getWay().getWayName());
				}
	        	
				// On a first calculation the speech opens with the start-route label, taken from
				// the text table. On a recalculation it stays null here and is replaced below.
				if(_isRecalculation == false) speech = getStepTypeText(NavigationStepType._STARTROUTE, "", config, rp);
        	
				//get the target poi name
				String strP = "";
				MapPointPoi mapPointPoi = null;
				if(target != null) mapPointPoi = target.getNavigationStepPoi();
				
				if (mapPointPoi != null) {
					strP = mapPointPoi.getPoi().getName();
					// Example for a first calculation with target "Library" and an ordinary first
					// way "Main stair": the speech grows to "<start> Library.", then "<start>
					// Library. <slope>", and ends as "<start> Library. <slope> Main stair.".
					speech =  String.format("%s %s.", speech, strP);
					
					//add one suffix text
					GraphEdgeNavigationStep _targetNavigationStep = step;
					// A first edge that is an entry or exit connection has no meaningful way, so
					// the following step describes where to go. That step can be null, and then no
					// way name is appended below.
					if(step.getEdge().getWay().isPoiConnection() == true || step.getEdge().getWay().isConnection() == true){
						//in the special case of the first step being an entry point / exit point, we will use the next step 
						_targetNavigationStep = nextStep;
					}
							
					if(_targetNavigationStep != null){
						if(_targetNavigationStep.getEdge().getWay().isLift()) {
							// A recalculation replaces the speech instead of extending it, so the
							// target name added above is dropped.
							if(_isRecalculation){
								speech = String.format("%s %s", getStepTypeSpeech(NavigationStepType._LIFT, "", config, rp), _targetNavigationStep.getEdge().getWay().getWayCategory());
							} else {
								speech = String.format("%s %s %s", speech, getStepTypeSpeech(NavigationStepType._STARTLIFT, "", config, rp), _targetNavigationStep.getEdge().getWay().getWayCategory());
							}
						} else {
							if(_isRecalculation){
								speech = getStepTypeSpeech(NavigationStepType._AHEADSAME, "", config, rp);
							} else {
								speech = String.format("%s %s", speech, getStepTypeSpeech(NavigationStepType._STARTSLOPE, "", config, rp));
							}
						}
					}
					
					//concatenate direction text with attached way
					if(_targetNavigationStep != null) speech = String.format("%s %s.", speech, _targetNavigationStep.getEdge().getWay().getWayName());
				}
				else {
					// Without a target poi the speech keeps its value from above, and no way name
					// is added.
					FenraviaLog.d("mapPointPoi == null");
				}
				
				String continueSpeech = getGraphEdgeStepContinueSpeech(step, config, rp);
				result = new NavigationStepDetail(text, speech, iconResourceName, continueSpeech);
        	}
        } else {
        	FenraviaLog.w("return empthy", "");
	    	result = new NavigationStepDetail("", "", "");
        }
		
		return result;
	}

	/**
	 * Describes the last way step. The text is the target poi name, the speech is that name
	 * followed by the target phrase, and the icon is the target icon. The poi comes from the
	 * target argument rather than from the edge. Without it, the text names the unknown way and
	 * speech stays null.
	 */
	public NavigationStepDetail getGraphEdgeStepTargetDetail (GraphEdgeNavigationStep step, NavigationStepPoi target, IFenraviaConfiguration config, IResourceProvider rp)
	{
		NavigationStepDetail result = null; 
		
        if(step != null && config != null && rp != null){
	        
			String text = "";
			String speech = null;  //leave provision to override the speech value below 
			String iconResourceName = "";
			
			//get the target poi name
			String strP = "";
			MapPointPoi mapPoi = null;
			if(target != null) mapPoi = target.getNavigationStepPoi();
			
			if (mapPoi != null) {
				strP = mapPoi.getPoi().getName();
				text = strP; 
				speech = strP + ". " + getStepTypeSpeech(NavigationStepType._TARGET, "", config, rp);

				iconResourceName = getStepTypeIcon(NavigationStepType._TARGET, config, rp);
			} else {
				text = getStepTypeText(NavigationStepType._UNKNOWN, "", config, rp);
				text =  String.format("%s %s", text, step.getEdge().getWay().getWayName());
			}

			String continueSpeech = getGraphEdgeStepContinueSpeech(step, config, rp);
			
			result = new NavigationStepDetail(text, speech, iconResourceName, continueSpeech);
			
        } else {
        	FenraviaLog.w("return empthy", "");
	    	result = new NavigationStepDetail("", "", "");
        }
		
		return result;
	}

	/**
	 * Looks up the resource name that the configuration assigns to the step type and resolves it
	 * through the resource provider, with an empty default. The suffix is appended only when the
	 * configuration has a name; otherwise the result is empty, as it is when rp or config is null.
	 */
	protected static String getStepTypeText(NavigationStepType stepType, String stepTypeSuffix, IFenraviaConfiguration config, IResourceProvider rp) {
		String result = "";
		if (rp != null && config != null) {
			String resStringName = config.getStepTypeText(stepType);
			if (resStringName != null) result = rp.getStringR(resStringName, "") + stepTypeSuffix;
		}

		return result;
	}	
	/**
	 * Same lookup as getStepTypeText, but against the configuration's speech table.
	 */
	protected static String getStepTypeSpeech(NavigationStepType stepType, String stepTypeSuffix, IFenraviaConfiguration config, IResourceProvider rp) {
		String result = "";
		if (rp != null && config != null) {
			String resStringName = config.getStepTypeSpeech(stepType);
			if (resStringName != null) result = rp.getStringR(resStringName, "") + stepTypeSuffix;
		}
        
		return result;
	}	
	/**
	 * Unlike the text and speech lookups, the icon name comes straight from the configuration and
	 * is not resolved through the resource provider; rp only has to be non-null.
	 */
	protected static String getStepTypeIcon(NavigationStepType stepType, IFenraviaConfiguration config, IResourceProvider rp) {
		String result = "";
		if (rp != null && config != null) {
			result = config.getStepTypeIcon(stepType);
			if (result == null) result = "";
		}

		return result;
	}

}
