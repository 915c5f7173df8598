/*
 * Listens to accelerometer and magnetometer events and keeps static, smoothed roll and pitch
 * values normalised to [-1, 1]. start creates the listener and registers it for both sensors at
 * game rate; stop unregisters it. getRoll and getPitch read the latest values. Each accelerometer
 * event is combined with the last magnetic reading into a rotation matrix. That matrix is remapped
 * by usage mode, averaged over three readings and clamped.
 */
package app.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.telrafen.mission.GameSettings;

public final class TiltSensor implements SensorEventListener {
	private static float roll, pitch;
	private static float accelValues[] = new float[3], magnetValues[] = new float[3];
	private static float R[] = new float[9];
	private float RR[] = new float[9];
	/**
	 * Ring buffer of the last three getOrientation results, indexed by rollHistory; until three
	 * readings arrive, the average includes zero rows.
	 */
	private static float[][] orientationHistory = new float[3][3];
	private static int rollHistory = 0;
	private static float rollMin = (float)-Math.PI/2.f, rollMax = 0.f, rollRange = rollMax-rollMin;

	private static TiltSensor instance = null;
	private static int usagemode = 0;

	/**
	 * Both limits shift by steeringAngle, so rollRange stays π/2.
	 */
	public static void updateLimits() {
		rollMin = (float)-Math.PI/2.f+GameSettings.steeringAngle;
		rollMax = 0.f+GameSettings.steeringAngle;
	}

	public static void stop(Context context) {
		SensorManager m = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		m.unregisterListener(instance);
		instance = null;
	}

	public static void start(Context context, int mode) {
		instance = new TiltSensor();
		SensorManager m = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

		Sensor s = m.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		m.registerListener(instance, s, SensorManager.SENSOR_DELAY_GAME);

		Sensor t = m.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		m.registerListener(instance, t, SensorManager.SENSOR_DELAY_GAME);

		usagemode = mode;
	}

	public static float getRoll() {
		return roll;
	}

	public static float getPitch() {
		return pitch;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelValues[0] = event.values[0];
			accelValues[1] = event.values[1];
			accelValues[2] = event.values[2];
			
			SensorManager.getRotationMatrix(R, null, accelValues, magnetValues);
			
			//mode normal
			if (usagemode == 0) {
				// Mode 0 remaps the axes with AXIS_MINUS_Y and AXIS_X; any other mode keeps the
				// device axes.
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, RR);
			} else {
				SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Y, RR);
			}
			
			SensorManager.getOrientation(RR, orientationHistory[rollHistory]);
			
			rollHistory++;
			if (rollHistory > 2) rollHistory = 0;
			
			// Average over the last three readings
			roll = (orientationHistory[0][2] + orientationHistory[1][2] + orientationHistory[2][2])/3.f;
			pitch = (orientationHistory[0][1] + orientationHistory[1][1] + orientationHistory[2][1])/3.f;
			// Clamp, then map. With steeringAngle 0, a roll of -π/4 becomes ((π/4)/(π/2))*2-1 = 0,
			// and rollMin gives -1.
			if (roll < rollMin) roll = rollMin;
			else if (roll > rollMax) roll = rollMax;
			if (pitch < -(float)Math.PI/6.f) pitch = -(float)Math.PI/6.f;
			else if (pitch > (float)Math.PI/6.f) pitch = (float)Math.PI/6.f;
			
			// Map both angles to [-1, 1]
			roll = ((roll-rollMin)/rollRange * 2) - 1;
			
			// Pitch is clamped to ±π/6 over a span of π/3, so 0 maps to 0 and π/6 maps to 1.
			pitch = ((pitch-(-(float)Math.PI/6.f))/((float)Math.PI/3.f)*2) - 1;
		} else {
			magnetValues[0] = event.values[0];
			magnetValues[1] = event.values[1];
			magnetValues[2] = event.values[2];
			// A zero x component is replaced by fixed values so getRotationMatrix still has a
			// field vector to work with.
			if (magnetValues[0] == 0) {
				//on reset le champ magnetique si on a rien
				magnetValues[0] = -27.290001f;
				magnetValues[1] = 18.889999f;
				magnetValues[2] = -23.690001f;
			}
		}
	}

}
