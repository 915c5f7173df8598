/*
 * A shield bubble with energy from 0 to 100, built from hit, collapse and stasis visuals plus
 * sounds, timed by millisecond counters where -1 means idle. takeDamage drains energy and starts
 * either a hit flash or, at zero, a collapse animation with its sound. update advances the pulse,
 * the hit-sound cadence, and the collapse and hit timers. render draws one mesh per frame by
 * priority: the stasis mesh while active, else the collapse shell, else the hit flash. All three
 * branches use additive blending without depth writes and restore the GL state afterwards.
 */
package app.units;

import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Shield {
	private Vec3 position = new Vec3();
	private Matrix4 placement = new Matrix4();
	private float energy;
	/**
	 * Runs from 0 to 2 at deltaMs/300, so a collapse lasts about 600 ms, then returns to -1.
	 */
	private float collapseTimer;
	/**
	 * Runs from 0 to 1 at deltaMs/400, about 400 ms per flash.
	 */
	private float hitTimer;
	private SoundEffect hitSound1;
	private SoundEffect hitSound2;
	/**
	 * Cycles 0 to 7. Steps 3 and 6 play the second hit sound and the rest play the first.
	 */
	private int soundIndex;
	/**
	 * A hit sets this to 210 only when it is negative. The next update sees it above 200, plays
	 * one sound, sets it to 200 and counts it down. Hits inside that window add no sound.
	 */
	private float soundTimer;
	private boolean active;
	/**
	 * Ramps from -0.5 to 0.5 over 2000 ms and wraps. Its absolute value gives a stasis alpha
	 * between 0.5 and 1.0.
	 */
	private float pulseTime;
	private Texture particles;
	private MeshBuffer shieldMesh;
	private MeshBuffer hitMesh;
	private MeshBuffer stasisMesh;
	private SoundEffect collapseSound;

	public Shield(float x, float y, float z, Vec3 pos, float offsetY) {
		this.energy = 100.0f;
		this.collapseTimer = -1.0f;
		this.hitTimer = -1.0f;
		this.soundIndex = 0;
		this.soundTimer = 0.0f;
		this.active = false;
		this.pulseTime = 0.0f;
		this.particles = ModelCache.getInstance().load("particles/part2");
		this.shieldMesh = BufferPool.getInstance().getMesh("objects/units/shield/shield");
		this.hitMesh = BufferPool.getInstance().getMesh("objects/units/shield/shield_hit");
		this.stasisMesh = BufferPool.getInstance().getMesh("objects/units/shield/shield_stasis");
		// The scale is applied before the Y offset is added to the placement.
		this.placement.scale(x, y, z);
		this.placement.translate(0.0f, offsetY, 0.0f);
		// Stores the caller's vector object itself, so the shield is drawn wherever that vector
		// currently points.
		this.position = pos;
		this.hitSound1 = SoundManager.getInstance().createOneShot("audio/shield_hit1");
		this.hitSound2 = SoundManager.getInstance().createOneShot("audio/shield_hit2");
		this.collapseSound = SoundManager.getInstance().createOneShot("audio/shield_collapse");
	}

	public final void activate() {
		this.active = true;
	}

	public final void restoreEnergy(float amt) {
		energy += amt;
		if (energy > 100.0f) {
			energy = 100.0f;
		}
	}

	public final void render(GL11 gl) {
		float alpha;
		if (active) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glDepthMask(false);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);

			alpha = 0.5f + Math.abs(pulseTime);
			// A running hit flash replaces the pulse; hitTimer 0.3 gives alpha 0.8.
			if (hitTimer >= 0.0f) {
				alpha = 0.5f + hitTimer;
			}
			if (alpha > 1.0f) {
				alpha = 1.0f;
			} else if (alpha < 0.0f) {
				alpha = 0.0f;
			}

			gl.glColor4f(1.0f, 1.0f, 1.0f, alpha);
			gl.glPushMatrix();
			position.glTranslate(gl);
			placement.multGL(gl);
			particles.bind(gl);
			stasisMesh.draw(gl);
			gl.glPopMatrix();
			gl.glDisable(GL10.GL_BLEND);
			gl.glDepthMask(true);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GlColor.applyColor(gl);
		} else if (collapseTimer >= 0.0f) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glDepthMask(false);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			// Alpha is 1 - |t - 1|: it rises from 0 to full at t = 1 and falls back by t = 2. At t
			// = 0.5 it is 0.5.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - Math.abs(collapseTimer - 1.0f));

			gl.glPushMatrix();
			// Culling is off so both faces of the shell show, and it is turned back on after the
			// pop.
			gl.glDisable(GL10.GL_CULL_FACE);
			position.glTranslate(gl);
			placement.multGL(gl);
			particles.bind(gl);
			shieldMesh.draw(gl);
			gl.glPopMatrix();
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_BLEND);
			gl.glDepthMask(true);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GlColor.applyColor(gl);
		} else if (hitTimer >= 0.0f) {
			gl.glEnable(GL10.GL_BLEND);
			gl.glDepthMask(false);
			gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
			// The flash fades linearly from opaque at 0 to clear at 1.
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f - hitTimer);

			gl.glPushMatrix();
			position.glTranslate(gl);
			placement.multGL(gl);
			particles.bind(gl);
			hitMesh.draw(gl);
			gl.glPopMatrix();
			gl.glDisable(GL10.GL_BLEND);
			gl.glDepthMask(true);
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			GlColor.applyColor(gl);
		}
	}

	public final void takeDamage(float amt) {
		// Once depleted, further damage is ignored. For example, energy 10 hit for 25 becomes -15
		// and starts the collapse exactly once.
		if (energy <= 0.0f) {
			return;
		}

		energy -= amt;
		if (energy <= 0.0f) {
			collapseTimer = 0.0f;
			collapseSound.play(this.position);
		} else {
			hitTimer = 0.0f;
			if (soundTimer < 0.0f) {
				soundTimer = 210.0f;
			}
		}
	}

	public final boolean isDown() {
		// True while the stasis state is active or once energy reaches zero.
		return active || (energy <= 0.0f);
	}

	public final float getEnergy() {
		return this.energy;
	}

	public final void update(float deltaMs) {
		if (active) {
			pulseTime += deltaMs / 2000.0f;
			if (pulseTime > 0.5f) {
				pulseTime = -0.5f;
			}
		}

		if (soundTimer > 200.0f) {
			if ((soundIndex == 3) || (soundIndex == 6)) {
				hitSound2.play(this.position);
			} else {
				hitSound1.play(this.position);
			}
			soundIndex = (soundIndex + 1) % 8;
			soundTimer = 200.0f;
		}

		if (soundTimer >= 0.0f) {
			soundTimer -= deltaMs;
		}

		if (collapseTimer >= 0.0f) {
			collapseTimer += deltaMs / 300.0f;
			if (collapseTimer > 2.0f) {
				collapseTimer = -1.0f;
			}
		}

		if (hitTimer >= 0.0f) {
			hitTimer += deltaMs / 400.0f;
			if (hitTimer > 1.0f) {
				hitTimer = -1.0f;
			}
		}
	}
}
