package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.graphics.Listener;
import app.graphics.Renderer;
import app.ui.TouchDispatcher;
import app.ui.TouchRegion;

import com.telrafen.mission.GameActivity;
import com.telrafen.mission.GameSettings;

/**
 * Device stand-in: plays the GL thread's part, which never runs under Robolectric. It starts the
 * activity, calls the Renderer's onSurfaceCreated, onSurfaceChanged (at the display size over the
 * resolution scale, as GameHost sizes the surface) and onDrawFrame, and hands touches and keys to
 * the activity. What the program shows (screens, touch regions, started activities, toasts) is
 * gathered in events.
 */
public final class Device {

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final RecordingGL recorder = new RecordingGL();
	public final List<String> events = new ArrayList<>();
	private int width, height, toasts;
	private Listener screen;
	private String regions = "";
	private final SensorManager sensors;

	private Device() {
		// An accelerometer and a magnetometer, so that the game's tilt listener registers on them.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		Renderer.getInstance().onSurfaceCreated(recorder.gl, null);
		observe();
	}

	/** Starts the activity with the real manifest and pack. */
	public static Device start() {
		return new Device();
	}

	/** Runs n frames, resizing the surface first whenever its size changes. */
	public Device frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Display display = activity.getWindowManager().getDefaultDisplay();
			int w = (int) (display.getWidth() / GameSettings.getResolutionScale());
			int h = (int) (display.getHeight() / GameSettings.getResolutionScale());
			if (w != width || h != height) {
				width = w;
				height = h;
				Renderer.getInstance().onSurfaceChanged(recorder.gl, w, h);
			}
			Renderer.getInstance().onDrawFrame(recorder.gl);
			observe();
		}
		return this;
	}

	/** Runs frames until the given number of seconds has passed. */
	public Device play(float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (System.nanoTime() < end)
			frames(1);
		return this;
	}

	/** Runs frames until the Renderer runs a screen of the given class, or the seconds pass. */
	public Device until(Class<? extends Listener> type, float seconds) {
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (!type.isInstance(screen()) && System.nanoTime() < end)
			frames(1);
		return this;
	}

	/** Touches down at x y (display pixels), runs a frame, lifts, runs a frame. */
	public Device tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(1);
	}

	public Device touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
		return this;
	}

	/** Presses and releases a key (KeyEvent.KEYCODE_*), with a frame while it is down. */
	public Device key(int code) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		frames(1);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return frames(1);
	}

	/**
	 * Tilts the device: sends a magnetic reading of 0 (the game then uses its own field) and three
	 * accelerometer readings of x y z (m/s^2, gravity as the device measures it), then runs a frame.
	 */
	public Device tilt(float x, float y, float z) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)).setValues(new float[] {0, 0, 0}).build());
		for (int i = 0; i < 3; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, z}).build());
		return frames(1);
	}

	public Device pause() {
		controller.pause();
		observe();
		return this;
	}

	/** @return the screen the Renderer runs now */
	public Listener screen() {
		return (Listener) read(Renderer.getInstance(), "scene");
	}

	/** @return the touch regions registered now, in order, as "left right top bottom" */
	public List<String> regions() {
		List<String> list = new ArrayList<>();
		TouchDispatcher dispatcher = TouchDispatcher.getInstance();
		TouchRegion[] widgets = (TouchRegion[]) read(dispatcher, "widgets");
		int count = (Integer) read(dispatcher, "widgetCount");
		for (int i = 0; i < count; i++)
			list.add(read(widgets[i], "left") + " " + read(widgets[i], "right") + " "
					+ read(widgets[i], "top") + " " + read(widgets[i], "bottom"));
		return list;
	}

	private void observe() {
		if (screen() != screen) {
			screen = screen();
			events.add("screen " + (screen == null ? null : screen.getClass().getSimpleName()));
		}
		String now = String.join(", ", regions());
		if (!now.equals(regions)) {
			regions = now;
			events.add("regions " + now);
		}
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;)
			events.add("activity " + intent);
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			events.add("toast " + ShadowToast.getTextOfLatestToast());
	}

	/** @return the named field of owner, read by reflection (private fields too) */
	public static Object read(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
