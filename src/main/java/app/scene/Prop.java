/*
 * A static prop that swaps from an intact to a destroyed mesh. draw reads the placement, uses the
 * shared props2 texture, and fetches the intact and _destroyed buffers plus a collision shape and
 * bounding sphere. When the prop is not selected, setFlag spawns a shop explosion and switches the
 * state flags. Both draw passes pick the destroyed buffer whenever isSelected is true. No score is
 * added here.
 */
package app.scene;

import app.audio.EffectManager;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Actor;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.MeshShape;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Prop extends RenderFlags implements GlDrawable, Actor, Effect, ObjectParts {
	private Texture baseModel;
	private MeshBuffer destroyedModel;
	private MeshBuffer intactModel;
	private MeshShape mesh;
	private Sphere bounds;
	private UnitStatus body;
    private Vec3 position;
    private Matrix4 transform;
    private Matrix4 localTransform;

    public Prop() {
    	super();
    	this.position = new Vec3();
    	this.transform = new Matrix4();
    	this.localTransform = new Matrix4();
    }
    
    @Override
	public final void onStart() {
	}

	@Override
	public final void draw(final DataSource source, final GL11 gl, final String folder, final String name) {
		source.writeTo(this.transform);
		this.baseModel = ModelCache.getInstance().load("objects/props/props2");
		// The prop_ prefix is stripped, so prop_crate reads objects/props/crate and
		// objects/props/crate_destroyed.
		final String path = "objects/props/" + name.replace("prop_", "");
		this.intactModel = BufferPool.getInstance().getMesh(path);
		this.destroyedModel = BufferPool.getInstance().getMesh(String.valueOf(path) + "_destroyed");
        this.transform.extractTranslation(this.position);
        this.transform.invertInto(this.localTransform);
        this.mesh = new MeshShape(path, this.transform, this.localTransform);
        this.body = new UnitStatus(this, this.mesh, this.position, false, -1.0F, -1.0F, 0.0F, this.mesh.getRadius());
        Vec3 center = this.mesh.getCenter();
        // The radius adds the centre height to the mesh radius; a centre at height 1 with radius 2
        // gives 3.
        this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(),
                                 center.getY() + this.mesh.getRadius());
	}

	@Override
	public final void onTick2() {
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final void onDrawScene(final GL11 gl, final Matrix4 view) {
		this.baseModel.bind(gl);
		gl.glPushMatrix();
		// This pass applies the given view matrix first; onUpdate draws the same choice without
		// it.
		view.multGL(gl);
		this.transform.multGL(gl);
		if (this.isSelected()) {
			this.destroyedModel.draw(gl);
		}
		else {
			this.intactModel.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public final UnitType getStats() {
		return UnitType.PROP;
	}

	@Override
	public final void onUpdate(final GL11 gl) {
		this.baseModel.bind(gl);
		gl.glPushMatrix();
		this.transform.multGL(gl);
		if (this.isSelected()) {
			this.destroyedModel.draw(gl);
		}
		else {
			this.intactModel.draw(gl);
		}
		gl.glPopMatrix();
	}

	@Override
	public final void setFlag(final boolean flag) {
		// Acts only while not selected, so repeated hits do not repeat the explosion.
		if (!this.isSelected()) {
			EffectManager.getInstance().drawShopExplosion(this.transform);
			this.setStates(true, false, true, false, false);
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
		// Returns null; this class does not implement Mover.
		return null;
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
