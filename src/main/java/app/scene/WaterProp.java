/*
 * A static prop with a water surface, read from a DataSource record. draw loads the prop model, a
 * matching _water mesh and a water texture, and derives a bounding sphere from a MeshShape of the
 * prop. onLoadScene draws the model, and onDrawFront draws the water surface. It takes no damage
 * and does not move.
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
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class WaterProp extends RenderFlags implements GlDrawable, Effect, Mover, ObjectParts {

	private MeshBuffer waterMap;
	private Texture waterMaterial;
	private MeshGroup model;
	private MeshShape bounds;

	private Sphere center;

	private final Vec3 position = new Vec3();
	private final Matrix4 transform = new Matrix4();
	private final Matrix4 inverseTransform = new Matrix4();

	@Override
	public final void moveTo(float delta, Vec3 point) {
		// nothing
	}

	@Override
	public final void draw(DataSource data, GL11 gl11, String root, String name) {
		data.writeTo(transform);

		// The prop_ prefix is stripped from the name, and the same path with _water appended names
		// the water mesh.
		final String path = "objects/props/" + name.replace("prop_", "");

		model = new MeshGroup();
		model.load(path);

		waterMap = BufferPool.getInstance().getMesh(path + "_water");
		waterMaterial = ModelCache.getInstance().load("objects/grounds/water4");
		transform.extractTranslation(position);

		// The inverse is filled before MeshShape is built, since the shape takes both matrices.
		transform.invertInto(inverseTransform);

		bounds = new MeshShape(path, transform, inverseTransform);

		final Vec3 tmp = bounds.getCenter();
		// The radius is the centre height plus the shape radius, so the sphere reaches below the
		// centre's height; getArea returns it.
		center = new Sphere(tmp.getX(), tmp.getY(), tmp.getZ(), tmp.getY() + bounds.getRadius());
	}

	@Override
	public final void onLoad(GL11 gl11) {
		// nothing
	}

	@Override
	public final void onLoadScene(GL11 gl11, Matrix4 matrix) {
		gl11.glPushMatrix();
		transform.multGL(gl11);
		model.drawAll(gl11);
		gl11.glPopMatrix();
	}

	@Override
	public final void onUnloadScene(GL11 gl11, Matrix4 matrix) {
		// nothing
	}

	@Override
	public final Effect getHull() {
		return this;
	}

	@Override
	public final Mover getTurret() {
		return this;
	}

	@Override
	public final void onDrawFront(GL11 gl11) {
		// The water surface is skipped while isSelected() reports true, whereas onLoadScene draws
		// the prop model either way.
		if (!isSelected()) {
			waterMaterial.bind(gl11);
			gl11.glPushMatrix();
			transform.multGL(gl11);
			waterMap.draw(gl11);
			gl11.glPopMatrix();
		}
	}

	/**
	 * Only the hull and turret roles are this object; gun and the other roles are null.
	 */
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
		return center;
	}
}
