package app.graphics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL11;

/**
 * Cache for shared textures.
 */
public final class ModelCache {
	/** Singleton instance. */
	private static ModelCache instance = null;

	/** Texture quality setting. */
	protected static int quality = 2;

	/** Texture smoothing setting. */
	protected static boolean smoothing = true;

	/** Cached texture entries. */
	private HashMap entries = new HashMap();

	/** Asynchronous load finished flag. */
	private boolean finished = false;

	/** Current unloaded texture index. */
	private int index = 0;

	/** Total textures to be loaded. */
	private float total = 0.0f;

	/** Asynchronous load iterator. */
	private Iterator iterator = null;

	/** Creates a new texture cache. */
	private ModelCache() {
		finished = false;
		index = 0;
	}

	/**
	 * Clear texture chache.
	 */
	public static void clear() {
		// Only drops the singleton; GL textures are not deleted here, and the next getInstance
		// starts with an empty map.
		instance = null;
	}

	/**
	 * Configure effects engine.
	 * 
	 * @param aQuality
	 *            Texture quality setting.
	 * @param aSmoothing
	 *            Texture smoothing setting.
	 */
	public static void configure(final int aQuality, final boolean aSmoothing) {
		quality = aQuality;
		smoothing = aSmoothing;
	}

	/**
	 * Ret current instance, if none create.
	 * 
	 * @return Current instance.
	 */
	public static ModelCache getInstance() {
		if (instance == null)
			instance = new ModelCache();
		return instance;
	}

	/**
	 * Search for cached texture.
	 * 
	 * @param name
	 *            Name of texture.
	 * @return Cached texture if found, null otherwise.
	 */
	private Texture find(final String name) {
		return (Texture) entries.get(name);
	}

	/**
	 * Load a texture into cache.
	 * 
	 * @param name
	 *            Name of texture file.
	 * @return Reference to texture.
	 */
	public final Texture load(final String name) {
		// One Texture per name: repeated calls return the same object and do no GL work.
		Texture tex = find(name);

		if (tex == null) {
			tex = new Texture(name);
			entries.put(name, tex);
		}

		return tex;
	}

	/**
	 * Load a texture into cache and upload to graphics card.
	 * 
	 * @param name
	 *            Name of texture file.
	 * @param gl
	 *            GL pipeline.
	 * @return Reference to texture.
	 */
	public final Texture loadAndInit(final String name, final GL11 gl) {
		Texture tex = find(name);

		// A cached texture is passed to load(gl) again on every call, not only when it is first
		// created.
		if (tex != null) {
			tex.load(gl);
		} else {
			tex = new Texture(name);
			entries.put(name, tex);
			tex.load(gl);
		}

		return tex;
	}

	/**
	 * Release all textures from cache.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void unloadAll(final GL11 gl) {
		final Collection textures = entries.values();
		Iterator iter = textures.iterator();

		while (iter.hasNext()) {
			Texture t = (Texture) iter.next();
			// Deletes every texture's GL data, then drops the singleton, so the next getInstance
			// starts empty.
			t.delete(gl);
		}

		instance = null;
	}

	/**
	 * Load next frame.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	protected final void loadStep(final GL11 gl) {
		// The first call only sets up the iterator and loads nothing. Each later call loads one
		// texture. Finished is set on the call after the last load, so 3 textures need 5 calls. No
		// entries may be added while stepping, because the iterator runs over the live HashMap
		// value view.
		if (iterator == null) {
			final Collection textures = entries.values();
			iterator = textures.iterator();

			finished = false;
			index = 0;
			total = textures.size();
		} else {
			if (iterator.hasNext()) {
				final Texture tex = (Texture) iterator.next();
				tex.load(gl);
				index++;
				finished = false;
			} else {
				finished = true;
			}
		}
	}

	/**
	 * @return Finished state.
	 */
	protected final boolean isFinished() {
		return finished;
	}

	/**
	 * @return Current progress.
	 */
	protected final float getProgress() {
		// Fraction of entries loaded so far, e.g. 2 of 4 gives 0.5.
		return total > 0.0f ? (float) index / total : (finished ? 1.0f : 0.0f);
	}
}
