/*
 * Draws a screen-space bar over a world point for a limited time after it is shown. show or
 * showFraction starts a 2000 ms countdown, fade subtracts elapsed time from it, and draw projects
 * the anchor through the world camera. While both the countdown and the fill fraction are
 * positive, draw renders two quads: the first at full bar width, the second narrowed by the fill
 * fraction in both its width and its texture matrix, so its texture is cropped rather than
 * squeezed.
 */
package app.units;

import javax.microedition.khronos.opengles.GL11;

import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Renderer;
import app.graphics.Texture;
import app.graphics.math.Vec3;

public final class HealthBar {
    /**
     * Remaining display time in milliseconds; draw renders only while it is positive.
     */
    private float visibleTime = 0.0F;
    /**
     * Horizontal scale of the second quad and of its texture coordinates; zero or less suppresses
     * drawing entirely.
     */
    private float fillFraction = 1.0F;
    private float barWidth = 100.0F;
    private float barHeight = 10.0F;
    private Vec3 barPosition = new Vec3();
    private Vec3 barScale = new Vec3();
    private Texture uiAtlas;
    private MeshBuffer fillTexture;
    private MeshBuffer frameTexture;
    private Camera projection;
    /**
     * Holds the caller's vector itself, so moving that vector moves the bar.
     */
    private Vec3 anchor;
    /**
     * World-space lift added to the anchor before projection and subtracted again from the
     * projected screen Y.
     */
    private float yOffset;

    public HealthBar(String fillTextureFile, String frameTextureFile, Vec3 center, float fillFraction) {
        uiAtlas = ModelCache.getInstance().load("ui/controls");
        // The mesh from frameTextureFile goes into fillTexture and is drawn first at full width;
        // the mesh from fillTextureFile is the one cropped by the fill fraction.
        fillTexture = BufferPool.getInstance().getMesh(frameTextureFile);
        frameTexture = BufferPool.getInstance().getMesh(fillTextureFile);
        projection = WorldRenderer.getInstance().getEnvironment().getCamera();
        anchor = center;
        // Bar size follows the renderer width: a width of 1280 gives a bar 128 wide and 12.8 high.
        barWidth = Renderer.getWidth() / 10.0F;
        barHeight = barWidth / 10.0F;
        // Uses the constructor's fillFraction argument, so 0.5 gives a lift of 0.75; the
        // fillFraction field stays at 1 until showFraction changes it.
        yOffset = 0.25F + fillFraction;
    }

    public final void show() {
        visibleTime = 2000.0F;
    }

    public final void showFraction(float fraction) {
        // Each update also restarts the countdown, keeping the bar visible for another two
        // seconds.
        fillFraction = fraction;
        visibleTime = 2000.0F;
    }

    public final void draw(GL11 gl) {
        if (visibleTime > 0.0F && fillFraction > 0.0F) {
            barScale.set(anchor);
            barScale.setY(barScale.getY() + yOffset);
            projection.project(barPosition, barScale);
            // Centres the bar horizontally by shifting it left half its width, and moves it back
            // down by the lift; Z is zeroed because depth testing is off for this draw.
            barPosition.set(barPosition.getX() - barWidth / 2.0F, barPosition.getY() - yOffset, 0.0F);
            uiAtlas.bind(gl);
            // fade out during the last 500 ms
            gl.glColor4f(1.0F, 1.0F, 1.0F, visibleTime < 500.0F ? visibleTime / 500.0F : 1.0F);
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glDisable(GL11.GL_DEPTH_TEST);
            gl.glEnable(GL11.GL_BLEND);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glTranslatef(barPosition.getX(), barPosition.getY(), 0.0F);
            // The negative height flips the unit quad in Y.
            gl.glScalef(barWidth, -barHeight, 1.0F);
            fillTexture.draw(gl);
            gl.glPopMatrix();
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glLoadIdentity();
            // Samples only that share of the texture's U range across the narrowed quad; at 0.5,
            // half the texture shows at half width.
            gl.glScalef(fillFraction, 1.0F, 1.0F);
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glPushMatrix();
            gl.glLoadIdentity();
            gl.glTranslatef(barPosition.getX(), barPosition.getY(), 0.0F);
            gl.glScalef(barWidth * fillFraction, -barHeight, 1.0F);
            frameTexture.draw(gl);
            gl.glPopMatrix();
            // Resets the texture matrix so that later draws are not cropped.
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            gl.glDisable(GL11.GL_BLEND);
            gl.glEnable(GL11.GL_DEPTH_TEST);
            // Restores the blend state, the depth test and the global color that other draws rely
            // on.
            GlColor.applyColor(gl);
        }
    }

    public final void fade(float elapsed) {
        // The check uses the value before subtraction, so the countdown can end at most one step
        // below zero: 10 left with 16 elapsed gives -6, and then it stops.
        if (visibleTime >= 0.0F) {
            visibleTime -= elapsed;
        }
    }
}
