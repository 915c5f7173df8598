package scene;

import app.graphics.Camera;
import io.DataSource;
import io.FileSystem;

import java.util.Arrays;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

public final class Scene {

	// ********* Fields/Attributes ************************************************************

	/**
	 * Number of frames in the scene
	 */
	private int frameCount;

	/**
	 * Speed of animation in scene
	 */
	private float speed;
	
	/**
	 * Number of nodes in the scene
	 */
	private int nodeCount;

	/**
	 * Nodes
	 */
	private SceneNode[] nodes;

	/**
	 * Current camera used (if the scene holds several camera nodes, the last one loaded is used)
	 */
	private CameraNode camera;

	/**
	 * Current animation time in the scene
	 */
	private float time = 0;
	
	/**
	 * A list of scene objects organized by their names
	 */
	private HashMap objectsByName = new HashMap();
	
	/**
	 * A list of triggers organized by their names
	 */
	private HashMap triggersByName = new HashMap();
	
	// ********* Methods ***************************************************************************
	
	/**
	 * Get the active camera for this particular scene
	 * @return the camera of the scene's camera node
	 */
	public final Camera getCamera() { return camera.getCamera(); }

	public final void advance(float delta) {
		if (delta < 0) return; // Do not advance time backwards

		// frameA is the whole frame and t is the fraction toward frameB. At time 3.4 this gives
		// frameA 3, frameB 4 and t 0.4.
		final int frameA = (int) Math.floor(time);
		int frameB = frameA + 1;
		// frameB is clamped so that the last frame blends with itself instead of indexing past the
		// channel arrays.
		if (frameB > frameCount - 1) frameB = frameCount - 1;
		final float t = time - frameA;

		for (int i = 0; i < nodeCount; i++) {
			nodes[i].update(t, frameA, frameB);
		}

		// Nodes were updated with the time from before this step, so the new time shows on the
		// next call. delta is in milliseconds: speed 25 and delta 40 advance one frame.
		time += speed * delta / 1000;		
		// Clamping to exactly frameCount - 1 is what lets hasMoreFrames return false.
		if (time > frameCount - 1) {
			// Clamp to the last frame
			time = frameCount - 1;
		}
	}
	
	public final void setCameraOffset(float x, float y) {
		camera.setOffset(x, y);
	}

	public final void load(String path) {
		boolean needsSort = false;
		DataSource source = FileSystem.openSource(path + ".cut", true);
		frameCount = source.readShort();
		speed = source.readFloat();
		nodeCount = source.readShort();
		nodes = new SceneNode[nodeCount];
		for (int i = 0; i < nodeCount; i++) {
			final short order = source.readShort();
			// Sorting is skipped when every node has order 0, which keeps file order.
			if (order != 0) needsSort = true;
			final String nodeName = source.readName();
			// The node type is chosen by name prefix. Every node name must start with one of these
			// prefixes.
			if (nodeName.startsWith("cam")) {
				camera = new CameraNode();
				nodes[i] = camera;
			} else if (nodeName.startsWith("lst")) {
				nodes[i] = new Sprite();
			} else if (nodeName.startsWith("prt")) {
				nodes[i] = new Particles();
			} else if (nodeName.startsWith("msk")) {
				nodes[i] = new Mask();				
			} else if (nodeName.startsWith("obj")) {
				nodes[i] = new SceneObject();
			} else if (nodeName.startsWith("trig")) {
				nodes[i] = new Trigger();
			}
			
			nodes[i].setOrder(order);
			// Each node reads its own record from the shared stream, so every node must consume
			// exactly its own fields, in file order.
			nodes[i].load(source, path + ".cut", frameCount);
			
			if (nodeName.startsWith("obj")) {
				objectsByName.put(((SceneObject) nodes[i]).getName(), (SceneObject) nodes[i]);
			}

			if (nodeName.startsWith("trig")) {
				triggersByName.put(((Trigger) nodes[i]).getName(), (Trigger) nodes[i]);
			}
			
		}
		if (needsSort == true) Arrays.sort(nodes, new OrderComparator(this));
		source.close();
	}

	public final void draw(final GL11 gl) {
		for (int i = 0; i < nodeCount; i++) nodes[i].draw(gl);
	}
	
	public final boolean hasMoreFrames() {
		// The exact comparison works only because advance clamps time to this value.
		return (time != (frameCount - 1));
	}
	
	public final void rewind() {
		time = 0;
	}
	
}
