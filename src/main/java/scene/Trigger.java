/*
 * Marks a named point in the animation. load reads a name and a frame number with no channel data,
 * and update latches fired once the current frame passes that number.
 */
package scene;

import io.DataSource;

import javax.microedition.khronos.opengles.GL11;

public final class Trigger extends SceneNode {

	// ******* Fields/Attribute ****************************************************************
	
	private String name;
	
	private int triggerFrame;
		
	private boolean fired = false;
	
	private boolean armed = true;
	
	// ******* Methods ****************************************************************************
	
	public final String getName() { return name; }
	
	@Override
	public final void update(final float t, final int frameA, final int frameB) {
		// The test is strictly greater: with triggerFrame 10 it fires on the first update where
		// frameA is 11. armed then stays false, so it fires only once.
		if (frameA > triggerFrame && armed == true) {
			fired = true;
			armed = false;
		}
	}
	
	@Override
	public final void load(final DataSource source, final String path, final int frameCount) {
		name = source.readName();
		triggerFrame = source.readShort();
	}

	
	@Override
	public final void draw(final GL11 gl) { }

}
