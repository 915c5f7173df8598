/*
 * A flying unit that TurretMotion moves toward targets whose height setTarget forces to 12, or to
 * 3 when active is set. Each moveTo call advances a flicker phase, the status bars, the motion and
 * the emitter. It explodes the unit when it is inactive and below height 8, and drives the engine
 * sound from the smoothed elevation. The body mesh is drawn in onLoadScene, and additive exhaust
 * and afterburner meshes in onUpdate, scaled by flicker and elevation. setEngaged passes the
 * firing flag to a BubbleEffect registered with WorldRenderer that shares localTransform with the
 * motion.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.audio.SoundManager;
import app.camera.BubbleEffect;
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

public final class Neuron extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {
	
	private Vec3 position = new Vec3 ();
	private Direction direction = new Direction ();
	/**
	 * Kept in the range 0 up to (but not including) 0.5 by the modulo in moveTo. It adds flicker
	 * to the exhaust alpha and the afterburner length.
	 */
	private float flickerPhase = 0.0F;
	
	private Matrix4 transform = new Matrix4 ();
	private Matrix4 baseTransform = new Matrix4 ();
	
	/**
	 * Filled through TurretMotion and shared with the BubbleEffect trigger.
	 */
	private Matrix4 localTransform = new Matrix4 ();
	
	private boolean engaged = false;
	
	private Vec3 lightColor = new Vec3 (1.0F, 1.0F, 0.2F);
	
	private boolean active = false;
	
	private FireEmitter emitter = new FireEmitter(false, false, true, false);
	
	private Texture bodyTexture;
	private MeshBuffer bodyModel;
	private Texture particleTexture;
	private MeshBuffer afterburnerModel;
	private MeshBuffer exhaustModel;
	
	private MeshShape boundingVolume;
	private Sphere bounds;
	private UnitStatus collider;
	private TurretMotion motion;
	private EffectManager effects;
	
	private Triggerable trigger;
	private AttenuatedSound engineSound;
	
	public Neuron () {
		active = false;
		bodyTexture = ModelCache.getInstance().load("objects/units/neuron/neuron");
		bodyModel = BufferPool.getInstance().getMesh("objects/units/neuron/neuron");
		particleTexture = ModelCache.getInstance().load("particles/part1");
		afterburnerModel = BufferPool.getInstance().getMesh("objects/units/rafale/afterburner");
		exhaustModel = BufferPool.getInstance().getMesh("objects/units/rafale/exhaust");
		boundingVolume = new MeshShape("objects/units/neuron/bv", transform, baseTransform);
		bounds = new Sphere(boundingVolume.getCenter().getX(), boundingVolume.getCenter().getY(),
				boundingVolume.getCenter().getZ(), position.getY() + boundingVolume.getRadius());
		collider = new UnitStatus(this, boundingVolume, position, false, -1.0F, -1.0F, 0.0F, boundingVolume.getRadius());
		motion = new TurretMotion(this, position, bounds, transform, baseTransform, localTransform);
		effects = EffectManager.getInstance();
		trigger = new BubbleEffect(collider, localTransform);
		WorldRenderer.getInstance().registerParts(trigger);
		// Must come after motion is created, because setTarget calls motion.applyTransform. Since
		// active is false here, the Y value is forced to 12.
		setTarget(new Vec3 (0.0F, 12.0F, 0.0F));
		// Created last, so moveTo's null check also covers any update that runs before it exists.
		engineSound = SoundManager.getInstance().createAttenuatedSound("audio/jetengine", 2750.0F);
	}
	
	@Override
	public final void onStart() {
		this.effects.drawImpactPulse(collider.getPosition(), collider.getAngle());
		this.emitter.emit(transform);
	}
	
	@Override
	public final Vec3 getBody() {
		return lightColor;
	}
	
	@Override
	public final void setSpeed(final float factor) {
		motion.setYaw(factor);
	}
	
	@Override
	public final void steer(final float factor, final float deltaTime) {
		if (!isSelected()) {
			motion.setInput(factor);
		}
	}
	
	@Override
	public final void moveTo(final float deltaTime, final Vec3 cameraPoint) {
		if (deltaTime < 0.0F) {
			return;
		}
		// Example: with deltaTime 16, the phase gains 0.8, so from 0 it becomes 0.8 % 0.5 = 0.3.
		// Large steps make the flicker jump rather than ramp.
		flickerPhase += 0.05F * deltaTime;
		flickerPhase %= 0.5F;

		collider.adjustBars(deltaTime);
		motion.update(deltaTime);
		
		// While inactive, each update spent below height 8 spawns another explosion and sets the
		// states again.
		if (!active && position.getY() < 8.0F) {
			effects.drawRotatingExplosion(position);
			setStates(false, false, true, false, false);
		}
		emitter.update(deltaTime);
		
		if (engineSound != null && !isSelected()) {
			// The last argument starts at 0.5 and grows by 0.8 per unit of smoothed elevation, for
			// example 0.9 at an elevation of 0.5.
			engineSound.start(position, 1.0F, 0.5F + 0.80F * motion.getSmoothedElevation());
		}
	}
	
	/**
	 * Overwrites the caller's vector Y before passing it on, so the caller sees the changed
	 * height.
	 */
	@Override
	public final void setTarget(final Vec3 pickPoint) {
		if (active) {
			pickPoint.setY(3.0F);
		} else {
			pickPoint.setY(12.0F);
		}
		motion.applyTransform(pickPoint);
	}
	
	@Override
	public final void onLoadScene (final GL11 graphics, final Matrix4 cameraTransform) {
		bodyTexture.bind(graphics);
		graphics.glPushMatrix();
		transform.multGL(graphics);
		bodyModel.draw(graphics);
		graphics.glPopMatrix();
	}
	
	/**
	 * Ignored while selected. Otherwise the flag goes to both the trigger and isEngaged.
	 */
	@Override
	public final void setEngaged(final boolean flag) {
		if (!isSelected()) {
			trigger.setFiring(flag);
			engaged = flag;
		}
	}
	
	/**
	 * Same effect pair as onFinish: a pulse at the collider's position and angle, plus an emitter
	 * burst at the current transform.
	 */
	@Override
	public final void onTick2() {
		effects.drawImpactPulse(collider.getPosition(), collider.getAngle());
		emitter.emit(transform);
	}
	
	@Override
	public final float getSpeed () {
		return 0.75F;
	}

	@Override
	public final void strafe(final float valueX, final float valueY) {
		if (!isSelected()) {
			motion.setTargetElevation(valueY);
		}
	}
	
	@Override
	public final void setVisible(final boolean flag) {}

	@Override
	public final void onFinish() {
		effects.drawImpactPulse(collider.getPosition(), collider.getAngle());
		emitter.emit(transform);
	}

	@Override
	public final void fire() {
		collider.resetHealth();
		setStates(true, true, false, true, true);
	}
	
	@Override
	public final void setDriving(final boolean flag) {}

	@Override
	public final UnitType getStats() {
		return UnitType.NEURON;
	}
	
	/**
	 * The exhaust sits 0.3 behind the origin at half depth, with alpha 0.5 to 1 from the flicker
	 * phase. The afterburner scale multiplies on top of that. At elevation 1 and flicker 0.3, its
	 * depth is 0.5*1*(1-0.1) = 0.45.
	 */
	@Override
	public final void onUpdate(final GL11 graphics) {
		particleTexture.bind(graphics);
		graphics.glPushMatrix();
		transform.multGL(graphics);
		graphics.glEnable(GL11.GL_BLEND);
		graphics.glDepthMask(false);
		graphics.glTranslatef(0.0F, 0.0F, -0.3F);
		graphics.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		graphics.glColor4f(1.0F, 1.0F, 1.0F, flickerPhase + 0.5F);
		graphics.glScalef(1.0F, 1.0F, 0.5F);
		exhaustModel.draw(graphics);		
		graphics.glScalef(1.0F, 1.0F, motion.getSmoothedElevation() * (1.0F - flickerPhase / 3.0F));
		afterburnerModel.draw(graphics);
		graphics.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		graphics.glDepthMask(true);
		graphics.glDisable(GL11.GL_BLEND);
		graphics.glPopMatrix();
	}
	
	/**
	 * Ignored while selected. Otherwise it sets the states, silences the engine and the trigger,
	 * shows an explosion and calls motion.engage.
	 */
	@Override
	public final void setFlag(final boolean armor) {
		if (isSelected()) {
			return;
		}
		setStates(true, true, true, false, false);
		if (engineSound != null) {
			engineSound.stop();
		}
		trigger.setFiring(false);
		effects.drawRotatingExplosion(position);
		motion.engage();
	}
	
	@Override
	public final UnitKind getState() {
		return UnitKind.NEURON;
	}
	
	@Override
	public final Effect getHull () {
		return this;
	}
	
	@Override
	public final Mover getTurret () {
		return this;
	}
	
	@Override
	public final Ship getGun () {
		return collider;
	}
	
	@Override
	public final Target getEngine () {
		return collider;
	}
	
	@Override
	public final Combatant getSensor () {
		return null;
	}
	
	@Override
	public final Vehicle getCrew () {
		return this;
	}

	@Override
	public final boolean isAlive () {
		return false;
	}
	
	@Override
	public final Bounds getArea() {
		return bounds;
	}
	
	/**
	 * Reports collider health, and getMaxRange reports collider armor.
	 */
	@Override
	public final float getMinRange() {
		return collider.getHealth();
	}

	@Override
	public final float getMaxRange() {
		return collider.getArmor();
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
		return engaged;
	}
	
	/**
	 * These three getters return motion elevation, yaw and heading, in that order.
	 */
	@Override
	public final float getTurretYaw() {
		return motion.getElevation();
	}

	@Override
	public final float getTurretPitch() {
		return motion.getYaw();
	}

	@Override
	public final float getGunPitch() {
		return motion.getHeading();
	}
	
	@Override
	public final Vec3 getMount() {
		return position;
	}

	@Override
	public final Direction getRotation() {
		return direction;
	}
}
