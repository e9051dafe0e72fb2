package ch.ntb.fenravia.explore.context;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import ch.ntb.fenravia.base.notifications.NotificationCenter;

import javax.vecmath.Vector3f;

public class FenraviaSensorEventListener implements SensorEventListener {
	
	public static final String sensorChangedEvent = "sensorChangedEvent";
	public static final String sensorListenerStarted = "sensorListenerStarted";
	public static final String sensorListenerStoped = "sensorListenerStoped";
	
	private Sensor magneticSensor;
	private Sensor accelerometerSensor;
	private Sensor gravitySensor;
	private SensorManager sensorManager;

	
	private double pitch;
	private double roll;
	private double yaw;
	
	private float declination;



	private final float convertRadian2Degree = 57.2957795f;

	private long timestampLastPromote;

	//to check if all cardinal axes are set
	boolean xPlus;
	boolean xMinus;
	boolean yPlus;
	boolean yMinus;
	boolean zPlus;
	boolean zMinus;

	float minimumAcceleration = 2.25f;


	
	
	
	
	private double pitchX;
	private double pitchY;
	private double rollX;
	private double rollY;
	private double yawX;
	private double yawY;
	
	private long promotionInterval = 20;
	private int nofIntervalsToAverage = 5;
	private float averageYawX;
	private float averageYawY;
	private float averageRollX;
	private float averageRollY;
	private float averagePitchX;
	private float averagePitchY;
	
	boolean isPitchSet;
	boolean isRollSet;
	boolean isYawSet;
	
	private int orientation;
	private boolean kallibrationDone;
	
	
	private boolean running = false;
	
