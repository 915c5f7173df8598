package app.units;

import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.UnitKind;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.RandomTable;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

/**
 * The interdictor tank unit
 */
public final class Interdictor extends RenderFlags implements Vehicle2, Vehicle, Actor, Mover {
	private Matrix4 bodyFrame, leftFrame, rightFrame, trackFrame;
	private TankMotion propulsion; //we will be tank controlled
	
	private Vec3 position; //of our tank
	private Direction transform; //and its facing
	
	private float angle; //turret rotation
	private float trackOffset; //how far the track texture has been scrolled
	
	private boolean isDisabled; //if set, we only update while the given position is near us
	private boolean isPlayer; //reported by isAlive()

	private FireEmitter glowEffect; //emitted while we are damaged
	private EffectManager radar; //used to signal where explosions need to happen
	private Vec3 highlightColor;
	private Vec3 offset; //offset of the track frame from the right frame
	
	private MeshBuffer hullModel, turretModel, trackModel; //the hull and turret is static, but the tracks have moving texture offsets
	private Texture baseModel; //the texture bound before drawing
	private MeshShape boundingModel; //used to compute our bounding volume

	private Sphere boundingVolume;
	private UnitStatus engine; //tracks our health
	private MeshGroup destructionEffect; //drawn instead of the tank once destroyed

	/**
	 * Creates a new interdictor
	 * 
	 * @param isPlayer value reported by {@link #isAlive()}
	 * @param alive if set, updates are skipped while the given position is more than 14 units away
	 */
	public Interdictor(boolean isPlayer, boolean alive) {
		//remember our flags
		this.isPlayer = isPlayer;
		this.isDisabled = alive;
		
		//our position, frames and emitter
		position = new Vec3();
		transform = new Direction();
		bodyFrame = new Matrix4();
		leftFrame = new Matrix4();
		rightFrame = new Matrix4();
		trackFrame = new Matrix4();
		offset = new Vec3(0f, 0.371f, 1.039f);
		glowEffect = new FireEmitter(true, false, false, false);
		angle = RandomTable.nextValue() * 100f;
		highlightColor = new Vec3(1f, 1f, 0.2f);
		
		//we need buffers for the main model and the knobby track
		hullModel = BufferPool.getInstance().getMesh("objects/units/interdictor/interdictor");
		turretModel = BufferPool.getInstance().getMesh("objects/units/interdictor/turret");
		baseModel = ModelCache.getInstance().load("objects/units/interdictor/interdictor");
		trackModel = BufferPool.getInstance().getMesh("objects/units/interdictor/track");
		
		//create our bounding volumes and tank controls
		boundingModel = new MeshShape("objects/units/interdictor/bv", bodyFrame, leftFrame);
		boundingVolume = new Sphere(boundingModel.getCenter().getX(), boundingModel.getCenter().getY(), boundingModel.getCenter().getZ(), position.getY() + boundingModel.getRadius());
		propulsion = new TankMotion(this,
				new Sphere("objects/units/interdictor/bv_front"),
				new Sphere("objects/units/interdictor/bv_back"),
				position, transform, boundingVolume,
				bodyFrame, leftFrame, rightFrame,
				0.7f, 0.5f);
		engine = new UnitStatus(this, boundingModel, position, false, -1f, -1f, 0f, boundingModel.getRadius());
		radar = EffectManager.getInstance();

		//load the model drawn once we are destroyed
		destructionEffect = new MeshGroup();
		destructionEffect.load("objects/units/interdictor/destroyed");
	}

	@Override
	public final void onStart() {
		glowEffect.emit(bodyFrame); 		
	}
	
	@Override
	public final Vec3 getBody() {
		return highlightColor;
	}
	
	@Override
	public final void setSpeed(float speed) {
		propulsion.setYaw(speed);
	}
	
	@Override
	public final void steer(float throttle, float steerAmount) {
		// Driving commands are ignored once isSelected() holds, the state the draw methods treat
		// as destroyed.
		if (isSelected()) {
			return;
		}
		
		//and start speeding up
		propulsion.setThrottle(throttle);
	}

	@Override
	public final void moveTo(float dt, Vec3 position) {
		//skip negative steps, and steps while the given position is far away if so flagged
		if (dt < 0f) {
			return;
		}
		if (isDisabled) {
			// 196 is 14 squared, so the position is compared against a 14 unit radius without
			// taking a square root.
			if (position.distanceSquaredTo(this.position) > 196f) {
				return;
			}
		}
		
		//we will slowly rotate our turret
		angle += dt * 0.1f;
		// One subtraction is enough as long as a single step adds at most 360 degrees, which holds
		// for dt up to 3600.
		if (angle > 360f) {
			angle -= 360f;
		}
		
		//update our movement and our status
		propulsion.update(dt);
		engine.adjustBars(dt);
		
		//place the track frame relative to the right frame
		trackFrame.copyFrom(rightFrame);
		trackFrame.translateBy(offset);
		
		//scroll the tracks with our speed, limited to a few rotations
		trackOffset -= dt*propulsion.getSpeed() * 0.08f;
		while (trackOffset < -360f) {
			trackOffset += 360f;
		}
		while (trackOffset > 360f) {
			trackOffset -= 360f;
		}
		
		//emit depending on how much health is left
		glowEffect.update(dt);
		// The checks run from lowest health up, so only one band applies. Below 25, below 50 and
		// below 75 each pick different environment flags, and at 75 or more nothing is emitted.
		if (engine.getHealth() < 25f) {
			glowEffect.setEnvironment(true, false);
			glowEffect.emit(bodyFrame);
		}
		else if (engine.getHealth() < 50f) {
			glowEffect.setEnvironment(false, true);
			glowEffect.emit(bodyFrame);
		}
		else if (engine.getHealth() < 75f) {
			glowEffect.setEnvironment(false, false);
			glowEffect.emit(bodyFrame);
		}
	}

