/*
 * Fires a repeating laser pulse from a camera-mounted muzzle while triggered. moveTo accumulates
 * time, and each time the timer passes 150 it rolls random flash visuals and a small aim jitter.
 * It then asks the world renderer to resolve a shot up to the weapon's range, and starts or stops
 * the sound by the result. onDrawBack draws the muzzle flash only during the first 100 time units
 * after a pulse, scaling it with progress through that window.
 */
package app.camera;

import app.audio.AttenuatedSound;
import app.audio.SoundManager;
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

public final class LaserGun extends RenderFlags implements Effect, Triggerable {
	private float spinAngle;
	private float beamScale;
	private float flareScale;
	private boolean triggered = false;
	/**
	 * 1e4 keeps the flash hidden, since drawing needs under 100, and makes the first triggered
	 * frame fire at once, since firing needs over 150.
	 */
	private float cooldownTimer = 1e004F;
	private Vec3 aimDirection = new Vec3();
	private Direction aimOffset = new Direction();
	private float range = 7.0F;
	private Ship owner;
	private Matrix4 camera;
	private float baseScale;
	private Texture glowTexture;
	private MeshBuffer beamTexture;
	private MeshBuffer flareTexture;
	private WorldRenderer hitChecker;
	private Sphere bounds;
	private AttenuatedSound laserSound;

	public LaserGun(Ship owner, Matrix4 camera, boolean highPower) {
		// High-power guns reach 15 units instead of 7.
		if (highPower)
			this.range = 15.0F;
		this.owner = owner;
		this.camera = camera;
		this.baseScale = 1.0F;
		this.glowTexture = ModelCache.getInstance().load("particles/part2");
		this.beamTexture = BufferPool.getInstance().getMesh("particles/energy1");
		this.flareTexture = BufferPool.getInstance().getMesh("particles/energy2");
		this.hitChecker = WorldRenderer.getInstance();
		this.bounds = new Sphere(0.0F, 0.0F, 0.0F, 7.0F);
		// Started at the muzzle on each pulse; stopped when the trigger is released or a shot
		// returns 2.
		this.laserSound = SoundManager.getInstance().createAttenuatedSound("audio/lasergun", 1891.0F);
	}

	@Override
	public final void moveTo(float delta, Vec3 unused) {
		if (!this.triggered) {
			this.cooldownTimer = 1e004F;
			this.laserSound.stop();
		} else {
			this.cooldownTimer += delta;
			if (this.cooldownTimer > 150.0F) {
				this.cooldownTimer = 0.0F;
				// spin = (2r - 1) * 40 degrees, e.g. r = 0.75 gives 20. beamScale = (0.2 + r) / 4,
				// e.g. r = 0.5 gives 0.175. flareScale = r / 8.
				this.spinAngle = (RandomTable.nextValue() * 2.0F - 1.0F) * 40.0F;
				this.beamScale = (0.2F + RandomTable.nextValue()) / 4.0F;
				this.flareScale = RandomTable.nextValue() / 2.0F / 4.0F;
				// Each axis of the aim direction is jittered by (2r - 1) * 0.05, so successive
				// pulses scatter slightly.
				float offsetX = (RandomTable.nextValue() * 2.0F - 1.0F) * 0.05F;
				float offsetY = (RandomTable.nextValue() * 2.0F - 1.0F) * 0.05F;
				float offsetZ = (RandomTable.nextValue() * 2.0F - 1.0F) * 0.05F;
				this.camera.transformVector(this.aimDirection, Vec3.ZERO);
				this.camera.transformVector(this.aimOffset, Direction.DIR_Z);
				this.aimOffset.translate(offsetX, offsetY, offsetZ);
				this.bounds.translate(this.aimDirection);
				int result = this.hitChecker.placeObject(this.owner, WeaponType.LASERGUN, this.aimDirection, this.aimOffset, this.range);
				// A result of 2 puts the timer back to 1e4, so no flash is drawn and the next
				// triggered frame passes 150 and tries again.
				if (result == 2) {
					this.cooldownTimer = 1e004F;
					this.laserSound.stop();
				} else {
					this.laserSound.start(this.aimDirection, 1.0F, 1.0F);
				}
			}
		}
	}

	@Override
	public final void setFiring(boolean firing) {
		this.triggered = firing;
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
		if (this.cooldownTimer < 100.0F) {
			context.glPushMatrix();
			context.glEnable(GL11.GL_BLEND);
			// Depth writes are off while the blended meshes draw and are restored before the outer
			// pop.
			context.glDepthMask(false);
			this.glowTexture.bind(context);
			this.camera.multGL(context);
			context.glScalef(this.baseScale, this.baseScale, this.baseScale);
			// progress runs from 0 to 1 across the 100-unit window; with beamScale 0.2 at progress
			// 0.5, the beam scale is 0.05 + 0.1 = 0.15.
			float progress = this.cooldownTimer / 100.0F;
			float beamSize = 0.05F + this.beamScale * progress;
			context.glPushMatrix();
			context.glScalef(beamSize, beamSize, beamSize);
			context.glRotatef(this.spinAngle, 0.0F, 0.0F, 1.0F);
			// The beam mesh is drawn twice: first alpha-blended, then with an additive pass
			// layered over it.
			context.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			this.beamTexture.draw(context);
			context.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			this.beamTexture.draw(context);
			context.glPopMatrix();
			// The flare appears only in the middle of the window, from 25 to 75, and rotates
			// opposite to the beam.
			if (this.cooldownTimer > 25.0F && this.cooldownTimer < 75.0F) {
				context.glPushMatrix();
				float flareSize = 0.175F + progress * this.flareScale;
				context.glScalef(flareSize, flareSize, flareSize);
				context.glRotatef(-this.spinAngle, 0.0F, 0.0F, 1.0F);
				context.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
				this.flareTexture.draw(context);
				context.glPopMatrix();
			}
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
