/*
 * A helicopter unit whose flight is run by a TurretDrive, which is given its position, bounding
 * sphere and three transforms. moveTo spins the rotor angle, destroys the unit if it sinks below
 * flight height while airborne, and ticks the drive. It then places two gun slots off the tail
 * transform and starts or stops the rotor sound by selection. setTarget pins the height at 12, or
 * 1 when grounded, before passing the point to the drive. onLoadScene draws the body, then
 * additively blended blade and rotor meshes spun by the shared rotor angle.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.audio.SoundManager;
import app.camera.GatlingEffect;
import app.camera.Triggerable;
import app.engine.Actor;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.engine.Combatant;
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
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class TigerHelicopter extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {

	private Texture bodyMesh;
	private Texture bladesMesh;
	private MeshBuffer bodyCollisionMesh;
	private MeshBuffer bladesCollisionMesh;
	private MeshBuffer rotorMesh;
	private MeshShape model;
	private Vec3 position = new Vec3();
	private Direction orientation = new Direction();
	private Sphere boundingVolume;
	private TurretDrive flightControl;
	private UnitStatus entity;
	private Vec3 lightColor;
	/**
	 * Degrees added at one per ms and kept at or below 360; it spins both blade meshes.
	 */
	private float rotorAngle;
	private Matrix4 bodyTransform;
	private Vec3 tailOffset;
	private Matrix4 rotorTransform;
	private Vec3 rotorOffset;
	private Matrix4 tailTransform;
	/**
	 * Two gun slots, each with its own matrix that moveTo recomputes from the tail transform every
	 * frame.
	 */
	private Matrix4[] rotorTransforms;
	private Vec3[] rotorOffsets;
	private Triggerable[] rotorSlots;
	private boolean wasShown;
	private EffectManager minimap;
	private AttenuatedSound rotorSound;
	private FireEmitter hoverSound;
	/**
	 * Picks height 1 or 12 in setTarget, and when true it skips the crash check in moveTo.
	 */
	private boolean grounded;

	public TigerHelicopter() {
		this.tailOffset = new Vec3(0.0f, 0.338f, 0.188f);
		this.rotorOffset = new Vec3(0.039f, 0.238f, -0.832f);
		this.bodyTransform = new Matrix4();
		this.rotorTransform = new Matrix4();
		this.tailTransform = new Matrix4();
		this.rotorTransforms = new Matrix4[2];
		this.rotorOffsets = new Vec3[] {
			new Vec3(0.31f, 0.118f, 0.24f),
			new Vec3(-0.31f, 0.118f, 0.24f)
		};
		this.rotorSlots = new Triggerable[2];
		this.wasShown = false;
		this.lightColor = new Vec3(1.0f, 1.0f, 0.2f);
		this.hoverSound = new FireEmitter(true, false, false, false);
		this.grounded = false;
		this.grounded = false;
		this.bodyMesh = ModelCache.getInstance().load("objects/units/tiger/tiger");
		this.bladesMesh = ModelCache.getInstance().load("objects/units/superfrelon/blades");
		this.bodyCollisionMesh = BufferPool.getInstance().getMesh("objects/units/tiger/tiger");
		this.bladesCollisionMesh = BufferPool.getInstance().getMesh("objects/units/tiger/blades");
		this.rotorMesh = BufferPool.getInstance().getMesh("objects/units/tiger/rotor");
		this.model = new MeshShape("objects/units/tiger/bv", this.bodyTransform, this.rotorTransform);
		// At this point the position's Y is still 0, so the radius equals the model radius.
		this.boundingVolume = new Sphere(this.model.getCenter().getX(), this.model.getCenter().getY(), this.model.getCenter().getZ(), this.position.getY() + this.model.getRadius());
		// The drive receives the same position and transform objects that rendering and the gun
		// slots read, so those objects must not be reassigned.
		this.flightControl = new TurretDrive(this, this.position, this.boundingVolume, this.bodyTransform, this.rotorTransform, this.tailTransform, 1.0f, false);
		this.entity = new UnitStatus(this, this.model, this.position, false, -1.0f, -1.0f, 0.0f, this.model.getRadius());
		this.minimap = EffectManager.getInstance();
		for (int idx = 0; idx < this.rotorSlots.length; idx++) {
			this.rotorTransforms[idx] = new Matrix4();
			// Each slot is tied to the status object and its own matrix and is registered with the
			// world renderer.
			this.rotorSlots[idx] = new GatlingEffect(this.entity, this.rotorTransforms[idx], 1.0f, 15.0f);
			WorldRenderer.getInstance().registerParts(this.rotorSlots[idx]);
		}
		// Must come after flightControl is built, because setTarget hands the point straight to
		// it.
		setTarget(new Vec3(0.0f, 12.0f, 0.0f));
		this.rotorSound = SoundManager.getInstance().createAttenuatedSound("audio/helicopter", 2750.0f);
	}

	@Override
	public final void onStart() {
		this.hoverSound.emit(this.bodyTransform);
	}

	@Override
	public final Vec3 getBody() {
		return this.lightColor;
	}

	@Override
	public final void setSpeed(float value) {
		this.flightControl.setYaw(value);
	}

	@Override
	public final void steer(float dx, float dy) {
		if (!isSelected()) {
			this.flightControl.setTurnRate(dx);
		}
	}

	@Override
	public final void moveTo(float deltaMs, Vec3 unused) {
		if (deltaMs < 0) {
			return;
		}
		rotorAngle += deltaMs;
		// Subtracts full turns, e.g. 370 becomes 10.
		while (rotorAngle > 360.0f) {
			rotorAngle -= 360.0f;
		}
		
		entity.adjustBars(deltaMs);
		// Below flight height while not grounded: crash
		if (!grounded && position.getY() < 8.0f) {
			setStates(false, false, true, false, false);
			minimap.drawRotatingExplosion(position);
		}
		flightControl.tick(deltaMs);
		for (int idx = 0; idx < rotorSlots.length; idx++) {
			// Each slot starts from the tail transform and is shifted 0.31 to either side in X.
			rotorTransforms[idx].copyFrom(tailTransform);
			rotorTransforms[idx].translateBy(rotorOffsets[idx]);
		}
		hoverSound.update(deltaMs);
		// While selected the rotor sound stays stopped; otherwise start is called every frame with
		// the current position.
		if (isSelected()) {
			rotorSound.stop();
		} else {
			rotorSound.start(position, 1.0f, 1.0f);
		}
	}

	@Override
	public final void setTarget(Vec3 pos) {
		// The caller's vector is modified in place before the drive uses it.
		if (grounded) {
			pos.setY(1.0f);
		} else {
			pos.setY(12.0f);
		}
		flightControl.updateTransform(pos);
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 frustum) {
		bodyMesh.bind(gl);
		gl.glPushMatrix();
		bodyTransform.multGL(gl);
		bodyCollisionMesh.draw(gl);
		// Blades draw additively without writing depth, so they do not hide geometry drawn behind
		// them.
		gl.glDepthMask(false);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		bladesMesh.bind(gl);
		gl.glPushMatrix();
		// The first blade set turns about Y at one offset, and the second mesh turns about X at
		// another, both by rotorAngle.
		tailOffset.glTranslate(gl);
		gl.glRotatef(rotorAngle, 0.0f, 1.0f, 0.0f);
		bladesCollisionMesh.draw(gl);
		gl.glPopMatrix();
		gl.glPushMatrix();
		rotorOffset.glTranslate(gl);
		gl.glRotatef(rotorAngle, 1.0f, 0.0f, 0.0f);
		rotorMesh.draw(gl);
		gl.glPopMatrix();
		// Depth writes and blending are restored before the body matrix is popped.
		gl.glDepthMask(true);
		gl.glDisable(GL10.GL_BLEND);
		gl.glPopMatrix();
	}

	@Override
	public final void setEngaged(boolean shown) {
		// Ignored while selected; otherwise it sets both slots firing and records the flag for
		// isEngaged.
		if (isSelected()) {
			return;
		}
		for (Triggerable slot : rotorSlots) {
			slot.setFiring(shown);
		}
		wasShown = shown;
	}

	@Override
	public final void onTick2() {}

	@Override
	public final float getSpeed() {
		return 0.75f;
	}

	@Override
	public final void strafe(float dx, float dy) {
		if (!isSelected()) {
			flightControl.setTargets(dx, dy);
		}
	}

	@Override
	public final void setVisible(boolean shown) {}

	@Override
	public final void onFinish() {
		minimap.drawImpactPulse(entity.getPosition(), entity.getAngle());
	}

	@Override
	public final void fire() {
		// Pauses the drive and refills health before setting the state flags.
		flightControl.pause();
		entity.resetHealth();
		setStates(true, true, false, true, true);
	}

	@Override
	public final void setDriving(boolean dx) {}

	@Override
	public final UnitType getStats() {
		return UnitType.TIGER;
	}

	@Override
	public final void setFlag(boolean shown) {
		// Destruction order: stop the sound, stop the drive, cease fire on both slots, spawn the
		// explosion, then resume the drive.
		if (!isSelected()) {
			if (rotorSound != null) {
				rotorSound.stop();
			}
			setStates(true, true, true, false, false);
			flightControl.stop();
			for (Triggerable slot : rotorSlots) {
				slot.setFiring(false);
			}
			minimap.drawRotatingExplosion(position);
			flightControl.resume();
		}
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.TIGER;
	}

	@Override
	public final void onPreDraw(GL11 gl) {
		entity.render(gl);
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
		return entity;
	}

	@Override
	public final Target getEngine() {
		return entity;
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
		return false;
	}

	@Override
	public final Bounds getArea() {
		return boundingVolume;
	}

	@Override
	public final float getMinRange() {
		return entity.getHealth();
	}

	@Override
	public final float getMaxRange() {
		return entity.getArmor();
	}

	@Override
	public final boolean canAim() {
		return true;
	}

	@Override
	public final boolean isHidden() {
		return false;
	}

	@Override
	public final boolean isSolid() {
		return false;
	}

	@Override
	public final boolean isEngaged() {
		return wasShown;
	}

	/**
	 * The three angle getters map to the drive's forward, yaw and body yaw values.
	 */
	@Override
	public final float getTurretYaw() {
		return flightControl.getForward();
	}

	@Override
	public final float getTurretPitch() {
		return flightControl.getYaw();
	}

	@Override
	public final float getGunPitch() {
		return flightControl.getBodyYaw();
	}

	@Override
	public final Vec3 getMount() {
		return position;
	}

	@Override
	public final Direction getRotation() {
		return orientation;
	}
}
