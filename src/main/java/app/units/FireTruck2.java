/*
 * A wheeled truck unit with a turret-mounted water jet. Its input methods forward to a TankMotion,
 * which shares the truck's position, direction, bounds and three matrices. Each moveTo call
 * advances the strobe lights, emitter, status bars and physics. It then derives the nozzle matrix
 * from the turret matrix and passes wind and the firing flag to a WaterJetEffect that the
 * constructor registered with WorldRenderer. While isSelected() holds, input is ignored and only
 * the destroyed mesh is drawn; otherwise the body, six wheels and turret are drawn. setFlag stops
 * motion and spraying and shows an explosion, and fire() resets health and states.
 */
package app.units;

import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.camera.WaterJetEffect;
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
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Bounds;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

/**
 * Wheeled unit driven by TankMotion, with a turret that feeds a water jet effect.
 */
public final class FireTruck2 extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {
	
	private Vec3 position = new Vec3 ();
	private Direction direction = new Direction ();
	
	private Matrix4 transform = new Matrix4 ();
	private Matrix4 baseTransform = new Matrix4 ();
	
	private Matrix4 turretTransform = new Matrix4 ();
	private Matrix4 sprayTransform = new Matrix4 ();
	/**
	 * Nozzle position in turret space, applied after the turret matrix is copied into
	 * sprayTransform.
	 */
	private Vec3 sprayOffset = new Vec3 (0.0F, 0.719F, 0.42F);
	/**
	 * Scratch vector overwritten on each update before it is handed to the water jet.
	 */
	private Direction windDirection = new Direction ();
	
	/**
	 * The firing flag that moveTo passes to the water jet on every update. isEngaged reports it.
	 */
	private boolean firing = false;
	private FireEmitter emitter = new FireEmitter(true, false, false, true);
	private Vec3 lightColor = new Vec3 (1.0F, 0.0F, 0.0F);
	/**
	 * Fixed at construction and returned unchanged by isAlive.
	 */
	private boolean isPlayer; 
	
	private MeshBuffer lightModel;
	private MeshBuffer emitModel;
	private MeshBuffer truckModel;
	private MeshBuffer turretModel;
	private MeshBuffer wheelModel;
	private Texture bodyTexture;
	private MeshBuffer destroyedModel;
	private Texture destroyedTexture;
	
	private MeshShape boundingVolume;
	private Sphere bounds;
	private TankMotion truckPhysics;
	private UnitStatus collider;
	private EffectManager effects;
	
	private WaterJetEffect waterJet;
	private StrobeLights lightBar;
	
	public FireTruck2 (final boolean isPlayer) {
		this.isPlayer = isPlayer;
		
		// The light and emissive meshes are loaded only when WorldRenderer reports shadows.
		// Otherwise these fields stay null.
		if (WorldRenderer.getInstance().isShadowed()) {
			lightModel = BufferPool.getInstance().getMesh("objects/units/firetruck/truck_light");
			emitModel = BufferPool.getInstance().getMesh("objects/units/firetruck/truck_emit");
		}
		
		truckModel = BufferPool.getInstance().getMesh("objects/units/firetruck/truck");
		turretModel = BufferPool.getInstance().getMesh("objects/units/firetruck/turret");
		wheelModel = BufferPool.getInstance().getMesh("objects/units/firetruck/wheel");
		bodyTexture = ModelCache.getInstance().load("objects/units/firetruck/firetruck");
		destroyedModel = BufferPool.getInstance().getMesh("objects/units/firetruck/truck_destroyed");
		destroyedTexture = ModelCache.getInstance().load("objects/buildings/destroyed");
		boundingVolume = new MeshShape("objects/units/firetruck/bv", transform, baseTransform);
		bounds = new Sphere(boundingVolume.getCenter().getX(), boundingVolume.getCenter().getY(),
				boundingVolume.getCenter().getZ(), position.getY() + boundingVolume.getRadius());
		// TankMotion receives the same position, direction, bounds and matrix objects that this
		// class later reads for drawing and distance checks, so those objects follow the physics.
		truckPhysics = new TankMotion(this,
				new Sphere("objects/units/firetruck/bv_front"),
				new Sphere("objects/units/firetruck/bv_back"),
				position, direction, bounds, transform, baseTransform, turretTransform, 0.7F, 0.8F);
		collider = new UnitStatus(this,
				boundingVolume, position, false, -1.0F, -1.0F, 0.0F, boundingVolume.getRadius());
		this.effects = EffectManager.getInstance();
		// The jet keeps the sprayTransform object, which moveTo rewrites in place on every update.
		waterJet = new WaterJetEffect(collider, sprayTransform); 
		WorldRenderer.getInstance().registerParts(waterJet);
		// Two strobe points mirrored across the truck's centerline at x = -0.1 and 0.1.
		lightBar = new StrobeLights(transform, new Vec3 (-0.1F, 0.6F, 0.491F), new Vec3 (0.1F, 0.6F, 0.491F));
	}
	
