/*
 * Builds, drives and renders one armored ground unit. The constructor loads the unit's meshes and
 * textures from the shared pools and builds a collision shape and a bounding sphere. It then hands
 * the same position, rotation and hull, track and turret matrices to a TankMotion controller and a
 * UnitStatus, so whatever the controller writes is what the draw passes read. Each frame moveTo
 * advances the input filter, the status bars and the controller, in that order, then moves the
 * bounding sphere and rebuilds the gun matrix from the updated turret matrix. Every draw and input
 * method branches on isSelected(), which UnitSpawner2 reports as the destroyed state: it draws the
 * wreck instead of the hull and ignores steering and firing.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.audio.SoundManager;
import app.camera.GatlingEffect;
import app.camera.Triggerable;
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
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class ArmorVehicle extends RenderFlags implements Vehicle2, Vehicle,
        Actor, Effect {

    private Vec3 position = new Vec3();
	private Direction bodyRotation = new Direction();

	private Matrix4 hullMatrix = new Matrix4();
	private Matrix4 trackMatrix = new Matrix4();
	private Matrix4 turretMatrix = new Matrix4();
	private Matrix4 gunMatrix = new Matrix4();

	/**
	 * Local offset applied to a copy of the turret matrix in moveTo, which places the gun effect
	 * on the turret.
	 */
	private Vec3 gunOffset = new Vec3(0, 0.5f, 0.405f);

	private Vec3[] rearOffsets = { new Vec3(0.1f, 0.0f, -0.8f), new Vec3(0.0f, 0.0f, -0.8f),
			new Vec3(-0.1f, 0.0f, -0.8f) };
	private Vec3 scratchVector = new Vec3();

	private MeshBuffer armorLightModel;
	private MeshBuffer armorEmitModel;
	private MeshBuffer armorModel;
	private MeshBuffer turretModel;
	private MeshBuffer wheelModel;

	private Texture hullModel;
	private MeshBuffer destroyedModel;

	private Texture destroyedBuildingModel;

	private MeshShape armorModelSet;

	private Sphere bodyFrame;

	/**
	 * The controller and the status object share this object's position and matrices by reference;
	 * neither holds its own copy.
	 */
	private TankMotion controller;
	private UnitStatus physics;

	private EffectManager soundEmitter;
	private Triggerable trackSound;

	private BombingRun effects;
	private AttenuatedSound engineSound;

	private boolean playerControlled = false;
	/**
	 * When true, moveTo skips all updates while the given position is more than 14 units away
	 * (squared distance above 196).
	 */
	private boolean limited;

	public ArmorVehicle(GL11 gl, boolean playerControlled, boolean limited,
			boolean shielded) {

		this.limited = limited;

		WorldRenderer manager = WorldRenderer.getInstance();

		this.playerControlled = playerControlled;

		// The light and emissive meshes are loaded only when the renderer reports shadows;
		// onUnload and onDraw draw them.
		if (manager.isShadowed()) {
			armorLightModel = BufferPool.getInstance().getMesh(
					"objects/units/armor/armor_light");
			armorEmitModel = BufferPool.getInstance().getMesh(
					"objects/units/armor/armor_emit");
		}

		armorModel = BufferPool.getInstance().getMesh("objects/units/armor/armor");
		turretModel = BufferPool.getInstance().getMesh("objects/units/armor/turret");
		wheelModel = BufferPool.getInstance().getMesh("objects/units/armor/wheel");

		hullModel = ModelCache.getInstance().load("objects/units/armor/armor2");
		destroyedModel = BufferPool.getInstance().getMesh("objects/units/armor/armor_destroyed");
		
		destroyedBuildingModel = ModelCache.getInstance().load("objects/buildings/destroyed");

		// The collision shape is bound to the hull and track matrices, so it follows the unit as
		// the controller rewrites them.
		armorModelSet = new MeshShape("objects/units/armor/bv", hullMatrix,
				trackMatrix);

		bodyFrame = new Sphere(armorModelSet.getCenter().getX(),
				armorModelSet.getCenter().getY(),
				armorModelSet.getCenter().getZ(), position.getY() + armorModelSet.getRadius());

		// The front and back spheres and every matrix passed here are written by the controller
		// during update(), which is how motion reaches rendering.
		controller = new TankMotion(this, new Sphere("objects/units/armor/bv_front"),
				new Sphere("objects/units/armor/bv_back"), position,
				bodyRotation, bodyFrame, hullMatrix, trackMatrix, turretMatrix, 0.7f, 1.0f);

		// A shielded unit gets a status object with the shield flag and the 0.8 and 0.9 values;
		// otherwise -1 is passed for both.
		if (shielded) {
			physics = new UnitStatus(this, armorModelSet, position, true,
					0.8f, 0.9f, 0.0f, armorModelSet.getRadius());
		} else {
			physics = new UnitStatus(this, armorModelSet, position, false,
					-1, -1f, 0.0f, armorModelSet.getRadius());
		}

		soundEmitter = EffectManager.getInstance();

		// The gun effect reads the status object and gunMatrix, and is registered with the
		// renderer so the renderer drives it alongside the unit.
		trackSound = new GatlingEffect(physics, gunMatrix, 0.7f, 7.0f);
		manager.registerParts(trackSound);

		effects = new BombingRun();
		manager.registerParts(effects);

		// Started again at the current position on every moveTo and stopped in setFlag.
		engineSound = SoundManager.getInstance().createAttenuatedSound("audio/engine", 2800);
	}

	@Override
    public final void onLoadScene(GL11 gl, Matrix4 matrix) {

		// A destroyed unit binds the destroyed-building texture and draws only the wreck mesh at
		// the hull transform.
		if (isSelected()) {

			destroyedBuildingModel.bind(gl);
			gl.glPushMatrix();
			
			hullMatrix.multGL(gl);
			destroyedModel.draw(gl);
			gl.glPopMatrix();
			
		} else {

			hullModel.bind(gl);
	
			gl.glPushMatrix();
			{
	
				hullMatrix.multGL(gl);
				armorModel.draw(gl);
	
				gl.glPushMatrix();
				{
					// Six wheels sit at x ±0.192 and z 0.376, -0.151 and -0.440. The front pair
					// turns by the controller's turn rate, the rear pair by its negative, and the
					// middle pair does not turn.
					gl.glTranslatef(0.192f, 0.108f, 0.376f);
					gl.glRotatef(controller.getTurnRate(), 0.0f, 1.0f, 0.0f);
					
					wheelModel.draw(gl);
				}
				gl.glPopMatrix();
	
				gl.glPushMatrix();
				{
	
					gl.glTranslatef(0.192f, 0.108f, -0.151f);
					wheelModel.draw(gl);
				}
				gl.glPopMatrix();
	
				gl.glPushMatrix();
				{
					gl.glTranslatef(0.192f, 0.108f, -0.440f);
					gl.glRotatef(-controller.getTurnRate(), 0.0f, 1.0f, 0.0f);
					
					wheelModel.draw(gl);
				}
				gl.glPopMatrix();
	
				gl.glPushMatrix();
				{
	
					gl.glTranslatef(-0.192f, 0.108f, 0.376f);
					gl.glRotatef(controller.getTurnRate(), 0.0f, 1.0f, 0.0f);
					
					wheelModel.draw(gl);
				}
				gl.glPopMatrix();
	
				gl.glPushMatrix();
				{
	
					gl.glTranslatef(-0.192f, 0.108f, -0.151f);
					wheelModel.draw(gl);
				}
				gl.glPopMatrix();
	
				gl.glPushMatrix();
				{
	
					gl.glTranslatef(-0.192f, 0.108f, -0.440f);
					gl.glRotatef(-controller.getTurnRate(), 0.0f, 1.0f, 0.0f);
					
					wheelModel.draw(gl);
				}
				gl.glPopMatrix();
			}
			gl.glPopMatrix();
	
			// The turret is drawn outside the hull push because turretMatrix carries its own full
			// placement and is not relative to the hull.
			gl.glPushMatrix();
			{
	
				turretMatrix.multGL(gl);
	
				turretModel.draw(gl);
			}
			gl.glPopMatrix();
		}
	}

	@Override
    public final void onUnloadScene(GL11 gl, Matrix4 transform) {

		// Same hull and turret draw as the main pass, with the caller's transform applied first.
		// It draws nothing once the unit is destroyed.
		if (!isSelected()) {

			gl.glPushMatrix();
			{
				transform.multGL(gl);
				hullMatrix.multGL(gl);

				armorModel.draw(gl);
			}
			gl.glPopMatrix();

			gl.glPushMatrix();
			{
				transform.multGL(gl);
				turretMatrix.multGL(gl);

				turretModel.draw(gl);
			}
			gl.glPopMatrix();
		}
	}

	@Override
    public final void onUnload(GL11 gl) {

        if (!isSelected()) {

            gl.glPushMatrix();
            {
                hullMatrix.multGL(gl);

                armorLightModel.draw(gl);
            }
            gl.glPopMatrix();
        }
    }

	@Override
    public final float getSpeed() {
		return 0.75f;
	}

	@Override
    public final void setVisible(boolean visible) {
	}

	@Override
    public final void setDriving(boolean driven) {

		if (driven) {

			// The bombing point is the unit position plus the turret's Z direction rotated by the
			// turret matrix.
			turretMatrix.transformVector(tmpRotation, Direction.DIR_Z);
			tmpVector.set(position);
			tmpVector.add(tmpRotation);

			effects.startBombing(tmpVector);
		}
	}

	@Override
    public final void moveTo(float delta, Vec3 position) {

		// A negative delta leaves all state untouched.
		if (delta < 0) {
			return;
		}

		if (limited) {
			
			// Example: a target 15 units away gives 225, which is above 196, so the frame is
			// skipped. At 14 units it gives exactly 196 and the update runs.
			float dist = position.distanceSquaredTo(this.position);
			
			if (dist > 196) {
				
				return;
			}
		}
		
        // The controller must update before the bounding sphere and gun matrix are refreshed
        // below, because both copy its freshly written position and turret matrix.
        inputFilter.update(delta);
        physics.adjustBars(delta);
        controller.update(delta);
        
        bodyFrame.translate(this.position);
        gunMatrix.copyFrom(turretMatrix);
        gunMatrix.translateBy(gunOffset);
        
        engineSound.start(this.position, 1, 1);
    }

	@Override
    public final void strafe(float delta, float magnitude) {

        // Input is ignored once the unit is destroyed. The magnitude argument goes to the
        // controller's steering.
        if (!isSelected())
        {
            controller.setSteer(magnitude);
        }
	}

	@Override
    public final void steer(float duration, float angle) {

        // The duration argument is passed to the controller as throttle.
        if (!isSelected())
        {
            controller.setThrottle(duration);
        }
	}

	@Override
    public final void setSpeed(float magnitude) {
        controller.setYaw(magnitude);
	}

	@Override
    public final void setEngaged(boolean engaged) {

		// A destroyed unit always stops firing and keeps its last engaged flag.
		if (isSelected()) {
			trackSound.setFiring(false);
		} else {
			trackSound.setFiring(engaged);
			this.engaged = engaged;
		}
	}

    @Override
    public final void onDraw(GL11 gl) {

        if (!isSelected()) {

            gl.glPushMatrix();
            {

                hullMatrix.multGL(gl);
                armorEmitModel.draw(gl);
            }
            gl.glPopMatrix();
        }
    }

    @Override
    public final void fire() {

        // Restores health and state flags; UnitSpawner2.reset calls this to bring the unit back.
        physics.resetHealth();
        setStates(true, true, false, true, true);
    }

	@Override
    public final void setFlag(boolean enabled) {

		// Runs only for a live unit. It silences the engine, halts motion and firing, sets the
		// state flags, then spawns an explosion at the unit's position.
		if (!isSelected()) {

			if (engineSound != null) {
				
				engineSound.stop();
			}
			
			controller.resetMotion();
			trackSound.setFiring(false);
			setStates(true, false, true, false, false);

			soundEmitter.drawExplosion(position, true);
		}
	}

	@Override
    public final void setTarget(Vec3 target) {
        controller.applyTransform(target);
    }

	@Override
    public final boolean canAim() {
		return true;
	}

	@Override
    public final Ship getGun() {
		return physics;
	}

	@Override
    public final void onUpdate(GL11 gl) {
		physics.renderArmor(gl);
	}

	/**
	 * Returns the playerControlled flag given to the constructor, not a health check.
	 */
	@Override
    public final boolean isAlive() {
        return playerControlled;
	}

	private Vec3 tmpVector = new Vec3();
	private Direction tmpRotation = new Direction();

	@Override
    public final void onFinish() {
		soundEmitter.drawImpactPulse(physics.getPosition(), physics.getAngle());
	}

	@Override
    public final Vec3 getMount()
	{
		return position;
	}
	
	private Vec3 scale = new Vec3(1, 1, 0.2f);
	
	@Override
    public final Vec3 getBody() {
		return scale;
	}

	@Override
    public final void onTick2() {
	}

	/**
	 * The range getters report the status object's health and armor.
	 */
	@Override
    public final float getMinRange() {
		return physics.getHealth();
	}

	@Override
    public final float getMaxRange() {
		return physics.getArmor();
	}

	private boolean engaged = false;
	
	@Override
    public final boolean isEngaged() {
		return engaged;
	}

	/**
	 * Turret yaw and pitch and gun pitch are read from the controller's speed, heading and turret
	 * heading.
	 */
	@Override
    public final float getTurretYaw() {
        return controller.getSpeed();
	}

	@Override
	public final float getTurretPitch() {
		return controller.getHeading();
	}

	@Override
    public final float getGunPitch() {
		return controller.getTurretHeading();
	}

	@Override
	public final Direction getRotation() {
		return bodyRotation;
	}
	
	/**
	 * Updated every moveTo and fed the hull matrix in onStart.
	 */
	private FireEmitter inputFilter = new FireEmitter(true, false, false, false);
	
    @Override
    public final void onStart() {
        inputFilter.emit(hullMatrix);
    }
    
	@Override
	public final boolean isHidden() {
		return false;
	}

	@Override
    public final boolean isSolid() {
		return true;
	}

	@Override
	public final Bounds getArea() {
		return bodyFrame;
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
	public final Target getEngine() {
		return physics;
	}

	/**
	 * No sensor is provided, so callers receive null here.
	 */
	@Override
	public final Combatant getSensor() {
		return null;
	}

	@Override
	public final Vehicle getCrew() {
		return this;
	}

	@Override
	public final UnitType getStats() {
		return UnitType.ARMOR;
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.ARMOR;
	}

	@Override
    public final void onPreDraw(GL11 gl) {
		physics.render(gl);
	}
}
