/*
 * Sprays flame from a muzzle taken from a camera matrix, using a pool of ten reusable flame
 * streams. aimAt refreshes the muzzle position and direction. moveTo advances every stream,
 * hit-tests some of them when hits are enabled, and while firing respawns one finished stream at
 * the muzzle roughly every 100 time units. onDrawBack draws all streams with one bound texture,
 * and calling aimAt before moveTo keeps new streams at the current muzzle.
 */
package app.camera;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.ModelCache;
import app.graphics.ParticleEmitter;
import app.graphics.RandomTable;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import app.graphics.Camera;
import com.telrafen.mission.Vehicle;

import javax.microedition.khronos.opengles.GL11;

public final class FlamethrowerEffect extends RenderFlags implements Effect, Triggerable {
	private Matrix4 camera = new Matrix4();
	private boolean firing = false;
	/**
	 * 1e4 marks a spawn as overdue, so the first moveTo after firing starts exceeds 100 and spawns
	 * a stream at once.
	 */
	private float nextBurst = 1e004F;
	private Vec3 muzzlePosition = new Vec3();
	private Direction muzzleOrientation = new Direction();
	private Texture flameTexture;
	private FlameStream[] flames = new FlameStream[10];
	private WorldRenderer hitChecker;
	private Ship world;
	private Sphere bounds;
	private boolean canHit = false;

	public FlamethrowerEffect(Ship world, Matrix4 camera, boolean playerControlled) {
		// Streams run hit tests only when the effect is constructed with playerControlled true.
		this.canHit = playerControlled;
		this.world = world;
		this.camera = camera;
		ParticleEmitter emitter1 = new ParticleEmitter();
		emitter1.load("particles/flamer1");
		emitter1.setAdditive();
		ParticleEmitter emitter2 = new ParticleEmitter();
		emitter2.load("particles/flamer2");
		emitter2.setAdditive();
		// Even slots use the flamer2 emitter and odd slots flamer1, so neighbouring streams
		// alternate emitters.
		for (int i = 0; i < this.flames.length; i++)
			if (i % 2 == 0) {
				Direction velocity = new Direction(0.0F, 0.0016666667F, 0.0F);
				this.flames[i] = new FlameStream(emitter2);
			} else {
				Direction velocity = new Direction(0.0F, 0.0016666667F, 0.0F);
				this.flames[i] = new FlameStream(emitter1);
			}
		this.flameTexture = ModelCache.getInstance().load("particles/part1");
		this.hitChecker = WorldRenderer.getInstance();
		// Radius-7 sphere returned by getArea; aimAt moves its centre to the muzzle.
		this.bounds = new Sphere(0.0F, 0.0F, 0.0F, 7.0F);
	}

	@Override
	public final void moveTo(float delta, Vec3 unused) {
		for (int i = 0; i < this.flames.length; i++) {
			FlameStream flame = this.flames[i];
			flame.update(delta);
			if (this.canHit && !flame.isFinished()) {
				Vec3 position = flame.getPosition();
				float progress = flame.getLifetime();
				// Only every third stream is tested for hits.
				if (progress + 0.2F < 1.0F && !flame.isLaunched() && i % 3 == 0) {
					boolean result = this.hitChecker.trySteer(this.world, WeaponType.FLAMER, position, 0.5F);
					// On a hit, the stream's velocity is replaced with its origin direction, and
					// the launched flag keeps it from being tested again.
					if (result)
						flame.launch();
				}
			}
		}
		if (!this.firing) {
			this.nextBurst = 1e004F;
		} else {
			this.nextBurst += delta;
			if (this.nextBurst > 100.0F) {
				FlameStream[] flames = this.flames;
				int count = flames.length;
				// Only the first finished stream is reused; if all ten are active, nothing spawns,
				// but the timer still restarts.
				for (int i = 0; i < count; i++) {
					FlameStream stream = flames[i];
					if (stream.isFinished()) {
						stream.spawn(this.muzzlePosition, this.muzzleOrientation);
						break;
					}
				}
				// For example, r = 0.5 restarts the timer at 5, so the next spawn comes after more
				// than 95 further units.
				this.nextBurst = 10.0F * RandomTable.nextValue();
			}
		}
	}

	public final void aimAt(Direction position) {
		// Muzzle position is the camera matrix applied to the origin, and its direction is the
		// matrix applied to the Z axis.
		this.camera.transformVector(this.muzzlePosition, Vec3.ZERO);
		this.camera.transformVector(this.muzzleOrientation, Direction.DIR_Z);
		this.bounds.translate(this.muzzlePosition);
		// Scales the direction to 1/300 of its length and adds the given vector; this is the
		// velocity later passed to spawn.
		this.muzzleOrientation.scale(0.0033333334F);
		this.muzzleOrientation.add(position);
	}

	@Override
	public final void setFiring(boolean firing) {
		this.firing = firing;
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
		this.flameTexture.bind(context);
		context.glPushMatrix();
		// Streams are drawn with the world camera rather than the muzzle matrix.
		Camera camera = WorldRenderer.getInstance().getEnvironment().getCamera();
		FlameStream[] flames = this.flames;
		int count = flames.length;
		for (int i = 0; i < count; i++) {
			FlameStream stream = flames[i];
			stream.draw(context, camera);
		}
		context.glAlphaFunc(GL11.GL_GEQUAL, 0.05F);
		context.glEnable(GL11.GL_ALPHA_TEST);
		context.glPopMatrix();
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
