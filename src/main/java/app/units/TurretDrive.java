/*
 * Simulates a vehicle chassis. tick() eases turn and pitch toward their targets and integrates yaw
 * from the turn rate. The body heading lastYaw follows yaw by a lag limited to a 60-degree
 * difference. From yaw, lean and tilt it builds a rotation and moves a candidate position forward
 * and sideways. After a ground probe and a clearance check it commits the position and rewrites
 * the body, turret and gun matrices. The position, sphere and three matrices belong to the owner
 * and are changed in place. setYaw and updateTransform set the heading or position directly,
 * without easing.
 */
package app.units;

import ai.TurnToTarget;
import app.engine.WorldRenderer;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;

public final class TurretDrive {

	/**
	 * Steered toward aimVector only on ticks where the previous move was blocked.
	 */
	private TurnToTarget chassisSim;

	private float targetTurn;
	private float turnAngle;
	private float targetPitch;
	private float pitch;

	private Vec3 tmpPosition = new Vec3();

	private boolean paused;
	private boolean blocked;

	private boolean active = false;

	private Vec3 aimVector = new Vec3(0, 0, 0);

	private float turnRate = 0.0f;

	private float yaw = 0.0f;
	private float lastYaw = 0.0f;
	private float bodyYaw = 0.0f;

	private float speedValue = 0.0f;
	private float tiltDelta = 0.0f;

	private Matrix4 yawRot = new Matrix4();
	private Matrix4 baseRot = new Matrix4();
	private Matrix4 turretRot = new Matrix4();

	private Direction recoilOffset = new Direction();
	private Direction aimOffset = new Direction();

	private Matrix4 bodyMatrix;

	private boolean autoAim = false;
	private float scale = 1.0f;

	private Vehicle2 owner;

	private boolean linked;

	private Vec3 position;
	private Matrix4 turretMatrix;
	private Matrix4 gunMatrix;

	private float hitRadius;
	private Sphere transform;

	private WorldRenderer manager;

	public TurretDrive(Vehicle2 owner, Vec3 position, Sphere transform,
					   Matrix4 body, Matrix4 turret, Matrix4 gun, float scale, boolean linked) {

		this.linked = linked;

		this.owner = owner;
		this.position = position;
		this.bodyMatrix = body;
		this.turretMatrix = turret;
		this.gunMatrix = gun;

		hitRadius = 0.7f;

		this.scale = scale;
		this.transform = transform;

		manager = WorldRenderer.getInstance();

		chassisSim = new TurnToTarget();
		chassisSim.setOwner(owner);
		chassisSim.setTurnRate(0.5f);
	}

	public final void updateTransform(Vec3 position) {

		this.position.set(position);

		transform.translate(this.position);

		yawRot.setIdentity();
		yawRot.rotate(bodyYaw + 180, 0, 1, 0);

		baseRot.setIdentity();
		baseRot.translateBy(this.position);
		// The product is written into bodyMatrix, which holds the position followed by the yaw
		// rotation.
		baseRot.multiplyInto(bodyMatrix, yawRot);

		turretMatrix.setIdentity();
		// The turret matrix is the inverse placement: the reverse rotation, then translation by
		// the negated position.
		turretMatrix.rotate(-180 - bodyYaw, 0, 1, 0);
		turretMatrix.translate(-this.position.getX(), -this.position.getY(),
				-this.position.getZ());

		gunMatrix.setIdentity();
		gunMatrix.translateBy(this.position);
		gunMatrix.rotate(lastYaw + 180, 0, 1, 0);
	}

	public final void setYaw(float angle) {

		yaw = angle;
		lastYaw = angle;

		bodyYaw = angle;

		yawRot.setIdentity();
		yawRot.rotate(bodyYaw + 180, 0, 1, 0);

		baseRot.setIdentity();
		baseRot.translateBy(position);
		baseRot.multiplyInto(bodyMatrix, yawRot);

		turretMatrix.setIdentity();
		turretMatrix.rotate(-180 - bodyYaw, 0, 1, 0);
		turretMatrix.translate(-position.getX(), -position.getY(),
				-position.getZ());

		gunMatrix.setIdentity();
		gunMatrix.translateBy(position);
		gunMatrix.rotate(lastYaw + 180, 0, 1, 0);
	}

	private static final float STEER_FACTOR = 0.01f;

	public final float getForward() {
		return speedValue;
	}

	public final void pause() {
		paused = false;
	}

	public final void resume() {
		paused = true;
	}

	public final float getYaw() {
		return yaw;
	}

	public final float getBodyYaw() {
		return lastYaw;
	}
	
	public final float getPitch() {
		return turnAngle;
	}
	
	public final void setTurnRate(float turnRate) {
		this.turnRate = turnRate;
	}
	
	public final void stop() {
		
		turnRate = 0;
		speedValue = 0;
		tiltDelta = 0;
	}
	
	public final void setTargets(float pitch, float yaw) {
		
		this.targetTurn = yaw;
		this.targetPitch = pitch;
	}
	
