/*
 * Callbacks through which the renderer drives a scene: viewport setup, loading progress frames,
 * timed frames, size change, start and stop.
 */
package app.graphics;

import javax.microedition.khronos.opengles.GL11;

public interface Listener {
	public void onViewport(GL11 gl, int width, int height);
	public void onFrame(GL11 gl, float progress);
    public void onFrameTimed(GL11 gl, float dt, long time);
	public void onSizeChanged(GL11 gl, int width, int height);
	public void onStart();
	public void onStop();
	
}
