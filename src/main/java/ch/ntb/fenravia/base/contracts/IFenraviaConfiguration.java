package ch.ntb.fenravia.base.contracts;

import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.navigation.step.NavigationStepType;

import java.util.List;
import java.util.Map;

/**
 *
 * Interface for getting all configuration data / values.
 *
 */

public interface IFenraviaConfiguration {

	/** get name of the default theme for pois in the map */
	String getPoiInMapDefaultTheme();
	
	/** get name of the default theme for route options */
	String getRouteOptionDefaultTheme();

	/** get name of the default explore theme */
	String getDefaultExploreTheme();

	/** get list of theme names of navigable pois */
	List<String> getNavigablePoiThemeNames();

	/** get list of theme names of special pois */
	List<String> getSpecialPoiThemeNames();
	
	/** get list of theme names of map defining pois */
	List<String> getMapDefiningThemeNames();

	/** get list of way type names */
	List<String> getWayTypeNames();
	
	/** get list of lift types names*/
	List<String> getLiftTypeNames();
	
	/** get names of bidirectional edge categories */
	List<String> getBidirectionalCategoryNames();
	
	/** get map with average speed for each edge category*/
	Map<String, Double> getAverageCategorySpeed();

	/** get ordered list of category names for tracking*/
	List<String> getOrderedTrackCategoryNames();

	/** get name of the gastro theme */
	String getGastroThemeName();
	
	/** get list of language strings*/
	List<String> getLanguages();
	
	/** get map with specific color for each edge category */
	Map<String, Integer> getCategoryColorMap();
	
	/** get defined offset of bitmap of the Map POI */
	float getBitmapMapPoiOffsetX();
	
	/** get defined offset of bitmap of the Map POI */
	float getBitmapMapPoiOffsetY();
	
	/** get defined offset of bitmap of the selected Map POI */
	float getBitmapMapPoiSelectedOffsetX();
	
	/** get defined offset of bitmap of the selected Map POI */
	float getBitmapMapPoiSelectedOffsetY();
	
	/** get source name of bitmap of the photo wall background */
	String getBitmapNamePhotoWallBackground();
	
	/** get source name of bitmap of the Map Location */
	String getBitmapNameMapLocation();
	
	/** get source name of bitmap of Map POI */
	String getBitmapNameMapPoi();
	
	/** get source name of bitmap of selected Map POI */
	String getBitmapNameMapPoiSelected();
	
	/** get source name of bitmap of a not selected POI */
	String getBitmapNamePoiNotSelected();
	
	/** get source name of bitmap of a selected POI */
	String getBitmapNamePoiSelected();

	/** set the current backend url for navigation metadata */
	void setLiveBackendUrl(String url);

	/** get default current backend url for navigation metadata */
	String getLiveBackendUrl();

	/** set the current backend url for test data */
	void setTestBackendUrl(String url);

	/** get current backend url for test data */
	String getTestBackendUrl();

	/** set the current backend url for development data */
	void setDevBackendUrl(String url);

	/** get current backend url for development data */
	String getDevBackendUrl();

	/** set username for backend */
	void setTestBackendUser(String user);

	/** get username for backend */
	String getTestBackendUser();

	/** set password for backend */
	void setTestBackendPass(String pass);

	/** get password for backend */
	String getTestBackendPass();

	/** set username for dev backend */
	void setDevBackendUser(String user);

	/** get username for dev backend */
	String getDevBackendUser();

	/** set password for dev backend */
	void setDevBackendPass(String pass);

	/** get password for dev backend */
	String getDevBackendPass();

	/** get the interval time between two backend update checks */
	long getBackendUpdateCheckIntervalTime();

	/** get the interval for which the last gps signal is deemed valid */
	long getGreatestPeriodOfTimeSinceLastGpsSinalISValid();

	/** get maximum period of time since the last sensor calibration */
	int getGreatestPeriodOfTimeSinceLastSensorCalibration();

	/** get scale factor for the poi symbol distance */
	float getScalePoiSymbolDistance();

	/** get the greatest possible poi symbol size proportional to the screen height */
	float getSizeGreatestPossiblePoiSymbolProportionalToScreenHeight();

	/** get the minimum possible poi symbol size proportional to the screen height */
	float getSizeMinimumPossiblePoiSymbolProportionalToScreenHeight();

	/** get the maximum panorama distance displayed in panorama Mode */
	float getSkylineMaxPanoramaDistance();

	/** get the minimum distance for the explore mode */
	int getMinimumDistanceExploreMode();

	/** get the minimum distance for the panorama mode */
	int getMinimumDistancePanoramaMode();

	/** get interval time between a camera auto focus action*/
	long getCameraAutoFocusIntervalTimeMS();

	/** get vibrate duration for alert signals*/
	int getVibrateDurationTime();

	/** get defined offset */
	float getOffsetMapLocationYProcentalFromLeftUpperCorner();

