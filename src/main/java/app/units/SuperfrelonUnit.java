/*
 * Simulates and draws a rotor aircraft whose horizontal flight is delegated to a TurretDrive,
 * which shares its position, bounds sphere and three matrices. The unit adds a vertical phase:
 * raising climbs to altitude 12, and lowering descends to a chosen landing altitude. The drive
 * ticks only when the unit is neither grounded, raising nor lowering. moveTo also advances the
 * rotor angle that onLoadScene uses to spin both rotors.
 */
package app.units;

import app.audio.EffectManager;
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

public final class SuperfrelonUnit extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {

	private Vec3 position = new Vec3();
	private Direction translation = new Direction();

	/**
	 * Body-space mount points for the two rotor meshes.
	 */
	private Vec3 tailRotorOffset = new Vec3(0f, 0.4f, 0.19f);
	private Vec3 mainRotorOffset = new Vec3(0.073f, 0.268f, -1.224f);
	private Vec3 tint = new Vec3(1f, 1f, 0.2f);
	private Matrix4 bodyMatrix = new Matrix4();
	private Matrix4 rotorMatrix = new Matrix4();
	private Matrix4 tailMatrix = new Matrix4();

	/**
	 * Advances one degree per unit of elapsed time, wrapped below 360.
	 */
	private float rotorAngle;
	private boolean hoverMode = false;
	/**
	 * Exempts the unit from the low-altitude crash check.
	 */
	private boolean isPlayer = false;
	/**
	 * Phase flags; setGrounded, setTakingOff and setLandingAltitude keep raising and lowering from
	 * being set together.
	 */
	private boolean grounded = false;
	private boolean raising = false;

	private float altitude = 0f;
	private boolean lowering = false;
	private float lowerTarget = 0f;

	private Texture bodyModel;
	private Texture bladesModel;
	private MeshBuffer glassModel;
	private MeshBuffer tailRotorModel;
	private MeshBuffer mainRotorModel;

	private MeshShape bodyBounds;
	private Sphere boundsTransform;
	private TurretDrive rotorController;
	private UnitStatus mover;
	private EffectManager radar;

	public SuperfrelonUnit(boolean team) {
		super();

		isPlayer = team;

		bodyModel = ModelCache.getInstance().load("objects/units/superfrelon/superfrelon");
		bladesModel = ModelCache.getInstance().load("objects/units/superfrelon/blades");

		glassModel = BufferPool.getInstance().getMesh("objects/units/superfrelon/superfrelon");
		tailRotorModel = BufferPool.getInstance().getMesh("objects/units/superfrelon/blades");
		mainRotorModel = BufferPool.getInstance().getMesh("objects/units/superfrelon/rotor");

		// The bounds share bodyMatrix and rotorMatrix with the drive, so the drive's transform
		// updates move the bounds too.
		bodyBounds = new MeshShape("objects/units/superfrelon/bv", bodyMatrix, rotorMatrix);
		boundsTransform = new Sphere(
			bodyBounds.getCenter().getX(),
			bodyBounds.getCenter().getY(),
			bodyBounds.getCenter().getZ(),
			position.getY() + bodyBounds.getRadius()
		);
		rotorController = new TurretDrive(this, position, boundsTransform, bodyMatrix, rotorMatrix, tailMatrix, 0.5f, false);

		mover = new UnitStatus(this, bodyBounds, position, false, -1f, -1f, 0f, bodyBounds.getRadius());

		radar = EffectManager.getInstance();
	}

	@Override
	public final void onStart() {
	}

	/**
	 * Resets altitude to 0, but position.y keeps its value until the next climb or descent writes
	 * it.
	 */
	public final void setGrounded() {
		grounded = true;
		raising = false;
		altitude = 0f;
	}

	public final void setTakingOff() {
		raising = true;
		lowering = false;
		grounded = false;
	}

	public final boolean isGrounded() {
		return grounded;
	}

	@Override
	public final Vec3 getBody() {
		return tint;
	}

	@Override
	public final void setSpeed(float yaw) {
		rotorController.setYaw(yaw);
	}

	/**
	 * Only the steer value is forwarded; tilt is ignored.
	 */
	@Override
	public final void steer(float steer, float tilt) {
		if (isSelected()) {
			return;
		}

		rotorController.setTurnRate(steer);
	}

