/*
 * Draws two additive-blended strobe sprites at two points under a shared transform, with each
 * point alternating between red and blue. update advances two phase timers half a cycle apart, and
 * render turns each phase into an alpha weight for one red/blue pairing. Both methods do nothing
 * unless GameSettings.fastMode is set, and render restores the blend, alpha-test and depth-mask
 * state it changes.
 */
package app.units;

import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Two alternating red/blue strobe lights.
 */
public final class StrobeLights {
    /**
     * Phase timers in elapsed-time units over a 2000 cycle; starting 1000 apart keeps the two
     * colour pairings exactly half a cycle out of step.
     */
    private float phaseA = 0;
    private float phaseB = 1000;

    private Vec3 lightPosA;
    private Vec3 lightPosB;

    /**
     * Applied once around all four draws, so lightPosA and lightPosB are offsets in this
     * transform's space.
     */
    private Matrix4 lightTransform;

    private MeshBuffer strobeSprite;
    private Texture strobeModel;

    public StrobeLights(Matrix4 transform, Vec3 a, Vec3 b) {
        this.lightPosA = a;
        this.lightPosB = b;
        this.lightTransform = transform;

        strobeSprite = BufferPool.getInstance().getMesh("particles/strobe");
        strobeModel = ModelCache.getInstance().load("particles/part2");
    }

    public final void update(float elapsed) {
        if (GameSettings.fastMode) {
            phaseA += elapsed;
            if (phaseA > 2000) {
                phaseA -= 2000f;
            }

            phaseB += elapsed;
            if (phaseB > 2000) {
                phaseB -= 2000f;
            }
        }
    }

    public final void render(GL11 gl) {
        if (GameSettings.fastMode) {
            gl.glEnable(GL10.GL_BLEND);
            gl.glDisable(GL10.GL_ALPHA_TEST);
            strobeModel.bind(gl);
            // Depth writes stay off while the sprites draw so the glows do not hide each other.
            gl.glDepthMask(false);

            // Source alpha times colour is added onto the frame, so a weight of 0 adds nothing and
            // overlaps brighten.
            gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

            gl.glPushMatrix();
            lightTransform.multGL(gl);

            // Peaks at 1 when the phase is 1000 and clamps to 0 outside 500–1500, e.g. phase 750
            // gives 2*(0.5-0.25)=0.5; since phaseB runs 1000 ahead, the two pairings are never lit
            // together.
            float weight = 0.5f - Math.abs((phaseA - 1000f) / 1000f);
            weight *= 2f;
            if (weight < 0) {
                weight = 0;
            }

            gl.glPushMatrix();
            lightPosA.glTranslate(gl);
            gl.glColor4f(1, 0, 0, weight);
            strobeSprite.draw(gl);
            gl.glPopMatrix();

            gl.glPushMatrix();
            lightPosB.glTranslate(gl);
            gl.glColor4f(0, 0, 1, weight);
            strobeSprite.draw(gl);
            gl.glPopMatrix();

            // Same points with the colours swapped, so each point is red in one half of the cycle
            // and blue in the other.
            weight = 0.5f - Math.abs((phaseB - 1000f) / 1000f);
            weight *= 2f;
            if (weight < 0) {
                weight = 0;
            }
            gl.glPushMatrix();
            lightPosA.glTranslate(gl);
            gl.glColor4f(0, 0, 1, weight);
            strobeSprite.draw(gl);
            gl.glPopMatrix();

            gl.glPushMatrix();
            lightPosB.glTranslate(gl);
            gl.glColor4f(1, 0, 0, weight);
            strobeSprite.draw(gl);
            gl.glPopMatrix();

            gl.glPopMatrix();

            GlColor.applyColor(gl);
            gl.glDepthMask(true);
            gl.glDisable(GL10.GL_BLEND);
            gl.glEnable(GL10.GL_ALPHA_TEST);
        }
    }
}
