/*
 * A small destructible prop that plays a collapse animation. draw reads the placement, then loads
 * the shared props1 texture, a mesh sequence and a thin box collider, plus light and emit buffers
 * when the world renderer reports shadows. setFlag starts the collapse once, adds 1 to the
 * building score and plays a sound. While the viewer is within 14 units of the box centre, moveTo
 * then advances collapseProgress to 1. The scene passes draw the sequence at the current progress;
 * the light and emit layers appear only before collapse and while not selected.
 */
package app.scene;

import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.MeshSequence;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.BoundingBox;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

/**
 * Besides the hull, this class exposes itself as the turret and its unit status as both gun and
 * engine.
 */
public final class CollapsingProp extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {
	private Texture baseModel;
	private MeshSequence collapseModel;
	private BoundingBox mesh;
	private Sphere bounds;
	private MeshBuffer lightModel;
	private MeshBuffer emitModel;
	private UnitStatus body;
	private SoundEffect collapseSound;
    private Vec3 startPosition;
    private Vec3 position;
    private Matrix4 transform;
    /**
     * Runs from 0 to 1, picks the sequence frame and is clamped at 1.
     */
    private float collapseProgress;
    private boolean collapsing;

    public CollapsingProp() {
    	super();
    	this.position = new Vec3();
    	this.transform = new Matrix4();
    	this.collapseProgress = 0.0f;
    	this.collapsing = false;
    }
    
    @Override
	public final void onStart() {
	}

	@Override
	public final void moveTo(final float dt, final Vec3 viewer) {
		if (viewer.distanceSquaredTo(this.startPosition) > 14.0f * 14.0f) {
			return;
		}
		// Progress changes only after setFlag has started the collapse.
		if (!this.collapsing) {
			return;
		}
		// Each tick adds the sequence duration times dt. For example, duration 0.001 with dt 16
		// adds 0.016, so about 63 ticks reach 1.
		this.collapseProgress += this.collapseModel.duration * dt;
		if (this.collapseProgress > 1.0f) {
			// Clamping holds the last frame, and the finished state is set through setStates.
			this.collapseProgress = 1.0f;
			this.setStates(true, false, true, false, false);
		}
	}

	@Override
	public final void onLoad(final GL11 gl) {
	}

	@Override
	public final void onLoadScene(final GL11 gl, final Matrix4 view) {
		this.baseModel.bind(gl);
		gl.glPushMatrix();
		this.transform.multGL(gl);
		this.collapseModel.draw(gl, this.collapseProgress);
		gl.glPopMatrix();
	}

	@Override
	public final void draw(final DataSource source, final GL11 gl, final String folder, final String name) {
		source.writeTo(this.transform);
		// The prop_ prefix is stripped, so prop_lamp gives objects/props/lamp, with _light and
		// _emit variants below.
		String path = "objects/props/" + name.replace("prop_", "");
		this.baseModel = ModelCache.getInstance().load("objects/props/props1");
		this.collapseModel = new MeshSequence();
		this.collapseModel.load(path);
		this.transform.extractTranslation(this.position);
		this.position.setY(0.0f);
		// The collider is a box 0.2 wide in X and Z around the flattened point and 1.2 tall.
		// Position (4, 0, 7) gives X 3.9 to 4.1, Y 0 to 1.2 and Z 6.9 to 7.1.
		this.mesh = new BoundingBox(this.position.getX() - 0.1f, this.position.getX() + 0.1f, 0.0f, 1.2f, this.position.getZ() - 0.1f, this.position.getZ() + 0.1f);
        // position becomes the box centre, so the status and the collapse sound use the box
        // midpoint rather than the ground point.
        this.position = mesh.getCenter();
		if (WorldRenderer.getInstance().isShadowed()) {
			// These two buffers are used by onUnload and onDraw.
			this.lightModel = BufferPool.getInstance().getMesh(String.valueOf(path) + "_light");
			this.emitModel = BufferPool.getInstance().getMesh(String.valueOf(path) + "_emit");
		}
		this.body = new UnitStatus(this, this.mesh, this.position, false, -1.0f, -1.0f, 0.0f, this.mesh.getRadius());
		this.collapseSound = SoundManager.getInstance().createOneShot("audio/tiny_collapse");
		final Vec3 center = this.mesh.getCenter();
		this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), this.mesh.getRadius() + center.getY());
		this.startPosition = this.mesh.getCenter();
	}

	@Override
	public final void onTick2() {
	}

	@Override
	public final void onUnload(final GL11 gl) {
		// The light layer is drawn only while the prop is intact and not selected.
		if (!this.isSelected() && !this.collapsing) {
			gl.glPushMatrix();
			this.transform.multGL(gl);
			this.lightModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void onUnloadScene(final GL11 gl, final Matrix4 view) {
		gl.glPushMatrix();
		// This pass applies the given view matrix before the placement, unlike onLoadScene.
		view.multGL(gl);
		this.transform.multGL(gl);
		this.collapseModel.draw(gl, this.collapseProgress);
		gl.glPopMatrix();
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final void onDraw(final GL11 gl) {
		if (!this.isSelected() && !this.collapsing) {
			gl.glPushMatrix();
			this.transform.multGL(gl);
			this.emitModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final UnitType getStats() {
		return UnitType.PROP;
	}

	@Override
	public final void setFlag(final boolean flag) {
		// One-shot guard: the prop is marked collapsing, scores 1, switches state flags and plays
		// the sound at the box centre.
		if (!this.isSelected() && !this.collapsing) {
			++GameSettings.scoreBuilding;
			this.collapsing = true;
			this.setStates(true, true, false, false, false);
			this.collapseSound.play(this.position);
		}
	}

	@Override
	public final UnitKind getState() {
		return UnitKind.PROP;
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
		return this.body;
	}

	@Override
	public final Target getEngine() {
		return this.body;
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
