/*
 * Animates a body flying from a start point toward the camera rig while it spins and fades, then
 * marks itself finished. advance() moves progress by dt/700 and places the body on the straight
 * line between start and the rig's position raised by 1.64. draw() renders with blending, the body
 * texture and a texture matrix. drawAt() renders under a caller's matrix without that setup. The
 * start vector is kept by reference, so the flight begins from wherever that vector points when
 * reset.
 */
package app.units;

import app.engine.Ship;
import app.engine.WorldRenderer;
import app.graphics.GlColor;
import app.graphics.MeshSequence;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import javax.microedition.khronos.opengles.GL11;

public final class FadingCorpse
{
    private float animPhase;
    private float progress;
    private float spinAngle;
    private Vec3 currentPosition;
    private Matrix4 baseMatrix;
    private Vec3 startPosition;
    private MeshSequence mesh;
    private boolean finished;

    public FadingCorpse(Matrix4 baseMatrix, Vec3 startPosition, MeshSequence mesh)
    {
        this.currentPosition = new Vec3();
        this.progress = 0.0F;
        this.finished = false;
        this.baseMatrix = baseMatrix;
        this.startPosition = startPosition;
        this.mesh = mesh;
    }

    public final void reset()
    {
        progress = 0.0F;
        finished = false;
    }

    public final void advance(float dt)
    {
        if (!finished)
        {
            // Wraps to 0 rather than by modulo, so any overshoot past 1 is dropped.
            animPhase += mesh.duration * dt * 10.0F;

            if (animPhase > 1.0F)
                animPhase = 0.0F;

            // With dt 16, progress grows by about 0.023 per call, so the flight lasts about 44
            // calls. The spin grows by dt/3 degrees.
            progress += dt / 700.0F;
            spinAngle += dt / 3.0F;

            // Crossing 1 happens only once per run, because finished stops further advances. On
            // that step the environment target's gun, if it has one, gets setSpeed(10, false).
            if (progress > 1.0F)
            {
                finished = true;

                Ship gun = WorldRenderer.getInstance().getEnvironment().getTarget().getGun();

                if (gun != null)
                    gun.setSpeed(10.0F, false);
            }

            // Linear interpolation by progress. At progress 0.5 with a start y of 0 and a rig y of
            // 2, y = 0.5*(1.64+2) = 1.82.
            currentPosition.set(

            startPosition.getX() * (1.0F - progress) + WorldRenderer.getInstance().getEnvironment().getX() * progress,

            startPosition.getY() * (1.0F - progress) +

                    (1.64F + WorldRenderer.getInstance().getEnvironment().getY()) * progress,

                    startPosition.getZ() * (1.0F - progress) +

                            WorldRenderer.getInstance().getEnvironment().getZ() * progress);
        }
    }

    public final void draw(GL11 gl)
    {
        if (!finished)
        {
            // The texture matrix is loaded with baseMatrix to pick the body's atlas cell. It is
            // reset to identity afterwards so that later draws are not offset.
            gl.glMatrixMode(GL11.GL_TEXTURE);
            baseMatrix.loadGL(gl);

            gl.glMatrixMode(GL11.GL_MODELVIEW);

            gl.glEnable(GL11.GL_BLEND);
            gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

            PedestrianAssets.bindBody(gl);

            gl.glPushMatrix();
            gl.glTranslatef(currentPosition.getX(), currentPosition.getY(), currentPosition.getZ());
            gl.glRotatef(spinAngle, 0.807F, 0.000F, 0.807F);

            // Alpha falls as 1 - progress², so it is 0.75 at progress 0.5 and 0 at the end.
            GlColor.applyColorAlpha(gl, 1.0F - progress * progress);

            mesh.draw(gl, animPhase);

            GlColor.applyColor(gl);

            gl.glPopMatrix();
            gl.glMatrixMode(GL11.GL_TEXTURE);
            gl.glLoadIdentity();
            gl.glMatrixMode(GL11.GL_MODELVIEW);

            gl.glDisable(GL11.GL_BLEND);
        }
    }

    /**
     * Skips the texture matrix, blending and texture binding done by draw(), and spins about a
     * different axis.
     */
    public final void drawAt(GL11 gl, Matrix4 acc)
    {
        if (!finished)
        {
            gl.glPushMatrix();
            acc.multGL(gl);
            gl.glTranslatef(currentPosition.getX(), currentPosition.getY(), currentPosition.getZ());
            gl.glRotatef(spinAngle, 0.5F, 0.0F, 0.5F);

            mesh.draw(gl, animPhase);

            gl.glPopMatrix();
        }
    }

    /**
     * Tests progress rather than the finished flag. After advance() crosses 1, both give the same
     * answer.
     */
    public final boolean isFinished()
    {
        if (progress >= 1.0F)
            return true;
        else
            return false;
    }

    public final void restart()
    {
        progress = 0.0F;
        finished = false;
    }
}
