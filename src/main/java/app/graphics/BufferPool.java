package app.graphics;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.microedition.khronos.opengles.GL11;

/**
 * Uploads mesh data to graphics card.
 */
public final class BufferPool {
	/** Singleton instance. */
	private static BufferPool instance = null;

	/** Shared buffer instance. */
	private static BufferPool sharedInstance = null;

	/** Cached models. */
	private HashMap meshes;

	/** Buffer ids. */
	private int[] bufferIds;

	/** Asynchronous load finished flag. */
	private boolean done;

	/** Asynchronous load iterator. */
	private Iterator iterator = null;

	/** Assigned buffers count. */
	private int count = 0;

	/** Total number of buffers to be loaded. */
	private float total = 0.0f;

	/** Total number of indices. */
	private int indexCountTotal = 0;

	/** Total number of vertices. */
	private int vertexCountTotal = 0;

	/** Creates a new model cache. */
	private BufferPool() {
		// All meshes of a pool share one index buffer and one vertex buffer, and each mesh holds a
		// byte range inside them.
		meshes = new HashMap();
		bufferIds = new int[2];
		done = false;
		count = 0;
	}

	/** Reset singleton instances. */
	public static void reset() {
		// Drops both singletons without deleting GL buffers.
		instance = null;
		sharedInstance = null;
	}

	/**
	 * Access singleton instance.
	 * 
	 * @return BufferPool instance.
	 */
	public static BufferPool getInstance() {
		if (instance == null)
			instance = new BufferPool();
		return instance;
	}

	/**
	 * Access shared buffer.
	 * 
	 * @return BufferPool instance.
	 */
	public static BufferPool getSharedInstance() {
		// Separate from getInstance; the two pools hold their own meshes and buffers.
		if (sharedInstance == null)
			sharedInstance = new BufferPool();
		return sharedInstance;
	}

	/**
	 * Get cached model, creating it if missing.
	 * 
	 * @param name
	 *            Name.
	 * @return Cached mesh.
	 */
	public final MeshBuffer getMesh(final String name) {
		// Meshes must be registered before loadStep reaches its upload branch; later ones get no
		// buffer range.
		MeshBuffer mesh = (MeshBuffer) meshes.get(name);

		if (mesh == null) {
			mesh = new MeshBuffer(name);
			meshes.put(name, mesh);
		}

		return mesh;
	}

	/**
	 * Destroy all buffers and reset pool.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void release(final GL11 gl) {
		meshes.clear();
		// Deletes both GL buffers, then clears both singletons, including the one this call was
		// not made on.
		gl.glDeleteBuffers(2, bufferIds, 0);
		BufferPool.reset();
	}

	/**
	 * Load mesh using iterator.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	protected final void loadStep(final GL11 gl) {
		// The first call only sets up the iterator. Later calls lay out up to 20 meshes each, and
		// the call that finds the iterator exhausted creates and fills the buffers. Every call
		// after that reaches the same branch again, so callers stop once isDone returns true.
		if (iterator != null) {
			// ------------------------------------------------------------------------
			// create sub-buffers
			// ------------------------------------------------------------------------
			int step = 0;

			while (step < 20) {
				if (iterator.hasNext()) {
					final MeshBuffer mesh = (MeshBuffer) iterator.next();
					mesh.readHeader();
					// Counted in vertices, not bytes, because it is added to each index.
					mesh.vertexOffset = vertexCountTotal;
					// Two bytes per 16-bit index: 300 earlier indices give byte offset 600.
					mesh.indexOffset = (indexCountTotal * 2);
					mesh.indexByteSize = (mesh.indexCount * 2);

					indexCountTotal += mesh.indexCount;
					// 20 bytes per vertex: 50 earlier vertices give byte offset 1000.
					mesh.vertexByteOffset = vertexCountTotal * 20;
					mesh.vertexByteSize = (mesh.vertexCount * 20);
					vertexCountTotal += mesh.vertexCount;

					count++;
					done = false;

					step++;
				} else {
					// ------------------------------------------------------------------------
					// create buffer
					// ------------------------------------------------------------------------
					gl.glGenBuffers(2, bufferIds, 0);
					gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferIds[0]);
					// A null data pointer only reserves storage; each mesh writes its range with
					// glBufferSubData in upload.
					gl.glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexCountTotal * 2, null, GL11.GL_STATIC_DRAW);
					gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[1]);
					gl.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCountTotal * 20, null, GL11.GL_STATIC_DRAW);
					gl.glActiveTexture(GL11.GL_TEXTURE0);
					gl.glClientActiveTexture(GL11.GL_TEXTURE0);
					gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
					// 20-byte stride: position at byte 0, texture coordinates at byte 12, after
					// three floats.
					gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
					gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);

					// ------------------------------------------------------------------------
					// write all to sub-buffers
					// ------------------------------------------------------------------------
					final Collection vec = meshes.values();
					final Iterator iter = vec.iterator();

					while (iter.hasNext()) {
						final MeshBuffer mesh = (MeshBuffer) iter.next();
						mesh.indexBufferId = bufferIds[0];
						mesh.vertexBufferId = bufferIds[1];
						mesh.upload(gl);
					}

					gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
					gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
					gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);

					done = true;

					break;
				}
			}
		} else {
			final Collection vec = meshes.values();
			iterator = vec.iterator();
			done = false;
			count = 0;
			total = vec.size();
		}
	}

	/**
	 * Bind buffer for drawing.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void bind(final GL11 gl) {
		// Must run before any MeshBuffer.draw, since draw uses offsets into these buffers. The
		// vertex array state itself is enabled in GlSetup.setupState.
		gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, bufferIds[0]);
		gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferIds[1]);
		gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
		gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
	}

	/**
	 * @return Finished state.
	 */
	protected final boolean isDone() {
		return done;
	}

	/**
	 * @return Current progress.
	 */
	protected final float getProgress() {
		// Fraction of meshes laid out so far, e.g. 10 of 40 gives 0.25.
		return total > 0.0f ? (float) count / total : (done ? 1.0f : 0.0f);
	}
}
