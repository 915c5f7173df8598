package device;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Device stand-in: the start command. Starts the game under Robolectric and follows the script
 * given in -Dscript (or a file named by -Dscript=@path), steps split by ';' or new lines:
 * "frames N", "play SECONDS", "tap X Y", "key NAME" (KeyEvent.KEYCODE_NAME or a number), "pause",
 * "resume"; to hold: "down X Y", "move X Y", "up X Y" (one finger), "hold NAME" and "release NAME" (a key);
 * "tilt X Y Z" (accelerometer reading in m/s^2, e.g. "tilt 0 0 9.8" lying flat).
 * -Dwon=N starts from a saved game with missions 0 to N won (N = -1: none).
 * Prints each screen the Renderer is given, the touch regions whenever they change, each activity
 * started and toast shown, and the music track whenever the one that plays changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVisibility.class)
public class Start {

	@Test
	public void run() throws Exception {
		String script = System.getProperty("script", "frames 200");
		if (script.startsWith("@"))
			script = new String(Files.readAllBytes(Paths.get(script.substring(1))));
		String won = System.getProperty("won");
		if (won != null) // a saved game: the language chosen and missions 0..won won
			RuntimeEnvironment.getApplication().getSharedPreferences("options", 0).edit()
					.putBoolean("first_startup", false).putString("language", "EN")
					.putInt("last_won_mission", Integer.parseInt(won)).commit();
		Device device = Device.start(System.out::println);
		for (String step : script.split("[;\n]")) {
			String[] words = step.trim().split("\\s+");
			if (words[0].isEmpty())
				continue;
			System.out.println("> " + step.trim());
			switch (words[0]) {
			case "frames": device.frames(Integer.parseInt(words[1])); break;
			case "play": device.play(Float.parseFloat(words[1])); break;
			case "tap": device.tap(Float.parseFloat(words[1]), Float.parseFloat(words[2])); break;
			case "key": device.key(code(words[1])); break;
			case "down": device.touch(MotionEvent.ACTION_DOWN, Float.parseFloat(words[1]), Float.parseFloat(words[2])).frames(1); break;
			case "move": device.touch(MotionEvent.ACTION_MOVE, Float.parseFloat(words[1]), Float.parseFloat(words[2])).frames(1); break;
			case "up": device.touch(MotionEvent.ACTION_UP, Float.parseFloat(words[1]), Float.parseFloat(words[2])).frames(1); break;
			case "hold": device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code(words[1]))); break;
			case "release": device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code(words[1]))); break;
			case "tilt": device.tilt(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3])); break;
			case "pause": device.pause(); break;
			case "resume": device.resume(); break;
			default: throw new IllegalArgumentException("unknown step: " + step);
			}
		}
	}

	private static int code(String name) {
		return name.matches("\\d+") ? Integer.parseInt(name) : KeyEvent.keyCodeFromString("KEYCODE_" + name);
	}
}
