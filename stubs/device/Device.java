package device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import app.audio.MusicPlayer;
import app.graphics.Listener;
import app.graphics.Renderer;
import app.ui.TouchDispatcher;
import app.ui.TouchRegion;

import com.telrafen.mission.BriefingScreen;
import com.telrafen.mission.GameActivity;
import com.telrafen.mission.GameSettings;

/**
 * Device stand-in: plays the GL thread's part, which never runs under Robolectric. It starts the
 * activity, calls the Renderer's onSurfaceCreated, onSurfaceChanged (at the display size over the
 * resolution scale, as GameHost sizes the surface) and onDrawFrame on a GL thread of its own while
 * the main thread runs the main looper, and hands touches and keys to the activity between frames.
 * Its media player takes every data source as a minute of sound, as a device's takes the pack's
 * MP3s. What the program shows (screens, touch regions, started activities, toasts, the music that
 * plays) is gathered in events.
 */
public final class Device {

	public final ActivityController<GameActivity> controller;
	public final GameActivity activity;
	public final RecordingGL recorder = new RecordingGL();
	public final List<String> events = new ArrayList<>();
	private int width, height, toasts;
	private Listener screen;
	private String regions = "";
	private Object music;
	private boolean paused;
	private final SensorManager sensors;
	private final Consumer<String> echo;
	private final ExecutorService glThread = Executors.newSingleThreadExecutor(call -> {
		Thread thread = new Thread(call, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	private Device(Consumer<String> echo) {
		this.echo = echo;
		// An accelerometer and a magnetometer, so that the game's tilt listener registers on them.
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		surface();
		observe();
	}

	/** Starts the activity with the real manifest and pack. */
	public static Device start() {
		return start(event -> {});
	}

	/** Starts the activity with the real manifest and pack, handing each event to echo as it comes. */
	public static Device start(Consumer<String> echo) {
		return new Device(echo);
	}

	/** Runs n frames (none while paused), resizing the surface first whenever its size changes. */
	public Device frames(int n) {
		for (int i = 0; i < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!paused)
				draw(true);
			observe();
		}
		return this;
	}

	/** A new surface, as GLSurfaceView makes it: onSurfaceCreated, then onSurfaceChanged. */
	private void surface() {
		width = height = 0;
		gl(() -> Renderer.getInstance().onSurfaceCreated(recorder.gl, null));
		draw(false);
	}

	/** On the GL thread: onSurfaceChanged when the surface's size has changed, then a frame if asked. */
	private void draw(boolean frame) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int w = (int) (display.getWidth() / GameSettings.getResolutionScale());
		int h = (int) (display.getHeight() / GameSettings.getResolutionScale());
		boolean resized = w != width || h != height;
		width = w;
		height = h;
		gl(() -> {
			if (resized)
				Renderer.getInstance().onSurfaceChanged(recorder.gl, w, h);
			if (frame)
				Renderer.getInstance().onDrawFrame(recorder.gl);
		});
	}

	/** Runs the call on the GL thread; until it is done, the main thread runs the main looper. */
	private void gl(Runnable call) {
		Future<?> done = glThread.submit(call);
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			toasts();
			try {
				done.get(1, TimeUnit.MILLISECONDS);
				return;
			} catch (TimeoutException e) {
				// still running
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			} catch (ExecutionException e) {
				if (e.getCause() instanceof RuntimeException)
					throw (RuntimeException) e.getCause();
				if (e.getCause() instanceof Error)
					throw (Error) e.getCause();
				throw new IllegalStateException(e.getCause());
			}
		}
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

	/** Taps the centre of the touch region registered at index, then runs five frames. */
	public Device tapRegion(int index) {
		String[] r = regions().get(index).split(" ");
		tap((Float.parseFloat(r[0]) + Float.parseFloat(r[1])) / 2, (Float.parseFloat(r[2]) + Float.parseFloat(r[3])) / 2);
		return frames(5);
	}

	/** Waits for the BriefingScreen, then skips to its last step: difficulty, Play, Next. */
	public Device skipBriefing() {
		until(BriefingScreen.class, 5).frames(30);
		while (regions().size() != 3)
			tapRegion(0);
		return this;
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
		paused = true;
		observe();
		return this;
	}

	/** The activity's onResume, then a new surface for the Renderer that it made. */
	public Device resume() {
		controller.resume();
		paused = false;
		surface();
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
			log("screen " + (screen == null ? null : screen.getClass().getSimpleName()));
		}
		String now = String.join(", ", regions());
		if (!now.equals(regions)) {
			regions = now;
			log("regions " + now);
		}
		for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null;)
			log("activity " + intent);
		toasts();
		Object player = read(MusicPlayer.class, "instance");
		Object track = player != null && ((MediaPlayer) read(player, "player")).isPlaying() ? read(player, "currentTrack") : null;
		if (track != null && !track.equals(music))
			log("music " + track);
		music = track;
	}

	private void toasts() {
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			log("toast " + ShadowToast.getTextOfLatestToast());
	}

	private void log(String event) {
		events.add(event);
		echo.accept(event);
	}

	/** @return the named field of owner (a class for a static field), read by reflection (private fields too) */
	public static Object read(Object owner, String name) {
		try {
			Field field = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
