/*
 * A destructible landmark loaded from a DataSource record, handled much like a building but with
 * its own models and score. draw reads the transform and two map suffixes, loads the model and its
 * _des companion, and builds a UnitStatus for hits. The first setFlag call adds 10 to the score,
 * plays one or two collapse effects and sets triggered. moveTo then sinks the model ever faster
 * until it is 4 units down, when destroyed hides the model, shadow and overlay and setStates is
 * called.
 */
package app.scene;

import app.audio.EffectManager;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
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
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Landmark extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {

	private MeshGroup model;
	private MeshBuffer shadowMap, diffuseMap;
	private Texture gradientMap;
	private MeshGroup descriptionModel;

	private MeshShape mesh;
	private Sphere bounds;

	private UnitStatus hitBehaviour;

	private EffectManager renderer;

	private final Vec3 position = new Vec3();
	private final Matrix4 transform = new Matrix4();
	private final Matrix4 inverseTransform = new Matrix4();

	private float sinkOffset = 0;
	private boolean triggered = false;
	private boolean destroyed = false;
	private float sinkSpeed = 0;

	private Vec3 rangeCenter = new Vec3(0, 1, 0);
	private Vec3 upVector = new Vec3(0, 1, 0);

	/**
	 * When true, setFlag plays two collapse effects, one unit in front of the centre and one
	 * behind it along local z, instead of one.
	 */
	private boolean split;
	private Matrix4 frontTransform = new Matrix4();
	private Matrix4 backTransform = new Matrix4();

	public Landmark() {
		split = false;
	}

	@Override
	public final void onStart() {
		// nothing
	}

	@Override
	public final void moveTo(float delta, Vec3 point) {
		// check distance
		final float dz2 = point.distanceSquaredTo(rangeCenter);
		// 196 is 14 squared. Comparing squared distance avoids a square root, so updates stop once
		// the point is more than 14 units from rangeCenter.
		if (dz2 > 196)
			return;

		// check state
		if (!triggered || destroyed)
			return;

		// sink in the ground
		sinkOffset -= sinkSpeed * delta;
		// The sink speeds up: speed gains 1e-6 per unit of delta after each step, so after a total
		// delta of 1000 it is 0.001.
		sinkSpeed += 1e-06f * delta;

		// check state again
		if (sinkOffset < -4) {
			triggered = true;
			destroyed = true;
			// sinkOffset returns to 0 at this point, and every draw that applies it skips once
			// destroyed is set.
			sinkOffset = 0;

			// action
			setStates(true, false, true, false, false);
		}
	}

	@Override
	public final void draw(DataSource data, GL11 gl, String rootPath, String name) {
		// The transform comes first in the record, then the shadow and diffuse suffixes.
		data.writeTo(transform);

		final String shadow_ext = data.readName();
		final String diffuse_ext = data.readName();

		// transform
		transform.transformVector(rangeCenter, upVector);
		transform.extractTranslation(position);

		// model
		model = new MeshGroup();
		// The lm_ prefix is stripped for the model paths but kept for the map paths below.
		model.load("objects/landmarks/" + name.replace("lm_", ""));

		descriptionModel = new MeshGroup();
		descriptionModel.load("objects/landmarks/" + name.replace("lm_", "") + "_des");

		// maps
		gradientMap = ModelCache.getInstance().load("utils/gradient");
		diffuseMap = BufferPool.getInstance().getMesh("maps/diffuses/" + name + diffuse_ext);
		shadowMap = BufferPool.getInstance().getMesh("maps/shadows/" + name + shadow_ext);

		// hit behaviour
		transform.invertInto(inverseTransform);
		mesh = new MeshShape(transform, inverseTransform);
		mesh.load("objects/landmarks/" + name.replace("lm_", ""));
		hitBehaviour = new UnitStatus(this, mesh, position, false, -1, -1, 0, mesh.getRadius());

		// effect
		renderer = EffectManager.getInstance();

		// collision
		final Vec3 center = mesh.getCenter();
		// The radius is the centre height plus the mesh radius, so the sphere reaches below the
		// centre's height.
		bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + mesh.getRadius());

		// split transforms
		frontTransform.copyFrom(transform);
		// Both offsets apply in the landmark's local frame after copying its transform.
		frontTransform.translate(0, 0, -1);

		backTransform.copyFrom(transform);
		backTransform.translate(0, 0, +1);
	}

	@Override
	public final void onLoad(GL11 gl11) {
		gl11.glPushMatrix();
		gl11.glTranslatef(position.getX(), position.getY(), position.getZ());

		if (!destroyed) {
			gl11.glTranslatef(0, sinkOffset, 0);
			shadowMap.draw(gl11);
		}

		gl11.glPopMatrix();
	}

	@Override
	public final void onLoadScene(GL11 gl11, Matrix4 matrix) {
		gl11.glPushMatrix();
		transform.multGL(gl11);

		// The _des model is drawn without sink once triggered, while the main model sinks until
		// destroyed.
		if (triggered) {
			descriptionModel.drawAll(gl11);
		}

		if (!destroyed) {
			gl11.glTranslatef(0, sinkOffset, 0);
			model.drawAll(gl11);
		}

		gl11.glPopMatrix();
	}

	@Override
	public final void onTick2() {
		// nothing
	}

	@Override
	public final void onUnloadScene(GL11 gl11, Matrix4 matrix) {
		gl11.glPushMatrix();
		gl11.glTranslatef(position.getX(), position.getY(), position.getZ());

		if (!destroyed) {
			gl11.glTranslatef(0, sinkOffset, 0);
			shadowMap.draw(gl11);
		}

		gl11.glPopMatrix();
	}

	@Override
	public final void onFinish() {
		// Smoke appears only before the collapse starts.
		if (!triggered && !destroyed) {
			renderer.drawSmokePuff(hitBehaviour.getPosition(), hitBehaviour.getAngle());
		}
	}

	@Override
	public final UnitType getStats() {
		return UnitType.BUILDING;
	}

	@Override
	public final void setFlag(boolean flag) {
		// Guarded by the landmark's own flags, so repeated calls score only once.
		if (!triggered && !destroyed) {
			GameSettings.scoreBuilding += 10;

			if (split) {
				renderer.drawCollapse(frontTransform);
				renderer.drawCollapse(backTransform);
			} else
				renderer.drawCollapse(transform);

			triggered = true;
		}
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.BUILDING;
	}

	@Override
	public final Effect getHull() {
		return this;
	}

	@Override
	public final void onPostDraw(GL11 gl11) {
		gl11.glPushMatrix();
		transform.multGL(gl11);
		// The overlay is scaled up by 1 percent, so it lies just outside the model surface.
		gl11.glScalef(1.01f, 1.01f, 1.01f);

		gradientMap.bind(gl11);

		if (!destroyed) {
			gl11.glTranslatef(0, sinkOffset, 0);
			diffuseMap.draw(gl11);
		}

		gl11.glPopMatrix();
	}

	@Override
	public final Mover getTurret() {
		return this;
	}

	@Override
	public final Ship getGun() {
		// Both the gun and engine roles return the UnitStatus built in draw, so both are null
		// until draw runs.
		return hitBehaviour;
	}

	@Override
	public final Target getEngine() {
		return hitBehaviour;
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