	public FenraviaSensorEventListener() {
		
		//initialize variables
		Activity currentActivity = AppContext.instance()
				.getCurrentActivity();
		
		sensorManager = (SensorManager) currentActivity
				.getSystemService(Context.SENSOR_SERVICE);
		magneticSensor = ((SensorManager) currentActivity
				.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		accelerometerSensor = ((SensorManager) currentActivity
				.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		gravitySensor = ((SensorManager) currentActivity
				.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_GRAVITY);
		
		declination = AppContext.instance().getFenraviaConfiguration().getMagneticDeclinationFromNorthAtPosition();
		SENSOR_TYPE_MAGNETIC_FIELD = ((SensorManager) currentActivity
				.getSystemService(Context.SENSOR_SERVICE))
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		
		orientation = getDeviceDefaultOrientation(currentActivity);
	}

	public void startListening() {
		this.start();
	}
	
	public void stopListening() {
		this.stop();
	}
	
	
    /**
     * <p>Registers this listener for sensor updates</p>
     */
    private void start() {
        
        
    	//subscribe to NEEDED sensors
    	sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_GAME);
        
      //notify observers that the sensor listener is started.
    	NotificationCenter.defaultCenter().postNotification(this, sensorListenerStarted, null);
        
        running = true;
    }

    /**
     * <p>Unregisters this listener from sensor updates</p>
     */
    public void stop() {
    	
      //notify observers that the sensor listener is stopped.
    	NotificationCenter.defaultCenter().postNotification(this, sensorListenerStoped, null);
 
        if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
        running = false;
    }

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		long actualTime = System.currentTimeMillis(); 
		
		
		// Sensors are matched by identity with the defaults fetched in the constructor, so an
		// event from any other sensor instance is ignored.
		if (event.sensor == magneticSensor) {
				// yaw information
				updateYaw(event);
				isYawSet = true;
		} else if (event.sensor == accelerometerSensor) {
				
						// yaw information
						updateYaw(event);
						isYawSet = true;
						
				if(!kallibrationDone) {
				evaluateSensorAccelerometer(event);
				}
		} else if (event.sensor == gravitySensor) {
				// pitch and roll information
				updatePitchRoll(event);
				
				isPitchSet = true;
				isRollSet = true;
		}

		// Publishes at most once per promotionInterval ms (20) and only after all three angles got
		// at least one sample since the last publish; a missing sensor type keeps its flag false
		// and nothing is ever published.
		if((actualTime - timestampLastPromote) > promotionInterval && isRollSet && isPitchSet && isYawSet) {
			//reset flag
			isYawSet = false;
			isRollSet = false;
			isPitchSet = false;
			
			//calculate filtered/averaged version of roll, yaw and pitch
			averageRollX = (float)(((nofIntervalsToAverage - 1)*averageRollX + rollX) / nofIntervalsToAverage);  
			averageRollY = (float)(((nofIntervalsToAverage - 1)*averageRollY + rollY) / nofIntervalsToAverage);
			
			roll = Math.atan2(averageRollY, averageRollX);
			
			
			// Accumulators must be cleared after each publish so the next interval starts from
			// zero; otherwise old samples keep dominating.
			rollY = 0;
			rollX = 0;
			
			averageYawX = (float)(((nofIntervalsToAverage - 1)*averageYawX + yawX) / nofIntervalsToAverage);  
			averageYawY = (float)(((nofIntervalsToAverage - 1)*averageYawY + yawY) / nofIntervalsToAverage);
			
			yaw = Math.atan2(averageYawY, averageYawX);
			// Heading offset is given in degrees and converted to radians before adding; the sum
			// is not wrapped, so yaw can leave the range -pi..pi.
			yaw = yaw + AppContext.instance().getSkylineDetectionStrategy().getSkylineHeadingOffset() / convertRadian2Degree;
			yawY = 0;
			yawX = 0;
			
			averagePitchX = (float)(((nofIntervalsToAverage - 1)*averagePitchX + pitchX) / nofIntervalsToAverage);  
			averagePitchY = (float)(((nofIntervalsToAverage - 1)*averagePitchY + pitchY) / nofIntervalsToAverage);
			
			pitch = Math.atan2(averagePitchY, averagePitchX);
			pitchY = 0;
			pitchX = 0;
			
			NotificationCenter.defaultCenter().postNotification(this, sensorChangedEvent, null);
			
			timestampLastPromote = actualTime;
		}

	}

	
	/**
	 * Calibration counts as done once every axis has been seen above +2.25 and below -2.25 (m/s^2)
	 * in any order; flags only ever go from false to true, and the timestamp is saved on every
	 * event after all six are true until kallibrationDone stops the calls.
	 */
	private void evaluateSensorAccelerometer(SensorEvent event) {
		// check if x-axis is already calibrated
						if (event.values[0] < -minimumAcceleration && xMinus == false) {
							xMinus = true;
						}
						if (event.values[0] > minimumAcceleration && xPlus == false) {
							xPlus = true;
						}
						// check if y-axis is already calibrated
						if (event.values[1] < -minimumAcceleration && yMinus == false) {
							yMinus = true;
						}
						if (event.values[1] > minimumAcceleration && yPlus == false) {
							yPlus = true;
						}
						// check if z-axis is already calibrated
						if (event.values[2] < -minimumAcceleration && zMinus == false) {
							zMinus = true;
						}
						if (event.values[2] > minimumAcceleration && zPlus == false) {
							zPlus = true;
						}
						if (xPlus == true && xMinus == true && yPlus == true
								&& yMinus == true && zPlus == true && zMinus == true) {
							kallibrationDone = true;

							// set calibration timestamp
							AppContext.instance().getPreferences()
									.setSensorCalibrationTimestamp(System.currentTimeMillis());
							AppContext.instance().savePreferences();
						}
					
		
	}
	
	private void updatePitchRoll(SensorEvent event) {

		// pitch now holds the angle between gravitation and z-axis
		float actualPitch = calculateAngleBetweenPitchAndEarthcenter(event.values[0],
				event.values[1], event.values[2]);
		// subtract pi/2 to get angle_pitch between z'-axis and Ez
		actualPitch = (float) (actualPitch - Math.PI / 2f);

		pitchX = pitchX + Math.cos(actualPitch);
		pitchY = pitchY + Math.sin(actualPitch);
		
		float actualRoll = 0;

		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:

			// calculate the angle between the y-axis and earthcentre vector
			actualRoll = calculateAngleBetweenYAxisAndEarthcenter(event.values[0],
					event.values[1], event.values[2]);

			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			
			//switch x and y axis
			actualRoll = calculateAngleBetweenYAxisAndEarthcenter(event.values[1],
					event.values[0], event.values[2]);
			
			// Landscape swaps x and y and flips the sign so roll keeps the same direction as in
			// portrait.
			actualRoll = -actualRoll;

			break;

		// For any other orientation actualRoll stays 0, so roll averages toward 0.
		default:
			break;
		} // switch

