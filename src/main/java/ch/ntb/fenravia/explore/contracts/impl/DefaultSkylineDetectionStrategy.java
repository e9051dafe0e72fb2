package ch.ntb.fenravia.explore.contracts.impl;

import android.location.Location;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.model.GeoLocation;
import ch.ntb.fenravia.base.model.PanoramaPoint;
import ch.ntb.fenravia.base.model.SkylineDetectionInformation;
import ch.ntb.fenravia.base.util.StringSplitter;
import ch.ntb.fenravia.explore.context.AppContext;
import ch.ntb.fenravia.explore.context.FenraviaSensorEventListener;
import ch.ntb.fenravia.explore.context.MLocationListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Standard implementation of ISkylineDetectionStrategy. 
 */
public class DefaultSkylineDetectionStrategy implements ISkylineDetectionStrategy {
	/**
	 * Central object which holds offsets to calculate an approximate offset value between skyline sketch and comparison panorama.
	 */
	private ArrayList<Double> _offsets;
	
	/**
	 * This reference holds the max number of offset values which should be processed. 
	 */
	private int _maxNumberOfOffsetValues;
	
	/**
	 * Set when device is determined as valid or invalid device by the results of a perforance test result.
	 */
	private boolean _isValidDevice;
	
	/**
	 * Final calculated offset which describes the difference between the skyline sketch heading and the comparison panorama heading 
	 */
	private double skylineHeadingOffset;
	
	/**
	 * Flag which indicates if offset calculation is successfull or not.
	 */
	private boolean skylineHeadingOffsetFound;

	/**
	 * Default constructor. Call startupSkylineDetectionStrategy
	 */
	public DefaultSkylineDetectionStrategy() {
		// Construction runs the timing test and reads preferences on the calling thread, so it
		// blocks that thread for as long as the loop takes.
		init();
	}
	
	/**
	 * Performs initialization resources.
	 */
	private void init() {
		startupSkylineDetectionStrategy();
	}

	
	/**
	 * Initialization method for SkylineDetectionStrategy. It loads known offsets from preferences and uses them to calculate an approximate offset.
	 */
	private void startupSkylineDetectionStrategy() {
		_offsets = new ArrayList<Double>();
		_maxNumberOfOffsetValues = 10;
		_isValidDevice = false;
		// Order matters: first the device test, then the stored offsets, then a recalculation from
		// them using the Double.MAX_VALUE marker, which neither adds nor writes a value.
		checkDevice();
		loadOffsetsFromPreferences();
		processOffsetsWithNewOffset(Double.MAX_VALUE);
		FenraviaLog.d("offsets:\n%s", _offsets.toString());
	}
	
	/**
	 * This method uses a simple performance test to determine if a devices has all precondition met to provide enough performance 
	 * to perform a successfull matching. 
	 */
	private void checkDevice() {
		boolean isValidDevice = true;
		
		long start = System.currentTimeMillis();
		double inetial = 0;
		// Sums the square roots of 1 to 999999; the wall clock time of this loop is the whole
		// performance measure.
		for (int i=1; i < 1000000; i++){
			inetial += Math.sqrt(i);
		}
		long end = System.currentTimeMillis();
		long executionTime = end - start;
		
		// Taking more than 50 ms marks the device invalid. The sum is positive after the first
		// term, so in practice only the time decides.
		if (executionTime > 50 || (inetial==0))
			isValidDevice = false;
		
		_isValidDevice = isValidDevice;
		FenraviaLog.i("Performance test, used time: %d [ms]; is valid device: %b", executionTime, isValidDevice);
	}
	
	/**
	 * Stores a new offset value to be processed. 
	 * @param newOffsetValue New offset value.
	 */
	private void addOffsetValue(double newOffsetValue) {
		// The newest value goes to index 0. One entry is removed once the list reaches 10, so
		// after an add it holds at most 9 values. A longer list loaded from preferences keeps its
		// length, since one value is added and one removed.
		_offsets.add(0,newOffsetValue);
		
		if (_offsets.size() >= _maxNumberOfOffsetValues)
			_offsets.remove(_offsets.size() - 1);
	}
	
	/**
	 * This method loads saved offset values from preferences and stores them in member variable.
	 */
	private void loadOffsetsFromPreferences() {
		List<String> offsetStrings = StringSplitter.splitString(AppContext.instance().getPreferences().getSkylineDetectionValues(), ";");
		for (String offsetString : offsetStrings){
			// Double.valueOf throws NumberFormatException on a token it cannot parse, which aborts
			// construction.
			_offsets.add(Double.valueOf(offsetString));
		}
	}
	
