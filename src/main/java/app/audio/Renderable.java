package app.audio;

import app.graphics.Camera;

import javax.microedition.khronos.opengles.GL11;

/**
 * Effect that is advanced each frame and drawn with GL.
 */
public interface Renderable {
    /**
     * Both implementations remove themselves from their manager here once finished.
     */
    void update(float elapsedTime);
    void draw(GL11 gl, Camera camera);
}
