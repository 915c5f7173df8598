/*
 * Draws a static terrain chunk with bounds for culling. draw() reads a file name, then X, then Z,
 * then a height offset, and loads the mesh from textureFolder/fileName. onLoadScene() draws the
 * mesh with whatever matrix is current and applies no placement of its own.
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.graphics.MeshGroup;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class TerrainTile extends RenderFlags implements GlDrawable, Effect, ObjectParts {

    //Graphics resources
    private MeshGroup model;
    /**
     * Used only as the bounding radius.
     */
    private float heightOffset;
    private Sphere bounds;
    private Vec3 position = new Vec3();

    @Override
    public final void draw(final DataSource dataFile, final GL11 graphics, final String textureFolder, final String modelFolder) {
        String fileName;
        fileName = dataFile.readName();
        // Arguments are evaluated left to right, so the first float is X and the second is Z; Y is
        // set to 0.
        this.position.set(dataFile.readFloat(), 0, dataFile.readFloat());
        this.model = new MeshGroup();
        this.model.load(textureFolder + "/" + fileName);
        this.heightOffset = dataFile.readFloat();
        // Since Y is 0, the radius equals heightOffset; an offset of 12 gives a radius of 12.
        this.bounds = new Sphere(this.position.getX(), 0, this.position.getZ(), this.position.getY() + this.heightOffset);
    }

    @Override
    public final void onLoadScene(final GL11 graphics, final Matrix4 transform) {
        this.model.drawAll(graphics);
    }

    @Override
    public final Effect getHull() {
        return this;
    }

    @Override
    public final Mover getTurret() {
        return null;
    }

    @Override
    public final Ship getGun() {
        return null;
    }

    @Override
    public final Target getEngine() {
        return null;
    }

    @Override
    public final Combatant getSensor() {
        return null;
    }

    @Override
    public final Vehicle getCrew() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return true;
    }

    @Override
    public final Bounds getArea() {
        return this.bounds;
    }
}