	@Override
	public final void onStart() {
		this.emitter.emit(transform);
	}
	
	@Override
	public final Vec3 getBody() {
		return lightColor;
	}
	
	/**
	 * The factor goes straight to truckPhysics.setYaw and is not gated by selection, unlike steer
	 * and strafe.
	 */
	@Override
	public final void setSpeed(final float factor) {
		truckPhysics.setYaw(factor);
	}
	
	/**
	 * Forwards the factor as throttle, but only while not selected.
	 */
	@Override
	public final void steer(final float factor, final float deltaTime) {
		if (!isSelected()) {
			truckPhysics.setThrottle(factor);
		}
	}
	
	/**
	 * Negative time steps are dropped entirely. The distance check uses the truck's position and
	 * the same 14-unit limit as the other units.
	 */
	@Override
	public final void moveTo(final float deltaTime, final Vec3 cameraPoint) {
		if (deltaTime < 0.0F) {
			return;
		}
		// skip updates when the camera is too far away
		if (cameraPoint.distanceSquaredTo(position) > 196.0F) {
			return;
		}
		lightBar.update(deltaTime);
		emitter.update(deltaTime);
		collider.adjustBars(deltaTime);
		// Physics runs before the spray matrix is built, so the nozzle follows this update's
		// turret matrix rather than the previous one.
		truckPhysics.update(deltaTime);
		
		sprayTransform.copyFrom(turretTransform);
		sprayTransform.translateBy(sprayOffset);
		// Tilts the jet 5 degrees about the nozzle's X axis.
		sprayTransform.rotate(5.0F, 1.0F, 0.0F, 0.0F);
		
		// Wind is the ground direction scaled by the current speed. At speed 2 the vector is twice
		// the ground direction, and at speed 0 it is zero.
		windDirection.set(truckPhysics.getGround());
		windDirection.scale(truckPhysics.getSpeed());
		
		waterJet.applyWind(windDirection);
		waterJet.setFiring(firing);
	}
	
	@Override
	public final void setTarget(final Vec3 pickPoint) {
		truckPhysics.applyTransform(pickPoint);
		// Runs one update with a zero delta, using pickPoint as the camera point. The update
		// therefore happens only if the truck's position ends up within 14 units of pickPoint.
		this.moveTo(0.0F, pickPoint);
	}
	
	@Override
	public final void onLoad(final GL11 graphics) {}
	
	/**
	 * Six wheels sit at x = ±0.192 and z = 0.376, -0.151 and -0.44. Only the z = 0.376 pair is
	 * turned by getTurnRate about Y. The turret is drawn after the body matrix is popped, so
	 * turretTransform is applied alone.
	 */
	@Override
	public final void onLoadScene (final GL11 graphics, final Matrix4 cameraTransform) {
		if (isSelected()) {
			destroyedTexture.bind(graphics);
			graphics.glPushMatrix();
			transform.multGL(graphics);
			destroyedModel.draw(graphics);
			graphics.glPopMatrix();
		} else {
			bodyTexture.bind(graphics);
			graphics.glPushMatrix();
			transform.multGL(graphics);
			truckModel.draw(graphics);
			graphics.glPushMatrix();
			graphics.glTranslatef(0.192F, 0.108F, 0.376F);
			graphics.glRotatef(truckPhysics.getTurnRate(), 0.0F, 1.0F, 0.0F);
			wheelModel.draw(graphics);
			graphics.glPopMatrix();
			graphics.glPushMatrix();
			graphics.glTranslatef(0.192F, 0.108F, -0.151F);
			wheelModel.draw(graphics);
			graphics.glPopMatrix();
			graphics.glPushMatrix();
			graphics.glTranslatef(0.192F, 0.108F, -0.44F);
			wheelModel.draw(graphics);
			graphics.glPopMatrix();
			graphics.glPushMatrix();
			graphics.glTranslatef(-0.192F, 0.108F, 0.376F);
			graphics.glRotatef(truckPhysics.getTurnRate(), 0.0F, 1.0F, 0.0F);
			wheelModel.draw(graphics);
			graphics.glPopMatrix();
			graphics.glPushMatrix();
			graphics.glTranslatef(-0.192F, 0.108F, -0.151F);
			wheelModel.draw(graphics);
			graphics.glPopMatrix();
			graphics.glPushMatrix();
			graphics.glTranslatef(-0.192F, 0.108F, -0.44F);
			wheelModel.draw(graphics);
			graphics.glPopMatrix();
			graphics.glPopMatrix();
			graphics.glPushMatrix();
			turretTransform.multGL(graphics);
			turretModel.draw(graphics);
			graphics.glPopMatrix();
		}
	}
	
