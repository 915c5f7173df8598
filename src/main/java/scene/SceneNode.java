package scene;

import io.DataSource;

import javax.microedition.khronos.opengles.GL11;

/**
 * A scene node is loaded from a scene file and updated/animated/drawn by a scene.
 */
public abstract class SceneNode {
		
	// ***** Fields/Attributes **************************************************************
	
	protected Channel translateXChannel;
	
	protected Channel translateYChannel;

	protected Channel translateZChannel;

	protected Channel rotateXChannel;

	protected Channel rotateYChannel;

	protected Channel rotateZChannel;
	
	protected Channel scaleXChannel;

	protected Channel scaleYChannel;
	
	protected Channel scaleZChannel;
	
	protected Channel alphaChannel;
	
	/**
	 * Draw order key. Scene sorts nodes by it, ascending, only if some node has a non-zero value.
	 */
	private int order;

	// ***** Properties *********************************************************************
	
	/**
	 * Update the properties for this particular node.
	 * @param t the time between frameA and frameB to update to
	 * @param frameA the numeric animation frame used to get previous values
	 * @param frameB the numeric animation frame used to get the next values
	 */
	public abstract void update(final float t, final int frameA, final int frameB);

	public final void setOrder(final int order) { this.order = order; }
	
	/**
	 * Load the transformation and alpha channels for this object
	 * @param source the data source used to get the values
	 * @param frameCount the number of frames used for animation
	 */
	public final void loadChannels(final DataSource source, final int frameCount) {
		// Channels are read in a fixed order: translate X Y Z, rotate X Y Z, scale X Y Z, then
		// alpha. The stream has no field tags, so reordering these calls misreads every scene
		// file. The channel fields stay null until this runs, so a subclass that evaluates them in
		// update must call this from load.
		translateXChannel = new Channel();
		translateXChannel.load(source, frameCount);
		translateYChannel = new Channel();
		translateYChannel.load(source, frameCount);
		translateZChannel = new Channel();
		translateZChannel.load(source, frameCount);
		rotateXChannel = new Channel();
		rotateXChannel.load(source, frameCount);
		rotateYChannel = new Channel();
		rotateYChannel.load(source, frameCount);
		rotateZChannel = new Channel();
		rotateZChannel.load(source, frameCount);
		scaleXChannel = new Channel();
		scaleXChannel.load(source, frameCount);
		scaleYChannel = new Channel();
		scaleYChannel.load(source, frameCount);
		scaleZChannel = new Channel();
		scaleZChannel.load(source, frameCount);
		alphaChannel = new Channel();
		alphaChannel.load(source, frameCount);	
	}
	
	/**
	 * Load a particular SceneNode
	 * @param source the data source used to get the values
	 * @param path the path of the scene file, used as prefix for referenced meshes
	 * @param frameCount the number of frames
	 */
	public abstract void load(final DataSource source, final String path, final int frameCount);

	/**
	 * Draw the particular SceneNode
	 * @param gl the graphic context used
	 */
	public abstract void draw(final GL11 gl);
	
	public final int getOrder() { return order; }

}