		rollX = rollX + Math.cos(actualRoll);
		rollY = rollY + Math.sin(actualRoll);

	}
	
	/**
	 * Returns the device's natural orientation, not the current one: landscape seen at rotation 0
	 * or 180, or portrait at 90 or 270, means a landscape-native device.
	 */
	private int getDeviceDefaultOrientation(Activity currentActivity) {

		WindowManager windowManager = (WindowManager) currentActivity
				.getSystemService(Context.WINDOW_SERVICE);

		Configuration config = currentActivity.getResources().getConfiguration();

		int rotation = windowManager.getDefaultDisplay().getRotation();

		// landscape in an unrotated (or upside down) state means the natural orientation is landscape
		if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {

			return Configuration.ORIENTATION_LANDSCAPE;

		} else {

			return Configuration.ORIENTATION_PORTRAIT;
		}

	}

	private float[] gravityAccelerometer = new float[3];
	private float[] geomagnetic = new float[3];

	private Sensor SENSOR_TYPE_MAGNETIC_FIELD;

	/**
	 * <p>
	 * Update the heading angle
	 * </p>
	 * 
	 * @param event
	 *            a <code>SensorEvent</code> received from the magnetic sensor or the accelerometer
	 */
	private synchronized void updateYaw(SensorEvent event) {
		
		if (event.sensor == SENSOR_TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}else {
			gravityAccelerometer = event.values.clone();	
		}
		
		
	  
	  // Runs when either stored vector has all three components nonzero, so the first events may
	  // still pass a zero vector; getRotationMatrix then reports failure and no sample is added.
	  if ((gravityAccelerometer[0] != 0 && gravityAccelerometer[1] != 0 && gravityAccelerometer[2] != 0 ) || ( geomagnetic[0] != 0 && geomagnetic[1] != 0 && geomagnetic[2] != 0 ))
	   {
		  
	   float R[] = new float[9];
	   float outR[] = new float[9];
	   float orientation[] = new float[3];

	   boolean success = SensorManager.getRotationMatrix(R, null, gravityAccelerometer, geomagnetic);
	   if (success)
	   {	   
		   // Remapping X/Z gives the heading for a device held upright with the camera facing
		   // forward, rather than lying flat.
		   SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X,SensorManager.AXIS_Z, outR);
		   SensorManager.getOrientation(outR, orientation);
		   
		   // orientation contains: azimuth, pitch and roll (in radian)
		   yawX = yawX + Math.cos(orientation[0]);
			yawY = yawY + Math.sin(orientation[0]);	
	   }
	  }
	}
	

	
	private float calculateAngleBetweenPitchAndEarthcenter(float x, float y,
			float z) {
		// float value is given, since Vector3f refer to float
		// calculates angle in radian

		Vector3f vec = new Vector3f(x, y, z);
		Vector3f vecZ = new Vector3f(0, 0, 1);

		return vec.angle(vecZ);

	}

	private float calculateAngleBetweenYAxisAndEarthcenter(float x,
			float y, float z) {
		// float value is given, since Vector3f refer to float
		// calculates angle in radian

		float angle = 0;

		Vector3f vec = new Vector3f(x, y, z);
		Vector3f vecY = new Vector3f(0, 1, 0);

		angle = vec.angle(vecY);

		// angle() returns 0..pi with no sign; the sign of x selects the side, and the shift by
		// pi/2 plus wrap keeps the result in -pi..pi, e.g. 0.1 with x<0 gives -0.1-pi/2.
		if (x < 0) {
			angle = -angle;
		}
		angle = (float) (angle - Math.PI / 2f);
		if (angle < -Math.PI) {
			angle = (float) (angle + 2 * Math.PI);
		}

		return angle;

	}

    /**
     * <p>Returns the pitch in degree</p>
     * 
     * @return the screen pitch in degree
     */
    public float getPitch_deg() {
        // Cast applies to the radian value before scaling, so the result is float degrees.
        return (float) this.pitch * convertRadian2Degree;
    }

    /**
     * <p>Returns the roll in degree</p>
     * 
     * @return the screen roll in degree
     */
    public float getRoll_deg() {
        return (float) roll * convertRadian2Degree;
    }

    /**
     * <p>Returns the yaw in degree</p>
     * @return the screen yaw in degree
     */
    public float getYaw_deg() {
        return (float)  yaw * convertRadian2Degree;
    }

    /**
     * <p>Returns the yaw in rad</p>
     * @return the screen yaw in radian
     */
    public float getYaw_rad() {
        return (float)  yaw;
    }

    /**
     * <p>Returns the pitch in rad</p>
     * @return the screen pitch in radian
     */
    public float getPitch_rad() {
        return (float) pitch;
    }

    /**
     * <p>Returns the roll in rad</p>
     * @return the screen roll in radian
     */
    public float getRoll_rad() {
        return (float) roll;
    }

	public boolean isRunning() {
		return running;
	}
	
	
}
