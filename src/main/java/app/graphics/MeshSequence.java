package app.graphics;

import android.util.FloatMath;

import javax.microedition.khronos.opengles.GL11;

import io.DataSource;
import io.FileSystem;

/**
 * Mesh sequence (.fan file) loader and renderer.
 */
public final class MeshSequence {
	/** Number of frames. */
	private int frameCount;

	/** Total animation time. */
	private int totalTime;

	/** Mesh data. */
	private MeshBuffer[] frames;

	/** Duration of animation. */
	public float duration;

	/** Load fan file and meshhes. */
	public final void load(final String name) {
		final BufferPool bufferPool = BufferPool.getInstance();
		final DataSource ds = FileSystem.openSource(name + ".fan", true);

		frameCount = ds.readShort();
		totalTime = ds.readShort();
		// Seconds per frame: 2000 ms over 10 frames gives 0.2.
		duration = (float) totalTime / ((float) frameCount * 1000.0f);

		// read sub-models
		frames = new MeshBuffer[frameCount];

		for (int f = 0; f < frameCount; f++) {
			// Frame meshes are named name_1 to name_N (1-based) and are only registered here;
			// BufferPool uploads them later.
			final String modelName = name + "_" + (f + 1);
			frames[f] = bufferPool.getMesh(modelName);
		}

		ds.close();
	}

	/**
	 * Display current frame.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void draw(final GL11 gl, final float delta) {
		// delta is progress from 0 to 1. For 10 frames, delta 0.35 gives frame 3, and delta 1.0 is
		// clamped to the last frame.
		final int frameNumber = (int) FloatMath.floor(frameCount * delta);
		final int frame = (frameNumber >= frameCount) ? frameCount - 1 : frameNumber;
		frames[frame].draw(gl);
	}
}
