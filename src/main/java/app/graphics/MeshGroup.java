package app.graphics;

import javax.microedition.khronos.opengles.GL11;

import io.DataSource;
import io.FileSystem;

/**
 * Load and draw a collection of meshes.
 */
public final class MeshGroup {
	/** Number of sub-meshes. */
	private int count;

	/** Texture reference list. */
	private Texture[] textures;

	/** Mesh list. */
	private MeshBuffer[] meshes;

	/** Load mesh header from file. */
	public final void load(final String name) {
		final ModelCache modelCache = ModelCache.getInstance();
		final BufferPool bufferPool = BufferPool.getInstance();
		final DataSource ds = FileSystem.openSource(name + ".lst", true);

		count = ds.readShort();
		textures = new Texture[count];
		meshes = new MeshBuffer[count];

		String textureName;
		String meshName;
		// Buffer shared by all names, so each name must be at most 255 bytes.
		final byte[] bytes = new byte[255];

		for (int i = 0; i < count; i++) {
			// Each record is a texture name, then a mesh name, each stored as a short length
			// followed by bytes.
			short length = ds.readShort();
			ds.readBytes(bytes, length);
			textureName = new String(bytes, 0, length);
			length = ds.readShort();
			ds.readBytes(bytes, length);
			meshName = new String(bytes, 0, length);
			// This only registers the texture and mesh; GL uploads happen later in the load steps.
			textures[i] = modelCache.load(textureName);
			meshes[i] = bufferPool.getMesh(meshName);
		}

		ds.close();
	}

	/**
	 * Draw all meshes using textures.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void drawAll(final GL11 gl) {
		for (int i = 0; i < count; i++) {
			// Binds each mesh's texture; drawMeshes leaves whatever texture is currently bound.
			textures[i].bind(gl);
			meshes[i].draw(gl);
		}
	}

	/**
	 * Draw all meshes without bindings.
	 * 
	 * @param gl
	 *            GL pipeline.
	 */
	public final void drawMeshes(final GL11 gl) {
		for (int i = 0; i < count; i++) {
			meshes[i].draw(gl);
		}
	}
}
