/*
 * Loads a ".pan" particle effect file and draws it at a normalized time. load reads a header of
 * keyframe count and total time. It then reads emitter records (name, then position, scale and
 * alpha per keyframe) and debris records (name, then position, rotation and alpha per keyframe),
 * and maps each name prefix to a mesh registered in the BufferPool singleton. draw interpolates
 * linearly between two adjacent keyframes. It renders emitters blended with depth writes off, then
 * debris meshes rotated in place, and finally restores depth writes and disables blending. load
 * must run before draw, and the meshes only get their counts and data once the BufferPool loading
 * pass has processed them.
 */
package app.graphics;

import android.util.FloatMath;

import javax.microedition.khronos.opengles.GL11;

import io.DataSource;
import io.FileSystem;
import app.graphics.math.Matrix4;

/**
 * Particle system.
 */
public final class ParticleEmitter {
	/** Animation timing. */
	protected float duration;

	/** Number of animation frames. */
	private int keyframeCount;

	/** Animation total time in milliseconds. */
	private int totalTime;

	/** Number of billboard emitters. */
	private int emitterCount;

	/** Emitter meshes. */
	private MeshBuffer[] emitterMeshes;

	/**
	 * Emitter X positions indexed [emitter][keyframe]; each inner array holds keyframeCount
	 * values, like the other per-emitter tracks.
	 */
	private float[][] posX;

	private float[][] posY;

	private float[][] posZ;

	/**
	 * Per-axis emitter scale, applied after the view matrix in draw.
	 */
	private float[][] scaleX;

	private float[][] scaleY;

	private float[][] scaleZ;

	/**
	 * Emitter opacity per keyframe, interpolated in draw.
	 */
	private float[][] alpha;

	/** Number of debris objects. */
	private int debrisCount;

	/** Debris meshes. */
	private MeshBuffer[] debrisMeshes;

	/**
	 * Debris X positions indexed [debris][keyframe].
	 */
	private float[][] debrisX;

	private float[][] debrisY;

	private float[][] debrisZ;

	/**
	 * Debris rotation angles, passed to glRotatef and therefore in degrees.
	 */
	private float[][] rotX;

	private float[][] rotY;

	private float[][] rotZ;

	/**
	 * Debris opacity per keyframe, sent as the alpha of a white glColor4f.
	 */
	private float[][] debrisAlpha;

	/** Additive blending flag. */
	private boolean additive = false;

	/** Enables additive blending. */
	public final void setAdditive() {
		// Nothing clears this flag again, and it changes both the blend function and whether depth
		// writes come back before the debris pass.
		additive = true;
	}

