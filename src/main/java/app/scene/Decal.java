/*
 * A flat ground decal read from a DataSource record: draw loads a model group and a bounding
 * circle, and onLoadScene draws the model with alpha testing and blending. It has no update or
 * damage role.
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

public final class Decal extends RenderFlags implements GlDrawable, Effect, ObjectParts {

	private MeshGroup model;
	private float width;

	private Sphere bounds;

	private final Vec3 position = new Vec3();

	@Override
	public final void draw(DataSource data, GL11 gl11, String root, String name) {
		// The record order is model path, x, z, then width; width is read after the model loads.
		final String path = data.readName();
		final float x = data.readFloat();
		final float z = data.readFloat();

		position.set(x, 0, z);

		model = new MeshGroup();
		model.load(root + "/" + path);
		width = data.readFloat();

		// The bounds sphere sits at ground height, with radius equal to the width.
		bounds = new Sphere(position.getX(), 0, position.getZ(), width);
	}

	@Override
	public final void onLoadScene(GL11 gl11, Matrix4 matrix) {
		// Fragments with alpha below 0.001 are discarded and the rest are blended; both states are
		// turned off after drawing.
		gl11.glAlphaFunc(GL11.GL_GEQUAL, 0.001f);
		gl11.glEnable(GL11.GL_ALPHA_TEST);

		gl11.glEnable(GL11.GL_BLEND);
		gl11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		gl11.glPushMatrix();
		// No transform is applied, so the model draws in the current modelview; position serves
		// only the bounds.
		model.drawAll(gl11);
		gl11.glPopMatrix();

		gl11.glDisable(GL11.GL_ALPHA_TEST);
		gl11.glDisable(GL11.GL_BLEND);
	}

	@Override
	public final Effect getHull() {
		return this;
	}

	/**
	 * Only the hull role is this object; turret, gun and the other roles are null.
	 */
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
