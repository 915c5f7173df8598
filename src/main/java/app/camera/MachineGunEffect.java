/*
 * Muzzle-flash weapon that fires in bursts while triggered. Each time its timer passes 150, moveTo
 * counts a tick in shotCount. Ticks 1 to 4 each fire a shot from the camera muzzle at a fixed
 * 7-unit range, with random flash visuals and aim jitter, and the counter then idles up to 15
 * before wrapping to 0. The fire sound plays once per burst, and onDrawBack shows the flash only
 * during the first 100 units after a live shot.
 */
package app.camera;

import app.audio.SoundEffect;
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

public final class MachineGunEffect extends RenderFlags implements Effect, Triggerable {
	private float spinAngle;
	private float beamScale;
	private float flareScale;
	private boolean triggered = false;
	/**
	 * 1e4 hides the flash and makes the first triggered frame tick at once.
	 */
	private float cooldownTimer = 1e004F;
	private Vec3 aimDirection = new Vec3();
	private Direction aimOffset = new Direction();
	/**
	 * Position within the 16-tick cycle; releasing the trigger does not clear it, so a new press
	 * resumes mid-cycle.
	 */
	private int shotCount = 0;
	private Ship owner;
	private Matrix4 camera;
	private float baseScale;
	private Texture glowTexture;
	private MeshBuffer beamTexture;
	private MeshBuffer flareTexture;
	private WorldRenderer hitChecker;
	private Sphere bounds;
	private SoundEffect fireSound;

	public MachineGunEffect(Ship owner, Matrix4 camera) {
		this.owner = owner;
		this.camera = camera;
		// The whole flash is drawn at 0.6 scale.
		this.baseScale = 0.6F;
		this.glowTexture = ModelCache.getInstance().load("particles/part1");
		this.beamTexture = BufferPool.getInstance().getMesh("particles/fire1");
		this.flareTexture = BufferPool.getInstance().getMesh("particles/fire2");
		this.hitChecker = WorldRenderer.getInstance();
		this.bounds = new Sphere(0.0F, 0.0F, 0.0F, 7.0F);
		this.fireSound = SoundManager.getInstance().createOneShot("audio/machine_gun");
	}

	@Override
	public final void moveTo(float delta, Vec3 unused) {
		if (!this.triggered) {
			this.cooldownTimer = 1e004F;
		} else {
			this.cooldownTimer += delta;
			if (this.cooldownTimer > 150.0F) {
				// Fire four shots, then pause until the counter wraps around.
				this.shotCount++;
				this.cooldownTimer = 0.0F;
				if (this.shotCount < 5) {
					// Rolled fresh for every shot: spin = (2r - 1) * 40 degrees, beamScale = (0.2
					// + r) / 4 and flareScale = r / 8.
					this.spinAngle = (RandomTable.nextValue() * 2.0F - 1.0F) * 40.0F;
					this.beamScale = (0.2F + RandomTable.nextValue()) / 4.0F;
					this.flareScale = RandomTable.nextValue() / 2.0F / 4.0F;
					// Each axis of the aim direction is jittered by (2r - 1) * 0.05.
					float offsetX = (RandomTable.nextValue() * 2.0F - 1.0F) * 0.05F;
					float offsetY = (RandomTable.nextValue() * 2.0F - 1.0F) * 0.05F;
					float offsetZ = (RandomTable.nextValue() * 2.0F - 1.0F) * 0.05F;
					this.camera.transformVector(this.aimDirection, Vec3.ZERO);
					this.camera.transformVector(this.aimOffset, Direction.DIR_Z);
					this.aimOffset.translate(offsetX, offsetY, offsetZ);
					this.bounds.translate(this.aimDirection);
					int result = this.hitChecker.placeObject(this.owner, WeaponType.GUN, this.aimDirection, this.aimOffset, 7.0F);
					// Result 2 restarts the burst: counter 0 and timer 1e4, so the next triggered
					// frame fires shot 1 again with its sound.
					if (result == 2) {
						this.cooldownTimer = 1e004F;
						this.shotCount = 0;
					} else if (this.shotCount == 1) {
						// The sound plays only on the first shot of a burst, at the muzzle
						// position.
						this.fireSound.play(this.aimDirection);
					}
				}
				// Trace: counts 1 to 4 fire, 5 to 15 pause, and 16 resets to 0, so the next tick
				// is shot 1 again. A full cycle is 16 ticks, each more than 150 units apart.
				if (this.shotCount > 15)
					this.shotCount = 0;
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
		// A counter of 1 to 4 means the last tick fired; during pause ticks nothing is drawn, even
		// though the timer restarts each tick.
		if (this.cooldownTimer < 100.0F && this.shotCount > 0 && this.shotCount < 5) {
			context.glPushMatrix();
			context.glEnable(GL11.GL_BLEND);
			context.glDepthMask(false);
			this.glowTexture.bind(context);
			this.camera.multGL(context);
			context.glScalef(this.baseScale, this.baseScale, this.baseScale);
			// progress runs from 0 to 1 over 100 units; for example, beamScale 0.2 at progress 0.5
			// gives a beam scale of 0.15.
			float progress = this.cooldownTimer / 100.0F;
			float beamSize = 0.05F + this.beamScale * progress;
			context.glPushMatrix();
			context.glScalef(beamSize, beamSize, beamSize);
			context.glRotatef(this.spinAngle, 0.0F, 0.0F, 1.0F);
			context.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			this.beamTexture.draw(context);
			// A second, additive pass of the same beam mesh is drawn over the alpha-blended one.
			context.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
			this.beamTexture.draw(context);
			context.glPopMatrix();
			// The flare shows only from 25 to 75 and rotates opposite to the beam.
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