	/** Load pan file and meshhes. */
	public final void load(final String name) {
		final BufferPool bufferPool = BufferPool.getInstance();
		final DataSource ds = FileSystem.openSource(name + ".pan", true);

		keyframeCount = ds.readShort();
		totalTime = ds.readShort();
		// Seconds per keyframe; for example 3000 ms over 30 keyframes gives 3000 / 30000 = 0.1.
		duration = (float) totalTime / ((float) keyframeCount * 1000.0f);

		// ------------------------------------------------------------------------
		// read meshhes
		// ------------------------------------------------------------------------
		emitterCount = ds.readShort();
		// Only the outer arrays are sized here; the inner keyframe arrays are created per emitter
		// in the loop.
		emitterMeshes = new MeshBuffer[emitterCount];
		posX = new float[emitterCount][];
		posY = new float[emitterCount][];
		posZ = new float[emitterCount][];
		scaleX = new float[emitterCount][];
		scaleY = new float[emitterCount][];
		scaleZ = new float[emitterCount][];
		alpha = new float[emitterCount][];

		for (int e = 0; e < emitterCount; e++) {
			final short length = ds.readShort();
			// The name is a short length followed by that many bytes, decoded with the platform
			// default charset.
			final byte[] filename = new byte[length];
			ds.readBytes(filename, length);
			final String name1 = new String(filename);

			// map to mesh by name
			if (name1.startsWith("bb_hsmoke")) {
				emitterMeshes[e] = bufferPool.getMesh("particles/heavysmoke");
			} else if (name1.startsWith("bb_leaves")) {
				emitterMeshes[e] = bufferPool.getMesh("particles/leaves");
			} else if (name1.startsWith("bb_flame1")) {
				emitterMeshes[e] = bufferPool.getMesh("particles/flame1");
			} else if (name1.startsWith("bb_flame2")) {
				emitterMeshes[e] = bufferPool.getMesh("particles/flame2");
			} else if (name1.startsWith("bb_flame")) {
				// This test follows bb_flame1 and bb_flame2 because those names also start with
				// bb_flame; moving it up would send them to the plain flame mesh.
				emitterMeshes[e] = bufferPool.getMesh("particles/flame");
			} else if (name1.startsWith("bb_water")) {
				emitterMeshes[e] = bufferPool.getMesh("particles/water");
			} else if (name1.startsWith("bb_storm")) {
				emitterMeshes[e] = bufferPool.getMesh("particles/storm");
			} else if (name1.startsWith("bb_lightning")) {
				emitterMeshes[e] = bufferPool.getMesh("particles/lightning");
			} else {
				// Any unrecognised emitter name falls back to the smoke mesh.
				emitterMeshes[e] = bufferPool.getMesh("particles/smoke");
			}

			posX[e] = new float[keyframeCount];
			posY[e] = new float[keyframeCount];
			posZ[e] = new float[keyframeCount];
			scaleX[e] = new float[keyframeCount];
			scaleY[e] = new float[keyframeCount];
			scaleZ[e] = new float[keyframeCount];
			alpha[e] = new float[keyframeCount];

			// The file interleaves seven floats per keyframe in the order x, y, z, scale x, scale
			// y, scale z, alpha, so the read order must match.
			for (int f = 0; f < keyframeCount; f++) {
				posX[e][f] = ds.readFloat();
				posY[e][f] = ds.readFloat();
				posZ[e][f] = ds.readFloat();
				scaleX[e][f] = ds.readFloat();
				scaleY[e][f] = ds.readFloat();
				scaleZ[e][f] = ds.readFloat();
				alpha[e][f] = ds.readFloat();
			}
		}

		// ------------------------------------------------------------------------
		// read meshes
		// ------------------------------------------------------------------------
		debrisCount = ds.readShort();
		debrisMeshes = new MeshBuffer[debrisCount];
		debrisX = new float[debrisCount][];
		debrisY = new float[debrisCount][];
		debrisZ = new float[debrisCount][];
		rotX = new float[debrisCount][];
		rotY = new float[debrisCount][];
		rotZ = new float[debrisCount][];
		debrisAlpha = new float[debrisCount][];

		for (int e = 0; e < debrisCount; e++) {
			final short length = ds.readShort();
			final byte[] filename = new byte[length];
			ds.readBytes(filename, length);
			final String name1 = new String(filename);

			// map to mesh by name
			if (name1.startsWith("obj_burst")) {
				debrisMeshes[e] = bufferPool.getMesh("particles/burst");
			} else if (name1.startsWith("obj_plate")) {
				debrisMeshes[e] = bufferPool.getMesh("particles/plate");
			} else if (name1.startsWith("obj_fire")) {
				debrisMeshes[e] = bufferPool.getMesh("particles/fire");
			} else if (name1.startsWith("obj_glass1")) {
				debrisMeshes[e] = bufferPool.getMesh("particles/glass1");
			} else if (name1.startsWith("obj_glass2")) {
				debrisMeshes[e] = bufferPool.getMesh("particles/glass2");
			} else if (name1.startsWith("obj_glass3")) {
				debrisMeshes[e] = bufferPool.getMesh("particles/glass3");
			} else if (name1.startsWith("obj_glass4")) {
				debrisMeshes[e] = bufferPool.getMesh("particles/glass4");
			} else {
				// Any unrecognised debris name falls back to the brick mesh.
				debrisMeshes[e] = bufferPool.getMesh("particles/brick");
			}

			debrisX[e] = new float[keyframeCount];
			debrisY[e] = new float[keyframeCount];
			debrisZ[e] = new float[keyframeCount];
			rotX[e] = new float[keyframeCount];
			rotY[e] = new float[keyframeCount];
			rotZ[e] = new float[keyframeCount];
			debrisAlpha[e] = new float[keyframeCount];

			// Debris keyframes use the same seven-float layout, with rotations in place of scales.
			for (int f = 0; f < keyframeCount; f++) {
				debrisX[e][f] = ds.readFloat();
				debrisY[e][f] = ds.readFloat();
				debrisZ[e][f] = ds.readFloat();
				rotX[e][f] = ds.readFloat();
				rotY[e][f] = ds.readFloat();
				rotZ[e][f] = ds.readFloat();
				debrisAlpha[e][f] = ds.readFloat();
			}
		}

		ds.close();
	}

