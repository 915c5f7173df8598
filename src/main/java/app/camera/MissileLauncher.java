/*
 * Keeps at most one rocket alive, since launching needs inFlight to be false. While the trigger is
 * held, moveTo waits out an arm time and a launch cooldown, then launches from the camera origin
 * along the camera's Z axis toward a ground point 4.5 units ahead with random scatter. Each later
 * frame bends the heading toward that point and advances the rocket. The rocket explodes on a
 * world hit, on dropping below y = 0, within 0.5 units of the point, or after travelling 7 units;
 * otherwise the frame rebuilds the matrix onDrawBack uses.
 */
package app.camera;

import app.audio.EffectManager;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.audio.UpdateThrottle;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.RandomTable;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;

import javax.microedition.khronos.opengles.GL11;

/**
 * Fires one guided rocket at a time, from the camera toward a ground target.
 */
public final class MissileLauncher extends RenderFlags implements Effect, Triggerable {
	private Matrix4 smokeTrail = new Matrix4();
	private Matrix4 guidanceFrame = new Matrix4();
	private Matrix4 transform = new Matrix4();
	private boolean active = false;
	private Vec3 rocketPosition = new Vec3();
	private Direction orientation = new Direction();
	private Direction tempAxis = new Direction();
	private Direction tempRight = new Direction();
	private Vec3 targetPosition = new Vec3();
	private Direction targetDirection = new Direction();
	private boolean inFlight = false;
	/**
	 * Distance travelled this flight, growing by 0.008 per time unit; past 7, which is about 875
	 * time units, the rocket explodes.
	 */
	private float age = 0.0F;
	/**
	 * Counts down on every frame, whether or not the trigger is held.
	 */
	private float launchTimer = 0.0F;
	/**
	 * Armed time; releasing the trigger does not clear it, so partial arming carries over to the
	 * next press.
	 */
	private float elapsed = 0.0F;
	private UpdateThrottle wobble = new UpdateThrottle();
	private Ship owner;
	private Matrix4 camera;
	private Texture glowTexture;
	private MeshBuffer missileModel;
	private MeshBuffer exhaustModel;
	private WorldRenderer worldRenderer;
	private EffectManager effectManager;
	private float armTime;
	private Sphere bounds;
	private float cooldown;
	private SoundEffect launchSound;

	public MissileLauncher(Ship owner, Matrix4 camera, float armTime, float cooldown) {
		this.owner = owner;
		this.camera = camera;
		this.glowTexture = ModelCache.getInstance().load("particles/part1");
		this.missileModel = BufferPool.getInstance().getMesh("particles/missile");
		this.exhaustModel = BufferPool.getInstance().getMesh("particles/mexhaust");
		this.worldRenderer = WorldRenderer.getInstance();
		this.effectManager = EffectManager.getInstance();
		this.armTime = armTime;
		this.bounds = new Sphere(0.0F, 0.0F, 0.0F, 7.0F);
		this.cooldown = cooldown;
		this.launchSound = SoundManager.getInstance().createOneShot("audio/missile");
	}

	/**
	 * Triggers the explosion effect and a hit test of radius 0.9, wider than the 0.5 used in
	 * flight; the inFlight check keeps one rocket from exploding twice.
	 */
	private void explode() {
		if (this.inFlight) {
			this.inFlight = false;
			this.age = 0.0F;
			this.effectManager.drawExplosion(this.rocketPosition, true);
			this.worldRenderer.trySteer(this.owner, WeaponType.ROCKET, this.rocketPosition, 0.9F);
		}
	}