	/**
	 * While selected, the jet is switched off directly as well as through the flag, because the
	 * flag alone is only applied when moveTo runs.
	 */
	@Override
	public final void setEngaged(final boolean flag) {
		if (isSelected()) {
			this.firing = false;
			waterJet.setFiring(false);
		} else {
			this.firing = flag;
		}
	}
	
	@Override
	public final void onTick2() {}
	
	@Override
	public final float getSpeed () {
		return 0.75F;
	}

	@Override
	public final void strafe(final float valueX, final float valueY) {
		if (!isSelected()) {
			truckPhysics.setSteer(valueY);
		}
	}
	
	/**
	 * Draws the light mesh loaded under the shadow setting, skipped when selected.
	 */
	@Override
	public final void onUnload(final GL11 graphics) {
		if (isSelected()) {
			return;
		}
		graphics.glPushMatrix();
		transform.multGL(graphics);
		lightModel.draw(graphics);
		graphics.glPopMatrix();
	}
	
	/**
	 * The body and turret are each drawn with cameraTransform applied first, in separate matrix
	 * pushes.
	 */
	@Override
	public final void onUnloadScene (final GL11 graphics, final Matrix4 cameraTransform) {
		if (isSelected()) {
			return;
		}
		graphics.glPushMatrix();
		cameraTransform.multGL(graphics);
		transform.multGL(graphics);
		truckModel.draw(graphics);
		graphics.glPopMatrix();
		graphics.glPushMatrix();
		cameraTransform.multGL(graphics);
		turretTransform.multGL(graphics);
		turretModel.draw(graphics);
		graphics.glPopMatrix();
	}
	
	@Override
	public final void setVisible(final boolean flag) {}

	@Override
	public final void onFinish() {
		effects.drawImpactPulse(collider.getPosition(), collider.getAngle());
	}

	/**
	 * Disengages before resetting health and states. If the truck is selected, that disengage also
	 * stops the jet directly.
	 */
	@Override
	public final void fire() {
		setEngaged(false);
		collider.resetHealth();
		setStates(true, true, false, true, true);
	}
	
	@Override
	public final void onDraw (final GL11 graphics) {
		if (isSelected()) {
			return;
		}
		graphics.glPushMatrix();
		transform.multGL(graphics);
		emitModel.draw(graphics);
		graphics.glPopMatrix();
	}
	
	@Override
	public final void setDriving(final boolean flag) {}

	@Override
	public final UnitType getStats() {
		return UnitType.TRUCK;
	}
	
	@Override
	public final void onUpdate(final GL11 graphics) {
		if (isSelected()) {
			return;
		}
		lightBar.render(graphics);
	}
	
	/**
	 * Ignored while selected. Otherwise it sets the states, stops the physics and the jet, and
	 * shows an explosion at the truck's position.
	 */
	@Override
	public final void setFlag(final boolean armor) {
		if (isSelected()) {
			return;
		}
		setStates(true, false, true, false, false);
		truckPhysics.resetMotion();
		this.firing = false;
		waterJet.setFiring(false);
		effects.drawExplosion(position, true);
	}
	
	@Override
	public final UnitKind getState() {
		return UnitKind.TRUCK;
	}
	
	@Override
	public final void onPreDraw(final GL11 graphics) {
		collider.render(graphics);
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
	
	/**
	 * Unlike the beacon, which returns itself here, this returns the UnitStatus.
	 */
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
		return isPlayer;
	}
	
	@Override
	public final Bounds getArea() {
		return bounds;
	}
	
	/**
	 * Reports the collider's current health. getMaxRange always reports 0.
	 */
	@Override
	public final float getMinRange() {
		return collider.getHealth();
	}

	@Override
	public final float getMaxRange() {
		return 0.0F;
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
		return firing;
	}
	
	/**
	 * These three getters return physics values: speed, heading and turret heading, in that order.
	 */
	@Override
	public final float getTurretYaw() {
		return truckPhysics.getSpeed();
	}

	@Override
	public final float getTurretPitch() {
		return truckPhysics.getHeading();
	}

	@Override
	public final float getGunPitch() {
		return truckPhysics.getTurretHeading();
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
