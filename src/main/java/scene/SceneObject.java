/*
 * Holds a named set of transform channels that this class never updates or draws. load reads the
 * name and then the ten channels, and Scene indexes these objects by that name.
 */
package scene;

import io.DataSource;

import javax.microedition.khronos.opengles.GL11;

public final class SceneObject extends SceneNode {
	
	// ******** Fields/Attributes *****************************************************************
	
	private String name;
		
	private Attachment attachment = null;
	
	// ******** Properties ***********************************************************************
	
	public final String getName() { return name; }
	
	@Override
	public final void update(final float t, final int frameA, final int frameB) { }
	
	@Override
	public final void load(final DataSource source, final String path, final int frameCount) {
		name = source.readName();
		loadChannels(source, frameCount);
	}

	
	@Override
	public final void draw(final GL11 gl) { }

}