	public final void tick(float delta) {

		if (blocked) {

			chassisSim.setTarget(aimVector);
			chassisSim.update(delta, null);
		}

		// Steps are 0.0006·delta, and the value snaps to the target once within one step. For
		// delta 16 the step is 0.0096.
		if (Math.abs(targetTurn - turnAngle) <= 0.0006f * delta) {
			turnAngle = targetTurn;
		} else if (targetTurn > turnAngle) {
			turnAngle += 0.0006f * delta;
		} else {
			turnAngle -= 0.0006f * delta;
		}

		// Forward speed per delta unit: a turn value of 1 with scale 1 gives 0.01.
		speedValue = turnAngle * STEER_FACTOR * scale;

		if (Math.abs(targetPitch - pitch) <= 0.0006f * delta) {
			pitch = targetPitch;
		} else if (targetPitch > pitch) {
			pitch += 0.0006f * delta;
		} else {
			pitch -= 0.0006f * delta;
		}

		// Sideways speed from pitch, with the sign flipped.
		tiltDelta = -pitch * STEER_FACTOR * scale;

		yaw += turnRate * 0.3f * delta * scale;

		while (yaw < -180) {
			yaw += 360;
		}

		while (yaw > 180) {
			yaw -= 360;
		}

		// The yaw difference is wrapped to [-180, 180] so it takes the short way around. It is
		// then clamped to ±60 degrees.
		float deltaYaw = yaw - lastYaw;

		while (deltaYaw < -180) {
			deltaYaw += 360;
		}

		while (deltaYaw > 180) {
			deltaYaw -= 360;
		}

		if (deltaYaw > 60) {
			deltaYaw = 60;
		} else if (deltaYaw < -60) {
			deltaYaw = -60;
		}

		// Example: yaw 170 and lastYaw -170 give a raw difference of 340, wrapped to -20. That
		// makes turnFactor 40, so delta 16 lowers lastYaw by 1.28 toward 170 through the -180
		// boundary.
		float turnFactor = -deltaYaw * 2.0f;

		float cornerLean = turnAngle * turnFactor * scale * 0.5f;
		float tilt = turnAngle * 20.0f * scale;

		// While paused, the heading drifts a fixed 0.1 per delta unit, and below the candidate
		// position also sinks 0.003 per delta unit.
		if (paused) {
			
			lastYaw -= 0.1f * delta * scale;
		} else {
			
			lastYaw -= turnFactor * delta * 0.002f * scale;
		}

		while (lastYaw < -180) {
			lastYaw += 360;
		}

		while (lastYaw > 180) {
			lastYaw -= 360;
		}

		bodyYaw = lastYaw;

		yawRot.setIdentity();
		yawRot.rotate(bodyYaw + 180, 0, 1, 0);
		yawRot.rotate(cornerLean, 0, 0, 1);
		yawRot.rotate(tilt, 1, 0, 0);
		// recoilOffset is the rotated forward axis and aimOffset the rotated side axis; both scale
		// the move below.
		yawRot.transformVector(recoilOffset, Direction.DIR_Z);
		yawRot.transformVector(aimOffset, Direction.DIR_X);

		final float delta1 = speedValue * delta;
		final float delta2 = tiltDelta * delta;
		
		final Vec3 tmpPosition = this.tmpPosition;
		
		tmpPosition.set(position.getX() + recoilOffset.getX() * delta1 + aimOffset.getX()
						* delta2,
				position.getY(),
				position.getZ() + recoilOffset.getZ() * delta1 + aimOffset.getZ()
						* delta2);

		if (paused) {
			
			tmpPosition.setY(tmpPosition.getY() - 0.003f * delta);
		}
		
		baseRot.setIdentity();
		baseRot.translateBy(tmpPosition);
		baseRot.multiplyInto(turretRot, yawRot);

		// A negative ground height triggers the owner's engine onTick.
		float ground = manager.probeHeight(owner.getEngine(), tmpPosition, 0.6f);
		
		if (ground < 0) {
			owner.getEngine().onTick();
		}

		// A linked drive keeps its old position when clearance fails. Otherwise the move is always
		// taken, and the failure sets blocked, which makes the next tick steer the chassis
		// simulation.
		if (linked) {

			if (manager.checkClearance(owner, tmpPosition, recoilOffset,
					hitRadius)) {
				
				position.set(tmpPosition);
				transform.translate(position);
			}
		} else {

			if (manager.checkClearance(owner, tmpPosition, recoilOffset,
					hitRadius)) {
				
				blocked = false;
			} else {
				
				blocked = true;
			}

			position.set(tmpPosition);
			transform.translate(position);
		}

		bodyMatrix.copyFrom(turretRot);

		// The turret matrix undoes tilt, lean, yaw and position in reverse order of the body
		// transform.
		turretMatrix.setIdentity();
		turretMatrix.rotate(-tilt, 1, 0, 0);
		turretMatrix.rotate(-cornerLean, 0, 0, 1);
		turretMatrix.rotate(-180 - bodyYaw, 0, 1, 0);
		turretMatrix.translate(-position.getX(), -position.getY(),
				-position.getZ());

		// The gun follows the lagging heading and the lean, but not the tilt.
		gunMatrix.setIdentity();
		gunMatrix.translateBy(position);
		gunMatrix.rotate(lastYaw + 180, 0, 1, 0);
		gunMatrix.rotate(cornerLean, 0, 0, 1);
	}
}
