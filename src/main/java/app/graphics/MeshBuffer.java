package app.graphics;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL11;

import io.DataSource;
import io.FileSystem;

/**
 * Loads and draws a mesh.
 */
public final class MeshBuffer {
	/** Index buffer id. */
	protected int indexBufferId;

	/** Vertex buffer id. */
	protected int vertexBufferId;

	/** Vertex buffer offset (in vertices), added to each index. */
	protected int vertexOffset;

	/** Index buffer offset. */
	protected int indexOffset;

	/** Index buffer byte size. */
	protected int indexByteSize;

	/** Number of triangle indices. */
	protected int indexCount;

	/** Vertex buffer offset when interleaved. */
	protected int vertexByteOffset;

	/** Vertex buffer byte size when interleaved. */
	protected int vertexByteSize;

	/** Number of vertices. */
	protected int vertexCount;

	/** Index buffer data. */
	private ShortBuffer indexData;

	/** Vertex buffer data. */
	private FloatBuffer vertexData;

	/** Indices (16-bit). */
	private short[] indices;

	/** Vertices. */
	private float[] vertices;

	/** Name of model file. */
	private String fileName = null;

	/**
	 * Creates a new mesh buffer.
	 * 
	 * @param aFileName
	 *            Name of mesh file.
	 */
	protected MeshBuffer(final String aFileName) {
		fileName = aFileName;
	}

	/**
	 * Read index and vertex counts from the mesh file.
	 */
	protected final void readHeader() {
		// The header is two shorts: index count, then vertex count.
		final DataSource ds = FileSystem.openSource(fileName + ".obj", false);

		indexCount = ds.readShort();
		vertexCount = ds.readShort();

		ds.close();
	}

	/**
	 * Load mesh from file and write it into the shared buffers. Vertices are
	 * given positions and texture coordinates.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	protected final void upload(final GL11 gl) {
		indices = new short[indexCount];
		// Five floats per vertex: 3 position and 2 texture coordinates, which is 20 bytes. This
		// must match the stride and offsets set in BufferPool.
		vertices = new float[vertexCount * 5];
		indexData = ShortBuffer.wrap(indices);
		vertexData = FloatBuffer.wrap(vertices);

		if (fileName != null) {
			final DataSource ds = FileSystem.openSource(fileName + ".obj", true);

			// Skips the header already read by readHeader.
			ds.readShort();
			ds.readShort();

			for (int f = 0; f < indexCount; f++) {
				// Shifts file indices to this mesh's vertices in the shared buffer, e.g. offset
				// 100 turns index 3 into 103. The short cast keeps the 16-bit pattern that GL
				// reads as unsigned, so the pool can address at most 65536 vertices.
				indices[f] = (short) (ds.readShort() + vertexOffset);
			}

			for (int v = 0; v < vertexCount * 5; v++) {
				vertices[v] = ds.readFloat();
			}

			ds.close();

			// ------------------------------------------------------------------------
			// write to buffers
			// ------------------------------------------------------------------------
			indexData.position(0);
			// indexOffset and indexByteSize are byte values assigned by BufferPool.loadStep.
			gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBufferId);
			gl.glBufferSubData(GL11.GL_ELEMENT_ARRAY_BUFFER, indexOffset, indexByteSize, indexData);
			vertexData.position(0);
			gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBufferId);
			gl.glBufferSubData(GL11.GL_ARRAY_BUFFER, vertexByteOffset, vertexByteSize, vertexData);

			// Client arrays are dropped after the upload, and the null fileName makes a later call
			// skip the file read and buffer write.
			indexData = null;
			indices = null;
			vertexData = null;
			vertices = null;
			fileName = null;
		}
	}

	/**
	 * Render the mesh.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void draw(final GL11 gl) {
		// With an element buffer bound, the last argument is a byte offset into it, so
		// BufferPool.bind must have run first.
		gl.glDrawElements(GL11.GL_TRIANGLES, indexCount, GL11.GL_UNSIGNED_SHORT, indexOffset);
	}
}
