/*
 * Draws a water surface read from scene data. draw reads a mesh name and three floats, loads the
 * mesh from the mission folder along with the water texture, and builds a bounding sphere on the
 * ground plane. onDrawFront binds the texture and draws the mesh, so draw must run first. The
 * surface is its own hull and returns null for every other part.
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
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Sphere;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Water extends RenderFlags implements GlDrawable, Effect, ObjectParts {

    private MeshBuffer waterMesh;
    private Texture gradient;
    private float minX;
    private float maxZ;
    private float size;
    private Sphere bounds;

    @Override
    public final void draw(DataSource data, GL11 gl, String mission, String name) {
        // The reads must stay in this order: the name, x, z, then the radius.
        String basename = data.readName();
        this.minX = data.readFloat();
        this.maxZ = data.readFloat();
        // The mesh path joins the mission argument and the name read from the data, so mission m1
        // and name lake give m1/lake.
        this.waterMesh = BufferPool.getInstance().getMesh(mission + "/" + basename);
        this.gradient = ModelCache.getInstance().load("objects/grounds/water4");
        this.size = data.readFloat();
        // The sphere sits at y 0, using the first two floats as its x and z and the third as its
        // radius.
        this.bounds = new Sphere(this.minX, 0, this.maxZ, this.size);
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
    public final void onDrawFront(GL11 gl) {
        this.gradient.bind(gl);
        this.waterMesh.draw(gl);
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