	/** get defined offset */
	float getOffsetMapLocationXProcentalFromLeftUpperCorner();

	/** get defined offset */
	float getOffsetPoiXProcentalFromLeftUpperCorner();

	/** get defined offset */
	float getOffsetPoiYProcentalFromLeftUpperCorner();

	/** get name of the video */
	String getVideoName();

	/** set name of the video */
	void setVideoName(String videoName);

	/** get name of the logo */
	String getLogoName();

	/** get the speech text for a navigation step type */
	String getStepTypeSpeech(NavigationStepType navigationStepType);

	/** get the icon image name for a navigation step type */
	String getStepTypeIcon(NavigationStepType navigationStepType);

	/** get the text for a navigation step type */
	String getStepTypeText(NavigationStepType navigationStepType);

	/** define the maximum panorama distance in panorama mode */
	void setSkylineMaxPanoramaDistance(float distance);

	/** get the proportion of the logo to the photo */
	float getProportionLogoToPhoto();

	/** get the public key */
	String getPublicKey();

	/** set the public key */
	void setPublicKey(String key);

	/** get the secret */
	String getSecret();

	/** set the secret */
	void setSecret(String key);

	/** get the top offset proportion for adding the logo */
	float getOffsetTopAddLogoProportionHeight();

	/** get the left offset proportion for adding the logo */
	float getOffsetLeftAddLogoProportionWidth();

	/**
	 * Definitions of status views, each with an identifier and a map from priority number to
	 * status text.
	 */
	List<IStatusViewDefinition> getStatusViewDefinitions();

	/** get the name of the photo store */
	String getPhotoStoreName();

	/** get the average speed of the requested category */
	double getAverageCategorySpeed(String categoryKey);
	
	/** get the category color of any requested category name */
	int getCategoryColor(String categoryKey);

	/** get the photo proportion width to height */
	float getPhotoProportionWidthToHeight();
	
	/** get the edge width for the photo wall replacement */
	public int getPhotoWallReplacementEdgeWide();

	/** get the maximum Hue deviation to seek for over color in logo area*/
	public int getPhotoWallReplacementHueTolerance();

	/** get the median over color columns for the photo wall replacement */
	public int getPhotoWallReplacementMedianOvercolorCollonsIn();

	/** get the minimum need of saturation in HSV to accept candidate as photo wall */
	public float getPhotoWallReplacementMinimumSaturationSubstitution();

	/** get the minimum need of brightness in HSV to accept candidate as photo wall */
	public float getPhotoWallReplacementMinimumBrightnessSubstitution();

	/** get the maximum speech distance */
	public int getMaximumSpeechDistance();
	
	/** get the minimum speech distance */
	public int getMinimumSpeechDistance();
	
	// location of the company if the GPS signal is missing or not available (debugging or tests...)
	public GeoLocation getCompanyLocation();
	
	/** get the distance at which the user is out of the route */
	public  int getOutOfRouteDistance(); 
	
	/** get the distance at which the user is out of the marked slope; in meters */
	public  int getOutOfMarkedSlopeDistance(); 

	/** get magnetic declination to north*/
	public float getMagneticDeclinationFromNorthAtPosition();

	/** get offset of gps altitude */
	public int getOffsetGpsAltitude();

	/**
	 * Start scale for the map location marker animation.
	 */
	public float getMapLocationScaleAnimationFromValue();

	/**
	 * End scale for the map location marker animation.
	 */
	public float getMapLocationScaleAnimationToValue();

	/** get boolean value for switching between local external and internal storage */
	boolean getUseInternalLocalPath();

	/** get return true or false - if user needs to accept terms & conditions in app */
	boolean hasUserToAcceptTermsAndConditions();
	
	/** get return true or false - if user needs to accept navigation risk assumptions in app */
	boolean hasUserToAcceptNavigationRiskAssumption();
	
	/** get list of the commands for the current project */
	List<ICommandDefinition> getCommands();

	/** get the minimum speech distance for POIs */
	int getMinimumSpeechDistancePoi();

	/** get the maximum speech distance for POIs */
	int getMaximumSpeechDistancePoi();
	
	/** get the default source poi id */
	int getDefaultSourcePoiId();
	
	/** get the default map id */
	int getDefaultMapId();
	
	/** get the default explore mode */
	int getDefaultExploreMode();
	
	/** get a flag if backend data shall be used or not */
	boolean needsBackendData();

	/**
	 * Fills the configuration values; called before the getters are relied on.
	 */
	void initFenraviaConfiguration();


    /**
     * A status view identified by name, with statuses keyed by integer priority.
     */
    interface IStatusViewDefinition {
		public String getStatusViewIdent();
		public Map<Integer, String> getStatusPriorityDict();
	}


	/**
	 * A project command by id, with a flag saying it is not available.
	 */
	interface ICommandDefinition {
		public String getCommandId();
		public boolean getNotAvailable();
	}

}
