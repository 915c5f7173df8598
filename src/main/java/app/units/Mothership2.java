package app.units;

import app.audio.EffectManager;
import app.camera.Beam;
import app.camera.Triggerable;
import app.engine.Actor;
import app.engine.Charger;
import app.engine.Chargeable;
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
import app.graphics.math.Sphere;
import app.graphics.math.Bounds;
import app.graphics.math.Vec3;
import app.scene.SceneRef;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

/**
 * A hovering unit that spins about its y axis, carries three beams 120 degrees apart and a
 * charger, and sinks with a nose dive after setFlag.
 */
public final class Mothership2 extends RenderFlags implements Vehicle2, Vehicle, Actor, Mover, Chargeable {
	private Matrix4 bodyFrame, rotorA, rotorB, rotorC;
	
	private Vec3 position, color, tempVector, redColor, blueColor, magentaColor;
	private Direction transform;

	private float rotation; //how far we are rotated around the y axis
	private float hoverHeight; //texture offset of the lights
	private float tilt; //nose dive rotation while falling
	
	private boolean isHighlighted; //whether the beams are firing
	private boolean isDestroyed; //set when we are fully charged
	private boolean isDocked; //if set, we hover lower and skip the low altitude explosions
	private boolean isJumping; //a flag to take our rotation and turn it into a nose dive
	
	private Texture baseModel; //the texture bound before drawing
	private MeshBuffer hullModel, lightsModel; //our main model and its lights
	private StrobeLight[] sections; //the strobe lights on the body
	
	private Triggerable rotorGlowA, rotorGlowB, rotorGlowC; //beams attached to the rotor frames
	private Charger trailEffect;
	private EffectManager radar; //used to signal where explosions need to happen
	
	private Sphere boundingVolume, collisionShape;
	private UnitStatus engine; //tracks our health
	
	public Mothership2(){
		//our vectors and frames
		position = new Vec3();
		tempVector = new Vec3();
		transform = new Direction();
		color = new Vec3(0.2f, 1f, 0.2f);
		bodyFrame = new Matrix4();
		rotorA = new Matrix4();
		rotorB = new Matrix4();
		rotorC = new Matrix4();
		redColor = new Vec3(1f, 0f, 0f);
		blueColor = new Vec3(0f, 0f, 1f);
		magentaColor = new Vec3(1f, 0f, 1f);
		
		//sixteen strobe light sections
		sections = new StrobeLight[16];
		// isDocked must be false before the closing setTarget call so the initial hover height of
		// 12 is chosen.
		isDocked = false;
		
		//load our models
		baseModel = ModelCache.getInstance().load("objects/units/mothership/mothership");
		hullModel = BufferPool.getInstance().getMesh("objects/units/mothership/mothership");
		lightsModel = BufferPool.getInstance().getMesh("objects/units/mothership/lights");
		boundingVolume = new Sphere("objects/units/mothership/bv");
		// collisionShape and boundingVolume are the same Sphere, so translating either one moves
		// both.
		collisionShape = boundingVolume;

		//teach our sections how to be rotated and offset
		sections[0] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s1").getTransform());
		sections[1] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s2").getTransform());
		sections[2] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s3").getTransform());
		sections[3] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s4").getTransform());
		sections[4] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s5").getTransform());
		sections[5] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s6").getTransform());
		sections[6] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s7").getTransform());
		sections[7] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s8").getTransform());
		sections[8] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s9").getTransform());
		sections[9] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s10").getTransform());
		sections[10] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s11").getTransform());
		sections[11] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s12").getTransform());
		sections[12] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s13").getTransform());
		sections[13] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s14").getTransform());
		sections[14] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s15").getTransform());
		sections[15] = new StrobeLight(bodyFrame, new SceneRef("objects/units/mothership/s16").getTransform());

		//create our status and beams
		engine = new UnitStatus(this, boundingVolume, position, true, 2.4f, 1.5f, -0.7f, boundingVolume.getRadius()-1.3f);
		radar = EffectManager.getInstance();		
		rotorGlowA = new Beam(engine, rotorA, 1.0f, 20.0f);
		rotorGlowB = new Beam(engine, rotorB, 1.0f, 20.0f);
		rotorGlowC = new Beam(engine, rotorC, 1.0f, 20.0f);
		
		//set these to draw
		WorldRenderer.getInstance().registerParts(rotorGlowA);
		WorldRenderer.getInstance().registerParts(rotorGlowB);
		WorldRenderer.getInstance().registerParts(rotorGlowC);
		
		//create our charger
		trailEffect = new Charger(this, position, 0.001f, boundingVolume.getRadius()-1.3f, collisionShape);
			
		//start at our hover height
		setTarget(new Vec3(0f, 12f, 0f));
	}
	
	@Override
	public final void onStart() {
	}
	
	@Override
	public final Vec3 getBody() {
		return color;
	}
	
	@Override
	public final void setSpeed(float speed) {
		rotation = speed;
	}
	
	@Override
	public final void steer(float throttle, float steerAmount) {
		if (isSelected()) {
			return;
		}
	}