	@Override
	public final void moveTo(float delta, Vec3 unused) {
		if (this.launchTimer > 0.0F)
			this.launchTimer -= delta;
		if (this.active && !this.inFlight) {
			// Growth stops once elapsed passes armTime, while the launch waits on the cooldown.
			if (this.elapsed <= this.armTime)
				this.elapsed += delta;
			// Launch once armed and the cooldown has run out.
			if (this.launchTimer <= 0.0F && this.elapsed > this.armTime) {
				this.camera.transformVector(this.rocketPosition, Vec3.ZERO);
				this.camera.transformVector(this.orientation, Direction.DIR_Z);
				// The target starts as the camera origin plus 4.5 along Z. It is then flattened to
				// y = 0, with x and z each shifted by (1 - 2r) * 0.5, e.g. r = 0.25 shifts by
				// 0.25.
				this.camera.transformVector(this.targetPosition, Direction.DIR_Z);
				this.targetPosition.scale(4.5F);
				this.targetPosition.add(this.rocketPosition);
				this.targetPosition.set(
						this.targetPosition.getX() + (1.0F - RandomTable.nextValue() * 2.0F) * 0.5F,
						0.0F,
						this.targetPosition.getZ() + (1.0F - RandomTable.nextValue() * 2.0F) * 0.5F);
				this.launchSound.play(this.rocketPosition);
				this.inFlight = true;
				// The cooldown runs from launch, and elapsed restarts at 0. Elapsed only grows
				// while no rocket is in flight, so the next launch needs both the cooldown and a
				// fresh arm time after this rocket ends.
				this.launchTimer = this.cooldown;
				this.elapsed = 0.0F;
				this.wobble.reset();
			}
		}
		// This block also runs in the launch frame, so the rocket moves at once.
		if (this.inFlight) {
			// Blend the heading gradually toward the target point.
			this.targetDirection.set(this.targetPosition);
			this.targetDirection.subtract(this.rocketPosition);
			this.targetDirection.normalize();
			// For example, delta 16 mixes 0.048 of the target direction with 0.952 of the current
			// heading.
			float guidanceWeight = 0.003F * delta;
			float inertiaWeight = 1.0F - guidanceWeight;
			float x = this.orientation.getX() * inertiaWeight + this.targetDirection.getX() * guidanceWeight;
			float y = this.orientation.getY() * inertiaWeight + this.targetDirection.getY() * guidanceWeight;
			float z = this.orientation.getZ() * inertiaWeight + this.targetDirection.getZ() * guidanceWeight;
			this.orientation.set(x, y, z);
			float step = 0.008F * delta;
			this.age += step;
			if (this.age > 7.0F) {
				this.explode();
				return;
			}
			this.rocketPosition.translate(this.orientation.getX() * step, this.orientation.getY() * step, this.orientation.getZ() * step);
			this.wobble.emitIfDue(this.rocketPosition, this.age);
			// Checks run in order: ground, nearness to the target, then the world hit test. Only a
			// rocket that passes all three moves the bounds and rebuilds the draw matrix.
			if (this.rocketPosition.getY() < 0.0F) {
				this.explode();
			} else if (this.targetPosition.distanceSquaredTo(this.rocketPosition) < 0.25F) {
				this.explode();
			} else {
				this.bounds.translate(this.rocketPosition);
				if (this.worldRenderer.trySteer(this.owner, WeaponType.ROCKET, this.rocketPosition, 0.5F)) {
					this.explode();
				} else {
					// Of X and Y, this picks the axis the heading is less aligned with as a
					// helper, so the cross products below don't degenerate when the heading runs
					// along one axis.
					float dotX = this.orientation.dot(Direction.DIR_X);
					if (Math.abs(this.orientation.dot(Direction.DIR_Y)) > Math.abs(dotX))
						this.tempAxis.set(Direction.DIR_X);
					else
						this.tempAxis.set(Direction.DIR_Y);
					this.orientation.cross(this.tempRight, this.tempAxis);
					this.orientation.normalize();
					this.tempRight.cross(this.tempAxis, this.orientation);
					// The basis built from heading and helper axes is combined with a translation
					// to the rocket into smokeTrail, which onDrawBack applies.
					this.guidanceFrame.setBasis(this.orientation, this.tempAxis, this.tempRight);
					this.transform.setIdentity();
					this.transform.translateBy(this.rocketPosition);
					this.transform.multiplyInto(this.smokeTrail, this.guidanceFrame);
				}
			}
		}
	}

	@Override
	public final void setFiring(boolean firing) {
		this.active = firing;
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
	public final Ship getGun() {
		return null;
	}

	@Override
	public final void onDrawBack(GL11 context) {
		if (this.inFlight) {
			context.glPushMatrix();
			this.glowTexture.bind(context);
			// The missile model is drawn first, then the exhaust additively with depth writes off.
			this.smokeTrail.multGL(context);
			this.missileModel.draw(context);
			context.glEnable(GL11.GL_BLEND);
			context.glDepthMask(false);
			context.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			this.exhaustModel.draw(context);
			context.glDepthMask(true);
			context.glDisable(GL11.GL_BLEND);
			context.glPopMatrix();
		}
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
		return false;
	}

	@Override
	public final Bounds getArea() {
		return this.bounds;
	}
}
