/*
 * Simulates and draws a legged walker whose movement, aiming and animation are all advanced in
 * moveTo. The input setters steer, strafe and setSpeed only store targets. moveTo eases the speeds
 * toward those targets, wraps and limits heading, aim and body yaw, and probes the ground with leg
 * spheres. It commits a new position only when a clearance check passes, then rebuilds the body,
 * inverse, head and weapon matrices. The draw methods read bodyMatrix, and the three weapon
 * controllers read colliderMatrix, so both show the pose from the last moveTo.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.SoundManager;
import app.camera.Beam;
import app.camera.BubbleEffect2;
import app.camera.RayEffect;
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
import app.graphics.Animation;
import app.graphics.GlColor;
import app.graphics.Model;
import app.graphics.ModelCache;
import app.graphics.Skeleton;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class HeavyWalkerUnit extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {

	/**
	 * Base movement rate: strafe scales it by 0.8 for the target speeds, and it is also the yaw
	 * gain when turning in place.
	 */
	private static final float HEAVYWALKER_SPEED = 0.002f;
	/**
	 * Scales the sideways target speed down, and divides the strafe animation rate so the strafe
	 * steps play faster than the walk at equal speed.
	 */
	private static final float HEAVYWALKER_STRAFE_RATIO = 0.7f;
	/**
	 * Amount speed and turnSpeed move toward their targets per unit of elapsed time.
	 */
	private static final float HEAVYWALKER_TURN_ACCEL = 0.000004f;
	/**
	 * Inner edge of the turn-in-place hysteresis band; four times this value (60 degrees) also
	 * clamps how far the body yaw chases the heading in one step.
	 */
	private static final float HEAVYWALKER_TURN_LIMIT = 15f;
	/**
	 * steer maps tilt linearly onto 0..45 degrees: tilt 0 gives 0, tilt 3 gives 45.
	 */
	private static final float HEAVYWALKER_TILT = 45f;

	/**
	 * Ground position of the unit; only replaced by worldPosition after the ground and clearance
	 * checks pass.
	 */
	private Vec3 position = new Vec3();
	/**
	 * Local per-frame move: x is strafe, z is negative forward speed, both scaled by elapsed.
	 */
	private Direction translation = new Direction();
	/**
	 * Candidate position for this frame, with y forced to 0.
	 */
	private Vec3 worldPosition = new Vec3();
	/**
	 * Model transform, and rotationMatrix below is kept as its exact inverse; both are handed to
	 * the hitbox.
	 */
	private Matrix4 bodyMatrix = new Matrix4();
	private Matrix4 rotationMatrix = new Matrix4();
	/**
	 * Same transform as bodyMatrix, used to place the leg colliders; the probes read it before
	 * moveTo rebuilds it, so they use the previous frame's pose.
	 */
	private Matrix4 orientation = new Matrix4();

	private float turnInput = 0f;
	/**
	 * Heading integrates turnInput; aimYaw and bodyYaw each chase it at their own rate, all
	 * wrapped into -180..180 degrees.
	 */
	private float heading = 0f;
	private float aimYaw = 0f;
	private float bodyYaw = 0f;

	private float tiltAngle = 0f;
	private float targetSpeed = 0f;
	private float speed = 0f;
	private float targetTurnSpeed = 0f;
	private float turnSpeed = 0f;

	/**
	 * Last probe result; a negative value blocks movement. It persists between frames because the
	 * probes only run every other frame.
	 */
	private float groundHeight = 0f;

	private Matrix4 legMatrix = new Matrix4();
	private Direction tempTransform = new Direction();
	private Vec3 cameraOffset = new Vec3(0, 0.685f, -0.278f);

	/**
	 * Hysteresis flag for turning in place, set above 70 degrees of aim/body offset and cleared
	 * below 15.
	 */
	private boolean turning = false;
	private Matrix4 headRotation = new Matrix4();
	private boolean trailActive = false;
	private Matrix4 colliderMatrix = new Matrix4();
	/**
	 * Extra margin the forward speed must beat before the walk animation replaces the strafe
	 * animation, which keeps the two from flickering.
	 */
	private float stepAccumulator = 0f;

	private Vec3 highlightColor = new Vec3(0.2f, 1f, 0.2f);
	/**
	 * Parity gates the leg probes; it wraps at 100000 so it cannot overflow.
	 */
	private int frameCounter = 0;

	private boolean controllable;
	private boolean checkRange;

	private WorldRenderer world;
	private Texture lightsModel;
	private Texture particleLights;

	private Animation idleAnimation;
	private Animation walkAnimation;
	private Animation strafeAnimation;
	private Animation destroyedAnimation;
	private Skeleton skeleton;
	private Model mesh;
	private float walkStepLength;
	private MeshShape hitbox;
	private Sphere bodyTransform;
	private UnitStatus mover;
	private EffectManager radarTracker;
	private Matrix4 headMatrix;
	private Triggerable cannonController;
	private Triggerable machineGunController;
	private Triggerable rocketController;
	private Sphere legCollider1;
	private Sphere legCollider2;
	private Sphere legCollider3;
	private Sphere legCollider4;
	private AttenuatedSound walkSound;

	/**
	 * Loads the skeleton, mesh and animations, builds the hitbox, bounding sphere and status, and
	 * registers the three weapon controllers with the world. The light textures are loaded only
	 * when the world is shadowed.
	 */
	public HeavyWalkerUnit(boolean selectable, boolean hasLimit, boolean hasSound) {
		super();

		controllable = selectable;
		checkRange = hasLimit;
		world = WorldRenderer.getInstance();
		if (world.isShadowed()) {
			lightsModel = ModelCache.getInstance().load("objects/units/heavywalker/heavywalker_lights");

			particleLights = ModelCache.getInstance().load("particles/lights");
		}

		idleAnimation = new Animation();
		walkAnimation = new Animation();
		strafeAnimation = new Animation();
		destroyedAnimation = new Animation();

		skeleton = new Skeleton();
		skeleton.load("objects/units/tripod/tripod");

		if (world.isShadowed()) {
			mesh = new Model(skeleton, false);
		}
		else {
			mesh = new Model(skeleton, true);
		}

		mesh.load("objects/units/heavywalker/heavywalker");

		idleAnimation.load("objects/units/tripod/tripod_idle");
		walkAnimation.load("objects/units/tripod/tripod_walk");
		strafeAnimation.load("objects/units/tripod/tripod_straferight");
		destroyedAnimation.load("objects/units/tripod/tripod_destroyed");

		// Converts movement speed into animation playback rate in moveTo.
		walkStepLength = walkAnimation.getSpeed() * 0.8f;

		// headRotation is attached as the head bone's offset, so moveTo can turn the head by
		// rewriting that matrix in place.
		skeleton.findBone("head").setOffset(headRotation);

		idleAnimation.setLooping(true);
		walkAnimation.setLooping(true);
		strafeAnimation.setLooping(true);
		destroyedAnimation.setLooping(false);

		skeleton.setAnimation(idleAnimation);

		hitbox = new MeshShape(bodyMatrix, rotationMatrix, -0.3f, 0.3f, 3f, -0.7f, 0.7f);
		// Bounding sphere centred on the hitbox, with radius 1.5 times the hitbox radius plus
		// position.y, which is 0 here.
		bodyTransform = new Sphere(hitbox.getCenter().getX(), hitbox.getCenter().getY(), hitbox.getCenter().getZ(),
				position.getY() + 1.5f * hitbox.getRadius());
		mover = new UnitStatus(this, hitbox, position, true, 1f, 2.2f, 0f, hitbox.getRadius());
		radarTracker = EffectManager.getInstance();

		// Reference to the head bone's world matrix; it is read after skeleton.update in moveTo.
		headMatrix = skeleton.findBone("head").getWorldMatrix();
		// All three controllers share colliderMatrix, so they follow the head pose built at the
		// end of moveTo.
		cannonController = new BubbleEffect2(mover, colliderMatrix);
		machineGunController = new RayEffect(colliderMatrix);

		rocketController = new Beam(mover, colliderMatrix, 1.5f, 7f);

		world.registerParts(rocketController);
		world.registerParts(cannonController);
		world.registerParts(machineGunController);

		legCollider1 = new Sphere("objects/units/tripod/tripod_collider1");
		legCollider2 = new Sphere("objects/units/tripod/tripod_collider2");
		legCollider3 = new Sphere("objects/units/tripod/tripod_collider3");
		legCollider4 = new Sphere("objects/units/tripod/tripod_collider4");

		// Without hasSound, walkSound stays null, and both moveTo and setFlag check for that.
		if (hasSound) {
			walkSound = SoundManager.getInstance().createAttenuatedSound("audio/walker", 3100f);
		}
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final Vec3 getBody() {
		return highlightColor;
	}

	/**
	 * Sets all three yaws together, so the unit starts with no catch-up turn.
	 */
	@Override
	public final void setSpeed(float yaw) {
		heading = yaw;
		aimYaw = yaw;
		bodyYaw = yaw;
	}

	@Override
	public final void steer(float steer, float tilt) {
		turnInput = steer;
		tiltAngle = HEAVYWALKER_TILT * (tilt / 3f - 1f) + HEAVYWALKER_TILT;
	}

	/**
	 * A negative elapsed skips the frame. With checkRange on, so does a target farther than 14
	 * units (squared distance over 196), and the status bars are not advanced either.
	 */
	@Override
	public final void moveTo(float elapsed, Vec3 target) {
		if (elapsed < 0f) {
			return;
		}
		if (checkRange) {
			if (target.distanceSquaredTo(position) > 14f * 14f) {
				return;
			}
		}

		// Runs before the branch, so the bars advance in both the simulated and the destroyed
		// state.
		mover.adjustBars(elapsed);

		// simulation
		if (!isSelected()) {
			// acceleration and break

			if (targetSpeed == 0f) {
				// Steps speed toward its target, then snaps it once within a window. When
				// stopping, the window is ten times wider: with elapsed 16 the step is 6.4e-5, the
				// stop window is 2.56e-4, and the move window is 2.56e-5.
				if (targetSpeed > speed) {
					speed = speed + HEAVYWALKER_TURN_ACCEL * elapsed;
				}
				else {
					speed = speed - HEAVYWALKER_TURN_ACCEL * elapsed;
				}

				if (Math.abs(speed - targetSpeed) < 1.6e-05f * elapsed) {
					speed = targetSpeed;
				}
			}
			else {
				if (targetSpeed > speed) {
					speed = speed + HEAVYWALKER_TURN_ACCEL * elapsed;
				}
				else {
					speed = speed - HEAVYWALKER_TURN_ACCEL * elapsed;
				}

				if (Math.abs(speed - targetSpeed) < 1.6e-06f * elapsed) {
					speed = targetSpeed;
				}
			}

			// acceleration and break strafe

			if (targetTurnSpeed == 0f) {
				// Same easing for the strafe speed.
				if (targetTurnSpeed > turnSpeed) {
					turnSpeed = turnSpeed + HEAVYWALKER_TURN_ACCEL * elapsed;
				}
				else {
					turnSpeed = turnSpeed - HEAVYWALKER_TURN_ACCEL * elapsed;
				}

				if (Math.abs(turnSpeed - targetTurnSpeed) < 1.6e-05f * elapsed) {
					turnSpeed = targetTurnSpeed;
				}
			}
			else {
				if (targetTurnSpeed > turnSpeed) {
					turnSpeed = turnSpeed + HEAVYWALKER_TURN_ACCEL * elapsed;
				}
				else {
					turnSpeed = turnSpeed - HEAVYWALKER_TURN_ACCEL * elapsed;
				}

				if (Math.abs(turnSpeed - targetTurnSpeed) < 1.6e-06f * elapsed) {
					turnSpeed = targetTurnSpeed;
				}
			}

			// heading

			heading = heading + 0.1f * 3f * turnInput * elapsed;
			while (heading < -180f) {
				heading = heading + 360f;
			}
			while (heading > 180f) {
				heading = heading - 360f;
			}

			// aim follows the heading

			float targetAim = heading - aimYaw;
			while (targetAim < -180f) {
				targetAim = targetAim + 360f;
			}
			while (targetAim > 180f) {
				targetAim = targetAim - 360f;
			}

			if (targetAim > 60f) {
				targetAim = 60f;
			}
			else if (targetAim < -60f) {
				targetAim = -60f;
			}

			aimYaw = aimYaw + targetAim * elapsed * 0.004f * 0.5f;

			while (aimYaw < -180f) {
				aimYaw = aimYaw + 360f;
			}
			while (aimYaw > 180f) {
				aimYaw = aimYaw - 360f;
			}

			// body yaw

			float targetYaw = heading - bodyYaw;
			while (targetYaw < -180f) {
				targetYaw = targetYaw + 360f;
			}
			while (targetYaw > 180f) {
				targetYaw = targetYaw - 360f;
			}

			if (targetYaw > HEAVYWALKER_TURN_LIMIT * 4f) {
				targetYaw = HEAVYWALKER_TURN_LIMIT * 4f;
			}
			else if (targetYaw < -HEAVYWALKER_TURN_LIMIT * 4f) {
				targetYaw = -HEAVYWALKER_TURN_LIMIT * 4f;
			}

			// Between 15 and 70 degrees the turning flag keeps its previous state.
			float diffYaw = aimYaw - bodyYaw;
			while (diffYaw < -180f) {
				diffYaw = diffYaw + 360f;
			}
			while (diffYaw > 180f) {
				diffYaw = diffYaw - 360f;
			}

			if (diffYaw > 70f || diffYaw < -70f) {
				turning = true;
			}
			else if (diffYaw > -HEAVYWALKER_TURN_LIMIT && diffYaw < HEAVYWALKER_TURN_LIMIT) {
				turning = false;
			}

			float eyawSpeed;

			// Turning in place uses a fixed gain: 0.002 forward, or 0.004 with reverse sign when
			// reversing. When not turning, the rate is proportional to speed, so a stopped unit
			// that isn't turning keeps its body yaw.
			if (turning) {
				// stop and turn

				if (speed >= 0f) {
					eyawSpeed = targetYaw * HEAVYWALKER_SPEED;
				}
				else {
					eyawSpeed = -targetYaw * 0.004f;
				}
			}
			else {
				// drive and turn

				eyawSpeed = targetYaw * speed;
			}

			// The sign flip cancels the negative speed or gain, so the body always turns toward
			// the heading, even when reversing.
			if (speed >= 0f) {
				bodyYaw = bodyYaw + eyawSpeed * elapsed;
			}
			else {
				bodyYaw = bodyYaw - eyawSpeed * elapsed;
			}
			while (bodyYaw < -180f) {
				bodyYaw = bodyYaw + 360f;
			}
			while (bodyYaw > 180f) {
				bodyYaw = bodyYaw - 360f;
			}

			// translation and rotation
			translation.set(turnSpeed * elapsed, 0f, -speed * elapsed);

			legMatrix.setIdentity();
			legMatrix.rotate(bodyYaw, 0f, 1f, 0f);

			legMatrix.transformVector(tempTransform, translation);
			worldPosition.set(position.getX() + tempTransform.getX(), 0f, position.getZ() + tempTransform.getZ());

			frameCounter++;
			if (frameCounter > 100000) {
				frameCounter = 0;
			}

			// check leg collision

			if (turning) {
				if (frameCounter % 2 == 0) {
					legCollider1.transform(orientation);
					legCollider2.transform(orientation);
					legCollider3.transform(orientation);
					legCollider4.transform(orientation);

					groundHeight = world.probeHeight(mover, legCollider1.getCenter2(), legCollider1.getRadius());
					if (groundHeight >= 0f) {
						groundHeight = world.probeHeight(mover, legCollider2.getCenter2(), legCollider2.getRadius());
					}
					if (groundHeight >= 0f) {
						groundHeight = world.probeHeight(mover, legCollider3.getCenter2(), legCollider3.getRadius());
					}
					if (groundHeight >= 0f) {
						groundHeight = world.probeHeight(mover, legCollider4.getCenter2(), legCollider4.getRadius());
					}

				}
			}
			else {
				if (speed > 0f) {
					if (frameCounter % 2 == 0) {
						legCollider1.transform(orientation);
						legCollider2.transform(orientation);

						groundHeight = world.probeHeight(mover, legCollider1.getCenter2(), legCollider1.getRadius());
						if (groundHeight >= 0f) {
							groundHeight = world.probeHeight(mover, legCollider2.getCenter2(), legCollider2.getRadius());
						}
					}
				}
				else if (speed < 0f) {
					if (frameCounter % 2 == 0) {
						legCollider3.transform(orientation);
						legCollider4.transform(orientation);

						groundHeight = world.probeHeight(mover, legCollider3.getCenter2(), legCollider3.getRadius());
						if (groundHeight >= 0f) {
							groundHeight = world.probeHeight(mover, legCollider4.getCenter2(), legCollider4.getRadius());
						}
					}
				}
			}

			// update the walk sound
			if (this.isDirty() && walkSound != null) {
				if (speed > 0f || speed < 0f) {
					float distance = 0.5f + Math.abs(speed * 1000f);

					walkSound.start(position, distance, 1f);
				}
				else {
					walkSound.stop();
				}
			}

			tempTransform.normalize();

			// probe clearance

			if (groundHeight >= 0f) {
				if (WorldRenderer.getInstance().checkClearance(this, worldPosition, tempTransform, 0.8f)) {
					position.set(worldPosition);

					bodyTransform.translate(position);
				}
			}

			// postion and orientation

			orientation.setIdentity();
			orientation.translateBy(position);
			orientation.rotate(180f + bodyYaw, 0f, 1f, 0f);

			bodyMatrix.copyFrom(orientation);
			rotationMatrix.setIdentity();
			rotationMatrix.rotate(-180f - bodyYaw, 0f, 1f, 0f);
			rotationMatrix.translate(-position.getX(), -position.getY(), -position.getZ());

			// The head yaws by the aim-versus-body difference about local Z, then pitches by
			// tiltAngle.
			headRotation.setIdentity();
			headRotation.rotate(aimYaw - bodyYaw, 0f, 0f, 1f);
			headRotation.rotate(tiltAngle, -1f, 0f, 0f);

			// animation

			float absSpeed = Math.abs(speed);
			float absTurnSpeed = Math.abs(turnSpeed);

			float totalSpeed = absSpeed + absTurnSpeed;

			// Sign of each speed (±1), used to play the animations backward.
			float speedDirection = speed / absSpeed;
			float turnSpeedDirection = turnSpeed / absTurnSpeed;

			skeleton.update(elapsed);

			// With no motion, turning in place plays the walk at walkStepLength * 0.002 / 0.0007,
			// about 2.86 times the step length; otherwise it idles.
			if (absSpeed == 0f && absTurnSpeed == 0f) {
				// stopped
				if (turning) {
					walkAnimation.setSpeed(walkStepLength * HEAVYWALKER_SPEED / 7.0E-4f);
					skeleton.setAnimationBlended(walkAnimation);
				}
				else {
					skeleton.setAnimationBlended(idleAnimation);
				}
			}
			else if (turning) {
				// turning
				walkAnimation.setSpeed(walkStepLength * HEAVYWALKER_SPEED / 7.0E-4f);
				skeleton.setAnimationBlended(walkAnimation);
			}
			else if (absSpeed - stepAccumulator > absTurnSpeed || absTurnSpeed == 0f) {
				// forward and backward
				walkAnimation.setSpeed(walkStepLength * speedDirection * totalSpeed / 7.0E-4f);
				skeleton.setAnimationBlended(walkAnimation);

				stepAccumulator = 0f;
			}
			else {
				// strafe
				strafeAnimation.setSpeed(walkStepLength * turnSpeedDirection * totalSpeed / 7.0E-4f / HEAVYWALKER_STRAFE_RATIO);
				skeleton.setAnimationBlended(strafeAnimation);

				stepAccumulator = 0.0005f;
			}

			// collider

			colliderMatrix.setIdentity();

			// multiply by the head
			bodyMatrix.multiplyInto(colliderMatrix, headMatrix);

			// tilt the collision
			colliderMatrix.rotate(18f, 1f, 0f, 0f);
			colliderMatrix.translateBy(cameraOffset);
		}
		else {
			skeleton.setAnimationBlended(destroyedAnimation);
			skeleton.update(elapsed);
		}
	}

	/**
	 * Places the unit directly and rebuilds bodyMatrix only; rotationMatrix and orientation catch
	 * up on the next moveTo.
	 */
	@Override
	public final void setTarget(Vec3 target) {
		position.set(target);

		bodyTransform.translate(target);

		bodyMatrix.setIdentity();
		bodyMatrix.translateBy(position);
		bodyMatrix.rotate(180f + bodyYaw, 0f, 1f, 0f);
	}

	/**
	 * Draws the mesh only when the world isn't shadowed; while isSelected is true, it is drawn
	 * with color scaled to 0.4 and the color is then restored.
	 */
	@Override
	public final void onLoadScene(GL11 gl, Matrix4 vehicle) {
		if (!world.isShadowed()) {
			gl.glPushMatrix();
			{
				bodyMatrix.multGL(gl);

				if (isSelected()) {
					GlColor.applyColorScaled(gl, 0.4f);
					mesh.draw(gl);
					GlColor.applyColor(gl);
				}
				else {
					mesh.draw(gl);
				}
			}
			gl.glPopMatrix();
		}
	}

	/**
	 * Drives the rocket controller; trailActive mirrors the request for isEngaged, but it is left
	 * unchanged while isSelected is true.
	 */
	@Override
	public final void setEngaged(boolean on) {
		if (isSelected()) {
			rocketController.setFiring(false);
		}
		else {
			rocketController.setFiring(on);
			trailActive = on;
		}
	}

	@Override
	public final void onTick2() {
	}

	@Override
	public final float getSpeed() {
		return 1f;
	}

	/**
	 * side sets the forward target and forward sets the sideways target: side 1 gives 0.0016, and
	 * forward 1 gives 0.00112.
	 */
	@Override
	public final void strafe(float forward, float side) {
		targetSpeed = side * HEAVYWALKER_SPEED * 0.8f;
		targetTurnSpeed = forward * HEAVYWALKER_SPEED * HEAVYWALKER_STRAFE_RATIO * 0.8f;
	}

	/**
	 * Draws the mesh parts under the given vehicle matrix composed with the body transform.
	 */
	@Override
	public final void onUnloadScene(GL11 gl, Matrix4 vehicle) {
		gl.glPushMatrix();
		{
			vehicle.multGL(gl);

			bodyMatrix.multGL(gl);

			mesh.drawParts(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public final void setVisible(boolean on) {
		if (isSelected()) {
			machineGunController.setFiring(false);
		}
		else {
			machineGunController.setFiring(on);
		}
	}

	@Override
	public final void onFinish() {
		radarTracker.drawImpactPulse(mover.getPosition(), mover.getAngle());
	}

	/**
	 * Restores health and sets the state flags for a live unit.
	 */
	@Override
	public final void fire() {
		mover.resetHealth();
		setStates(true, true, false, true, true);
	}

	/**
	 * Relies on the light textures, which are loaded only if the world was shadowed when the unit
	 * was constructed.
	 */
	@Override
	public final void onDraw(GL11 gl) {
		lightsModel.bind(gl);

		gl.glPushMatrix();
		{
			bodyMatrix.multGL(gl);

			if (isSelected()) {
				GlColor.applyColorScaled(gl, 0.4f);
				mesh.drawParts(gl);
				GlColor.applyColor(gl);
			}
			else {
				mesh.drawParts(gl);
			}
		}
		gl.glPopMatrix();

		particleLights.bind(gl);
	}

	@Override
	public final void setDriving(boolean on) {
		if (isSelected()) {
			cannonController.setFiring(false);
		}
		else {
			cannonController.setFiring(on);
		}
	}

	@Override
	public final UnitType getStats() {
		return UnitType.HEAVYWALKER;
	}

	@Override
	public final void onUpdate(GL11 gl) {
		mover.renderArmor(gl);
	}

	/**
	 * Halts all motion, the sound and the three weapons, sets the state flags and draws an
	 * explosion; it does nothing while isSelected is true.
	 */
	@Override
	public final void setFlag(boolean on) {
		if (isSelected()) {
			return;
		}

		if (walkSound != null) {
			walkSound.stop();
		}

		targetSpeed = 0f;
		speed = 0f;
		targetTurnSpeed = 0f;
		turnSpeed = 0f;
		turnInput = 0f;
		rocketController.setFiring(false);
		cannonController.setFiring(false);
		machineGunController.setFiring(false);
		setStates(true, true, true, false, false);

		radarTracker.drawExplosion(position, true);
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.WALKER;
	}

	@Override
	public final void onPreDraw(GL11 gl) {
		mover.render(gl);
	}

	/**
	 * This unit serves as hull, turret and crew, while mover serves as gun and engine.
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
		return mover;
	}

	@Override
	public final Target getEngine() {
		return mover;
	}

	@Override
	public final Combatant getSensor() {
		return null;
	}

	@Override
	public final Vehicle getCrew() {
		return this;
	}

	@Override
	public final boolean isAlive() {
		return controllable;
	}

	@Override
	public final Bounds getArea() {
		return bodyTransform;
	}

	/**
	 * The range getters report the health and armor held by mover.
	 */
	@Override
	public final float getMinRange() {
		return mover.getHealth();
	}

	@Override
	public final float getMaxRange() {
		return mover.getArmor();
	}

	@Override
	public final boolean canAim() {
		return true;
	}

	@Override
	public final boolean isHidden() {
		return true;
	}

	@Override
	public final boolean isSolid() {
		return true;
	}

	@Override
	public final boolean isEngaged() {
		return trailActive;
	}

	/**
	 * These getters expose speed, heading and aim yaw.
	 */
	@Override
	public final float getTurretYaw() {
		return speed;
	}

	@Override
	public final float getTurretPitch() {
		return heading;
	}

	@Override
	public final float getGunPitch() {
		return aimYaw;
	}

	@Override
	public final Vec3 getMount() {
		return position;
	}

	/**
	 * Returns the local move vector from the last simulated frame.
	 */
	@Override
	public final Direction getRotation() {
		return translation;
	}
}