	/**
	 * Writes current offsets stored in member variable to preferences.
	 */
	private void writeOffsetsToPreferences() {
		String offsetSets = "";
		
		for (double offset : _offsets){
			// Locale.US forces a '.' decimal separator so Double.valueOf can read the value back.
			// %f keeps six decimals, e.g. 3.5 is stored as "3.500000;".
			String totalOffsetString = String.format(Locale.US, "%f;",offset);
			offsetSets = offsetSets.concat(totalOffsetString);		
		}
		
		AppContext appContext = AppContext.instance();
		appContext.getPreferences().setSkylineDetectionValues(offsetSets);
		appContext.savePreferences();
	}
	
	/**
	 * Removes all known offset values from preferences.
	 */
	@SuppressWarnings("unused")
	private void resetOffsetsInPreferences() {
		AppContext appContext = AppContext.instance();
		appContext.getPreferences().setSkylineDetectionValues("");
		appContext.savePreferences();
	}
	
	/**
	 * This method uses a new offset value to determine the approximate offset value. It stores the new value and processes recent value set to determine a median offset value.
	 * When new offset value differs too much from median value, the new value is ignored.
	 * @param newOffsetValue New offset value, or Double.MAX_VALUE to only process the stored values.
	 */
	private void processOffsetsWithNewOffset(double newOffsetValue) {
		double currentOffset = newOffsetValue;
		// Double.MAX_VALUE marks a recalculation from stored values only; the newest stored value
		// then stands in as the current offset.
		if (currentOffset == Double.MAX_VALUE){
			if (_offsets.size() > 0){
				currentOffset = _offsets.get(0);
			}
		}
		
		// If offset is a valid one, store new offset in list.
		if (newOffsetValue != Double.MAX_VALUE){
			addOffsetValue(newOffsetValue);
			writeOffsetsToPreferences();
			FenraviaLog.d("%s", AppContext.instance().getPreferences().getSkylineDetectionValues());
		}

		// calculate median and use it as absolute value if possible
		
		int maxMedianArrayIndex = 2;
		
		// Needs at least three stored values; with fewer, the offset falls back to 0.
		if (_offsets.size() > maxMedianArrayIndex){
			ArrayList<Double> medianArray = new ArrayList<Double>();
			for (int i=0; i<=maxMedianArrayIndex; i++){
				double offset = _offsets.get(i);
				medianArray.add(offset);
			}
			FenraviaLog.d("medianArray:       %s", medianArray.toString());

			ArrayList<Double> sortedMedianArray = (ArrayList<Double>) medianArray.clone();
			
			Collections.sort(sortedMedianArray, new Comparator<Double>() {

				@Override
				public int compare(Double lhs, Double rhs) {
						return lhs>rhs?1:-1;
					}
				} 
			);			
			
			FenraviaLog.d("sortedMedianArray:       %s", sortedMedianArray.toString());

			// The middle of the three newest values, e.g. [12, 3, 7] sorts to [3, 7, 12] and gives
			// 7.
			int medianPosition = 1;
			double medianValue = sortedMedianArray.get(medianPosition);
			
			double offsetDifference = medianValue - currentOffset;
			// A current offset more than 5 away from the median is not used and the previous
			// offset is kept, e.g. median 7 and current 14. The value has already been stored
			// above, so it still counts in later medians.
			if (offsetDifference < -5 || offsetDifference > 5)
				currentOffset = getSkylineHeadingOffset();
		} else {
			currentOffset = 0;
		}
		
		FenraviaLog.d("currentOffset:       %f",currentOffset);

		setSkylineHeadingOffset(currentOffset);
	}

	
//////////////////////////////////////////////////////////////////////////////
// ISkylineDetectionStrategy API
//////////////////////////////////////////////////////////////////////////////	
	
	@Override
	public boolean isValidDevice() {
		return _isValidDevice;
	}
	