	@Override
	public final void moveTo(float dt, Vec3 position) {
		if (dt < 0f) {
			return;
		}
		
		//scroll the lights texture and update our status
		hoverHeight -= dt*0.0003f;
		engine.adjustBars(dt);
		
		//keep rotating
		rotation += dt*0.02f;
		if (rotation > 360f) {
			rotation -= 360f;
		}
		
		//if we are falling down to earth
		if (isJumping) {
			this.position.setY(this.position.getY() - dt*0.001f);
			tilt += dt*0.01f;
		}
		
		//build our body frame
		bodyFrame.setIdentity();
		bodyFrame.translateBy(this.position);
		bodyFrame.rotate(rotation,0f,1f,0f);
		if (isJumping) {
			bodyFrame.rotate(tilt, 1f, 0f, 0f);
		}
		
		//explode once we sink below 10 units unless docked
		if (!isDocked && this.position.getY() < 10f) {
			// The colour vectors double as body space offsets for the explosions. For example,
			// redColor (1,0,0) lands one unit along the body's x axis after transformVector.
			bodyFrame.transformVector(tempVector, redColor);
			radar.drawBigExplosion(tempVector, true);
			bodyFrame.transformVector(tempVector, blueColor);
			radar.drawBigExplosion(tempVector, true);
			bodyFrame.transformVector(tempVector, blueColor);
			radar.drawBigExplosion(tempVector, true);
			setStates(false, false, true, false, false);
		}
		
		//the three beam frames are spread 120 degrees apart
		rotorA.setIdentity();
		rotorA.translateBy(this.position);
		rotorA.rotate(rotation, 0f, 1f, 0f);
		rotorB.setIdentity();
		rotorB.translateBy(this.position);
		rotorB.rotate(rotation + 120f, 0f, 1f, 0f);
		rotorC.setIdentity();
		rotorC.translateBy(this.position);
		rotorC.rotate(rotation + 240f, 0f, 1f, 0f);
		boundingVolume.translate(this.position);
		
		//advance the strobe lights
		for (StrobeLight section : sections) {
			section.advance(dt);
		}
		
		//and charge
		trailEffect.update(dt);
	}
	
	@Override
	public final void setTarget(Vec3 position) {
		//hover lower when docked
		if (isDocked) {
			position.setY(3f);
		}
		else {
			position.setY(12f);
		}
		
		//move ourselves and our collision shape
		this.position.set(position);
		collisionShape.translate(position);
		
		//refresh our frames
		moveTo(0f, this.position);
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 view) {
		//bind our texture
		baseModel.bind(gl);
		
		//draw the hull
		gl.glPushMatrix();
		bodyFrame.multGL(gl);
		hullModel.draw(gl);
		
		//draw the lights with a scrolled texture
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(0f, hoverHeight, 0f);
		// The mode switches back before drawing, so glPopMatrix below pops the modelview stack
		// while the texture scroll stays in effect for the lights.
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		lightsModel.draw(gl);
		gl.glPopMatrix();
		
		//reset the texture matrix
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		//draw the strobe lights
		for (StrobeLight section : sections) {
			section.draw(gl);
		}
	}
	
	@Override
	public final void setEngaged(boolean flag) {
		if (isSelected()) {
			return;
		}
		
		//switch the beams
		rotorGlowA.setFiring(flag);
		rotorGlowB.setFiring(flag);
		rotorGlowC.setFiring(flag);
		// Kept so isEngaged reports the last state given to the beams.
		isHighlighted = flag;
	}

	@Override
	public final void setFlag(boolean flag) {
		if (isSelected()) {
			return;
		}

		//update our states, switch off the beams, explode in three places and start falling
		setStates(true, true, true, false, false);
		rotorGlowA.setFiring(false);
		rotorGlowB.setFiring(false);
		rotorGlowC.setFiring(false);
		bodyFrame.transformVector(tempVector, redColor);
		radar.drawBigExplosion(tempVector, true);
		bodyFrame.transformVector(tempVector, blueColor);
		radar.drawBigExplosion(tempVector, true);
		bodyFrame.transformVector(tempVector, magentaColor);
		radar.drawBigExplosion(tempVector, true);
		isJumping = true;
	}

	@Override
	public final Mover getTurret() {
		return this;
	}

	@Override
	public final Target getEngine() {
		return null;
	}

	@Override
	public final Combatant getSensor() {
		return trailEffect;
	}

	@Override
	public final float getMinRange() {
		return engine.getHealth();
	}

	@Override
	public final float getMaxRange() {
		return engine.getArmor();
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
		return true;
	}

	@Override
	public final float getTurretYaw() {
		return 0f;
	}

	@Override
	public final float getTurretPitch() {
		return rotation;
	}

	@Override
	public final float getGunPitch() {
		return rotation;
	}

	@Override
	public final Bounds getArea() {
		return collisionShape;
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
	public final boolean isEngaged() {
		return isHighlighted;
	}
	
	@Override
	public final void setDriving(boolean flag) { }

	@Override
	public final void strafe(float x, float z) {
		if (isSelected()) {
			return;
		}
	}


	@Override
	public final void fire() {
		setStates(true, true, false, true, true);
	}

	@Override
	public void setVisible(boolean flag) { }

	@Override
	public boolean isAlive() {
		return false;
	}

	@Override
	public UnitKind getState() {
		return UnitKind.MOTHERSHIP;
	}

	@Override
	public float getSpeed() {
		return 1f;
	}

	@Override
	public UnitType getStats() {
		return UnitType.MOTHERSHIP;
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
	public void onPreDraw(GL11 gl) {
		engine.render(gl);
		trailEffect.draw(gl);
	}

	@Override
	public void onTick2() { }

	@Override
	public void onFinish() {
		//spawn an impact pulse at our status position
		radar.drawImpactPulse(engine.getPosition(), engine.getAngle());
	}

	@Override
	public void onUpdate(GL11 gl) {
		engine.renderArmor(gl);
	}

	@Override
	public void onFull() {
		isDestroyed = true;
	}
}