	@Override
	public final void moveTo(float elapsed, Vec3 target) {
		if (elapsed < 0f) {
			return;
		}

		rotorAngle = rotorAngle + elapsed;
		while (rotorAngle > 360f) {
			rotorAngle = rotorAngle - 360f;
		}

		mover.adjustBars(elapsed);

		// simulation

		if (raising) {
			// Climbs 0.002 per unit of elapsed, so reaching 12 takes 6000 units. Reaching 12 ends
			// the climb, and the free-flight block below then runs in the same call.
			altitude = altitude + 0.002f * elapsed;
			if (altitude > 12f) {
				altitude = 12f;
				grounded = false;
				raising = false;
			}
			position.setY(altitude);
			setTarget(position);
		}
		if (lowering) {
			// Descends at the same rate, and becomes grounded on reaching lowerTarget.
			altitude = altitude - 0.002f * elapsed;
			if (altitude < lowerTarget) {
				altitude = lowerTarget;
				lowering = false;
				grounded = true;
				raising = false;
			}
			position.setY(altitude);
			setTarget(position);
		}
		// While flying freely, a non-player unit below height 8 has its state flags set and a
		// rotating explosion drawn.
		if (!grounded && !lowering && !raising) {
			if (!isPlayer) {
				// crash when flying too low
				if (position.getY() < 8f) {
					setStates(false, false, true, false, false);
					radar.drawRotatingExplosion(position);
				}
			}

			rotorController.tick(elapsed);
		}
	}

	@Override
	public final void setTarget(Vec3 target) {
		rotorController.updateTransform(target);
	}

	/**
	 * Draws the body, then both rotors with depth writes off and additive blending, so the blades
	 * don't hide what is behind them; both settings are restored afterward. The tail rotor spins
	 * about Y and the main rotor about X, at the same angle.
	 */
	@Override
	public final void onLoadScene(GL11 gl, Matrix4 vehicle) {
		bodyModel.bind(gl);

		gl.glPushMatrix();
		{
			bodyMatrix.multGL(gl);

			glassModel.draw(gl);

			gl.glDepthMask(false);
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);

			bladesModel.bind(gl);

			gl.glPushMatrix();
			{
				tailRotorOffset.glTranslate(gl);
				gl.glRotatef(rotorAngle, 0f, 1f, 0f);

				tailRotorModel.draw(gl);
			}
			gl.glPopMatrix();

			gl.glPushMatrix();
			{
				mainRotorOffset.glTranslate(gl);
				gl.glRotatef(rotorAngle, 1f, 0f, 0f);

				mainRotorModel.draw(gl);
			}
			gl.glPopMatrix();

			gl.glDepthMask(true);
			gl.glDisable(GL11.GL_BLEND);
		}
		gl.glPopMatrix();
	}

	/**
	 * hoverMode is only stored and reported by isEngaged.
	 */
	@Override
	public final void setEngaged(boolean on) {
		if (isSelected()) {
			return;
		}

		hoverMode = on;
	}

	@Override
	public final void onTick2() {
	}

	@Override
	public final float getSpeed() {
		return 0.75f;
	}

	/**
	 * Starts a descent toward the given altitude, which moveTo reaches at 0.002 per unit of
	 * elapsed.
	 */
	public final void setLandingAltitude(float altitude) {
		lowering = true;
		raising = false;
		this.lowerTarget = altitude;
	}

	@Override
	public final void strafe(float forward, float sideways) {
		if (isSelected()) {
			return;
		}

		rotorController.setTargets(forward, sideways);
	}

	@Override
	public final void setVisible(boolean on) {
	}

	@Override
	public final void onFinish() {
		radar.drawImpactPulse(mover.getPosition(), mover.getAngle());
	}

	@Override
	public final void fire() {
		mover.resetHealth();
		setStates(true, true, false, true, true);
	}

	@Override
	public final void setDriving(boolean on) {
	}

	@Override
	public final UnitType getStats() {
		return UnitType.SUPERFRELON;
	}

	/**
	 * The explosion is drawn between stop and resume of the drive.
	 */
	@Override
	public final void setFlag(boolean on) {
		if (isSelected()) {
			return;
		}

		setStates(true, true, true, false, false);

		rotorController.stop();
		radar.drawRotatingExplosion(position);
		rotorController.resume();
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.SUPERFRELON;
	}

	@Override
	public final void onPreDraw(GL11 gl) {
		mover.render(gl);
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

	/**
	 * Fixed answers: isAlive, isHidden and isSolid all return false.
	 */
	@Override
	public final boolean isAlive() {
		return false;
	}

	@Override
	public final Bounds getArea() {
		return boundsTransform;
	}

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
		return false;
	}

	@Override
	public final boolean isSolid() {
		return false;
	}

	@Override
	public final boolean isEngaged() {
		return hoverMode;
	}

	/**
	 * These getters report the drive's forward value, yaw and body yaw.
	 */
	@Override
	public final float getTurretYaw() {
		return rotorController.getForward();
	}

	@Override
	public final float getTurretPitch() {
		return rotorController.getYaw();
	}

	@Override
	public final float getGunPitch() {
		return rotorController.getBodyYaw();
	}

	@Override
	public final Vec3 getMount() {
		return position;
	}

	@Override
	public final Direction getRotation() {
		return translation;
	}
}
