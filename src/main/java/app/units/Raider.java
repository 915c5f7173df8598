/*
 * A flying raider whose fields are built in declaration order before the constructor body runs, so
 * the bounding volume exists before bounds, movement and engine read it. TurretMotion owns
 * movement and writes the shared position and the body, cabin and exhaust matrices. The beam
 * effect follows exhaustMatrix. moveTo cycles a timer in [0, 0.5) that drives exhaust alpha and
 * length, updates status and motion, and destroys the unit below height 8. setTarget forces height
 * 12, so every placement starts four units above that limit.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.audio.SoundManager;
import app.camera.BeamEffect;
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
import app.graphics.math.MeshShape;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Raider extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {
	private Vec3						position	= new Vec3();
	private Direction			matrix		= new Direction();
	/**
	 * Exhaust flicker phase. It grows by 0.05 times delta and wraps at 0.5; a delta of 4 adds 0.2.
	 */
	private float						time		= 0f;
	private Matrix4				bodyMatrix	= new Matrix4(), cabinMatrix = new Matrix4(), exhaustMatrix = new Matrix4();

	/**
	 * Set by setEngaged and returned by isEngaged.
	 */
	private boolean						engineOn				= false;
	private Vec3				highlightColor	= new Vec3(0.2f, 1.0f, 0.2f);
	
	private FireEmitter							physics			= new FireEmitter(false, false, true, false);

	private Texture						vehicleModel	= ModelCache.getInstance().load("objects/units/raider/raider");
	private MeshBuffer					bodyModel		= BufferPool.getInstance().getMesh("objects/units/raider/raider");
		
	private Texture						particleModel	= ModelCache.getInstance().load("particles/part2");
	private MeshBuffer					exhaustModel	= BufferPool.getInstance().getMesh("objects/units/raider/exhaust");

	/**
	 * Built from bodyMatrix and cabinMatrix, which TurretMotion also writes.
	 */
	private MeshShape					boundingVolume	= new MeshShape("objects/units/raider/bv", this.bodyMatrix, this.cabinMatrix);
	private Sphere						bounds			= new Sphere(boundingVolume.getCenter().getX(),
																		boundingVolume.getCenter().getY(),
																		boundingVolume.getCenter().getZ(),
																		this.position.getY() + this.boundingVolume.getRadius());

	private UnitStatus						movement		= new UnitStatus(this, boundingVolume, this.position, false, -1.0f, -1.0f, 0.0f, boundingVolume.getRadius());
	/**
	 * Receives the same position, sphere and three matrices, and writes them as it moves.
	 */
	private TurretMotion						engine			= new TurretMotion(this, this.position, this.bounds, this.bodyMatrix, this.cabinMatrix, this.exhaustMatrix);

	private EffectManager					audioListener	= EffectManager.getInstance();
	/**
	 * The beam reads exhaustMatrix, so it moves with the engine.
	 */
	private Triggerable					renderable		= new BeamEffect(this.movement, this.exhaustMatrix);
	private AttenuatedSound				engineSound;
	
	/**
	 * Registration comes first, so the effect is drawn from the start.
	 */
	public Raider() {
		WorldRenderer.getInstance().registerParts(this.renderable);
		
		// Any y given here is replaced by 12.
		this.setTarget(new Vec3(0.0f, 12.0f, 0.0f));
		this.engineSound = SoundManager.getInstance().createAttenuatedSound("audio/spaceship", 2650.0f);
	}

	@Override
	public final float getSpeed() {return 0.75f;}
	@Override
	public final boolean isEngaged() {return this.engineOn;}
	@Override
	public final boolean canAim() {return true;}
	@Override
	public final boolean isHidden() {return false;}
	@Override
	public final boolean isSolid() {return false;}
	@Override
	public final UnitKind getState() {return UnitKind.RAFALE;}
	/**
	 * These three accessors pass engine values straight through.
	 */
	@Override
	public final float getTurretYaw() {return this.engine.getElevation();}
	@Override
	public final float getTurretPitch() {return this.engine.getYaw();}
	@Override
	public final float getGunPitch() {return this.engine.getHeading();}
	@Override
	public final Effect getHull() {return this;}
	@Override
	public final Combatant getSensor() {return null;}
	@Override
	public final Vehicle getCrew() {return this;}
	@Override
	public final boolean isAlive() {return false;}
	@Override
	public final float getMinRange() {return this.movement.getHealth();}
	@Override
	public final float getMaxRange() {return this.movement.getArmor();}
	@Override
	public final void setVisible(boolean visible) {}
	@Override
	public final void setDriving(boolean driving) {}
	@Override
	public final UnitType getStats() {return UnitType.RAIDER;}

	@Override
	public final void onUpdate(GL11 gl) {
		this.particleModel.bind(gl);
		gl.glPushMatrix();
		this.bodyMatrix.multGL(gl);
		gl.glEnable(GL11.GL_BLEND);
		gl.glDepthMask(false);
		gl.glTranslatef(0.0f, 0.0f, -0.7f);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 0.5f + this.time);
		gl.glPushMatrix();
		// The first pass is a fixed half-length flame.
		gl.glScalef(1.0f, 1.0f, 0.5f);
		this.exhaustModel.draw(gl);
		gl.glPopMatrix();
		// The second pass stretches with smoothed elevation, shortened as the timer grows; at time
		// 0.3 the factor is elevation times 0.9.
		gl.glScalef(1.0f, 1.0f, this.engine.getSmoothedElevation() * (1.0f - this.time / 3.0f));
		this.exhaustModel.draw(gl);
		// Colour, depth mask and blending are restored so later draws are unaffected.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glDepthMask(true);
		gl.glDisable(GL11.GL_BLEND);
		gl.glPopMatrix();		
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 projection) {
		this.vehicleModel.bind(gl);
		gl.glPushMatrix();
		this.bodyMatrix.multGL(gl);
		this.bodyModel.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public final void onTick2() {
		this.audioListener.drawImpactPulse(this.movement.getPosition(), this.movement.getAngle());
		this.physics.emit(this.bodyMatrix);
	}

	@Override
	public final void onStart() {
		this.audioListener.drawImpactPulse(this.movement.getPosition(), this.movement.getAngle());
		this.physics.emit(this.bodyMatrix);
	}

	@Override
	public final void onFinish() {
		this.audioListener.drawImpactPulse(this.movement.getPosition(), this.movement.getAngle());
		this.physics.emit(this.bodyMatrix);
	}

	@Override
	public final void fire() {
		this.engine.disengage();
		this.movement.resetHealth();
		this.setStates(true, true, false, true, true);
	}

	@Override
	public final void setFlag(boolean state) {
		if (!this.isSelected()) {
			// The engine sound is stopped first on both paths; moveTo starts it again while not
			// selected.
			if (this.engineSound != null) this.engineSound.stop();
			if (state) {
				// With state true, the unit is reset and explodes. With state false, it also
				// explodes but takes different states and re-engages the engine.
				this.setStates(false, false, true, false, false);
		
				this.engine.reset();
				this.renderable.setFiring(false);
				
				this.audioListener.drawRotatingExplosion(this.position);
			} else {
				this.setStates(true, true, true, false, false);	
		
				this.engine.reset();
				this.renderable.setFiring(false);
			
				this.audioListener.drawRotatingExplosion(this.position);
				
				this.engine.engage();
			}
		}
	}

	@Override
	public final void setEngaged(boolean state) {
		// Ignored while selected. Otherwise the beam and the engaged flag switch together.
		if (!this.isSelected()) {
			this.renderable.setFiring(state);
			this.engineOn = state;
		}
	}

	@Override
	public final void onPreDraw(GL11 gl) {
		this.movement.render(gl);
	}
	
	@Override
	public final Ship getGun() {return this.movement;}

	@Override
	public final Bounds getArea() {return this.bounds;}

	@Override
	public final Target getEngine() {return this.movement;}

	@Override
	public final Mover getTurret() {return this;}

	@Override
	public final void moveTo(float delta, Vec3 direction) {
		// Only a negative delta stops the update. There is no distance cull here, and direction is
		// not read.
		if (!(delta < 0)) {
			this.time += 0.05f * delta;
			this.time %= 0.5f;
			this.movement.adjustBars(delta);

			this.engine.update(delta);
			// Flying too low destroys the raider
			if (this.position.getY() < 8.0f) {
				this.setStates(false, false, true, false, false);
			
				this.audioListener.drawRotatingExplosion(this.position);
			}
			this.physics.update(delta);
			
			if (this.engineSound != null) {
				if (this.isSelected()) {
					this.engineSound.stop();
				} else {
					// Restarted each frame with the position, 1.0, and 0.8 times smoothed
					// elevation plus 0.5; at elevation 1 the last argument is 1.3.
					this.engineSound.start(this.position, 1.0f, 0.8f * this.engine.getSmoothedElevation() + 0.5f);
				}
			}
		}
	}

	@Override
	public final void setTarget(Vec3 direction) {
		// This changes the caller's vector, which keeps height 12 after the call.
		direction.setY(12.0f);

		this.engine.applyTransform(direction);
	}

	@Override
	public final void steer(float turretChange, float turnChange) {
		if (!this.isSelected()) {
			// The first argument becomes engine input, and the second is ignored.
			this.engine.setInput(turretChange);
		}
	}
	
	@Override
	public final void strafe(float thrusterChange, float turnChange) {
		if (!this.isSelected()) {
			// turnChange sets the target elevation, and thrusterChange is ignored.
			this.engine.setTargetElevation(turnChange);
		}
	}
	
	@Override
	public final void setSpeed(float turretRate) {this.engine.setYaw(turretRate);}

	@Override
	public final Vec3 getMount() {return position;}

	@Override
	public final Direction getRotation() {return matrix;}

	@Override
	public final Vec3 getBody() {return highlightColor;}

}
