/*
 * A static prop that is placed with setTransform, draws a single mesh at its position and goes off
 * when setFlag is called. Going off sets its states, passes its UnitStatus to
 * WorldRenderer.collideStep as a WeaponType.MINE hit at its position with factor 1.0, and spawns a
 * big explosion. Between those events, moveTo only ticks the status bars, and only while the
 * camera is within 14 units of the sphere's center.
 */
package app.units;

import app.audio.EffectManager;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Mine extends RenderFlags implements Mover, Actor, Effect, ObjectParts {
	
	private Vec3 position = new Vec3 ();
	
	private Texture miscModel;
	private MeshBuffer mineModel;
	
	private Sphere boundingSphere;
	private Sphere bounds;
	private UnitStatus collider;
	/**
	 * The center vector is fetched once from getCenter2. moveTo uses it for the camera-distance
	 * check.
	 */
	private Vec3 center;
	
	public Mine () {
		boundingSphere = new Sphere("objects/units/misc/mine_bv");
		bounds = new Sphere(boundingSphere.getCenter().getX(), boundingSphere.getCenter().getY(),
				boundingSphere.getCenter().getZ(), position.getY() + boundingSphere.getRadius());
		miscModel = ModelCache.getInstance().load("objects/units/misc/misc");
		mineModel = BufferPool.getInstance().getMesh("objects/units/misc/mine");
		// Uses a fixed 0.5 as the last argument, where the other units pass their bounding radius.
		collider = new UnitStatus(this, boundingSphere, position, false, -1.0F, -1.0F, -1.0F, 0.5F);
		center = boundingSphere.getCenter2();
	}
	
	@Override
	public final void onStart() {
		
	}
	
	@Override
	public final void moveTo(final float deltaTime, final Vec3 cameraPoint) {
		// skip updates when the camera is too far away
		if (cameraPoint.distanceSquaredTo(center) > 196.0F) {
			return;
		}
		collider.adjustBars(deltaTime);
	}

	/**
	 * Moves the position and both spheres. There is no matrix to rebuild, because drawing
	 * translates by position directly.
	 */
	public final void setTransform (final Vec3 pickPoint) {
		position.set(pickPoint);
		boundingSphere.translate(pickPoint);
		bounds.translate(pickPoint);
	}
	
	@Override
	public final void onLoadScene (final GL11 graphics, final Matrix4 cameraTransform) {
		miscModel.bind(graphics);
		graphics.glPushMatrix();
		position.glTranslate(graphics);
		mineModel.draw(graphics);
		graphics.glPopMatrix();
	}

	@Override
	public final void onTick2 () {}
	
	@Override
	public final void onFinish () {}
	
	@Override
	public final UnitType getStats() {
		return UnitType.MINE;
	}

	/**
	 * Ignored while selected. The collision step runs before the explosion effect is spawned.
	 */
	@Override
	public final void setFlag(final boolean armor) {
		if (isSelected()) {
			return;
		}
		setStates(false, false, true, false, false);
		WorldRenderer.getInstance().collideStep(collider, WeaponType.MINE, position, 1.0F);
		EffectManager.getInstance().drawBigExplosion(position, true);
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.PROP;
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
	
	/**
	 * Returns null, as does getSensor, so code reading these parts must handle a missing crew for
	 * mines.
	 */
	@Override
	public final Vehicle getCrew () {
		return null;
	}

	@Override
	public final boolean isAlive () {
		return true;
	}
	
	@Override
	public final Bounds getArea() {
		return bounds;
	}
}
