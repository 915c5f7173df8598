package app.graphics;

import java.util.HashMap;

/**
 * Tracks animation playback.
 */
public final class Animation {
	/** Animation cache. */
	private static HashMap cache = new HashMap();

	/** Animation data. */
	private Track track;

	/** Animation speed. */
	private float speed;

	/** Animation looping. */
	private boolean looping = false;

	/** Animation progress. */
	private float progress = 0.0f;

	/** Clear animation cache. */
	public static void clearCache() {
		// The cache is static and shared by every Animation, keyed by file name.
		cache.clear();
	}

	/**
	 * @param aSpeed
	 *            Speed in seconds.
	 */
	public final void setSpeed(final float aSpeed) {
		speed = aSpeed;
	}

	/**
	 * @param fileName
	 *            Name of file.
	 */
	public final void load(final String fileName) {
		// Each file is parsed once, and Animation objects loading the same name share one Track.
		track = (Track) cache.get(fileName);

		if (track == null) {
			track = new Track();
			track.load(fileName);

			cache.put(fileName, track);
		}

		// Overrides any earlier setSpeed with the track's duration.
		speed = track.getDuration();
	}

	/**
	 * @param isLooping
	 *            Animation is looping.
	 */
	public final void setLooping(final boolean isLooping) {
		looping = isLooping;
	}

	/**
	 * Access animation data.
	 * 
	 * @param joint
	 *            Joint index.
	 * @return Keyframe value.
	 */
	protected final float[] sample(final int joint) {
		return track.sample(joint, progress, looping);
	}

	/**
	 * @return Speed in seconds.
	 */
	public final float getSpeed() {
		return speed;
	}

	/**
	 * Advance time.
	 * 
	 * @param delta
	 *            Timing value.
	 */
	public final void advance(final float delta) {
		if (speed < 0.0f) {
			// A negative speed plays backward. Progress can pass 0 by up to one step before the
			// next call clamps it or wraps it to 1.
			if (progress > 0.0f) {
				// Step is speed * delta / (frameCount * 1000). Speed 1, delta 16 and 10 frames
				// give 0.0016.
				progress += (speed * delta) / (track.frameCount * 1000.0f);
			} else {
				if (!looping) {
					progress = 0.0f;
				} else {
					progress = 1.0f;
				}
			}
		} else {
			if (progress < 1.0f) {
				progress += (speed * delta) / (track.frameCount * 1000.0f);
			} else {
				if (!looping) {
					progress = 1.0f;
				} else {
					progress = 0.0f;
				}
			}
		}
	}

	/** Reset animation to beginning. */
	public final void reset() {
		progress = 0.0f;
	}

	/**
	 * @return Playing status.
	 */
	public final boolean isPlaying() {
		// A looping animation always reports playing; otherwise it plays until progress reaches 1,
		// or 0 when the speed is negative.
		return looping ? true : (speed < 0.0f ? progress > 0.0f : !(progress >= 1.0f));
	}
}
