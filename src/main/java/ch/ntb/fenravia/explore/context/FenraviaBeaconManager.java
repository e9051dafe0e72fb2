/*
 * Scans Bluetooth LE advertisements, picks out beacon frames marked by the bytes 0x02 0x15 whose
 * major-minor key and UUID appear in a CSV-loaded list, and tracks which region (major) and beacon
 * (minor) is currently nearest. The constructor builds the scan callback that matches the SDK
 * level and loads the list. startBeaconManager and stopBeaconManager attach and detach that
 * callback. Every callback feeds analyseScan, which parses the frame, estimates distance with
 * calculateAccuracy, and updates the shared currentMajorRegion, currentMinor and majorBeaconMap
 * state. A change of current beacon is announced through NotificationCenter from promoteNewMinor.
 */
package ch.ntb.fenravia.explore.context;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import ch.ntb.fenravia.base.logging.FenraviaLog;
import ch.ntb.fenravia.base.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FenraviaBeaconManager {


	     
	     private BluetoothManager btManager;
	     /**
	      * Null when BLE is unsupported or the device has no adapter; startBeaconManager and
	      * stopBeaconManager test it before touching either callback.
	      */
	     private BluetoothAdapter btAdapter;
	     /**
	      * Only one of these two callbacks is created, chosen by SDK level in the constructor;
	      * start and stop repeat the same version test, so they pass the callback that exists.
	      */
	     private BluetoothAdapter.LeScanCallback leScanCallbackApi18To21;
	     private ScanCallback leScanCallbackApiGreaterEquals21;
	     
	     /**
	      * Per major region, the time and distance estimate of the last reading taken while that
	      * region was current; regions never promoted have no entry, which analyseScan treats as
	      * never entered.
	      */
	     private HashMap<Integer, Beacon> majorBeaconMap;
	     /**
	      * Stays -1 until the first listed beacon is accepted; after that it always has an entry
	      * in majorBeaconMap, which analyseScan relies on when it reads the current region's
	      * record.
	      */
	     private int currentMajorRegion;
		 private int currentMinor;
	     
	     // Sets the time duration to scan for beacons
	     private int scan_interval_ms = 20000;
	     /**
	      * 300 000 ms (5 minutes): a region left earlier cannot become current again until this
	      * long after its last recorded reading.
	      */
	     private long notReenterRegionTime_ms = 1000*60*5;

	     /**
	      * List of known beacons from the CSV; it stays null when BLE is unsupported, a case
	      * isValidBeaconKey guards against.
	      */
	     private BeaconConfig beaconConfig;  
	     
	     /**
	      * Changes only when a scan was actually started or stopped, so it stays false if no
	      * adapter or scanner was available.
	      */
	     private boolean isRunning = false;
	     
	     // constructor
	     @TargetApi(18)
			public FenraviaBeaconManager(String beaconCSV){
	    	 
	    	    // check if bluetooth-permission is set in Manifest
	    	    if(!AppContext.instance().getAppState().isBluetoothPermissionInManifest()){
	    	    	// A missing permission is only logged; construction carries on.
	    	    	FenraviaLog.e("bluethoot permission not set in Manifest!");
	    	    }
	    	 
	    	 	// Checks if Bluetooth LE is supported on this device.
	    	 	if (!AppContext.instance().getAndroidContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
		    		// On this branch no adapter, callback, map or config is created, so the
		    		// manager does nothing afterwards.
		    		FenraviaLog.w("BLE not Supported!", "");
		        }
		        else{
			    	 // get bluetooth adapter
					 btManager = (BluetoothManager) AppContext.instance().getAndroidContext().getSystemService(Context.BLUETOOTH_SERVICE);
					 // getAdapter returns null on hardware without Bluetooth, which also leaves
					 // start and stop without effect.
					 btAdapter = btManager.getAdapter();
			        
					 // setup callback
					 if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)){
				    	 // Legacy API for levels 18 to 20, which hands over the raw advertisement
				    	 // bytes directly.
				    	 leScanCallbackApi18To21 = new BluetoothAdapter.LeScanCallback() {
							 
				             @Override
				             public void onLeScan(final BluetoothDevice device, final int rssi,
				                     byte[] scanRecord) {
				            	 analyseScan(rssi, scanRecord);
				         	}
				     	};
					 }
					 else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
						 leScanCallbackApiGreaterEquals21 = new ScanCallback() {
				             @TargetApi(21)
							 @Override
				             public void onScanResult(int callbackType, ScanResult result) {
				            	 // Results without a parsed scan record are dropped; otherwise
				            	 // their raw bytes go through the same parser as the legacy path.
				            	 if (result.getScanRecord() == null) {
				            		 return;
				            	 }
				            	 analyseScan(result.getRssi(), result.getScanRecord().getBytes());
				         	}
				             
				     	};
					 }
					 
					 // features
					 majorBeaconMap = new HashMap<Integer, Beacon>();
					 // No region is current yet, so the first accepted beacon is promoted without
					 // comparison.
					 currentMajorRegion = -1;
					 
					 // read config
					 beaconConfig =  new BeaconConfig();
					 // Must run after BeaconConfig is created, because parsing adds into it.
					 readBeaconConfiguration(beaconCSV);
		        }
	    }
	    
	    /**
	     * The first column of each CSV row must read uuid;major;minor, giving for example the key
	     * 300-7 for major 300 and minor 7. Major and minor are kept as written, so they only match
	     * scans when written in decimal without leading zeros, the form Integer.toString produces.
	     */
	    private void readBeaconConfiguration(String beaconCSV){
	    	//read scv-file with all known beacons
	    	List<String []> stringList = AppContext.instance().getResourceProvider().readRawCsvFile(beaconCSV);
	    	 
	    	try{
				for(String[] csvLine : stringList){
					
		    		String keys = csvLine[0];
		    		// A row without a semicolon gives index -1, which makes substring throw; the
		    		// catch below then ends parsing, and rows already added stay.
		    		int index = keys.indexOf(";");
		    		String uuid = keys.substring(0,index);
		    		keys = keys.substring(index+1);
		    		index = keys.indexOf(";");
		    		String major = keys.substring(0,index);
		    		// Everything after the second semicolon becomes the minor, including any
		    		// further semicolons.
		    		String minor = keys.substring(index+1);
		    			
		    		// kombinate the Key of the beacon 
		    		String key = ConcatenateMajorMinor(major, minor);			
		            
					//  add to beaconConfig
					beaconConfig.add(key, uuid);
				}
	    	 }
	    	  catch(StringIndexOutOfBoundsException e)
	          {
	    		  // The rows after the failing one are skipped.
	    		  FenraviaLog.w("something is not correct with the %s file!", beaconCSV);
	          }
	     }
	     
	     public boolean isRunning(){
	    	 return isRunning;
	     }
	     
		@SuppressWarnings("deprecation")
		public void startBeaconManager() {
	    	 FenraviaLog.i("Start Beacon Manager", "");
			 // With no adapter nothing happens and isRunning stays false.
			 if(btAdapter != null){
			     if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)){
			    	 btAdapter.startLeScan(leScanCallbackApi18To21);
			    	 isRunning = true;
			     }
			     else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (btAdapter.getBluetoothLeScanner() != null)){
				     // getBluetoothLeScanner returns null while Bluetooth is turned off, and the
				     // test above then skips starting.
				     btAdapter.getBluetoothLeScanner().startScan(leScanCallbackApiGreaterEquals21);
				     isRunning = true;
			     }
		     }
		 }
		 
		 /**
		  * Builds the key shared by the CSV parser and the scanner; major 300 and minor 7 give
		  * 300-7.
		  */
		 public static String ConcatenateMajorMinor(String major, String minor){
			return String.format("%s-%s", major, minor);
		 }
		 
		 @SuppressWarnings("deprecation")
		public void stopBeaconManager() {
	    	 FenraviaLog.i("Stop Beacon Manager", ""); 
	    	 // Mirrors startBeaconManager, so it removes the same callback it added.
	    	 if(btAdapter != null){
			    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)){
			    	btAdapter.stopLeScan(leScanCallbackApi18To21);
			    	isRunning = false;
			    }
			     else if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && (btAdapter.getBluetoothLeScanner() != null)){
				     btAdapter.getBluetoothLeScanner().stopScan(leScanCallbackApiGreaterEquals21);	
				     isRunning = false;
			     }
		     }
		 }
		 
		 /**
		  * Readings are dropped when the frame lacks the marker, when the key-UUID pair is not
		  * listed, or when the distance estimate is negative.
		  */
		 private void analyseScan(int rssi, byte[] scanRecord){
			 
			 
			//----------------------------------------------------------
			// Find the section in the advertisement data that contains the
			// manufacturer ID and beacon code "0x0215"
			//----------------------------------------------------------
			if (scanRecord == null) {
				return;
			}
			// The marker is sought at startByte+2 and +3 for startByte 2 to 5; the length test
			// keeps every later read, up to startByte+24, inside the array, so with startByte 5
			// the frame needs at least 30 bytes.
			int startByte = 2;
			boolean patternFound = false;
			while (startByte <= 5 && startByte + 24 < scanRecord.length) {
				if (    ((int) scanRecord[startByte + 2] & 0xff) == 0x02 && 
						((int) scanRecord[startByte + 3] & 0xff) == 0x15) {
					patternFound = true;
					break;
				}
				startByte++;
			}
			
			//----------------------------------------------------------
			// If a pattern was found.
			//----------------------------------------------------------
			if (patternFound) {
				
				//----------------------------------------------------------
				// Extract the IDs from the message
				//----------------------------------------------------------
				// Move the bytes containing the proximity IDs into an array
				byte[] proximityUuidBytes = new byte[16];
				// Bytes startByte+4 to +19 hold the 16-byte UUID; major, minor and the TX power
				// byte follow.
				System.arraycopy(scanRecord, startByte + 4, proximityUuidBytes, 0, 16);
				
				// Convert the ID bytes into a Human Readable UUID
				String hexString = bytesToHex(proximityUuidBytes);
				// Splits the 32 uppercase hex digits 8-4-4-4-12 into UUID form; the config lookup
				// ignores case.
				String uuid =  hexString.substring(0,8) + "-" + 
						hexString.substring(8,12) + "-" + 
						hexString.substring(12,16) + "-" +
						hexString.substring(16,20) + "-" +
						hexString.substring(20,32);
				
				// extract the major ID
				int proximityMajor = ((int) scanRecord[startByte + 20] & 0xff) * 0x100 + ((int) scanRecord[startByte + 21] & 0xff);
				
				// extract the minor ID
				int proximityMinor = ((int) scanRecord[startByte + 22] & 0xff) * 0x100 + ((int) scanRecord[startByte + 23] & 0xff);
				
				
				//----------------------------------------------------------
				// Take note of the detected beacon, and how far away it is.
				//----------------------------------------------------------
				
				String beaconKey = ConcatenateMajorMinor(Integer.toString(proximityMajor), Integer.toString(proximityMinor));
				
				
				// Key and UUID must match the same stored entry; major bytes 0x01 0x2C and minor
				// bytes 0x00 0x07 give 256+44 = 300 and key 300-7.
				if(!beaconConfig.containsKeyUuidPair(beaconKey, uuid)){
					// beacon not in config!
					FenraviaLog.i("not our beacon: %s, uuid: %s", beaconKey, uuid);
					return;
				}
				
				// Calculate the approximate distance to the beacon
				int txPower = (int) scanRecord[startByte + 24];
				double accuracy = calculateAccuracy(txPower, rssi);
				// calculateAccuracy returns -1 when RSSI is 0, and such readings are discarded
				// here.
				if (accuracy < 0) {
					 return;
				 }
				FenraviaLog.i("major: %d, minor: %d, accuray: %f", proximityMajor, proximityMinor, accuracy);
				
				// First accepted beacon: it becomes current without comparison and seeds
				// majorBeaconMap.
				if(currentMajorRegion < 0){
					FenraviaLog.d("region %d is the new best!",proximityMajor);
					promoteNewMajor(proximityMajor);
					promoteNewMinor(proximityMinor, beaconKey);
					majorBeaconMap.put(proximityMajor, new Beacon(System.currentTimeMillis(), accuracy));
					currentMinor = proximityMinor;
					return;
				}
				
				// Set only for a different major that is new or whose re-entry lockout has
				// expired.
				boolean checkAccurayInScanningIntervalOfNewBeacon = false;
				
				// enter new region
				if(proximityMajor != currentMajorRegion){
					// Entered Region Before?
					if(!majorBeaconMap.containsKey(proximityMajor)){
						// Entered not Before
						FenraviaLog.d("region %d has never been entered successfully",proximityMajor);
						// A region never promoted has no map entry, so it is always eligible.
						checkAccurayInScanningIntervalOfNewBeacon = true;
					}
					else{
						// Entered Before
						if (System.currentTimeMillis() - notReenterRegionTime_ms > majorBeaconMap.get(proximityMajor).getTimestamp()){
							// it has been enough time since I left
							checkAccurayInScanningIntervalOfNewBeacon = true;
						}
						else{
							// Logs the remaining lockout; a region recorded at t = 0 and seen
							// again at t = 200 000 ms is blocked for 100 000 ms more.
							FenraviaLog.d("not allowed to reenter region %d for %d ms",proximityMajor, majorBeaconMap.get(proximityMajor).getTimestamp()-System.currentTimeMillis()+notReenterRegionTime_ms);
						}
					}
				}
				
				if(checkAccurayInScanningIntervalOfNewBeacon){
					boolean lastBeaconStillValid = Boolean.FALSE;
					// The current region counts as present if it was recorded within the last 20
					// 000 ms; its map entry exists because the current region is recorded right
					// after promotion.
					if(majorBeaconMap.get(currentMajorRegion).getTimestamp() > System.currentTimeMillis() - scan_interval_ms){
						lastBeaconStillValid = Boolean.TRUE;
					}
					
					boolean newBeaconIsMoreAccuray = Boolean.FALSE;
					// A smaller value means a shorter estimated distance.
					if(majorBeaconMap.get(currentMajorRegion).getAccuray() > accuracy){
						newBeaconIsMoreAccuray = Boolean.TRUE;
					}
						
					// Example: current region recorded at t = 100 000 with 2.0 m; a new region at
					// 3.0 m seen at t = 110 000 loses, since 100 000 > 90 000, but seen at t = 125
					// 000 it wins because the current record is stale.
					if(newBeaconIsMoreAccuray || !lastBeaconStillValid){	
						FenraviaLog.d("region %d is the new best! moreAccuracy = %b, lastBeaconStillValid = %b",proximityMajor, newBeaconIsMoreAccuray, lastBeaconStillValid);
						// Major must be promoted first, because promoteNewMinor reports
						// currentMajorRegion in its analytics event.
						promoteNewMajor(proximityMajor);
						promoteNewMinor(proximityMinor, beaconKey);
					}
					else{
						FenraviaLog.d("region %d not better than the current %d",proximityMajor, currentMajorRegion);
					}
				}
				
				// Also true right after a promotion, so the new region gets its first record here;
				// currentMinor already equals proximityMinor then, so no second notification is
				// posted.
				if(proximityMajor == currentMajorRegion){
					// Only the current region's entry is refreshed, so a region's timestamp marks
					// the last time it was seen while current, which the re-entry lockout measures
					// from.
					majorBeaconMap.put(proximityMajor, new Beacon(System.currentTimeMillis(), accuracy));
					if(currentMinor != proximityMinor){
						promoteNewMinor(proximityMinor, beaconKey);
					}
				}
			} 
			else {
				// This message was not a beacon advertisement
				FenraviaLog.d("no Pattern found!");
			}
		}
		 
		private void promoteNewMajor(int major){
			currentMajorRegion = major;
		}
		/**
		 * Posts currentBeaconChangedEvent with the major-minor key as payload, then an analytics
		 * event built from the current major and minor.
		 */
		private void promoteNewMinor(int minor, String beaconKey){
			currentMinor = minor;
			//----------------------------------------------------------------------------------
        	// send locationChanged Event
        	//----------------------------------------------------------------------------------
        	NotificationCenter.defaultCenter().postNotification(this, currentBeaconChangedEvent, beaconKey);
        	
    		NotificationCenter.defaultCenter().postNotification(this, "sendGoogleAnalyticsBeaconActionEvent", "UIID " + currentMajorRegion +"-"+ currentMinor);
		}

		/**
		 * Checks only the major-minor key, not the UUID; null or empty input, or a config never
		 * built, gives false.
		 */
		public boolean isValidBeaconKey(String beaconKeyToCheck){
			
			if(beaconKeyToCheck == null || beaconKeyToCheck.equals("") || beaconConfig == null){
				return false;
			}
			else{
				return beaconConfig.containsKey(beaconKeyToCheck);
			}
		}
		
		/**
		 * Writes each byte as two uppercase hex digits, high nibble first, so 0xA7 becomes A7.
		 */
		private static String bytesToHex(byte[] bytes) {
		    char[] hexChars = new char[bytes.length * 2];
		    for ( int j = 0; j < bytes.length; j++ ) {
		        // Masking drops sign extension, so v lies in 0 to 255 and both nibble indexes stay
		        // within hexArray.
		        int v = bytes[j] & 0xFF;
		        hexChars[j * 2] = hexArray[v >>> 4];
		        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		    }
		    return new String(hexChars);
		}
		private final static char[] hexArray = "0123456789ABCDEF".toCharArray();
		 
		/*!
		 *  @method calculateAccuracy:rssi:
		 *
		 *  @param txPower Strength of signal in decibels at known distance
		 *  @param rssi Strength of given signal in decibels
		 *  @discussion Use the rssi and txPower to estimate the distance to the iBeacon
		 *
		 *  @return Accuracy in number of meters from iBeacon
		 */
		protected static double calculateAccuracy(int txPower, double rssi) {
		    // The -1 tells analyseScan to drop the reading.
		    if (rssi == 0) {
		    	FenraviaLog.d("rssi = 0");
		        return -1.0; // if we cannot determine accuracy, return -1.
		    }

		    // Example: txPower -59 and rssi -50 give ratio 0.847 and 0.847^10 ≈ 0.19 m; rssi -59
		    // gives ratio 1.0 and the other branch gives 0.89976 + 0.111 ≈ 1.01 m.
		    double ratio = rssi*1.0/txPower;
		    if (ratio < 1.0) {
		        return Math.pow(ratio,10);
		    }
		    else {
		        double accuracy =  (0.89976)*Math.pow(ratio,7.7095) + 0.111;    
		        return accuracy;
		    }
		}
		
		//------------------------------------------------------------
		//  check if my config contains the pair
		//------------------------------------------------------------
		public boolean configContainsPair_DEBUG_ONLY(String key, String uuid){
			// Applies the same key-and-UUID test that analyseScan uses.
			return beaconConfig.containsKeyUuidPair(key, uuid); 
		}
		
		 //------------------------------------------------------------    
		//   events constants
		//------------------------------------------------------------
		public static final String currentBeaconChangedEvent = "currentBeaconChangedEvent";
		
		//------------------------------------------------------------    
		//   Inner Classes
		//------------------------------------------------------------
		
		// BeaconConfig
		private class BeaconConfig {
			
			/**
			 * Parallel lists: the UUID at index i belongs to the key at index i; add keeps them in
			 * step, and duplicates are kept.
			 */
			private ArrayList<String> keys;
			private ArrayList<String> uuids;

		    BeaconConfig() {
		    	keys = new ArrayList<String>();
		    	uuids = new ArrayList<String>();
		    }
		    
		    public void add(String key, String uuid) {
		    	keys.add(key);
		        uuids.add(uuid);
		    }

		    public boolean containsKey(String key){
		        for(String storedKey: keys){
		            if(storedKey.equals(key)){
		               return true;
		            }
		        } 
		        return false;       
		    }
		    
		    /**
		     * pos follows the index of storedKey so its paired UUID can be compared; every
		     * matching key is tried, so a key listed with several UUIDs matches any of them.
		     */
		    public boolean containsKeyUuidPair(String key, String uuid){    
		    	int pos = 0;
		        for(String storedKey: keys){
		            if(storedKey.equals(key)){
		            	if(uuids.get(pos).equalsIgnoreCase(uuid)){
		            		return true;
		            	}
		            }
		            pos++;
		        } 
		        return false;       
		    }
		    
		}
		
		/**
		 * The last recorded reading of a region: wall-clock time in ms and estimated distance in
		 * metres.
		 */
		private class Beacon {
			private long timestamp;
			private double accuray;
			
			Beacon(long timestamp, double accuray){
				this.timestamp = timestamp;
				this.accuray = accuray;
			}
			 public long getTimestamp(){
				return this.timestamp;
			}
			public double getAccuray(){
				return this.accuray;
			}
		}	
	
}
