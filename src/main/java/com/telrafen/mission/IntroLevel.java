/*
 * Plays the intro cutscene inside a 2:1 band centred vertically, covers the strips above and below
 * it with black bars, and then hands the renderer a MainMenuScreen. onSizeChanged works out the
 * band, loads the cutscene and the bar mesh, and onFrameTimed advances and draws it until it has
 * no more frames. When the level is built without a cutscene, the first frame with a non-negative
 * delta goes straight to the menu. onStop plays the logo music only when the cutscene was used.
 */
package com.telrafen.mission;

import app.audio.MusicPlayer;
import app.graphics.BufferPool;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Listener;
import app.graphics.MeshBuffer;
import app.graphics.Renderer;
import scene.Scene;
import app.ui.LocalizedString;
import javax.microedition.khronos.opengles.GL11;

public final class IntroLevel
implements Listener {

    private Scene cutscene;
    private Camera camera;
    private MeshBuffer uiLayer;

    private float screenWidth;
    /**
     * Bottom edge in pixels of the cutscene band, which is also the height of each black bar.
     */
    private float viewportY;
    private float halfHeight;

    private Scene activeCutscene;

    /**
     * The constructor always overwrites this default.
     */
    private boolean useCutscene = true;

    public IntroLevel(boolean hasCutscene) {
        useCutscene = hasCutscene;
    }

    /**
     * Runs on the frame the intro ends and returns before drawing, so that frame draws nothing.
     */
    private static void advanceScreen() {
        Renderer.getInstance().setScene(new MainMenuScreen());
    }

    @Override
    public final void onFrame(GL11 gl, float deltaMs) {
    }

    @Override
    public final void onFrameTimed(GL11 gl, float deltaMs, long elapsedMs) {
        if (deltaMs < 0) {
            return;
        }
        // segue para o menu principal assim que terminar  
        if (! useCutscene) {
            advanceScreen();
            return;
        }
        // Checked before advancing, so once the frames run out the screen changes without drawing
        // again.
        if (! activeCutscene.hasMoreFrames()) {
            advanceScreen();
            return;
        }
        activeCutscene.advance(deltaMs);
        // Clears colour, depth and stencil, then limits drawing to the band.
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
        gl.glViewport(0, (int) viewportY,
                      (int) screenWidth, (int) halfHeight);
        gl.glMatrixMode(GL11.GL_PROJECTION);
        camera.draw(gl);
        gl.glDepthFunc(GL11.GL_LEQUAL);
        gl.glDisable(GL11.GL_BLEND);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        camera.drawOverlay(gl);
        activeCutscene.draw(gl);
        // Switches to a full-screen projection so the bars can cover the area outside the band.
        GlSetup.setupProjection(gl, Renderer.getWidth(), Renderer.getHeight());
        gl.glColor4f(0, 0, 0, 1);
        gl.glDisable(GL11.GL_TEXTURE_2D);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
        // Scales the ui mesh to the screen width and by -viewportY in height for the bottom bar,
        // drawn black with texturing and depth test off.
        gl.glScalef(Renderer.getWidth(), -viewportY, 1);
        uiLayer.draw(gl);
        gl.glLoadIdentity();
        // Moves to the top margin and draws the same mesh again for the upper bar.
        gl.glTranslatef(0, Renderer.getHeight() - viewportY, 0);
        gl.glScalef(Renderer.getWidth(), -viewportY, 1);
        uiLayer.draw(gl);
        // Restores depth test, texturing and the stored colour for whatever draws next.
        gl.glEnable(GL11.GL_DEPTH_TEST);
        gl.glEnable(GL11.GL_TEXTURE_2D);
        GlColor.applyColor(gl);
    }

    @Override
    public final void onViewport(GL11 gl, int width, int height) {
    }

    @Override
    public final void onSizeChanged(GL11 gl, int width, int height) {
        // Loads the localized strings for the configured language before the GL state is set up.
        LocalizedString.load(gl, GameSettings.language, false);
        GlSetup.setupState(gl, width, height);
        screenWidth = (float) width;
        // Integer division of the width: 800 gives 400, and 801 also gives 400.
        halfHeight = width / 2;
        // Centres the band, and the 0.5 makes the later int cast round. At 800 by 480: (480 - 400)
        // / 2 = 40, plus 0.5 gives 40.5, cast to 40. The value is negative when the height is less
        // than half the width.
        viewportY = 0.5f + (height - halfHeight) / 2;
        gl.glViewport(0, (int) viewportY, width, (int) halfHeight);
        cutscene = new Scene();
        cutscene.load("cutscenes/intro1");
        // Passes the width and band height to the cutscene's camera.
        cutscene.setCameraOffset(width, halfHeight);
        activeCutscene = cutscene;
        camera = activeCutscene.getCamera();
        uiLayer = BufferPool.getInstance().getMesh("ui/ui");
    }
    
    @Override
    public final void onStart() {
    }
    
    @Override
    public final void onStop() {
        if (useCutscene) {
            MusicPlayer.getInstance().playTrack("music/logo", "music/logo", false, 1);
        }
    }
    
}
