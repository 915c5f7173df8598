/*
 * Drives the current scene through staged startup and then play. After setScene, the first frame
 * releases both buffer pools and unloads the model cache. The shared pool then loads step by step,
 * followed by the instance pool and then the model cache, with progress reported through onFrame.
 * After that, onFrameTimed runs every frame with elapsed milliseconds. The static screen size
 * comes from onSurfaceChanged, and the static instance gives global access.
 */
package app.graphics;

import android.opengl.GLSurfaceView;

import app.ui.TouchDispatcher;

import com.telrafen.mission.GameSettings;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Renderer implements GLSurfaceView.Renderer {

    private static int screenWidth, screenHeight;
    private static Renderer instance = null;
    private static float time = 0;
    private Listener scene = null;

    private long lastFrameTime = 0;

    private boolean firstFrame = true;
    private boolean loading = true;
    private boolean fading = false;
    private boolean playing = false;
    private boolean needsInit = true; // release cached resources on the next frame

    private float frameDelta;

    int width;
    int height;
    GLSurfaceView view;

    public Renderer(GLSurfaceView v, int w, int h) {
        instance = this;
        view = v;

        width = w;
        height = h;

        // Remembers the resolution scale seen at creation so requestRedraw can detect a change.
        frameDelta = GameSettings.getResolutionScale();
    }

    public static Renderer getInstance() {
        return instance;
    }

    public static int getWidth() {
        return screenWidth;
    }

    public static int getHeight() {
        return screenHeight;
    }

    /**
     * Clears the touch dispatcher and resets every stage flag, so the new scene goes through
     * release, loading and fading from the start.
     */
    public void setScene(Listener s) {

        // reset the dispatcher
        TouchDispatcher.getInstance().clear();

        scene = s;
        firstFrame = true;
        loading = true;
        fading = false;
        playing = false;
        needsInit = true;
    }

    public void requestRedraw() {
        // A SurfaceResizer is posted only when the setting differs from the stored value, and
        // storing the new value means each change is posted once.
        if (frameDelta != GameSettings.getResolutionScale()) {
            view.post(new SurfaceResizer(this));
            frameDelta = GameSettings.getResolutionScale();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {

        if (needsInit) {
            BufferPool.getInstance().release((GL11) gl10);
            BufferPool.getSharedInstance().release((GL11) gl10);
            ModelCache.getInstance().unloadAll((GL11) gl10);
            needsInit = false;
        }

        if (playing) {
            long newTime = System.nanoTime();
            float delta;

            // The first timed frame after entering play has no previous timestamp, so it reports a
            // negative delta instead; Skeleton.update, for example, returns early on negative
            // deltas.
            if (lastFrameTime != 0) {
                // For example, 16,666,667 ns between frames gives about 16.67 ms.
                delta = (newTime - lastFrameTime) / 1000000f; // nanoseconds to milliseconds
            } else {
                delta = -100f;
            }

            lastFrameTime = newTime;

            scene.onFrameTimed((GL11) gl10, delta, newTime);
        } else {
            // Runs every frame until the shared pool is done. onFrame(0) is called on each of
            // those frames, and onSizeChanged is called once when the pool finishes.
            if (firstFrame) {
                scene.onViewport((GL11) gl10, screenWidth, screenHeight);
                if (BufferPool.getSharedInstance().isDone()) {
                    BufferPool.getSharedInstance().bind((GL11) gl10);
                    playing = false;
                    firstFrame = false;
                    loading = true;

                    scene.onSizeChanged((GL11) gl10, screenWidth, screenHeight);
                } else {
                    BufferPool.getSharedInstance().loadStep((GL11) gl10);
                }

                scene.onFrame((GL11) gl10, 0f);
            } else if (loading) {
                if (BufferPool.getInstance().isDone()) {
                    loading = false;
                    fading = true;
                } else {
                    BufferPool.getInstance().loadStep((GL11) gl10);
                    // Maps this stage onto the first third of overall progress; with pool progress
                    // running 0 to 1, a value of 0.6 is reported as 0.2.
                    scene.onFrame((GL11) gl10, BufferPool.getInstance().getProgress() / 3f);
                }
            } else if (fading) {
                // When the model cache finishes, a final onFrame(1) is sent, lastFrameTime is
                // zeroed so the next frame gets the negative first delta, and the scene's onStop
                // is called.
                if (ModelCache.getInstance().isFinished()) {
                    scene.onFrame((GL11) gl10, 1f);
                    fading = false;
                    playing = true;
                    BufferPool.getInstance().bind((GL11) gl10);
                    lastFrameTime = 0;

                    scene.onStop();
                } else {
                    ModelCache.getInstance().loadStep((GL11) gl10);
                    // Maps cache progress onto the last two thirds; a value of 0.5 gives 0.3333 +
                    // 0.3333 ≈ 0.667.
                    scene.onFrame((GL11) gl10, 0.33333334f + (ModelCache.getInstance().getProgress() * 2f / 3f));
                }
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
    }

}
