package com.telrafen.mission;

import ai.CameraRig;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Direction;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import app.ui.Element;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renders a circular tactical display showing nearby entities.
 */
public final class RadarHud implements Element {

    private Texture controlsTexture;
    private MeshBuffer radarTexture;
    private MeshBuffer beepSound;
    private MeshBuffer sweepSound;
    private CameraRig target;
    private float centerX;
    private float centerY;
    private float size;
    private LinkedQueue entityIterator;
    private Matrix4 transform = new Matrix4();
    private Direction blipPosition = new Direction();
    private float sweepAngle = 0;
    private float blipScale = 0.02f;
    private Vec3 blipVector = new Vec3();
    private boolean compact;

    /**
     * Creates the radar and loads assets.
     *
     * @param miniMap true to never use the closest zoom level
     */
    public RadarHud(boolean miniMap) {
        // In compact mode blipScale is capped at 0.01 after every draw.
        compact = miniMap;
        controlsTexture = ModelCache.getInstance().load("ui/controls");
        radarTexture = BufferPool.getInstance().getMesh("ui/radar");
        beepSound = BufferPool.getInstance().getMesh("ui/beep");
        sweepSound = BufferPool.getInstance().getMesh("ui/sweep");
        this.target = WorldRenderer.getInstance().getEnvironment();
        this.entityIterator = WorldRenderer.getInstance().getOverlayTree();
    }

    /**
     * @inheritDoc
     *
     * Places the radar in a square of the given width at the given left and
     * top position.
     */
    @Override
    public void layout(float left, float top, float width, float height) {
        size = width;
        centerX = this.size / 2 + left;
        centerY = this.size / 2 + top;
    }

    /**
     * @inheritDoc
     *
     * Draws the radar and its rotating sweep line, then a colored blip for
     * every live entity close enough to the player. The blip scale adapts to
     * the distance of the closest entity.
     */
    @Override
    public void draw(GL11 gl, float elapsed) {

        // Nothing is drawn until the environment has a target vehicle.
        if (target == null || target.getTarget() == null) {
            return;
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
        gl.glPushMatrix();
        gl.glLoadIdentity();
        controlsTexture.bind(gl);
        gl.glTranslatef(centerX, centerY, 0);
        // Negative Y flips the mesh vertically; the radar mesh spans size pixels around the
        // center.
        gl.glScalef(size, -size, 1);

        // The dial is drawn twice, first additively and then alpha-blended in white. Additive
        // blending is restored for the sweep and the blips.
        radarTexture.draw(gl);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glColor4f(1, 1, 1, 1);
        radarTexture.draw(gl);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

        gl.glPushMatrix();
        gl.glRotatef(sweepAngle, 0, 0, 1);
        sweepSound.draw(gl);
        // The angle is never wrapped. At elapsed 16 it turns by -1.6 degrees per frame.
        sweepAngle -= 0.1f * elapsed; // rotate the sweep line
        gl.glPopMatrix();



        // project each entity into radar space around the player
        transform.setIdentity();
        // A zero Y scale drops height, and Z is negated. Distances become world distance times
        // blipScale.
        transform.scale(blipScale, 0, -blipScale);
        transform.rotate(-target.getTarget().getTurretPitch(), 0, 1, 0);
        transform.translate(-target.getX(), 0, -target.getZ());
        entityIterator.resetCursor();
        // With no live entity this stays at 1000000, and the scale drops to 0.0025.
        float closestDistance = 1000000;

        while (entityIterator.hasNext()) {
            Vehicle entity = (Vehicle) entityIterator.next();
            // The player's own vehicle and dead entities get no blip.
            if (entity != target.getTarget() && entity.isAlive2()) {
                blipVector.set(entity.getMount());
                blipVector.setY(0);
                transform.transformVector(blipPosition, blipVector);



                float distance = blipPosition.length();
                if (distance < closestDistance) {
                    closestDistance = distance;
                }


                // Only blips within 0.42 radar units of the center are drawn.
                if (distance < 0.42f) {
                    gl.glPushMatrix();
                    gl.glTranslatef(blipPosition.getX(), blipPosition.getZ(), 0);
                    Vec3 color = entity.getBody();
                    float spread = entity.getSpeed();
                    gl.glColor4f(color.getX(), color.getY(), color.getZ(), 1);
                    gl.glScalef(spread, spread, spread);
                    beepSound.draw(gl);
                    gl.glPopMatrix();
                }
            }
        }
        gl.glPopMatrix();



        // adapt the blip range
        if (closestDistance / blipScale > 84) {
            blipScale = 0.0025f;
        } else if (closestDistance / blipScale > 42) {
            blipScale = 0.005f;
        } else if (closestDistance / blipScale > 21) {
            blipScale = 0.01f;
        } else {
            blipScale = 0.02f;
        }
        if (compact && blipScale > 0.01f) {
            blipScale = 0.01f;
        }
        // Resets the color so later elements are not tinted by the last blip.
        gl.glColor4f(1, 1, 1, 1);
    }
}
