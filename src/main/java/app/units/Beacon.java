/*
 * A fixed beacon unit that is placed once with setTransform, animates a light whose spin speed
 * follows a Charger, and sinks out of view after setFlag. Each moveTo call advances spinAngle from
 * the current charge, rebuilds two texture-scroll matrices and updates the charger. Once setFlag
 * has set active2, moveTo also lowers dropOffset until it reaches -1. The draw callbacks branch on
 * isSelected() and active2 to choose between the destroyed mesh group and the normal beacon,
 * light, beam and halo meshes. The transform and baseTransform objects handed to MeshShape in the
 * constructor are the same objects that setTransform rewrites in place.
 */
package app.units;

import app.audio.EffectManager;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.engine.Actor;
import app.engine.Charger;
import app.engine.Chargeable;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.Ship;
import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Beacon extends RenderFlags implements Vehicle, Mover, Actor, Effect, Target, Chargeable, ObjectParts {
	
	/**
	 * World placement of the beacon. baseTransform is filled with its inverse by setTransform, and
	 * both are passed to boundingVolume.
	 */
	private Matrix4 transform = new Matrix4 ();
	private Matrix4 baseTransform = new Matrix4 ();
	
	private Vec3 position = new Vec3 ();
	
	/**
	 * Texture-matrix offsets for the scrolling light. pulseTransform always moves twice as far
	 * along X as spinTransform, and both are rebuilt from spinAngle on every update.
	 */
	private Matrix4 spinTransform = new Matrix4 ();
	private Matrix4 pulseTransform = new Matrix4 ();
	private float spinAngle = 0.0F;
	
	/**
	 * Returned by getBody.
	 */
	private Vec3 lightColor = new Vec3 (0.2F, 0.2F, 1.0F);
	/**
	 * Set by setFlag and never cleared in this class. It enables the sinking animation and
	 * switches every draw path to its destroyed branch.
	 */
	private boolean active2 = false;
	/**
	 * Vertical offset applied to the beacon mesh while sinking. It starts at 0 and is clamped at
	 * -1.
	 */
	private float dropOffset = 0.0F;
	
	private Texture miscModel;
	private Texture particleModel;
	
	private MeshBuffer beaconModel;
	private MeshBuffer lightModel;
	private MeshBuffer beamModel;
	private MeshBuffer beamModel2;
	private MeshBuffer haloModel;
	private MeshGroup destroyedModel;
	
	private MeshShape boundingVolume;
	private Charger flasher;
	private UnitStatus collider;
	private Sphere bounds;
	private Vec3 previousPosition;
	
	private SoundEffect beaconSound;
	
	public Beacon () {
		miscModel = ModelCache.getInstance().load("objects/units/misc/misc");
		particleModel = ModelCache.getInstance().load("particles/part2");
		beaconModel = BufferPool.getInstance().getMesh("objects/units/misc/beacon");
		lightModel = BufferPool.getInstance().getMesh("objects/units/misc/beacon_light");
		beamModel = BufferPool.getInstance().getMesh("objects/units/misc/beacon_beam");
		beamModel2 = BufferPool.getInstance().getMesh("objects/units/misc/beacon_beam2");
		haloModel = BufferPool.getInstance().getMesh("objects/units/misc/beacon_halo");
		
		destroyedModel = new MeshGroup ();
		destroyedModel.load("objects/units/misc/beacon_des");
		boundingVolume = new MeshShape("objects/units/misc/beacon_bv", transform, baseTransform);		
		// The charger's range is 0.55 beyond the bounding-volume radius. Its charge drives the
		// spin rate, the halo alpha and, when full, the beams.
		flasher = new Charger(this, position, Charger.rechargeRate, 0.55F + boundingVolume.getRadius(), boundingVolume);
		spinTransform.setIdentity();
		pulseTransform.setIdentity();
		Vec3 pivot = new Vec3 (position);
		collider = new UnitStatus(this, boundingVolume, position, true, 0.8F, 1.6F, 0.0F, boundingVolume.getRadius());
		bounds = new Sphere(boundingVolume.getCenter().getX(), boundingVolume.getCenter().getY(),
				boundingVolume.getCenter().getZ(), position.getY() + boundingVolume.getRadius());
		pivot.setY(1.0F);
		previousPosition = new Vec3 ();
		// The point that moveTo measures camera distance from. setTransform refreshes it after
		// each placement.
		previousPosition.set(boundingVolume.getCenter());
		beaconSound = SoundManager.getInstance().createOneShot("audio/beacon_active");
	}
	
	@Override
	public final void onStart() {
		
	}
	
	@Override
	public final Vec3 getBody() {
		return lightColor;
	}
	
	@Override
	public final void moveTo(final float deltaTime, final Vec3 cameraPoint) {
		// skip updates when the camera is too far away
		if (cameraPoint.distanceSquaredTo(previousPosition) > 196.0F)
			return;
		// Everything after this line, including charging and sinking, pauses while the camera is
		// farther than 14 units away (14 squared is 196).
		collider.adjustBars(deltaTime);
		
		// Spin advances faster as the charge grows. With deltaTime 16, a charge of 0 adds
		// 0.1*16/1000 = 0.0016 per update, while a charge of 0.9 adds 0.016.
		spinAngle += (0.1F + flasher.getCharge()) * deltaTime / 1000.0F;
		spinTransform.setIdentity();
		spinTransform.translate(spinAngle, 0.0F, 0.0F);
		pulseTransform.setIdentity();
		pulseTransform.translate(2.0F * spinAngle, 0.0F, 0.0F);
		
		// The wrap happens after the matrices are built, so this update's offsets may use a value
		// slightly above 1. Only one is subtracted per update.
		if (spinAngle > 1) {
			spinAngle -= 1.0F;
		}
		flasher.update(deltaTime);
		
		if (active2) {
			// Falling from 0 to -1 takes about 833 deltaTime units (1/0.0012). After that point,
			// each later update re-clamps the offset and calls setStates again.
			dropOffset -= 0.0012F * deltaTime;
			if (dropOffset < -1.0F) {
				dropOffset = -1.0F;
				setStates(true, false, true, false, false);
			}
		}
	}

	/**
	 * The inverse is taken after the translation, so baseTransform matches the new placement. The
	 * bounding-volume center is read only after both matrices have been rewritten.
	 */
	public final void setTransform (final Vec3 pickPoint) {
		position.set(pickPoint);
		transform.setIdentity();
		transform.translateBy(pickPoint);
		transform.invertInto(baseTransform);
		bounds.translate(pickPoint);
		previousPosition.set(boundingVolume.getCenter());
	}
	
	@Override
	public final void onLoad(final GL11 graphics) {}
	
	/**
	 * A destroyed beacon that is not selected draws both the destroyed group and the normal mesh
	 * lowered by dropOffset, so the intact mesh appears to sink away.
	 */
	@Override
	public final void onLoadScene (final GL11 graphics, final Matrix4 cameraTransform) {
		if (active2 || isSelected()) {
			graphics.glPushMatrix();
			transform.multGL(graphics);
			destroyedModel.drawAll(graphics);
			graphics.glPopMatrix();
		}
		
		if (!isSelected()) {
			miscModel.bind(graphics);
			graphics.glPushMatrix();
			transform.multGL(graphics);
			
			if (active2) {
				graphics.glTranslatef(0.0F, dropOffset, 0.0F);
			}
			
			beaconModel.draw(graphics);
			graphics.glPopMatrix();
		}
	}

	@Override
	public final void onTick2 () {
		
	}
	
	@Override
	public final float getSpeed () {
		return 1.0F;
	}
	
	/**
	 * Draws the beacon and light with cameraTransform applied first. It draws nothing once the
	 * beacon is selected or destroyed.
	 */
	@Override
	public final void onUnloadScene (final GL11 graphics, final Matrix4 cameraTransform) {
		if (isSelected() || active2) {
			return;
		}
		graphics.glPushMatrix();
		cameraTransform.multGL(graphics);
		transform.multGL(graphics);
		beaconModel.draw(graphics);
		lightModel.draw(graphics);
		graphics.glPopMatrix();
	}
	
	@Override
	public final void onFinish () {
		
	}
	
	/**
	 * Starts a charge cycle only when none is running, so repeated calls play the sound once per
	 * cycle.
	 */
	public final void updateLight() {
		if (!flasher.isCharging()) {
			flasher.startCharging();
			beaconSound.play(position);
		}
	}

	@Override
	public final void onFull() {
		
	}
	
	@Override
	public final UnitType getStats() {
		return UnitType.BEACON;
	}

	/**
	 * The armor is still rendered after destruction, but the light, beams and halo are not. The
	 * light uses spinTransform as its texture matrix. The beams and halo are blended additively
	 * with depth writes off, so they do not hide each other.
	 */
	@Override
	public final void onUpdate(final GL11 graphics) {
		if (isSelected()) {
			return;
		}
		collider.renderArmor(graphics);
		if (active2) {
			return;
		}
		
		miscModel.bind(graphics);
		graphics.glMatrixMode(GL11.GL_TEXTURE);
		spinTransform.loadGL(graphics);
		graphics.glMatrixMode(GL11.GL_MODELVIEW);
		graphics.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		graphics.glPushMatrix();
		transform.multGL(graphics);
		
		if (active2) {
			graphics.glTranslatef(0.0F, dropOffset, 0.0F);
		}
		lightModel.draw(graphics);
		graphics.glDepthMask(false);
		graphics.glColor4f(1.0F, 1.0F, 1.0F, 1.0F);
		graphics.glEnable(GL11.GL_BLEND);
		graphics.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		particleModel.bind(graphics);
		// Both beams appear only at full charge, which is the same condition isFlashing reports.
		// The second beam scrolls at the doubled pulse rate.
		if (flasher.isFull()) {
			beamModel.draw(graphics);
			graphics.glMatrixMode(GL11.GL_TEXTURE);
			pulseTransform.loadGL(graphics);
			graphics.glMatrixMode(GL11.GL_MODELVIEW);
			beamModel2.draw(graphics);
		}
		particleModel.bind(graphics);
		// The texture matrix is reset before the halo so the halo does not scroll. The halo fades
		// in with the charge and turns 360*spinAngle degrees, for example 90 degrees at spinAngle
		// 0.25.
		graphics.glMatrixMode(GL11.GL_TEXTURE);
		graphics.glLoadIdentity();
		graphics.glMatrixMode(GL11.GL_MODELVIEW);
		graphics.glColor4f(1.0F, 1.0F, 1.0F, flasher.getCharge());
		graphics.glRotatef(360.0F * spinAngle, 0.0F, -1.0F, 0.0F);
		haloModel.draw(graphics);
		graphics.glPopMatrix();
		// Restores the shared color state, depth writes and blending changed above, for the code
		// that draws next.
		GlColor.applyColor(graphics);
		graphics.glDepthMask(true);
		graphics.glDisable(GL11.GL_BLEND);
	}

	/**
	 * Ignored while selected. Otherwise it marks the beacon destroyed, spawns an explosion and a
	 * collapse loop at the current transform, and empties the charger.
	 */
	@Override
	public final void setFlag(final boolean armor) {
		if (isSelected()) {
			return;
		}
		active2 = true;
		setStates(true, true, false, false, false);
		EffectManager.getInstance().drawExplosion(position, false);
		EffectManager.getInstance().drawSmallCollapseLoop(transform);
		flasher.reset();
	}
	
	@Override
	public final void onTick () {
		
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.BUILDING;
	}
	
	@Override
	public final void onPreDraw(final GL11 graphics) {
		if (!isSelected()) {
			flasher.draw(graphics);
			collider.render(graphics);
		}
	}

	/**
	 * These accessors expose this object or its UnitStatus under the various part interfaces.
	 * getSensor has no part to return and gives null.
	 */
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
		return this;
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
		return true;
	}
	
	@Override
	public final Bounds getArea() {
		return bounds;
	}

	public final boolean isFlashing() {
		return flasher.isFull();
	}
	
	@Override
	public final Vec3 getMount() {
		return position;
	}

	@Override
	public final Bounds getTerrain() {
		return boundingVolume;
	}
}
