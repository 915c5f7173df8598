/*
 * Runs a named trigger area read from level data. draw() reads a label and then a triangle mesh
 * for the area. isTriggered() takes the current target of the camera rig, moves its mount point up
 * to Y 100 and casts a ray straight down at the mesh; any hit counts. disable() turns the trigger
 * off for good, since nothing sets it back on. The camera rig is fetched from WorldRenderer in the
 * constructor, so the renderer's environment must exist before triggers are created.
 */
package app.scene;

import ai.CameraRig;
import app.engine.GlDrawable;
import app.engine.Labeled;
import app.engine.WorldRenderer;
import io.DataSource;
import app.graphics.math.Direction;
import app.graphics.math.TriangleMesh;
import app.graphics.math.Vec3;
import app.units.Vehicle2;
import javax.microedition.khronos.opengles.GL11;

public final class ProximityTrigger implements GlDrawable, Labeled {

    private String name;
    private TriangleMesh loader = new TriangleMesh();
    private Vec3 position = new Vec3();
    /**
     * Once cleared by disable(), isTriggered() always returns false.
     */
    private boolean enabled = true;
    private CameraRig timer;

    @Override
    public final String getLabel() {
        return this.name;
    }

    public ProximityTrigger() {
        // The rig is captured once; later changes to the renderer's environment are not seen.
        this.timer = WorldRenderer.getInstance().getEnvironment();
    }

    @Override
    public final void draw(final DataSource dataFile, final GL11 graphics, final String textureFolder, final String modelFolder) {
        this.name = dataFile.readName();
        this.loader.load(dataFile);
    }

    public final void disable() {
        this.enabled = false;
    }

    public final boolean isTriggered() {
        boolean result = false;
        if (this.enabled) {
            Vehicle2 subject = timer.getTarget();
            // With no target, the trigger reports false.
            if (subject != null) {
                // Cast a ray straight down from above the subject onto the trigger area
                this.position.set(subject.getMount());
                // Starting at Y 100 puts the ray above area geometry lower than that; only X and Z
                // of the subject matter.
                this.position.setY(100);
                float distance = this.loader.intersectRay(this.position, Direction.DIR_NEG_Y);
                // A distance of 1.0E9 or more is taken as a miss.
                if (distance < 1.0E9f) {
                    result = true;
                }
            }
        }
        return result;
    }
}