	@Override
	public boolean isSkylineDetectionPossible() {
		boolean skylineDetectionPossible = false;
		
		if (!_isValidDevice){
			skylineDetectionPossible = false;
		} else { 
			FenraviaSensorEventListener sensorEventListener = AppContext.instance().getSensorEventListener();
			float pitch = sensorEventListener.getPitch_deg();
			float roll_deg = sensorEventListener.getRoll_deg();
			
			PanoramaPoint panoramaPoint = AppContext.instance().getCurrentPanoramaPoint();
		
			SkylineDetectionInformation skyDetInfo = this.getSkylineDetectionInformation();
			
			Location location = AppContext.instance().getLocationListener().getCurrentBestLocation();
			GeoLocation currentLocation = MLocationListener.ToGeoLocation(location);
			
			// Stays at Double.MAX_VALUE when the panorama point or the location is missing, which
			// fails the distance check below.
			double distance = Double.MAX_VALUE;

			if ((panoramaPoint != null) && (currentLocation != null))
				distance = panoramaPoint.calculateDistance(currentLocation);

			boolean isSkyLineDetectionInfoAvailable = false;
			
			if (skyDetInfo != null) {
				
				boolean panoramaAngles1 = false;
				boolean panoramaAngles2 = false;
				
				boolean panoramaDescriptors1 = false;
				boolean panoramaDescriptors2 = false;
				
				if (skyDetInfo.getPanoramaAngles1() != null && skyDetInfo.getPanoramaAngles1().length > 0)
					panoramaAngles1 = true;
				
				if (skyDetInfo.getPanoramaAngles2() != null && skyDetInfo.getPanoramaAngles2().length > 0)
					panoramaAngles2 = true;
				
				if (skyDetInfo.getPanoramaDescriptors1() != null && skyDetInfo.getPanoramaDescriptors1().length > 0)
					panoramaDescriptors1 = true;
				
				if (skyDetInfo.getPanoramaDescriptors2() != null && skyDetInfo.getPanoramaDescriptors2().length > 0)
					panoramaDescriptors2 = true;
				
				if (panoramaAngles1 && panoramaAngles2 && panoramaDescriptors1 && panoramaDescriptors2){
					isSkyLineDetectionInfoAvailable = true;
				}
			}
			
			// Each check below adds one more required condition: a panorama point is present, all
			// four angle and descriptor arrays are non-empty, the distance is below the configured
			// maximum, roll is within ±5 and pitch is within ±30. All bounds are inclusive.
			skylineDetectionPossible = true;
			
			if (skylineDetectionPossible && panoramaPoint!=null){
				skylineDetectionPossible = true;
			} else {
				skylineDetectionPossible = false;
			}
			
			if (skylineDetectionPossible && isSkyLineDetectionInfoAvailable){
				skylineDetectionPossible = true;
			} else {
				skylineDetectionPossible = false;
			}
			
			if (skylineDetectionPossible && distance < AppContext.instance().getFenraviaConfiguration().getSkylineMaxPanoramaDistance()){
				skylineDetectionPossible = true;
			} else {
				skylineDetectionPossible = false;
			}
			
			if (skylineDetectionPossible && roll_deg >= -5 && roll_deg <= 5){
				skylineDetectionPossible = true;
			} else {
				skylineDetectionPossible = false;
			}
			
			if (skylineDetectionPossible && pitch >= -30 && pitch <= 30){
				skylineDetectionPossible = true;
			} else {
				skylineDetectionPossible = false;
			}
		}
		return skylineDetectionPossible;
	}
	
	/**
	 * Sets calculated offset value. NOTE: Does only store value in member variable.
	 * @param skylineHeadingOffset Offset value to store.
	 */
	public void setSkylineHeadingOffset(double skylineHeadingOffset) {
		this.skylineHeadingOffset = skylineHeadingOffset;
	}
	
	/**
	 * This method sets a flag in SkylineDetection core if the offset calculation is successfull or not
	 * @param skylineHeadingOffsetFound Offset calculation successfull(true) or not (false)
	 */
	public void setSkylineHeadingOffsetFound(boolean skylineHeadingOffsetFound) {
		this.skylineHeadingOffsetFound = skylineHeadingOffsetFound;
	}

	@Override
	public void processSkylineOffset(double absoluteAngularOffset, boolean foundOffset, boolean offsetCalculated) {
		// The found flag is updated on every call; the offset list changes only when the value was
		// both calculated and found.
		setSkylineHeadingOffsetFound(foundOffset);
		
		if (offsetCalculated && foundOffset){
			FenraviaLog.d("angleOffset: %f", absoluteAngularOffset);
			processOffsetsWithNewOffset(absoluteAngularOffset);
		}
	}
	
	@Override
	public SkylineDetectionInformation getSkylineDetectionInformation() {
		PanoramaPoint pP = AppContext.instance().getCurrentPanoramaPoint();
		
		if (pP != null && pP.getSkylineDetectionInformation() != null){
			return pP.getSkylineDetectionInformation();
		} else {
			return null;
		}
	}
	
	@Override
	public float getSkylineReferenceAngle() {
		PanoramaPoint pP = AppContext.instance().getCurrentPanoramaPoint();
		
		// A panorama point without detection information also yields 0.
		if (pP != null && pP.getSkylineDetectionInformation() != null){
			return pP.getLeftEdgeOrientationDeltaToNorth();
		} else {
			return 0;
		}
	}
	
	@Override
	public boolean isSkylineHeadingOffsetFound() {
		return skylineHeadingOffsetFound;
	}

	@Override
	public double getSkylineHeadingOffset() {
		return skylineHeadingOffset;
	}

}
