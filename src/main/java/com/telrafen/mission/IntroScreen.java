/*
 * Plays six cutscenes, intro2 through intro7, in order inside a letterboxed viewport half as tall
 * as the screen is wide, then gives the renderer the scene returned by a mission catalog's
 * getIcon(1). onSizeChanged loads every scene and the bar mesh, and it must run before
 * onFrameTimed, which reads them. isFinished and isSuccessful always return false.
 */
package com.telrafen.mission;

import app.audio.MusicPlayer;
import app.graphics.BufferPool;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.MeshBuffer;
import app.graphics.Renderer;
import scene.Scene;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class IntroScreen implements MissionStep {

    private Scene intro2;
    private Scene intro3;
    private Scene intro4;
    private Scene intro5;
    private Scene intro6;
    private Scene intro7;
    private Camera cameraState;
    private MeshBuffer hud;
    private float screenWidth;
    /**
     * Height in pixels of each black bar, which is also the y origin of the cutscene viewport; set
     * in onSizeChanged.
     */
    private float letterbox;
    private float screenHeight;
    private Scene currentCutscene;
    /**
     * Position in the sequence: 1 while intro2 plays, up to 6 for intro7; onFrameTimed uses it to
     * choose the next scene.
     */
    private int cutsceneIndex = 1;
    /**
     * When false, onFrameTimed stops advancing and switching scenes but still draws the current
     * one.
     */
    private boolean playing = true;

    /**
     * @inheritDoc
     */
    @Override
    public void onViewport(GL11 gl, int width, int height) {
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isFinished() {
        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public boolean isSuccessful() {
        return false;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onSizeChanged(GL11 gl, int width, int height) {
        GameSettings.updateLastWonMission(0);
        GlSetup.setupState(gl, width, height);
        screenWidth = width;
        // width is an int, so this halves with integer division before widening: a width of 801
        // gives 400.
        screenHeight = width / 2;
        // Example: 800x600 gives screenHeight 400 and letterbox 0.5 + 100 = 100.5, which the int
        // cast truncates to 100, so the 0.5 makes the cast round.
        letterbox = 0.5f + (height - screenHeight) / 2;
        gl.glViewport(0, (int) letterbox, width, (int) screenHeight);

        intro2 = new Scene();
        intro2.load("cutscenes/intro2");
        intro2.setCameraOffset(width, screenHeight);

        intro3 = new Scene();
        intro3.load("cutscenes/intro3");
        intro3.setCameraOffset(width, screenHeight);

        intro4 = new Scene();
        intro4.load("cutscenes/intro4");
        intro4.setCameraOffset(width, screenHeight);

        intro5 = new Scene();
        intro5.load("cutscenes/intro5");
        intro5.setCameraOffset(width, screenHeight);

        intro6 = new Scene();
        intro6.load("cutscenes/intro6");
        intro6.setCameraOffset(width, screenHeight);

        intro7 = new Scene();
        intro7.load("cutscenes/intro7");
        intro7.setCameraOffset(width, screenHeight);

        // Resetting cutsceneIndex to 1 keeps it paired with intro2 when the surface is set up
        // again.
        currentCutscene = intro2;
        cutsceneIndex = 1;
        cameraState = currentCutscene.getCamera();
        hud = BufferPool.getInstance().getMesh("ui/ui");
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStart() {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onStop() {
        MusicPlayer.getInstance().play("music/intro", "music/alien1");
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onFrame(GL11 gl, float elapsed) {
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onFrameTimed(GL11 gl, float elapsed, long loadTime) {

        if (elapsed < 0) {
            return; // negative time step: skip the frame
        }

        if (playing) {
            // When the current scene runs out of frames it is replaced by the next one; case 6
            // means intro7 has ended, so the renderer switches scenes and the frame returns
            // without drawing.
            if (!currentCutscene.hasMoreFrames()) {
                switch (cutsceneIndex) {
                    case 1:
                        currentCutscene = intro3;
                        cutsceneIndex = 2;
                        break;
                    case 2:
                        currentCutscene = intro4;
                        cutsceneIndex = 3;
                        break;
                    case 3:
                        currentCutscene = intro5;
                        cutsceneIndex = 4;
                        break;
                    case 4:
                        currentCutscene = intro6;
                        cutsceneIndex = 5;
                        break;
                    case 5:
                        currentCutscene = intro7;
                        cutsceneIndex = 6;
                        break;
                    case 6:
                        MissionCatalog catalog = new MissionCatalog();
                        Renderer.getInstance().setScene(catalog.getIcon(1));
                        return;
                    default:
                }
                // The new scene is rewound and its camera adopted, so playback starts from its
                // first frame and is drawn through its own view.
                currentCutscene.rewind();
                cameraState = currentCutscene.getCamera();
            }
            currentCutscene.advance(elapsed);
        }

        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        // Restores the letterboxed viewport on every frame, then loads the scene camera's
        // projection before drawing in modelview.
        gl.glViewport(0, (int) letterbox, (int) screenWidth, (int) screenHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        cameraState.draw(gl);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glDisable(GL10.GL_BLEND);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        cameraState.drawOverlay(gl);
        currentCutscene.draw(gl);

        // Switches to a full-screen projection and draws the bars in black with texturing and
        // depth testing off: the hud mesh is scaled to the screen width and -letterbox, first at
        // the top origin and then translated to the bottom strip.
        GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());
        gl.glColor4f(0, 0, 0, 1);
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glScalef(Renderer.getWidth(), -letterbox, 1);
        hud.draw(gl);
        gl.glLoadIdentity();
        gl.glTranslatef(0, Renderer.getHeight() - letterbox, 0);
        gl.glScalef(Renderer.getWidth(), -letterbox, 1);
        hud.draw(gl);
        // Turns depth testing and texturing back on and reapplies the stored color, so the next
        // frame's scene drawing starts from the same state.
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        GlColor.applyColor(gl);
    }
}
