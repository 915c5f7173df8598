/*
 * A static scenery block. draw reads its placement matrix from the data stream and loads a mesh
 * group by name, and onLoadScene draws that mesh under the same matrix. draw must run first,
 * because it creates both the matrix contents and the model that onLoadScene uses. The object
 * reports itself as its own hull and is always alive.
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

/**
 * Only getHull and getArea return non-null values; the turret, gun, engine, sensor and crew
 * accessors all return null.
 */
public final class Block2 extends RenderFlags implements GlDrawable, Effect, ObjectParts {
	private MeshGroup model;
	private Sphere bounds;
	private Matrix4 transform;
	private Vec3 position;

	public Block2() {
		super();
		this.transform = new Matrix4();
		this.position = new Vec3();
    }
    
	@Override
	public final void draw(final DataSource source, final GL11 gl, final String folder, final String name) {
		source.writeTo(this.transform);
		this.transform.extractTranslation(this.position);
		// Height is zeroed so the sphere built below uses ground-plane X and Z plus a fixed
		// height, whatever the matrix height was.
		this.position.setY(0.0f);
		this.model = new MeshGroup();
		this.model.load("objects/blocks/" + name);
		// With the flattened position, a block placed at (5, 3, -2) gets the arguments (5, 1.7,
		// -2, 14).
		this.bounds = new Sphere(this.position.getX(), 1.7f, this.position.getZ(), 14.0f);
	}

	@Override
	public final void onLoad(final GL11 gl) {
	}

	@Override
	public final void onLoadScene(final GL11 gl, final Matrix4 view) {
		// Push and pop keep the placement matrix from carrying over into later draws.
		gl.glPushMatrix();
		this.transform.multGL(gl);
		this.model.drawAll(gl);
		gl.glPopMatrix();
	}

	@Override
	public final void onUnloadScene(final GL11 gl, final Matrix4 view) {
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