	/**
	 * Display particle effect.
	 * 
	 * @param gl
	 *            GL pipeline.
	 * @param view
	 *            Camera orientation.
	 * @param delta
	 *            Timing value.
	 */
	public final void draw(final GL11 gl, final Matrix4 view, final float delta) {
		// ------------------------------------------------------------------------
		// set state
		// ------------------------------------------------------------------------
		gl.glEnable(GL11.GL_BLEND);

		// Additive mode adds source colour weighted by alpha; otherwise the usual source-over
		// alpha blend is used.
		if (additive)
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		else
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		// Fragments with alpha at or near zero are discarded, so fully faded particles write
		// nothing.
		gl.glAlphaFunc(GL11.GL_GREATER, 0.00001f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		// Depth writes are off during the emitter pass so that overlapping translucent particles
		// do not hide one another.
		gl.glDepthMask(false);
		// Emitter meshes are drawn with clockwise front faces; counter-clockwise is restored
		// before the debris pass.
		gl.glFrontFace(GL11.GL_CW);
		// ------------------------------------------------------------------------
		// interpolate frames
		// ------------------------------------------------------------------------
		int frame1 = (int) FloatMath.floor(keyframeCount * delta);
		// frame1 is clamped to the last keyframe. For example, with 10 keyframes and delta 0.37,
		// 3.7 floors to frame 3, frame2 is 4 and timing is 0.7. At delta 1.0, both frames clamp to
		// 9 and timing becomes 1.
		frame1 = (frame1 >= keyframeCount) ? keyframeCount - 1 : frame1;
		int frame2 = frame1 + 1;
		frame2 = (frame2 >= keyframeCount) ? keyframeCount - 1 : frame2;
		// timing is the fraction of the way from frame1 to frame2; frame1 gets weight invTiming
		// and frame2 gets weight timing.
		final float timing = (keyframeCount * delta - frame1);
		final float invTiming = 1.0f - timing;

		// ------------------------------------------------------------------------
		// draw sub models
		// ------------------------------------------------------------------------
		for (int f = 0; f < emitterCount; f++) {
			gl.glPushMatrix();
			// ------------------------------------------------------------------------
			// set position
			// ------------------------------------------------------------------------
			gl.glTranslatef(posX[f][frame1] * invTiming + posX[f][frame2] * timing, posY[f][frame1] * invTiming
					+ posY[f][frame2] * timing, posZ[f][frame1] * invTiming + posZ[f][frame2] * timing);
			// The view matrix is multiplied in after the translation and before the scale, so the
			// mesh is oriented by it around the emitter position.
			view.multGL(gl);
			gl.glScalef(scaleX[f][frame1] * invTiming + scaleX[f][frame2] * timing, scaleY[f][frame1] * invTiming
					+ scaleY[f][frame2] * timing, scaleZ[f][frame1] * invTiming + scaleZ[f][frame2] * timing);
			GlColor.applyColorAlpha(gl, alpha[f][frame1] * invTiming + alpha[f][frame2] * timing);
			// ------------------------------------------------------------------------
			// draw mesh
			// ------------------------------------------------------------------------
			emitterMeshes[f].draw(gl);
			gl.glPopMatrix();
		}

		GlColor.applyColor(gl);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		// ------------------------------------------------------------------------
		// set state
		// ------------------------------------------------------------------------
		if (!additive) {
			// Normal-blend debris writes depth again; in additive mode depth writes stay off
			// through the debris pass.
			gl.glDepthMask(true);
		}

		gl.glFrontFace(GL11.GL_CCW);
		// ------------------------------------------------------------------------
		// draw sub models
		// ------------------------------------------------------------------------
		for (int f = 0; f < debrisCount; f++) {
			gl.glPushMatrix();
			// ------------------------------------------------------------------------
			// set position
			// ------------------------------------------------------------------------
			gl.glTranslatef(debrisX[f][frame1] * invTiming + debrisX[f][frame2] * timing, debrisY[f][frame1]
					* invTiming + debrisY[f][frame2] * timing, debrisZ[f][frame1] * invTiming + debrisZ[f][frame2]
					* timing);
			// ------------------------------------------------------------------------
			// set orientation
			// ------------------------------------------------------------------------
			final float rotateX = rotX[f][frame1] * invTiming + rotX[f][frame2] * timing;
			final float rotateY = rotY[f][frame1] * invTiming + rotY[f][frame2] * timing;
			final float rotateZ = rotZ[f][frame1] * invTiming + rotZ[f][frame2] * timing;
			// The rotations are applied in Y, Z, X order; changing that order changes the
			// resulting orientation.
			gl.glRotatef(rotateY, 0.0f, 1.0f, 0.0f);
			gl.glRotatef(rotateZ, 0.0f, 0.0f, 1.0f);
			gl.glRotatef(rotateX, 1.0f, 0.0f, 0.0f);
			gl.glColor4f(1.0f, 1.0f, 1.0f, debrisAlpha[f][frame1] * invTiming + debrisAlpha[f][frame2] * timing);
			// ------------------------------------------------------------------------
			// draw mesh
			// ------------------------------------------------------------------------
			debrisMeshes[f].draw(gl);
			GlColor.applyColor(gl);
			gl.glPopMatrix();
		}
		// ------------------------------------------------------------------------
		// reset state
		// ------------------------------------------------------------------------
		gl.glDepthMask(true);
		// Blending is turned off for whatever draws next, and depth writes were re-enabled
		// unconditionally just above.
		gl.glDisable(GL11.GL_BLEND);
	}
}
