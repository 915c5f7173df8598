/*
 * A destructible building loaded from a DataSource record. draw reads its transform and two map
 * suffixes, picks the body, facade, wreck and map meshes, and builds a UnitStatus that takes hits.
 * It also attaches shop and awning parts and registers them with the WorldRenderer. A setFlag call
 * made while not selected starts the collapse: it adds to the score, plays a collapse effect,
 * damages every attached part and sets triggered. moveTo then sinks the body ever faster until it
 * is 4 units down; after that, destroyed hides the body, shadow and overlay, and only the wreck
 * remains.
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
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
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

public final class Building extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {

	/**
	 * Both counters are static, so the variant a building gets depends on how many buildings were
	 * loaded before it.
	 */
	private static int facadeIndex = 0;
	private static int awningIndex = 0;

	private Texture facadeModel;
	private MeshBuffer bodyModel;
	private Texture destroyedDecal;
	private MeshBuffer destroyedModel;
	private MeshBuffer shadowMap, diffuseMap;
	private Texture gradientMap;

	private MeshShape mesh;
	private Sphere bounds;

	private UnitStatus hitBehaviour;

	private EffectManager renderer;

	private ObjectParts leftAwning, rightAwning;
	private ObjectParts leftAwningAlt, rightAwningAlt;

	private final Vec3 position = new Vec3();
	private final Matrix4 transform = new Matrix4();
	private final Matrix4 inverseTransform = new Matrix4();

	private float sinkOffset = 0;
	private boolean triggered = false;
	private boolean destroyed = false;
	private float sinkSpeed = 0;

	private Vec3 referencePoint = new Vec3(0, 1, 0);
	private Vec3 upVector = new Vec3(0, 1, 0);

	private boolean stage90Done = false;
	private boolean stage65Done = false;
	private boolean stage35Done = false;
	private boolean stage10Done = false;

	private WorldRenderer worldRenderer = WorldRenderer.getInstance();

	/**
	 * Cycles awningIndex through 0, 1, 2 and returns the created part or null. At 0 an Awning is
	 * made only in fastMode, at 1 an Ornament, and at 2 an Ornament at night and nothing by day.
	 * The index advances even when nothing is made, so three daytime calls from 0 with fastMode
	 * off give null, Ornament, null.
	 */
	private ObjectParts createAwning(float x, boolean night, boolean shadow) {
		ObjectParts result = null;

		if (night) {
			if (awningIndex == 0) {
				if (GameSettings.fastMode) {
					result = new Awning(transform, x);
					// Each part created here is registered with the world renderer before it is
					// returned.
					worldRenderer.registerParts(result);
				}
			} else if (awningIndex == 2 || awningIndex == 1) {
				result = new Ornament(transform, x, night, shadow);
				worldRenderer.registerParts(result);
			}
			awningIndex++;

			if (awningIndex > 2) {
				awningIndex = 0;
			}
		} else {
			if (awningIndex == 0) {
				if (GameSettings.fastMode) {
					result = new Awning(transform, x);
					worldRenderer.registerParts(result);
				}
			} else if (awningIndex == 1) {
				result = new Ornament(transform, x, night, shadow);
				worldRenderer.registerParts(result);
			}
			awningIndex++;

			if (awningIndex > 2) {
				awningIndex = 0;
			}
		}
		return result;
	}

	/**
	 * Each threshold fires at most once per building because of its flag; a single drop from 100
	 * to 5 health fires all four explosions in one call.
	 */
	private void updateDamageStages() {
		// visual explosions
		if (hitBehaviour.getHealth() < 90 && stage90Done == false) {
			renderer.drawExplosion(hitBehaviour.getPosition(), true);
			stage90Done = true;
		}

		if (hitBehaviour.getHealth() < 65 && stage65Done == false) {
			renderer.drawExplosion(hitBehaviour.getPosition(), true);
			stage65Done = true;
		}

		if (hitBehaviour.getHealth() < 35 && stage35Done == false) {
			renderer.drawExplosion(hitBehaviour.getPosition(), true);
			stage35Done = true;
		}

		if (hitBehaviour.getHealth() < 10 && stage10Done == false) {
			renderer.drawExplosion(hitBehaviour.getPosition(), true);
			stage10Done = true;
		}
	}

	@Override
	public final void onStart() {
		// A smoke puff is drawn on every call, while updateDamageStages limits each explosion to
		// once.
		renderer.drawSmokePuff(hitBehaviour.getPosition(), hitBehaviour.getAngle());
		updateDamageStages();
	}

	@Override
	public final void moveTo(float delta, Vec3 point) {
		// check distance
		final float dz2 = point.distanceSquaredTo(referencePoint);
		// Comparing against 196 (14 squared) skips updates once the point is more than 14 units
		// from referencePoint.
		if (dz2 > 196)
			return;

		// check state
		if (!triggered || destroyed)
			return;

		// sink in the ground
		sinkOffset -= sinkSpeed * delta;
		// The speed starts at 0 and grows by 1e-6 per unit of delta after each step, so the sink
		// speeds up; with delta 16, the first call moves nothing and the second moves 1.6e-5.
		sinkSpeed += 1e-06f * delta;

		// check state again
		if (sinkOffset < -4) {
			// After 4 units the body counts as destroyed and sinkOffset returns to 0; triggered
			// stays true, so the wreck keeps drawing.
			triggered = true;
			destroyed = true;
			sinkOffset = 0;
		}
	}

	@Override
	public final void draw(DataSource data, GL11 gl11, String rootPath, String name) {
		// The reads must stay in this order: the transform first, then the shadow suffix, then the
		// diffuse suffix.
		data.writeTo(transform);

		final String shadow_ext = data.readName();
		final String diffuse_ext = data.readName();

		// transform
		transform.transformVector(referencePoint, upVector);
		// position holds only the translation, which the shadow passes use without rotation.
		transform.extractTranslation(position);

		// body model and facade
		bodyModel = BufferPool.getInstance().getMesh("objects/buildings/" + name);

		// Facades rotate through facade1, facade2 and facade3 across buildings in load order.
		if (facadeIndex == 0) {
			facadeModel = ModelCache.getInstance().load("objects/buildings/facade1");
		} else if (facadeIndex == 1) {
			facadeModel = ModelCache.getInstance().load("objects/buildings/facade2");
		} else {
			facadeModel = ModelCache.getInstance().load("objects/buildings/facade3");
		}
		facadeIndex++;

		if (facadeIndex > 2) {
			facadeIndex = 0;
		}

		// buildingt and buildingt2 reset the rotation after advancing it, so the next building
		// gets facade1.
		if (name.equals("buildingt") || name.equals("buildingt2")) {
			facadeIndex = 0;
		}

		destroyedModel = BufferPool.getInstance().getMesh("objects/buildings/building_destroyed1");
		destroyedDecal = ModelCache.getInstance().load("objects/buildings/destroyed");

		// maps
		gradientMap = ModelCache.getInstance().load("utils/gradient");
		diffuseMap = BufferPool.getInstance().getMesh("maps/diffuses/" + name + diffuse_ext);
		shadowMap = BufferPool.getInstance().getMesh("maps/shadows/" + name + shadow_ext);

		// hit behaviour
		transform.invertInto(inverseTransform);
		mesh = new MeshShape(transform, inverseTransform);
		mesh.load("objects/buildings/" + name);
		hitBehaviour = new UnitStatus(this, mesh, position, false, -1, -1, 0, mesh.getRadius());

		// effect
		renderer = EffectManager.getInstance();

		// specialized init
		if (name.compareTo("building2") == 0) {
			leftAwning = null;
			rightAwning = null;
		} else if (name.compareTo("building3") == 0) {
			leftAwning = new Shop(transform, -0.69f);
			worldRenderer.registerParts(leftAwning);
		} else {
			leftAwning = new Shop(transform, -0.69f);
			rightAwning = new Shop(transform, +0.69f);
			worldRenderer.registerParts(leftAwning);
			worldRenderer.registerParts(rightAwning);
		}

		// An extra awning part is tried only on sides that have a shop and never for buildingt or
		// buildingt2; createAwning may still return null.
		if (!name.equals("buildingt") && !name.equals("buildingt2")) {
			if (leftAwning != null)
				leftAwningAlt = createAwning(-0.69f, WorldRenderer.getInstance().isNight(), WorldRenderer.getInstance()
						.isShadowed());
			if (rightAwning != null)
				rightAwningAlt = createAwning(0.69f, WorldRenderer.getInstance().isNight(), WorldRenderer.getInstance()
						.isShadowed());
		}

		// collision
		final Vec3 center = mesh.getCenter();
		// The radius is the centre height plus the mesh radius, so the sphere reaches below the
		// centre's height; a centre at y = 1.5 with mesh radius 2 gives 3.5.
		bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + mesh.getRadius());

	}

	@Override
	public final void onLoad(GL11 gl11) {
		gl11.glPushMatrix();
		// The shadow is placed by translation only and is hidden once destroyed; onUnloadScene
		// draws it the same way.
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

		// The wreck is drawn unsunk from the moment the collapse starts, while the body is drawn
		// lowered by sinkOffset until destroyed.
		if (triggered) {
			destroyedDecal.bind(gl11);
			destroyedModel.draw(gl11);
		}

		if (!destroyed) {
			gl11.glTranslatef(0, sinkOffset, 0);
			facadeModel.bind(gl11);
			bodyModel.draw(gl11);
			GlColor.applyColor(gl11);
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
		renderer.drawSmokePuff(hitBehaviour.getPosition(), hitBehaviour.getAngle());
		updateDamageStages();
	}

	@Override
	public final UnitType getStats() {
		return UnitType.BUILDING;
	}

	@Override
	public final void setFlag(boolean flag) {
		// Runs only while isSelected() reports false.
		if (!isSelected()) {
			setStates(true, true, true, false, false);

			// Each collapse adds 5 to the shared building score.
			GameSettings.scoreBuilding += 5;

			// collapse
			renderer.drawCollapse(transform);
			triggered = true;

			// Each attached part is hit through its gun role with 100 damage; for an Awning this
			// starts its fade.
			if (leftAwning != null)
				leftAwning.getGun().applyDamage(100);

			if (rightAwning != null)
				rightAwning.getGun().applyDamage(100);

			if (leftAwningAlt != null)
				leftAwningAlt.getGun().applyDamage(100);

			if (rightAwningAlt != null)
				rightAwningAlt.getGun().applyDamage(100);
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

		// The gradient texture is bound for the diffuse overlay, which sinks with the body and is
		// skipped once destroyed.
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
		// Hits go to the UnitStatus built in draw, so this returns null until draw has run.
		return hitBehaviour;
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
		// The sphere is built at the end of draw and is null before that.
		return bounds;
	}
}