	@Override
	public final void setTarget(Vec3 destination) {
		propulsion.applyTransform(destination);
	}
	
	@Override
	public final Mover getTurret() {
		return this;
	}

	@Override
	public final Target getEngine() {
		return engine;
	}

	@Override
	public final Combatant getSensor() {
		return null;
	}

	@Override
	public final float getMinRange() {
		return engine.getHealth();
	}

	@Override
	public final float getMaxRange() {
		return 0f;
	}

	@Override
	public final boolean canAim() {
		return false;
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
		return false;
	}

	@Override
	public final float getTurretYaw() {
		return propulsion.getSpeed();
	}

	@Override
	public final float getTurretPitch() {
		return propulsion.getHeading();
	}

	@Override
	public final float getGunPitch() {
		return propulsion.getTurretHeading();
	}

	@Override
	public final Bounds getArea() {
		return boundingVolume;
	}

	@Override
	public final Vec3 getMount() {
		return position;
	}

	@Override
	public final Direction getRotation() {
		return transform;
	}

	@Override
	public final void setFlag(boolean flag) {
		if (isSelected()) {
			return;
		}

		//stop moving, update our states and spawn an explosion
		propulsion.resetMotion();
		setStates(true, false, true, false, false);
		radar.drawExplosion(position, true);
	}

	@Override
	public final void setEngaged(boolean flag) {
		if (isSelected()) {
			return;
		}
	}

	@Override
	public final void setDriving(boolean flag) { }

	@Override
	public final void strafe(float x, float z) {
		if (isSelected()) {
			return;
		}
		
		//turn at the given rate
		propulsion.setSteer(z);
	}


	@Override
	public void fire() {
		setStates(true, true, false, true, true);
	}

	@Override
	public void setVisible(boolean flag) { }

	@Override
	public boolean isAlive() {
		return isPlayer;
	}

	@Override
	public UnitKind getState() {
		return UnitKind.INTERDICTOR;
	}

	@Override
	public float getSpeed() {
		return 1f;
	}

	@Override
	public UnitType getStats() {
		return UnitType.INTERDICTOR;
	}

	@Override
	public Vehicle getCrew() {
		return this;
	}

	@Override
	public Ship getGun() {
		return engine;
	}

	@Override
	public Effect getHull() {
		return this;
	}

	@Override
	public void onLoad(GL11 gl) { }

	@Override
	public void onTick2() { }

	@Override
	public void onFinish() {
		//spawn an impact pulse at our status position
		radar.drawImpactPulse(engine.getPosition(), engine.getAngle());
	}

	@Override
	public void onUnloadScene(GL11 gl, Matrix4 view) {
		//draw with the given view matrix unless destroyed
		if (!isSelected()) {
			// The push and pop here restore the caller's modelview matrix after the view and body
			// frame have been applied.
			gl.glPushMatrix();
			view.multGL(gl);
			
			//draw our basic shape to screen
			bodyFrame.multGL(gl);
			hullModel.draw(gl);
			
			//then the rotated turret
			gl.glRotatef(angle, 0f, 1f, 0f);
			turretModel.draw(gl);
			
			gl.glPopMatrix();
		}
	}

	@Override
	public void onLoadScene(GL11 gl, Matrix4 view) {		
		//if we are destroyed
		if (isSelected()) {
			//draw the destruction model
			gl.glPushMatrix();
			bodyFrame.multGL(gl);
			destructionEffect.drawAll(gl);
			gl.glPopMatrix();
		}
		
		//otherwise, draw our normal model
		else {
			//bind our texture
			baseModel.bind(gl);

			//draw our basic shape to screen
			gl.glPushMatrix();
			bodyFrame.multGL(gl);
			hullModel.draw(gl);

			//draw the tracks with their scrolled texture
			gl.glMatrixMode(GL11.GL_TEXTURE);
			gl.glLoadIdentity();
			gl.glTranslatef(0f, trackOffset, 0f);
			trackModel.draw(gl);
			
			//then reset the texture matrix and draw the rotated turret
			gl.glLoadIdentity();
			gl.glMatrixMode(GL11.GL_MODELVIEW);
			// The turret rotation comes after the hull and tracks are drawn, inside the pushed
			// matrix, so only the turret turns by angle.
			gl.glRotatef(angle, 0f, 1f, 0f);
			turretModel.draw(gl);
			
			gl.glPopMatrix();
		}
	}

	@Override
	public void onPreDraw(GL11 gl) {
		engine.render(gl);
	}
}
