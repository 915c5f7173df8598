/*
 * A decorative awning built from a parent transform and an x offset, drawn with its own texture
 * offset, and faded out once hit. Any of the damage, heal or health calls starts the fade. While
 * the given point is near, moveTo then advances the fade and the sway, and onLoadScene uses both
 * values to sink, tilt and fade the model. When the fade passes 1, fading stops and setStates is
 * called.
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitType;
import app.graphics.GlColor;
import app.graphics.MeshGroup;
import app.graphics.RandomTable;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Awning extends RenderFlags implements Mover, Effect, Ship, ObjectParts {

	/**
	 * Shared by all awnings: each constructor reads it modulo 8 and then increments it, so awnings
	 * cycle through eight texture offsets in creation order.
	 */
	private static int instanceCount = 0;

	private Vec3 position = new Vec3();
	private Matrix4 transform = new Matrix4();

	private float fadeProgress = 0;
	private float swayAngle = 0;
	private float swaySpeed = 0;

	private boolean fading = false;

	private Matrix4 textureMatrix = new Matrix4();

	private MeshGroup model;

	private Sphere boundsTop;
	private Sphere boundsBottom;

	private Vec3 center;

	public Awning(Matrix4 rootTransform, float x) {
		// Maps a random value v to (1 - 2v) / 20, so v = 0.25 gives 0.025 and v = 0.75 gives
		// -0.025; the sign sets which way the awning tilts while fading.
		swaySpeed = (1.0f - 2.0f * RandomTable.nextValue()) / 20.0f;

		// texture offset
		textureMatrix.setIdentity();
		// The offset steps in eighths along u: the fifth awning created (count 4) is shifted by
		// 0.5, and the ninth wraps back to 0.
		textureMatrix.translate((instanceCount % 8) / 8.0f, 0, 0);

		instanceCount++;

		// transform
		transform.copyFrom(rootTransform);
		// The offset is applied in the parent's local frame after copying it, so the awning
		// follows the parent's rotation.
		transform.translate(x, 0.524f, 0.857f);

		// Transforms the origin, giving the world position that both collision spheres are centred
		// on.
		transform.transformVector(position, Vec3.ZERO);

		// model
		model = new MeshGroup();
		model.load("objects/ornaments/awning1");

		// collision
		boundsTop = new Sphere(position.getX(), position.getY(), position.getZ(), 0.5f);
		// The lower sphere shares the centre but has radius y + 0.5, so its bottom sits at -0.5
		// whatever the height; at y = 2 the radius is 2.5.
		boundsBottom = new Sphere(position.getX(), position.getY(), position.getZ(), position.getY()
				+ boundsTop.getRadius());
		center = boundsTop.getCenter2();
	}

	@Override
	public final void moveTo(float delta, Vec3 point) {
		// 1. check distance
		final float dz2 = point.distanceSquaredTo(center);
		if (dz2 > 196.0f)
			return;

		// 2. check state
		if (!fading)
			return;

		// The fade grows by 0.001 per unit of delta, so it ends after a total delta of just over
		// 1000; the sway angle grows at the random swaySpeed.
		fadeProgress += delta * 0.001f;
		swayAngle += delta * swaySpeed;

		if (fadeProgress > 1.0f) {
			fading = false;
			setStates(false, false, true, false, false);
		}
	}

	@Override
	public final void setSpeed(float speed, boolean keep) {
		// nothing
	}

	@Override
	public final void spawn(Vec3 vec3, Direction dir2, float speed) {
		// nothing
	}

	@Override
	public final void onLoadScene(GL11 gl11, Matrix4 matrix) {
		// Loads this awning's offset into the texture matrix, then switches back to modelview
		// before any geometry is transformed.
		gl11.glMatrixMode(GL11.GL_TEXTURE);
		textureMatrix.loadGL(gl11);
		gl11.glMatrixMode(GL11.GL_MODELVIEW);

		if (fading) { // custom transparency
			gl11.glPushMatrix();
			transform.multGL(gl11);

			// Sinks the model by fadeProgress units and tilts it about x by swayAngle degrees,
			// both as of moveTo's last update.
			gl11.glTranslatef(0, -fadeProgress, 0);
			gl11.glRotatef(swayAngle, 1, 0, 0);

			gl11.glEnable(GL11.GL_BLEND);
			gl11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

			// Alpha falls from 1 to 0 as fadeProgress rises; blending is on only for this draw.
			GlColor.applyColorAlpha(gl11, 1.0f - fadeProgress);
			model.drawAll(gl11);

			gl11.glDisable(GL11.GL_BLEND);
			GlColor.applyColor(gl11);
			gl11.glPopMatrix();
		} else { // normal rendering
			gl11.glPushMatrix();
			transform.multGL(gl11);
			model.drawAll(gl11);
			gl11.glPopMatrix();
		}

		// Resets the texture matrix so objects drawn later are not shifted by this awning's
		// offset.
		gl11.glMatrixMode(GL11.GL_TEXTURE);
		gl11.glLoadIdentity();
		gl11.glMatrixMode(GL11.GL_MODELVIEW);
	}

	@Override
	public final void applyDamage(float damage) {
		// Damage, heal and setHealth all just start the fade; the amount is ignored.
		fading = true;
	}

	@Override
	public final void applyHeal(float heal) {
		fading = true;
	}

	@Override
	public final UnitType getStats() {
		return UnitType.PROP;
	}

	@Override
	public final void setHealth(float health) {
		fading = true;
	}

	/**
	 * The hull, turret and gun roles are all this object, so a parent's getGun().applyDamage lands
	 * in applyDamage here.
	 */
	@Override
	public final Effect getHull() {
		return this;
	}

	@Override
	public final Mover getTurret() {
		return this;
	}

	@Override
	public final Ship getGun() {
		return this;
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
		return boundsBottom;
	}

	@Override
	public final Bounds getTerrain() {
		return boundsTop;
	}
}
