/*
 * A stationary unit that draws an armor mesh group and a scrolling-texture lights mesh, carries
 * nine strobe lights, and drives three fire emitters that switch on as health falls. setTarget
 * places it on the ground and rebuilds the world transform and the three emitter anchor matrices
 * from it. moveTo then advances the texture scroll, the status bars, the strobes and the emitters,
 * reading health from the shared UnitStatus. onLoadScene draws with the texture matrix offset, and
 * onUnloadScene draws the same meshes under a caller-supplied matrix. The emitters read anchors
 * that only setTarget fills, so placement has to happen before they are emitted.
 */
package app.units;

import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.engine.Actor;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.Combatant;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import app.scene.SceneRef;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Mothership extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect {

	private Vec3 position = new Vec3();
	private Direction orientation = new Direction();
	private Matrix4 transform = new Matrix4();
	/**
	 * Sphere loaded from the asset; setTarget translates it, and UnitStatus is built over it.
	 */
	private Sphere boundingVolume;
	/**
	 * Same center as boundingVolume with three times its radius, e.g. radius 2 gives 6; getArea
	 * reports this larger sphere.
	 */
	private Sphere collisionVolume;
	private MeshGroup armor;
	private UnitStatus entity;
	/**
	 * Set by setSpeed and used as the rotation angle about Y in setTarget. getTurretPitch and
	 * getGunPitch also return it.
	 */
	private float heading;
	private EffectManager minimap;
	private Vec3 lightColor;
	private FireEmitter lightControlA;
	private FireEmitter lightControlB;
	private FireEmitter lightControlC;
	private Matrix4 lightNodeA;
	private Matrix4 lightNodeB;
	private Matrix4 lightNodeC;
	private StrobeLight[] turrets;
	private Texture body;
	private MeshBuffer lights;
	/**
	 * Texture V offset, lowered by 0.0001 per ms in moveTo; after 1000 ms it is -0.1.
	 */
	private float height;

	public Mothership() {
		this.lightColor = new Vec3(0.2f, 1.0f, 0.2f);
		this.turrets = new StrobeLight[9];
		this.lightNodeA = new Matrix4();
		this.lightNodeB = new Matrix4();
		this.lightNodeC = new Matrix4();
		this.body = ModelCache.getInstance().load("objects/units/mothership/mothership");
		this.armor = new MeshGroup();
		this.armor.load("objects/units/cmothership/cmothership");
		this.lights = BufferPool.getInstance().getMesh("objects/units/cmothership/lights");
		this.boundingVolume = new Sphere("objects/units/cmothership/bv");
		this.collisionVolume = new Sphere(this.boundingVolume.getCenter().getX(), this.boundingVolume.getCenter().getY(), this.boundingVolume.getCenter().getZ(), this.boundingVolume.getRadius() * 3.0f);
		// Each strobe gets this ship's transform instance plus the transform of its named scene
		// node. setTarget rewrites that instance in place and never replaces it.
		this.turrets[0] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s3").getTransform());
		this.turrets[1] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s4").getTransform());
		this.turrets[2] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s5").getTransform());
		this.turrets[3] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s6").getTransform());
		this.turrets[4] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s11").getTransform());
		this.turrets[5] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s12").getTransform());
		this.turrets[6] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s13").getTransform());
		this.turrets[7] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s14").getTransform());
		this.turrets[8] = new StrobeLight(this.transform, new SceneRef("objects/units/cmothership/s15").getTransform());
		this.entity = new UnitStatus(this, this.boundingVolume, this.position, true, 2.4f, 1.5f, -0.7f, this.boundingVolume.getRadius() - 1.3f);
		this.minimap = EffectManager.getInstance();
		// Only emitter A differs in the last constructor flag; B and C are built alike.
		this.lightControlA = new FireEmitter(false, false, false, true);
		this.lightControlB = new FireEmitter(false, false, false, false);
		this.lightControlC = new FireEmitter(false, false, false, false);
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final Vec3 getBody() {
		return this.lightColor;
	}

	@Override
	public final void setSpeed(float value) {
		this.heading = value;
	}

	@Override
	public final void steer(float dx, float dy) {
	}

	@Override
	public final void moveTo(float deltaMs, Vec3 unused) {
		// A negative frame delta skips the whole update, so timers never run backwards.
		if (deltaMs < 0) {
			return;
		}
		height -= 0.0001f * deltaMs;
		entity.adjustBars(deltaMs);
		for (StrobeLight turret : turrets) {
			turret.advance(deltaMs);
		}
		// The emitters start at different health levels: A below 99, B below 90, C below 70. Each
		// then gets a second and third setEnvironment call at lower levels. For example, at health
		// 55 A gets (false, true), B gets (false, true) and C gets (false, true); at 10 all three
		// also get (true, false) after that.
		float health = entity.getHealth();
		if (health < 99.0f) {
			if (health < 90.0f) {
				lightControlA.setEnvironment(false, true);
			}
			if (health < 50.0f) {
				lightControlA.setEnvironment(true, false);
			}
			lightControlA.emit(lightNodeA);
			lightControlA.update(deltaMs);
		}
		if (health < 90.0f) {
			if (health < 80.0f) {
				lightControlB.setEnvironment(false, true);
			}
			if (health < 15.0f) {
				lightControlB.setEnvironment(true, false);
			}
			lightControlB.emit(lightNodeB);
			lightControlB.update(deltaMs);
		}
		if (health < 70.0f) {
			if (health < 60.0f) {
				lightControlC.setEnvironment(false, true);
			}
			if (health < 25.0f) {
				lightControlC.setEnvironment(true, false);
			}
			lightControlC.emit(lightNodeC);
			lightControlC.update(deltaMs);
		}
	}

	@Override
	public final void setTarget(Vec3 position) {
		// The caller's vector is changed: its Y is forced to 0 before it is copied, so the ship
		// always sits on the ground plane.
		position.setY(0.0f);
		this.position.set(position);
		collisionVolume.translate(position);
		boundingVolume.translate(position);
		// The transform is rebuilt from identity on each call, so a new heading from setSpeed only
		// shows after the next setTarget.
		transform.setIdentity();
		transform.translateBy(this.position);
		transform.rotate(heading, 0.0f, 1.0f, 0.0f);
		// The three emitter anchors start from the finished transform and are shifted by fixed
		// offsets, each at height 0.5.
		lightNodeA.copyFrom(transform);
		lightNodeA.translateBy(new Vec3(1.0f, 0.5f, 1.0f));
		lightNodeB.copyFrom(transform);
		lightNodeB.translateBy(new Vec3(0.0f, 0.5f, -1.0f));
		lightNodeC.copyFrom(transform);
		lightNodeC.translateBy(new Vec3(-1.0f, 0.5f, 1.0f));
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 frustum) {
		gl.glPushMatrix();
		transform.multGL(gl);
		armor.drawAll(gl);
		// Scroll the body texture over time
		gl.glMatrixMode(GL10.GL_TEXTURE);
		// The scroll is applied only to the texture matrix, then the mode returns to modelview for
		// the draw.
		gl.glLoadIdentity();
		gl.glTranslatef(0.0f, height, 0.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The body texture is bound just before the lights mesh. The armor group draws with
		// whatever was bound earlier.
		body.bind(gl);
		lights.draw(gl);
		gl.glPopMatrix();
		// Resetting the texture matrix after the pop keeps the strobes and any later draws from
		// inheriting the scroll.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		for (StrobeLight turret : turrets) {
			turret.draw(gl);
		}
	}

	@Override
	public final void setEngaged(boolean offset) {
	}

	@Override
	public final void onTick2() {
	}

	@Override
	public final float getSpeed() {
		return 1.0f;
	}

	@Override
	public final void strafe(float dx, float dy) {
	}

	@Override
	public final void onUnloadScene(GL11 gl, Matrix4 frustum) {
		gl.glPushMatrix();
		// Here the passed matrix is multiplied in ahead of the ship transform, with no texture
		// bind or scroll.
		frustum.multGL(gl);
		transform.multGL(gl);
		armor.drawAll(gl);
		lights.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public final void setVisible(boolean fill) {
	}

	@Override
	public final void onFinish() {
		// The pulse is placed from the status object's position and angle, not from this class's
		// own fields.
		minimap.drawImpactPulse(entity.getPosition(), entity.getAngle());
	}

	@Override
	public final void fire() {
		setStates(true, true, false, true, true);
	}

	@Override
	public final void setDriving(boolean dx) {
	}

	@Override
	public final UnitType getStats() {
		return UnitType.MOTHERSHIP;
	}

	@Override
	public final void onUpdate(GL11 gl) {
		entity.renderArmor(gl);
	}

	@Override
	public final void setFlag(boolean shown) {
		// Has no effect while selected; otherwise it sets the state flags and spawns a large
		// explosion at the current position.
		if (!isSelected()) {
			setStates(true, false, true, false, false);
			minimap.drawBigExplosion(position, true);
		}
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.MOTHERSHIP;
	}

	@Override
	public final void onPreDraw(GL11 gl) {
		entity.render(gl);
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
		return entity;
	}

	@Override
	public final Target getEngine() {
		return entity;
	}

	@Override
	public final Combatant getSensor() {
		return null;
	}

	@Override
	public final Vehicle getCrew() {
		return this;
	}

	@Override
	public final boolean isAlive() {
		return true;
	}

	@Override
	public final Bounds getArea() {
		return collisionVolume;
	}

	/**
	 * The range getters report the status object's health and armor values.
	 */
	@Override
	public final float getMinRange() {
		return entity.getHealth();
	}

	@Override
	public final float getMaxRange() {
		return entity.getArmor();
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
	public final boolean isEngaged() {
		return false;
	}

	@Override
	public final float getTurretYaw() {
		return 0.0f;
	}

	@Override
	public final float getTurretPitch() {
		return heading;
	}

	@Override
	public final float getGunPitch() {
		return heading;
	}

	@Override
	public final Vec3 getMount() {
		return position;
	}

	@Override
	public final Direction getRotation() {
		return orientation;
	}
}
