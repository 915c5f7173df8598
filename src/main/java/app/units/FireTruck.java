/*
 * A fire truck unit that drives on the ground, draws a body, six wheels and a turret, and aims a
 * flame effect from the turret. The constructor loads meshes and textures and builds a mesh
 * bounding volume plus a sphere. It then hands the shared position, direction and matrices to a
 * TankMotion; the draw methods only read bodyMatrix and turretMatrix. Each moveTo advances lights,
 * emitter, status bars and motion, then rebuilds sceneMatrix from turretMatrix. The
 * FlamethrowerEffect holds that same matrix object, so it follows the turret. When isSelected is
 * true, the wreck mesh is drawn and driving input is ignored.
 */
package app.units;

import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.camera.FlamethrowerEffect;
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
import app.graphics.math.MeshShape;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class FireTruck extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {
	/**
	 * Shared with TankMotion and UnitStatus, which see this same object; getMount hands it out as
	 * well.
	 */
	private Vec3						position	= new Vec3();
	private Direction			matrix		= new Direction();
	/**
	 * bodyMatrix and anchorMatrix are passed to both the bounding volume and TankMotion, and
	 * turretMatrix to TankMotion. sceneMatrix belongs to the flame effect and is rebuilt in
	 * moveTo.
	 */
	private Matrix4				bodyMatrix	= new Matrix4(), anchorMatrix = new Matrix4(), turretMatrix = new Matrix4(),
									sceneMatrix = new Matrix4();
	/**
	 * Used in moveTo as the translation from the turret origin to the point the flame leaves.
	 */
	private Vec3				tintColor	= new Vec3(0.0f, 0.719f, 0.42f);
	/**
	 * Scratch vector for the flame direction, overwritten on every moveTo.
	 */
	private Direction			orientation	= new Direction();

	/**
	 * lightModel and emitModel are loaded only when the renderer reports shadows; onUnload and
	 * onDraw draw them.
	 */
	private MeshBuffer					lightModel, emitModel, bodyModel, turretModel, wheelModel;
	private Texture						vehicleModel;

	private Texture						debrisModel;
	private MeshBuffer					wreckModel;

	/**
	 * Set through setEngaged and pushed to the flame effect on the next moveTo, so the effect can
	 * lag by one update.
	 */
	private boolean						sirenOn			= false;
	/**
	 * Emits at bodyMatrix from onStart and is advanced in moveTo.
	 */
	private FireEmitter							physics			= new FireEmitter(true, false, false, true);

	private MeshShape					boundingVolume;
	private Sphere						bounds;
	private Vec3				highlightColor	= new Vec3(1.0f, 1.0f, 0.2f);
	private TankMotion					suspension;

	private UnitStatus						movement;

	private EffectManager					audioListener;
	private FlamethrowerEffect						renderable;
	private StrobeLights				headlights;

	private boolean						playerControlled= false;

	/**
	 * The bounding volume must be built before bounds, suspension and movement, because each of
	 * them reads it or its radius.
	 */
	public FireTruck(boolean isActive, boolean siren) {
		playerControlled = isActive;

		if (WorldRenderer.getInstance().isShadowed()) {
			this.lightModel = BufferPool.getInstance().getMesh("objects/units/firetruck/truck_light");
			this.emitModel = BufferPool.getInstance().getMesh("objects/units/firetruck/truck_emit");
		}
		
		this.bodyModel = BufferPool.getInstance().getMesh("objects/units/firetruck/truck");
		this.turretModel = BufferPool.getInstance().getMesh("objects/units/firetruck/turret");
		this.wheelModel = BufferPool.getInstance().getMesh("objects/units/firetruck/wheel");
		this.vehicleModel = ModelCache.getInstance().load("objects/units/firetruck/firetruck");
		this.wreckModel = BufferPool.getInstance().getMesh("objects/units/firetruck/truck_destroyed");
		this.debrisModel = ModelCache.getInstance().load("objects/buildings/destroyed");

		this.boundingVolume = new MeshShape("objects/units/firetruck/bv", this.bodyMatrix, this.anchorMatrix);
		// The sphere is centred on the bounding volume. Its radius is the current position height
		// plus the volume radius.
		this.bounds = new Sphere(boundingVolume.getCenter().getX(),
				boundingVolume.getCenter().getY(), boundingVolume.getCenter().getZ(),
				this.position.getY() + this.boundingVolume.getRadius());
		
		this.suspension = new TankMotion(this, new Sphere("objects/units/firetruck/bv_front"),
				new Sphere("objects/units/firetruck/bv_back"), this.position, this.matrix,
				this.bounds, this.bodyMatrix, this.anchorMatrix, this.turretMatrix, 0.7f, 0.8f);
		
		// The status object sizes itself from the same bounding-volume radius used for the sphere.
		movement = new UnitStatus(this, boundingVolume, this.position, false, -1.0f, -1.0f, 0.0f,
				boundingVolume.getRadius());

		
		this.audioListener = EffectManager.getInstance();
		// The effect keeps the sceneMatrix reference, so the transform written in moveTo moves the
		// flame without further calls. It is registered with the world renderer so it gets drawn.
		this.renderable = new FlamethrowerEffect(this.movement, this.sceneMatrix, siren);
		WorldRenderer.getInstance().registerParts(this.renderable);
		
		// Two light points mirrored in x about the body centre, carried by bodyMatrix.
		this.headlights = new StrobeLights(this.bodyMatrix, new Vec3(-0.1f, 0.6f, 0.491f), new Vec3(0.1f, 0.6f, 0.491f));
	}

	@Override public final void onLoad(GL11 gl) {}
	@Override public final float getSpeed() {return 0.75f;}
	@Override public final Effect getHull() {return this;}
	@Override public final Combatant getSensor() {return null;}
	/**
	 * Reports the current health held by the UnitStatus.
	 */
	@Override public final float getMinRange() {return movement.getHealth();}
	@Override public final boolean canAim() {return true;}
	@Override public final boolean isHidden() {return false;}
	@Override public final boolean isSolid() {return false;}
	@Override public final UnitKind getState() {return UnitKind.TRUCK;}
	/**
	 * These three accessors pass values straight through from the suspension.
	 */
	@Override public final float getTurretYaw() {return suspension.getSpeed();}
	@Override public final float getTurretPitch() {return suspension.getHeading();}
	@Override public final float getGunPitch() {return suspension.getTurretHeading();}
	@Override public final Vehicle getCrew() {return this;}
	@Override public final boolean isAlive() {return playerControlled;}
	@Override public final float getMaxRange() {return 0.f;}
	@Override public final boolean isEngaged() {return sirenOn;}
		
	/**
	 * While selected, the siren is forced off and the effect stops at once. Otherwise only the
	 * flag changes, and moveTo forwards it.
	 */
	@Override
	public final void setEngaged(boolean activate) {
		if (!this.isSelected()) this.sirenOn = activate;
		else {
			this.sirenOn = false;
			this.renderable.setFiring(false);
		}
	}
	
	@Override
	public final void setVisible(boolean visible) {}
	
	@Override
	public final void setTarget(Vec3 transform) {suspension.applyTransform(transform);}

	@Override
	public final UnitType getStats() {return UnitType.TRUCK;}

	@Override
	public final void onFinish() {
		audioListener.drawImpactPulse(movement.getPosition(), movement.getAngle());
	}

	@Override
	public final void setDriving(boolean driving) {}

	@Override
	public final void onTick2() {}

	/**
	 * Body and turret are each drawn with the projection multiplied in first. Wheels and lights
	 * are not part of this pass, and nothing is drawn while selected.
	 */
	@Override
	public final void onUnloadScene(GL11 gl, Matrix4 projection) {
		if (!this.isSelected()) {
			// Body
			gl.glPushMatrix();
			projection.multGL(gl);
			this.bodyMatrix.multGL(gl);
			this.bodyModel.draw(gl);
			gl.glPopMatrix();

			// Turret
			gl.glPushMatrix();
			projection.multGL(gl);
			this.turretMatrix.multGL(gl);
			this.turretModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void onUpdate(GL11 gl) {
		if (!this.isSelected()) this.headlights.render(gl);
	}

	@Override
	public final void onDraw(GL11 gl) {
		// The emissive overlay uses the body transform only.
		if (!this.isSelected()) {
			gl.glPushMatrix();
			this.bodyMatrix.multGL(gl);
			this.emitModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void onUnload(GL11 gl) {
		if (!this.isSelected()) {
			gl.glPushMatrix();
			this.bodyMatrix.multGL(gl);
			this.lightModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	/**
	 * While selected, the destroyed mesh is drawn with the building-debris texture in place of the
	 * vehicle.
	 */
	@Override
	public final void onLoadScene(GL11 gl, Matrix4 projection) {
		if (this.isSelected()) {
			this.debrisModel.bind(gl);
			gl.glPushMatrix();		
			this.bodyMatrix.multGL(gl);
			this.wreckModel.draw(gl);
			gl.glPopMatrix();
		} else {
			this.vehicleModel.bind(gl);
			
			gl.glPushMatrix();
			this.bodyMatrix.multGL(gl);
			// The body push stays open here, so every wheel below is positioned relative to the
			// body.
			this.bodyModel.draw(gl);
	
			// Wheels; the front pair turns with the steering
			gl.glPushMatrix();
			// z = 0.376 is the front axle, and only these two wheels rotate about y by the
			// suspension turn rate.
			gl.glTranslatef(0.192f, 0.108f, 0.376f);
			gl.glRotatef(this.suspension.getTurnRate(), 0.0f, 1.0f, 0.0f);
			this.wheelModel.draw(gl);
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef(0.192f, 0.108f, -0.151f);
			this.wheelModel.draw(gl);
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef(0.192f, 0.108f, -0.44f);
			this.wheelModel.draw(gl);
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef(-0.192f, 0.108f, 0.376f);
			gl.glRotatef(this.suspension.getTurnRate(), 0.0f, 1.0f, 0.0f);
			this.wheelModel.draw(gl);
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef(-0.192f, 0.108f, -0.151f);
			this.wheelModel.draw(gl);
			gl.glPopMatrix();
			gl.glPushMatrix();
			gl.glTranslatef(-0.192f, 0.108f, -0.44f);
			this.wheelModel.draw(gl);
			gl.glPopMatrix();
	
			// Closes the body transform before the turret, because turretMatrix is a full
			// transform of its own.
			gl.glPopMatrix();

			gl.glPushMatrix();
			this.turretMatrix.multGL(gl);
			this.turretModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void fire() {
		this.setEngaged(false);
		this.movement.resetHealth();
		this.setStates(true, true, false, true, true);
	}

	@Override
	public final void setFlag(boolean state) {
		// The state argument is not read. The truck stops, cuts the flame and explodes at its
		// position only if it is not already selected.
		if (!this.isSelected()) {
			this.suspension.resetMotion();
			this.renderable.setFiring(false);
			this.setStates(true, false, true, false, false);
			this.audioListener.drawExplosion(this.position, true);
		}
	}

	@Override
	public final void onPreDraw(GL11 gl) {
		this.movement.render(gl);
	}
	
	@Override
	public final void onStart() {
		this.physics.emit(this.bodyMatrix);
	}
	
	@Override
	public final Bounds getArea() {return this.bounds;}

	@Override
	public final Ship getGun() {return this.movement;}

	@Override
	public final Target getEngine() {return this.movement;}

	@Override
	public final Mover getTurret() {return this;}

	@Override
	public final void moveTo(float delta, Vec3 direction) {
		// Skips negative deltas and points more than 14 units away (196 squared). A point 15 units
		// off gives 225, so nothing updates.
		if (!(delta < 0 || direction.distanceSquaredTo(this.position) > (14 * 14))) {
			this.headlights.update(delta);
			this.physics.update(delta);
			this.movement.adjustBars(delta);
			this.suspension.update(delta);
			
			// Effect emitter transform
			this.sceneMatrix.copyFrom(this.turretMatrix);
			this.sceneMatrix.translateBy(this.tintColor);
	        this.sceneMatrix.rotate(5.0f , 1.0f , 0.0f , 0.0f);
	        
	        // Effect direction
			this.orientation.set(this.suspension.getGround());
			this.orientation.scale(this.suspension.getSpeed());
			this.renderable.aimAt(this.orientation);
			
			this.renderable.setFiring(this.sirenOn);
		}
	}

	@Override
	public final void steer(float steerChange, float throttleChange) {
		// steerChange is used as throttle and throttleChange is ignored.
		if (!this.isSelected()) this.suspension.setThrottle(steerChange);
	}
	
	@Override
	public final void strafe(float strafeChange, float foreAftChange) {
		// foreAftChange becomes steering, while strafeChange is ignored.
		if (!this.isSelected()) this.suspension.setSteer(foreAftChange);
	}
	
	/**
	 * Unlike steer and strafe, this is applied even while selected.
	 */
	@Override
	public final void setSpeed(float velocity) {this.suspension.setYaw(velocity);}

	@Override
	public final Vec3 getMount() {return position;}

	@Override
	public final Direction getRotation() {return matrix;}

	@Override
	public final Vec3 getBody() {return highlightColor;}

}
