/*
 * A pedestrian that picks one of five animation controllers by a fixed priority: exploding, then
 * ragdolling, then selected, then running, and otherwise walking. The constructor calls
 * PedestrianAssets.setupPedestrian first, because the controllers are built from fields that
 * setAssets fills. Both draw methods and moveTo walk the same priority chain. moveTo first checks
 * whether the flee animation has finished. Hits through resetToIdle, tick and setHealth each bump
 * GameSettings.scorePedestrians, and each is guarded so it does nothing while selected, ragdolling
 * or exploding.
 */
package app.units;

import app.audio.SoundEffect;
import app.camera.GunEffect;
import app.camera.Triggerable;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.MeshSequence;
import app.graphics.math.Bounds;
import app.graphics.math.BoundingBox;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Pedestrian extends RenderFlags implements Vehicle2, Vehicle, Combatant, Effect, Target, Ship {
	private Vec3						position	= new Vec3();
	private Direction					matrix		= new Direction();

	private Matrix4						bodyMatrix	=  new Matrix4();
	/**
	 * Launch strength passed to runner.launch when setHealth starts the ragdoll.
	 */
	private float						knockback	= 0.0f;

	/**
	 * ragdolling and exploding are set by setHealth and tick. Nothing here clears them, and they
	 * block every other transition.
	 */
	private boolean						ragdolling	= false;
	private boolean						exploding	= false;
	/**
	 * True while tumbleState drives the figure instead of the walker. It is forced false whenever
	 * setEngaged is refused.
	 */
	private boolean						running		= false;

	/**
	 * Offset from the body to the point where the gun effect is attached.
	 */
	private Vec3						attachOffset= new Vec3(-0.04f, 0.42f, 0.21f);
	private Matrix4						attachMatrix= new Matrix4();

	private Vec3						highlightColor= new Vec3(1.0f, 1.0f, 0.2f);
	
	private BoundingBox					boundingVolume;
	private Sphere						bounds;
	private TrackAnimator				walker;
	private DebrisPiece					runner;
	private FadeEffect					idleState;
	private FadingCorpse				fleeState;
	private Turret						tumbleState;
	private Triggerable					renderable;
	/**
	 * These matrices, animations and sounds are all assigned by setAssets during construction.
	 */
	private Matrix4	rootMatrix;		
	private MeshSequence	walkAnimation;
	private MeshSequence	fleeAnimation;
	private MeshSequence	tumbleAnimation;

	private MeshSequence	ragdollAnimation;
	private MeshSequence	idleAnimation;
	
	private SoundEffect	hitEffect;
	private SoundEffect	deathEffect;
	private SoundEffect	exitEffect;	

	private boolean		playerControlled=false;

	public Pedestrian(boolean isPlayer){
		playerControlled = isPlayer;
		
		// Supplies the shared matrix, animations and sounds through setAssets
		PedestrianAssets.setupPedestrian(this);

		this.boundingVolume = new BoundingBox("objects/units/pedestrians/bv");
		// Sphere centred on the box, with radius equal to position height plus the box radius.
		this.bounds = new Sphere(this.boundingVolume.getCenter().getX(), this.boundingVolume.getCenter().getY(), this.boundingVolume.getCenter().getZ(), this.position.getY() + this.boundingVolume.getRadius());
		
		// walker receives the walk, flee and tumble sequences, and runner receives the ragdoll and
		// idle sequences.
		this.walker = new TrackAnimator(this.bodyMatrix, this.rootMatrix, this.position, this.boundingVolume, this.bounds, this.walkAnimation, this.fleeAnimation, this.tumbleAnimation);
		this.runner = new DebrisPiece(this.bodyMatrix, this.rootMatrix, this.position, this.boundingVolume, this.bounds, this.ragdollAnimation, this.idleAnimation);

		this.idleState = new FadeEffect(this.bodyMatrix, this.rootMatrix, this.idleAnimation, false);
		this.fleeState = new FadingCorpse(this.rootMatrix, this.position, this.fleeAnimation);
		this.tumbleState = new Turret(this.bodyMatrix, this.rootMatrix, this.position, this.boundingVolume, this.tumbleAnimation);
		
		// The effect follows attachMatrix, which setEngaged recomputes.
		this.renderable = new GunEffect(this, this.attachMatrix);
		WorldRenderer.getInstance().registerParts(this.renderable);
	}

	/**
	 * Stores references only. It has to run before the controllers are built in the constructor,
	 * or they receive nulls.
	 */
	public final void setAssets(Matrix4 rootMatrix, MeshSequence walkAnimation, MeshSequence fleeAnimation,
			MeshSequence ragdollAnimation, MeshSequence idleAnimation, MeshSequence tumbleAnimation,
			SoundEffect hitEffect, SoundEffect deathEffect, SoundEffect exitEffect) {
		this.rootMatrix = rootMatrix;
		this.walkAnimation = walkAnimation;
		this.fleeAnimation = fleeAnimation;
		this.ragdollAnimation = ragdollAnimation;
		this.idleAnimation = idleAnimation;
		this.tumbleAnimation = tumbleAnimation;
		this.hitEffect = hitEffect;
		this.deathEffect = deathEffect;
		this.exitEffect = exitEffect;
	}

	private final void resetToIdle() {
		// Moves into the idle state and restarts its animation. It does nothing if already
		// selected, ragdolling or exploding.
		if (!this.isSelected() && !this.ragdolling && !this.exploding) {
			GameSettings.scorePedestrians++;
			this.setStates(true, true, true, false, false);
			this.running = false;
			this.idleState.restart();	
		}
	}

	@Override
	public final void onLoad(GL11 gl) {}
	
	@Override
	public final void setEngaged(boolean state) {
		// Facing carries over when switching. Starting to run hands the walker angle to
		// tumbleState, and stopping hands the tumble heading back to the walker.
		if (!this.ragdolling && !this.isSelected() && !this.exploding && this.isAlive2()) {
			if (!this.running && state) {
				this.tumbleState.setHeightTarget(this.walker.getAngle());
			}
			if (this.running && !state) {
				this.walker.setAngle(this.tumbleState.getHeading());
			}
			this.running =  state;
		} else {
			this.running = false;
		}
		
		// The attach point is updated whenever state is true, even when running stays false.
		if (state) {
			this.attachMatrix.copyFrom(this.bodyMatrix);
			this.attachMatrix.translateBy(this.attachOffset);
		}

		// The effect follows running, not the requested state, so a refused request turns it off.
		this.renderable.setFiring(this.running);
	}

	@Override
	public final void onUnloadScene(GL11 gl, Matrix4 projection) {
		if (this.exploding) {
			this.fleeState.drawAt(gl, projection);
		} else if (this.ragdolling) {
			this.runner.renderAt(gl, projection);
		} else if (this.isSelected()) {	
			this.idleState.renderAt(gl, projection);
		} else if (this.running) {
			this.tumbleState.drawAt(gl, projection);
		} else {
			this.walker.renderAt(gl, projection);
		}
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 projection) {
		if (this.exploding) {
			this.fleeState.draw(gl);
		} else if (this.ragdolling) {
			this.runner.render(gl);
		} else if (this.isSelected()) {
			this.idleState.render(gl);	
		} else if (this.running) {
			this.tumbleState.draw(gl);
		} else {
			this.walker.renderTracks(gl);
		}
	}

	@Override
	public final void onTick() {
		// The death sound plays whenever not selected, even if resetToIdle did nothing because the
		// figure was ragdolling or exploding.
		if (!this.isSelected()) {
			this.resetToIdle();
			this.deathEffect.play(this.position);
		}
	}

	@Override
	public final void tick() {
		// Starts the flee sequence once. The exploding flag then outranks every other state in
		// drawing and updating.
		if (!this.isSelected() && !this.ragdolling && !this.exploding) {
			GameSettings.scorePedestrians++;			
			this.exitEffect.play(this.position);
			this.exploding = true;
			this.setStates(true, true, false, false, false);
			this.fleeState.restart();
		}
	}

	@Override
	public final void setHealth(float damage) {
		// The damage value is ignored. Any hit starts the ragdoll launched with knockback and
		// stops running.
		if (!this.isSelected() && !this.ragdolling && !this.exploding) {
			this.setStates(true, true, true, false, false);
			GameSettings.scorePedestrians++;
			this.hitEffect.play(this.position);
			this.ragdolling = true;
			this.running = false;
			this.runner.launch(this.knockback);
		}		
	}
	
	@Override
	public final void applyDamage(float damage) {
		// Damage and healing both send the figure to idle, and the amounts are not used.
		this.resetToIdle();
	}
	
	@Override
	public final void applyHeal(float heal) {
		this.resetToIdle();
	}
	
	/**
	 * 0 when selected, 100 otherwise.
	 */
	@Override public final float getMinRange() {return this.isSelected() ? 0 : 100;}

	@Override
	public final void fire() {
		this.setStates(true, true, false, true, true);
	}
	
	@Override public final Target			getEngine() {return this;}
	@Override public final Mover			getTurret() {return this;}
	@Override public final Vehicle			getCrew()  {return this;}
	@Override public final Ship				getGun() {return this;}
	@Override public final Effect			getHull() {return this;}
	@Override public final Combatant		getSensor() {return this;}
	@Override public final UnitKind			getState() {return UnitKind.PEDESTRIAN;}
	@Override public final boolean			isAlive() {return this.playerControlled;}
	@Override public final Bounds			getArea() {return this.bounds;}

	@Override
	public final void moveTo(float delta, Vec3 direction) {
		// Same 14-unit cull as the other units. Once the flee animation reports finished, states
		// are set on every frame and no controller advances.
		if (!(delta < 0.0f || direction.distanceSquaredTo(this.position) > (14 * 14))) {
			if (this.fleeState.isFinished()) {
				this.setStates(false, false, true, false, false);
			} else if (this.exploding) {
				this.fleeState.advance(delta);
			} else if (this.ragdolling) {
				this.runner.advance(delta);
			} else if (this.isSelected()) {
				this.idleState.advance(delta);
			} else if (this.running) {
				this.tumbleState.update(delta);
			} else {
				this.walker.tick(delta);
			}
		}
	}

	@Override
	public final void setTarget(Vec3 direction) {
		// Moves the position and both volumes to the given point, then ticks the walker with zero
		// delta so it picks up the new position without time passing.
		this.position.set(direction);
		this.boundingVolume.translate(direction);
		this.bounds.translate(direction);
		this.walker.tick(0.0f);
	}

	@Override
	public final void steer(float turretChange, float turnChange) {
		// The first argument is turn rate while running and walking speed otherwise, and the
		// second is ignored.
		if (this.running) {
			this.tumbleState.setTurnRate(turretChange);
		} else {
			this.walker.setSpeed(turretChange);
		}
	}

	@Override
	public final void strafe(float turretChange, float turnChange) {
		// Only the walker throttle is set, even while running.
		this.walker.setThrottle(turnChange);
	}

	@Override
	public final float getTurretYaw() {return 0.f;}

	@Override
	public final float getTurretPitch() {return this.running ? this.tumbleState.getHeading() : this.walker.getAngle();}

	@Override
	public final float getGunPitch() {return this.running ? this.tumbleState.getHeading() : this.walker.getAngle();}
	
	@Override public final boolean			isEngaged() {return this.running;}
	@Override public final boolean			canAim() {return false;}
	@Override public final boolean			isHidden() {return false;}
	@Override public final boolean			isSolid() {return false;}
	@Override public final void				setSpeed(float velocity) {}
	@Override public final float			getSpeed() {return 0.5f;}
	@Override public final float			getMaxRange() {return 0;}
	@Override public final void				setVisible(boolean visible) {}
	@Override public final void				setDriving(boolean driving) {}
	@Override public final void				spawn(Vec3 position, Direction angle, float transparency) {}
	@Override public final void				setSpeed(float velocity, boolean reverse) {}

	@Override public final Vec3				getBody() {return highlightColor;}
	@Override public final Bounds			getTerrain() {return this.boundingVolume;}
	@Override public final UnitType			getStats() {return UnitType.PEDESTRIAN;}
	@Override public final Vec3				getMount() {return position;}
	@Override public final Direction		getRotation() {return matrix;}

}
