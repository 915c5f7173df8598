/*
 * A destructible landmark building. draw reads the placement and two name suffixes, then loads the
 * intact and debris meshes, the shadow and diffuse buffers, a collision shape and four corner fire
 * emitters. moveTo runs only when the viewer is within 14 units of rangeCenter; it sinks the
 * intact model after collapse and drives the fires from body health. setFlag triggers the collapse
 * once, adds to the shared building score and spawns effects. The draw callbacks shift the model,
 * shadow and diffuse layers by the same offsetY, and all of them need draw to have run first.
 */
package app.scene;

import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Labeled;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.MeshGroup;
import app.graphics.ModelCache;
import app.graphics.GlColor;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.MeshShape;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Building2 extends RenderFlags implements Mover, GlDrawable, Actor, Effect, Labeled, ObjectParts {
	private MeshGroup model;
	private MeshBuffer shadow;
	private MeshBuffer diffuse;
	private Texture gradient;
	private MeshGroup descModel;
	private MeshShape mesh;
	private Sphere bounds;
	private UnitStatus body;
	private EffectManager renderer;
	private FireEmitter panel1;
	private FireEmitter panel2;
	private FireEmitter panel3;
	private FireEmitter panel4;
    private Vec3 position;
    private Matrix4 transform;
    private Matrix4 localTransform;
    /**
     * Vertical shift applied to the intact model, shadow and diffuse layer while sinking; it is
     * reset to 0 once sinking ends.
     */
    private float offsetY;
    /**
     * done is set by setFlag when the building is destroyed; sunk is set once the intact model has
     * dropped below -4 and is no longer drawn.
     */
    private boolean done;
    private boolean sunk;
    /**
     * Grows each tick during sinking, so the drop accelerates from zero.
     */
    private float fallSpeed;
    /**
     * rangeCenter starts as a unit up vector and is overwritten in draw by transforming localUp.
     */
    private Vec3 rangeCenter;
    private Vec3 localUp;
    private boolean ready;
    /**
     * Returned by getLabel.
     */
    private String kind;
    /**
     * The four corner matrices anchor the fire emitters, and pointA and pointB anchor the two
     * collapse effects.
     */
    private Matrix4 cornerA;
    private Matrix4 cornerB;
    private Matrix4 cornerC;
    private Matrix4 cornerD;
    private Matrix4 pointA;
    private Matrix4 pointB;

    public Building2() {
    	super();
    	this.position = new Vec3();
    	this.transform = new Matrix4();
    	this.localTransform = new Matrix4();
    	this.offsetY = 0.0f;
    	this.done = false;
    	this.sunk = false;
    	this.fallSpeed = 0.0f;
    	this.rangeCenter = new Vec3(0.0f, 1.0f, 0.0f);
    	this.localUp = new Vec3(0.0f, 1.0f, 0.0f);
    	this.ready = false;
    	this.pointA = new Matrix4();
    	this.pointB = new Matrix4();
    	this.kind = "arc";
    	this.cornerA = new Matrix4();
		this.cornerB = new Matrix4();
		this.cornerC = new Matrix4();
		this.cornerD = new Matrix4();
		this.ready = true;
    }

	@Override
	public final void onStart() {
	}

	@Override
	public final String getLabel() {
		return this.kind;
	}

	@Override
	public final void moveTo(final float dt, final Vec3 viewer) {
		// no updates while the viewer is more than 14 units away
		if (viewer.distanceSquaredTo(this.rangeCenter) > 14.0f * 14.0f) {
			return;
		}
		// Sinking starts at fallSpeed 0, so the first tick with dt 16 moves nothing and raises the
		// speed to 0.000016. The drop then grows each tick until offsetY passes -4.
		if (this.done && !this.sunk) {
			this.offsetY -= this.fallSpeed * dt;
			this.fallSpeed += 0.000001f * dt;
			// Past -4 the model counts as sunk. offsetY is reset because nothing drawn with that
			// offset is shown any more, and the state flags are updated.
			if (this.offsetY < -4.0f) {
				this.done = true;
				this.sunk = true;
				this.offsetY = 0.0f;
				setStates(true, false, true, false, false);
			}
		}
		// Each emitter has its own thresholds: panel1 runs below 99, panel2 below 90, and panels 3
		// and 4 below 70. Within each, a lower threshold switches setEnvironment from (false,
		// true) to (true, false). At health 40, panel1 ends on (true, false), while panel2 and
		// panels 3 and 4 get only (false, true).
		final float health = this.body.getHealth();
		if (health < 99.0f) {
			if (health < 90.0f) {
				this.panel1.setEnvironment(false, true);
			}
			if (health < 50.0f) {
				this.panel1.setEnvironment(true, false);
			}
			// Emission is anchored to the corner matrix and is followed by an update with the same
			// dt.
			this.panel1.emit(this.cornerA);
			this.panel1.update(dt);
		}
		if (health < 90.0f) {
			if (health < 80.0f) {
				this.panel2.setEnvironment(false, true);
			}
			if (health < 15.0f) {
				this.panel2.setEnvironment(true, false);
			}
			this.panel2.emit(this.cornerB);
			this.panel2.update(dt);
		}
		if (health < 70.0f) {
			if (health < 60.0f) {
				this.panel3.setEnvironment(false, true);
				this.panel4.setEnvironment(false, true);
			}
			if (health < 25.0f) {
				this.panel3.setEnvironment(true, false);
				this.panel4.setEnvironment(true, false);
			}
			this.panel3.emit(this.cornerC);
			this.panel3.update(dt);
			this.panel4.emit(this.cornerD);
			this.panel4.update(dt);
		}
	}

	@Override
	public final void draw(final DataSource source, final GL11 gl, final String folder, final String name) {
		source.writeTo(this.transform);
		// The first name suffixes the shadow buffer key and the second the diffuse key, so the
		// stream order matters.
		final String byName = source.readName();
		final String byName2 = source.readName();
		// rangeCenter is the placed point one unit up, which the range check measures from.
		this.transform.transformVector(this.rangeCenter, this.localUp);
		// The full translation, including height, is kept here for the shadow passes and the unit
		// status.
		this.transform.extractTranslation(this.position);
		this.model = new MeshGroup();
		// The lm_ prefix is stripped for mesh paths but kept in the buffer keys. For example,
		// lm_tower loads objects/landmarks/tower and tower_des, and its diffuse key starts
		// maps/diffuses/lm_tower.
		this.model.load("objects/landmarks/" + name.replace("lm_", ""));
		this.descModel = new MeshGroup();
		this.descModel.load("objects/landmarks/" + name.replace("lm_", "") + "_des");
		this.gradient = ModelCache.getInstance().load("utils/gradient");
		this.diffuse = BufferPool.getInstance().getMesh("maps/diffuses/" + name + byName2);
		this.shadow = BufferPool.getInstance().getMesh("maps/shadows/" + name + byName);
		// The inverse placement is handed to MeshShape together with the forward matrix.
		this.transform.invertInto(this.localTransform);
		(this.mesh = new MeshShape(this.transform, this.localTransform)).load("objects/landmarks/" + name.replace("lm_", ""));
		this.body = new UnitStatus(this, this.mesh, this.position, false, -1.0f, -1.0f, 0.0f, this.mesh.getRadius());
		this.renderer = EffectManager.getInstance();
		final Vec3 center = this.mesh.getCenter();
		// The radius adds the centre height to the mesh radius; a centre at height 2 with mesh
		// radius 5 gives 7.
		this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), this.mesh.getRadius() + center.getY());
		this.pointA.copyFrom(this.transform);
		// pointA and pointB sit one unit back and forward along local Z; setFlag uses them for the
		// two collapse effects.
		this.pointA.translate(0.0f, 0.0f, -1.0f);
		this.pointB.copyFrom(this.transform);
		this.pointB.translate(0.0f, 0.0f, 1.0f);

		// Each corner shifts the placement by (±1.3, 0, ±1) and pairs with one emitter in moveTo:
		// A with panel1, B with panel2, C with panel3, D with panel4.
		this.cornerA.copyFrom(this.transform);
		this.cornerA.translateBy(new Vec3(1.3f, 0.0f, 1.0f));
		this.cornerB.copyFrom(this.transform);
		this.cornerB.translateBy(new Vec3(-1.3f, 0.0f, 1.0f));
		this.cornerC.copyFrom(this.transform);
		this.cornerC.translateBy(new Vec3(1.3f, 0.0f, -1.0f));
		this.cornerD.copyFrom(this.transform);
		this.cornerD.translateBy(new Vec3(-1.3f, 0.0f, -1.0f));
		// panel1 differs from the others only in its last constructor argument.
		this.panel1 = new FireEmitter(false, false, false, true);
		this.panel2 = new FireEmitter(false, false, false, false);
		this.panel3 = new FireEmitter(false, false, false, false);
		this.panel4 = new FireEmitter(false, false, false, false);
	}

	@Override
	public final void onLoad(final GL11 gl) {
		gl.glPushMatrix();
		// The shadow is placed by world position only, without the placement rotation, is lowered
		// by offsetY, and is skipped once sunk.
		gl.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
		if (!this.sunk) {
			gl.glTranslatef(0.0f, this.offsetY, 0.0f);
			this.shadow.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public final void onLoadScene(final GL11 gl, final Matrix4 view) {
		gl.glPushMatrix();
		this.transform.multGL(gl);
		// Shade scales linearly with health as 0.2 + 0.008 × health, so 100 gives 1.0 and 0 gives
		// 0.2.
		final float shade = 0.2f + 0.01f * this.body.getHealth() * 0.8f;
		gl.glColor4f(shade, shade, shade, 1.0f);
		// Debris is drawn from the moment done is set, before the offset translation, so it stays
		// in place while the intact model sinks through it.
		if (this.done) {
			this.descModel.drawAll(gl);
		}
		if (!this.sunk) {
			gl.glTranslatef(0.0f, this.offsetY, 0.0f);
			this.model.drawAll(gl);
		}
		gl.glPopMatrix();
		// Restores the draw colour after the health shade.
		GlColor.applyColor(gl);
	}

	@Override
	public final void onTick2() {
	}

	public final Vec3 getPosition() {
		return this.position;
	}

	@Override
	public final void onUnloadScene(final GL11 gl, final Matrix4 view) {
		gl.glPushMatrix();
		gl.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
		// Same shadow rule as onLoad: lowered by offsetY and dropped after sinking.
		if (!this.sunk) {
			gl.glTranslatef(0.0f, this.offsetY, 0.0f);
			this.shadow.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public final void onFinish() {
		// Smoke puffs come only from a building that has not been destroyed.
		if (!this.done && !this.sunk) {
			this.renderer.drawSmokePuff(this.body.getPosition(), this.body.getAngle());
		}
	}

	@Override
	public final UnitType getStats() {
		return UnitType.BUILDING;
	}

	@Override
	public final void setFlag(final boolean flag) {
		// The guard makes destruction one-shot: after done is set, further calls change neither
		// the score nor the effects. Each destruction adds 10 to GameSettings.scoreBuilding.
		if (!this.done && !this.sunk) {
			final int scoreBuilding = GameSettings.scoreBuilding;
			final int scoreAlliedBuilding = 10;
			final int total = scoreBuilding;
			GameSettings.scoreBuilding = total + scoreAlliedBuilding;
			if (this.ready) {
				this.renderer.drawCollapse(this.pointA);
				this.renderer.drawCollapse(this.pointB);
			}
			else {
				this.renderer.drawCollapse(this.transform);
			}
			this.done = true;
		}
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.BUILDING;
	}

	@Override
	public final Effect getHull() {
		return this;
	}

	@Override
	public final void onPostDraw(final GL11 gl) {
		gl.glPushMatrix();
		this.transform.multGL(gl);
		// The diffuse layer is drawn at 1.01 scale in model space, with the gradient texture bound
		// and the sink offset applied.
		gl.glScalef(1.01f, 1.01f, 1.01f);
		this.gradient.bind(gl);
		if (!this.sunk) {
			gl.glTranslatef(0.0f, this.offsetY, 0.0f);
			this.diffuse.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public final Mover getTurret() {
		return this;
	}

	@Override
	public final Ship getGun() {
		// The unit status doubles as the gun part.
		return this.body;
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
		return true;
	}

	@Override
	public final Bounds getArea() {
		return this.bounds;
	}
}
