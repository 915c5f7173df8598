/*
 * Renders a textured ground mesh placed from scene data. draw reads the placement and a radius,
 * looks up the mesh and the markings texture, and builds a bounding sphere on the ground plane.
 * onLoadScene then draws the mesh with alpha test and blending. draw must run before onLoadScene,
 * because the mesh, texture and transform are only set in draw. The tile reports itself as its own
 * hull and returns null for the other parts.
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
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class GroundTile extends RenderFlags implements GlDrawable, Effect, ObjectParts {

    private MeshBuffer mesh;
    private Sphere bounds;
    private Vec3 matrix = new Vec3();
    private Matrix4 transform = new Matrix4();
    private Texture markings;
    private float height;

    @Override
    public final void draw(DataSource data, GL11 gl, String mission, String name) {
        // The transform must be read first, because the float read after it is taken as the sphere
        // radius.
        data.writeTo(transform);

        String meshName = "objects/grounds/" + name;
        mesh = BufferPool.getInstance().getMesh(meshName);
        markings = ModelCache.getInstance().load("objects/grounds/markings1");

        transform.extractTranslation(matrix);
        // Y is zeroed so the bounds sit at ground level wherever the tile is placed. For example,
        // a translation of (5, 2, -3) with a read value of 4 gives a sphere centred at (5, 0, -3)
        // with radius 4.
        matrix.setY(0);
        height = data.readFloat();
        bounds = new Sphere(matrix.getX(), 0, matrix.getZ(), height);
    }

    @Override
    public final void onLoadScene(GL11 gl, Matrix4 transform) {
        // Fragments with alpha below 0.001 are discarded and the rest are blended by source alpha,
        // so the see-through parts of the markings texture do not cover what lies behind them.
        gl.glAlphaFunc(GL11.GL_GEQUAL, 0.001f);
        gl.glEnable(GL11.GL_ALPHA_TEST);
        gl.glEnable(GL11.GL_BLEND);
        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // The push/pop pair keeps the tile transform out of the caller's matrix.
        gl.glPushMatrix();
        this.transform.multGL(gl);
        markings.bind(gl);
        mesh.draw(gl);
        gl.glPopMatrix();
        // Alpha test and blending are switched off again so that later draws start without them.
        gl.glDisable(GL11.GL_ALPHA_TEST);
        gl.glDisable(GL11.GL_BLEND);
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
        return bounds;
    }
}
