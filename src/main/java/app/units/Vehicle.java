/*
 * A road vehicle, either a police car, truck, ambulance or one of three civilian cars, that loads
 * its meshes and textures when constructed. It hands motion to a TankMotion, health to a
 * UnitStatus and the light bar to StrobeLights. Civilian cars take their model and a texture
 * offset from static counters shared by all instances, so cars built in a row cycle through
 * compact, sedan and 2cv. Drawing is split across passes: body or wreck, lights, emissive parts,
 * light bar and damage bars. While isSelected() is true the wreck mesh is drawn and the light,
 * emissive, light bar and in-frame body passes are skipped. moveTo advances every timer, and
 * physics runs only while isSelected() is false.
 */
package app.units;

import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import javax.microedition.khronos.opengles.GL11;

public final class Vehicle extends RenderFlags
implements Vehicle2, Actor, Effect
{
	/**
	 * This counter is shared by all vehicles and cycles 0, 1, 2 to pick compact, sedan or 2cv.
	 */
	private static int variantIndex = 0;

	/**
	 * Cycles 0, 1, 2, advancing only when a compact is picked. It picks the compact's texture
	 * offset.
	 */
	private static int stateIndexA = 0;

	/**
	 * Advances only on 2cv picks. It resets once it exceeds 1, so 2cvs alternate between offsets 0
	 * and 1/4.
	 */
	private static int stateIndexC = 0;

	/**
	 * Cycles 0, 1, 2 on sedan picks, like stateIndexA does for compacts.
	 */
	private static int stateIndexB = 0;

	/**
	 * The vector TankMotion receives and getMount returns. moveTo measures the cull distance
	 * against it, and setFlag places the explosion at it.
	 */
	private Vec3 wheelMesh = new Vec3();

	private Direction wheelMatrix = new Direction();

	private Matrix4 bodyTransform = new Matrix4();

	private Matrix4 wheelTransform = new Matrix4();

	private Matrix4 steerTransform = new Matrix4();

	/**
	 * Emitted at the body transform by onStart and advanced in moveTo.
	 */
	private FireEmitter shake = new FireEmitter(false, true, false, true);

	/**
	 * Local seat offsets that attachSeat turns into world space. Valid ids are 0 to 3, and any
	 * other id throws on the array index.
	 */
	private Vec3[] seatOffsets = new Vec3[]{
		new Vec3(0.4f, 0, 0),
		new Vec3(-0.4f, 0, 0),
		new Vec3(0.4f, 0, 0.2f),
		new Vec3(-0.4f, 0, 0.2f) };

	private Vec3 tempVec = new Vec3();

	private boolean isPolice = false;

	private boolean isTruck = false;

	private boolean isAmbulance = false;

	private boolean alive;

	/**
	 * Holds the inverse of the constructor argument. When true, moveTo skips updates for cars
	 * farther than 14 units from the given point.
	 */
	private boolean cullDistant;

	/**
	 * Set for police, truck and ambulance, which makes selectVariant do nothing for them.
	 */
	private boolean modelsLoaded = false;

	private MeshBuffer mainModel;

	private Texture bodyModel;

	private MeshBuffer wreckModel;

	private MeshBuffer lightModel;

	private MeshBuffer emitModel;

	private Texture buildingModel;

	private MeshShape bounds;

	private Sphere boundingSphere;

	private UnitStatus damageSystem;

	private EffectManager sound;

	private TankMotion physics;

	private MeshBuffer twoCvModel;

	private Texture twoCvBody;

	private MeshBuffer twoCvWreck;

	private MeshBuffer compactModel;

	private Texture compactBody;

	private MeshBuffer compactWreck;

	private MeshBuffer sedanModel;

	private Texture sedanBody;

	private MeshBuffer sedanWreck;

	private MeshBuffer twoCvLight;

	private MeshBuffer twoCvEmit;

	private MeshBuffer compactLight;

	private MeshBuffer compactEmit;

	private MeshBuffer sedanLight;

	private MeshBuffer sedanEmit;

	private StrobeLights lightBar = null;

	/**
	 * Loaded as the texture matrix when the body is drawn. Its translation shifts texture
	 * coordinates so civilian cars sharing one texture can look different.
	 */
	private Matrix4 bodyMatrix = new Matrix4();

	public Vehicle(boolean isPolice, boolean isTruck, boolean isAmbulance,
			boolean alive, boolean cullDistant)
	{
		this.isPolice = isPolice;
		this.isTruck = isTruck;
		this.isAmbulance = isAmbulance;
		this.alive = alive;
		// Stored inverted: passing true here turns off the distance skip in moveTo.
		this.cullDistant = !cullDistant;
		bodyMatrix.setIdentity();
		if (isPolice) {
			mainModel = BufferPool.getInstance().getMesh("objects/vehicles/police1");
			bodyModel = ModelCache.getInstance().load("objects/vehicles/vehicles1");
			lightBar = new StrobeLights(bodyTransform, new Vec3(-0.08f, 0.45f, 0), new Vec3(0.08f, 0.45f, 0));
			bodyMatrix.setIdentity();
			wreckModel = BufferPool.getInstance().getMesh("objects/vehicles/2cv_destroyed");
			// Light and emissive meshes are loaded only when shadowing is on. Otherwise they stay
			// null and onUnload and onDraw skip them.
			if (WorldRenderer.getInstance().isShadowed()) {
				lightModel = BufferPool.getInstance().getMesh("objects/vehicles/sedan_light");
				emitModel = BufferPool.getInstance().getMesh("objects/vehicles/police1_emit");
			}
			this.modelsLoaded = true;
		} else if (isTruck) {
			mainModel = BufferPool.getInstance().getMesh("objects/vehicles/swat1");
			bodyModel = ModelCache.getInstance().load("objects/vehicles/vehicles1");
			bodyMatrix.setIdentity();
			wreckModel = BufferPool.getInstance().getMesh("objects/vehicles/sedan_destroyed");
			this.isTruck = true;
			this.modelsLoaded = true;
		} else if (isAmbulance) {
			mainModel = BufferPool.getInstance().getMesh("objects/vehicles/ambulance");
			bodyModel = ModelCache.getInstance().load("objects/vehicles/vehicles1");
			bodyMatrix.setIdentity();
			lightBar = new StrobeLights(bodyTransform, new Vec3(-0.09f, 0.55f, 0.205f), new Vec3(0.09f, 0.55f, 0.205f));
			wreckModel = BufferPool.getInstance().getMesh("objects/vehicles/sedan_destroyed");
			if (WorldRenderer.getInstance().isShadowed()) {
				lightModel = BufferPool.getInstance().getMesh("objects/vehicles/ambulance_light");
				emitModel = BufferPool.getInstance().getMesh("objects/vehicles/ambulance_emit");
			}
			this.modelsLoaded = true;
		} else {
			twoCvModel = BufferPool.getInstance().getMesh("objects/vehicles/2cv");
			twoCvBody = ModelCache.getInstance().load("objects/vehicles/vehicles2");
			twoCvWreck = BufferPool.getInstance().getMesh("objects/vehicles/2cv_destroyed");
			compactModel = BufferPool.getInstance().getMesh("objects/vehicles/compact");
			// All three civilian variants load the same texture resource and differ through the
			// bodyMatrix offset.
			compactBody = ModelCache.getInstance().load("objects/vehicles/vehicles2");
			compactWreck = BufferPool.getInstance().getMesh("objects/vehicles/2cv_destroyed");
			sedanModel = BufferPool.getInstance().getMesh("objects/vehicles/sedan");
			sedanBody = ModelCache.getInstance().load("objects/vehicles/vehicles2");
			sedanWreck = BufferPool.getInstance().getMesh("objects/vehicles/sedan_destroyed");
			if (WorldRenderer.getInstance().isShadowed()) {
				twoCvLight = BufferPool.getInstance().getMesh("objects/vehicles/2cv_light");
				twoCvEmit = BufferPool.getInstance().getMesh("objects/vehicles/2cv_emit");
				compactLight = BufferPool.getInstance().getMesh("objects/vehicles/compact_light");
				compactEmit = BufferPool.getInstance().getMesh("objects/vehicles/compact_emit");
				sedanLight = BufferPool.getInstance().getMesh("objects/vehicles/sedan_light");
				sedanEmit = BufferPool.getInstance().getMesh("objects/vehicles/sedan_emit");
			}
			selectVariant();
		}
		buildingModel = ModelCache.getInstance().load("objects/buildings/destroyed");
		bounds = new MeshShape(bodyTransform, wheelTransform, -0.2f, 0.2f, 0.5f, -0.6f, 0.6f);
		// The radius grows by the vehicle's height on top of the shape radius.
		boundingSphere = new Sphere(bounds.getCenter().getX(), bounds.getCenter().getY(), bounds.getCenter().getZ(), wheelMesh.getY() + bounds.getRadius());
		damageSystem = new UnitStatus(this, bounds, wheelMesh, false, -1.0f, -1.0f, 0.0f, bounds.getRadius());
		sound = EffectManager.getInstance();
		physics = new TankMotion(
			this,
			new Sphere("objects/vehicles/bv_front"),
			new Sphere("objects/vehicles/bv_back"),
			wheelMesh,
			wheelMatrix,
			boundingSphere,
			bodyTransform, wheelTransform, steerTransform,
			bounds.getRadius(),
			1.0f);
		// A zero-time step at the vehicle's own position always passes the time and distance
		// checks. It runs each subsystem once before the first frame.
		moveTo(0, wheelMesh);
	}

	/**
	 * Picks a civilian model and texture offset from the shared counters. Trace: the 1st call
	 * gives a compact with no offset, the 2nd a sedan with no offset, the 3rd a 2cv with no
	 * offset, and the 4th a compact shifted by 1/3, because stateIndexA is now 1. It is called
	 * from the constructor and again from fire().
	 */
	private void selectVariant()
	{
		if (!this.modelsLoaded) {
			if (variantIndex == 0) {
				mainModel = compactModel;
				bodyModel = compactBody;
				lightModel = compactLight;
				emitModel = compactEmit;
				wreckModel = compactWreck;
				// Offsets of 0, 1/3 or 2/3 in the texture's vertical direction, chosen by this car
				// type's own counter.
				if (stateIndexA == 1) {
					bodyMatrix.setIdentity();
						bodyMatrix.translate(
							0, 0.3333333f, 0);
				} else if (stateIndexA == 2) {
					bodyMatrix.setIdentity();
					bodyMatrix.translate(
						0, 0.6666666f, 0);
				} else {
					bodyMatrix.setIdentity();
				}
				stateIndexA++;
				if (stateIndexA > 2)
					stateIndexA = 0;
			} else if (variantIndex == 1) {
				mainModel = sedanModel;
				bodyModel = sedanBody;
				lightModel = sedanLight;
				emitModel = sedanEmit;
				wreckModel = sedanWreck;
				if (stateIndexB == 1) {
					bodyMatrix.setIdentity();
					bodyMatrix.translate(
						0, 0.3333333f, 0);
				} else if (stateIndexB == 2) {
					bodyMatrix.setIdentity();
					bodyMatrix.translate(
						0, 0.6666666f, 0);
				} else {
					bodyMatrix.setIdentity();
				}
				stateIndexB++;
				if (stateIndexB > 2)
					stateIndexB = 0;
			} else {
				mainModel = twoCvModel;
				bodyModel = twoCvBody;
				lightModel = twoCvLight;
				emitModel = twoCvEmit;
				wreckModel = twoCvWreck;
				if (stateIndexC == 1) {
					bodyMatrix.setIdentity();
					bodyMatrix.translate(
						0, (float) 1.0 / 4, 0);
				} else if (stateIndexC == 2) {
					bodyMatrix.setIdentity();
					bodyMatrix.translate(
						0, (float) 2.0 / 4, 0);
				} else if (stateIndexC == 3) {
					bodyMatrix.setIdentity();
					bodyMatrix.translate(
						0, (float) 3.0 / 4, 0);
				} else {
					bodyMatrix.setIdentity();
				}
				stateIndexC++;
				if (stateIndexC > 1)
					stateIndexC = 0;
			}
			// Moves the shared choice on to the next car type, wrapping from 2 back to 0.
			variantIndex++;
			if (variantIndex > 2)
				variantIndex = 0;
		}
	}

	@Override
	public final void onStart()
	{
		shake.emit(bodyTransform);
	}

	@Override
	public final void setSpeed(float speed)
	{
		physics.setYaw(speed);
	}

	@Override
	public final void steer(float forward, float lateral)
	{
		physics.setThrottle(forward);
	}

	@Override
	public final void moveTo(float time, Vec3 position)
	{
		if (time < 0)
			return;
		// The cull distance is 14 units: 14² = 196 in squared terms.
		if (cullDistant && position.distanceSquaredTo(wheelMesh) > 14.0f * 14.0f)
			return;
		if (lightBar != null)
			lightBar.update(time);
		damageSystem.adjustBars(time);
		shake.update(time);
		// The strobes, damage bars and shake keep running while selected, but the car stops
		// moving.
		if (!isSelected())
			physics.update(time);
	}

	/**
	 * Places the given buffer at a seat of this vehicle and registers it for rendering.
	 */
	public final void attachSeat(Vehicle2 particles, int id)
	{
    	// translate particles to the seat position
    	bodyTransform.transformVector(tempVec, seatOffsets[id]);
    	// tempVec is reused by every attachSeat call. The target must copy the vector rather than
    	// keep it, which Pedestrian3.setTarget does.
    	particles.setTarget(tempVec);

    	// add the particles to the rendered lists
    	WorldRenderer.getInstance().registerParts(particles);
	}

	@Override
	public final void setTarget(Vec3 position)
	{
		physics.applyTransform(position);
	}

	@Override
	public final void onLoad(GL11 gl)
	{
		;
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 active)
	{
		// apply texture offset
		gl.glMatrixMode(GL11.GL_TEXTURE);
		bodyMatrix.loadGL(gl);

		// apply transform
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		bodyTransform.multGL(gl);

		// render wreck or model
		if (isSelected()) {
			// The wreck is drawn with the destroyed-building texture, still offset by bodyMatrix.
			buildingModel.bind(gl);
			wreckModel.draw(gl);
		} else {
			bodyModel.bind(gl);
			mainModel.draw(gl);
		}

		// cleanup texture matrix
		gl.glPopMatrix();
		// The modelview pop above must happen before this mode switch, because glPopMatrix acts on
		// the current mode. Resetting the texture matrix stops the offset from leaking into later
		// draws.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}

	@Override
	public final void setEngaged(boolean engaged)
	{
		;
	}

	@Override
	public final void onTick2()
	{
		;
	}

	@Override
	public final void strafe(float forward, float lateral)
	{
		physics.setSteer(lateral);
	}

	@Override
	public final void onUnload(GL11 gl)
	{
		// Only intact cars with a loaded light mesh draw it. Trucks never load one.
		if (!isSelected() && lightModel != null) {
			// add light model
			gl.glPushMatrix();
			bodyTransform.multGL(gl);
			lightModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void onUnloadScene(GL11 gl, Matrix4 active)
	{
		if (!isSelected()) {
			// draw the model in the given frame
			gl.glPushMatrix();
			active.multGL(gl);
			bodyTransform.multGL(gl);
			mainModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void setVisible(boolean visible)
	{
		;
	}

	@Override
	public final void onFinish()
	{
		// trigger the impact effect
		sound.drawImpactPulse(damageSystem.getPosition(), damageSystem.getAngle());
	}

	@Override
	public final void fire()
	{
		// Re-picks the civilian variant, so a reused car may come back as a different model.
		// Special vehicles keep their model.
		selectVariant();
		damageSystem.resetHealth();
		setStates(true, true, false, true, true);
	}

	@Override
	public final void onDraw(GL11 gl)
	{
		if (!isSelected() && emitModel != null) {
			// add emitter model
			gl.glPushMatrix();
			bodyTransform.multGL(gl);
			emitModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void setDriving(boolean driving)
	{
		;
	}

	@Override
	public final UnitType getStats()
	{
		// Police cars and ambulances report as ordinary vehicles. Only the truck flag changes the
		// type.
		return isTruck ? UnitType.TRUCK : UnitType.VEHICLE;
	}

	@Override
	public final void onUpdate(GL11 gl)
	{
		// draw the light bar
		if (!isSelected() && lightBar != null)
			lightBar.render(gl);
	}

	/**
	 * Destruction runs only while isSelected() is false. Each run adds one to the counter of this
	 * car's type, a civilian car's by the variant that selectVariant gave it.
	 */
	@Override
	public final void setFlag(boolean flag)
	{
		// destroy the car
		if (!isSelected()) {

			// count scores
			if (isPolice) {
				// Police cars add to scoreCar2, trucks and ambulances to scoreCar1, 2cvs to
				// scoreCar3 and other civilian cars to scoreCar2.
				GameSettings.scoreCar2++;
			} else if (isTruck) {
				GameSettings.scoreCar1++;
			} else if (isAmbulance) {
				GameSettings.scoreCar1++;
			} else {
				if (mainModel == twoCvModel)
					GameSettings.scoreCar3++;
				else
					GameSettings.scoreCar2++;
			}

			setStates(true, false, true, false, false);
			// Motion is reset and the explosion is placed at the car's current position.
			physics.resetMotion();
			sound.drawExplosion(wheelMesh, true);
		}
	}

	@Override
	public final UnitKind getState()
	{
		return isTruck ? UnitKind.TRUCK : UnitKind.VEHICLE;
	}

	@Override
	public final void onPreDraw(GL11 gl)
	{
		damageSystem.render(gl);
	}

	@Override
	public final Effect getHull()
	{
		return this;
	}

	@Override
	public final Mover getTurret()
	{
		return this;
	}

	@Override
	public final Ship getGun()
	{
		// The status object serves as both gun and engine, so damage to either goes to the same
		// health.
		return damageSystem;
	}

	@Override
	public final Target getEngine()
	{
		return damageSystem;
	}

	@Override
	public final Combatant getSensor()
	{
		// There is no sensor or crew, so callers must handle null here.
		return null;
	}

	@Override
	public final com.telrafen.mission.Vehicle getCrew()
	{
		return null;
	}

	@Override
	public final boolean isAlive()
	{
		return alive;
	}

	@Override
	public final Bounds getArea()
	{
		return boundingSphere;
	}

	@Override
	public final float getMinRange()
	{
		// Reports the current health from the status object.
		return damageSystem.getHealth();
	}

	@Override
	public final float getMaxRange()
	{
		return 0;
	}

	@Override
	public final boolean canAim()
	{
		return false;
	}

	@Override
	public final boolean isHidden()
	{
		return false;
	}

	@Override
	public final boolean isSolid()
	{
		return false;
	}

	@Override
	public final boolean isEngaged()
	{
		return false;
	}

	@Override
	public final float getTurretYaw()
	{
		return physics.getSpeed();
	}

	@Override
	public final float getTurretPitch()
	{
		return physics.getHeading();
	}

	@Override
	public final float getGunPitch()
	{
		return physics.getTurretHeading();
	}

	@Override
	public final Vec3 getMount()
	{
		return wheelMesh;
	}

	@Override
	public final Direction getRotation()
	{
		return wheelMatrix;
	}
}
