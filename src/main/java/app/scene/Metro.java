/*
 * A destructible metro prop with three meshes. draw loads the intact metro, a metro2 layer and a
 * destroyed mesh, and builds a collision shape from the metro mesh. setFlag starts destruction
 * once, adding 1 to the building score and spawning a looped small collapse and a big explosion.
 * While the viewer is within 14 units of the shape centre, moveTo then lowers the intact meshes to
 * -1 along local Y. The draw passes choose between the intact and destroyed meshes from moving and
 * isSelected.
 */
package app.scene;

import app.audio.EffectManager;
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
import app.graphics.GlColor;
import app.graphics.MeshGroup;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.MeshShape;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Metro extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {
	private MeshGroup metroModel;
	private MeshGroup metro2Model;
	private MeshGroup destroyedModel;
	private MeshShape mesh;
	private Sphere bounds;
	private UnitStatus body;
    private Vec3 startPosition;
    private Vec3 position;
    private Matrix4 transform;
    private Matrix4 localTransform;
    private boolean moving;
    /**
     * Runs from 0 down to -1 while moving and lowers the intact meshes.
     */
    private float slideOffset;

    public Metro() {
    	super();
    	this.position = new Vec3();
    	this.transform = new Matrix4();
    	this.localTransform = new Matrix4();
    	this.moving = false;
    	this.slideOffset = 0.0f;
    }
    
    @Override
	public final void onStart() {
	}

	@Override
	public final void moveTo(final float dt, final Vec3 viewer) {
		if (viewer.distanceSquaredTo(this.startPosition) > 14.0f * 14.0f) {
			return;
		}
		if (!this.moving) {
			return;
		}
		// The slide is 0.0012 per unit of dt; with dt 16 that is 0.0192 per tick, so about 53
		// ticks reach -1.
		this.slideOffset -= 0.0012f * dt;
		if (this.slideOffset < -1.0f) {
			// Clamped at -1, and the finished state is set through setStates.
			this.slideOffset = -1.0f;
			this.setStates(true, false, true, false, false);
		}
	}

	@Override
	public final void draw(final DataSource source, final GL11 gl, final String folder, final String name) {
		source.writeTo(this.transform);
		this.metroModel = new MeshGroup();
		this.metroModel.load("objects/props/metro");
		this.metro2Model = new MeshGroup();
		this.metro2Model.load("objects/props/metro2");
		this.destroyedModel = new MeshGroup();
		this.destroyedModel.load("objects/props/metro_destroyed");
		this.transform.extractTranslation(this.position);
		this.position.setY(0.0f);
		this.transform.invertInto(this.localTransform);
        this.mesh = new MeshShape("objects/props/metro", this.transform, this.localTransform);
        // The sphere uses the flattened X and Z with 0 and 1.0 as its other arguments, regardless
        // of mesh size.
        this.bounds = new Sphere(this.position.getX(), 0.0f, this.position.getZ(), 1.0f);
		this.body = new UnitStatus(this, this.mesh, this.position, false, -1.0f, -1.0f, 0.0f, this.mesh.getRadius());
		// The shape centre is what moveTo measures the viewer range from.
		this.startPosition = this.mesh.getCenter();
	}

	@Override
	public final void onLoad(final GL11 gl) {
	}

	@Override
	public final void onLoadScene(final GL11 gl, final Matrix4 view) {
		// The intact metro is drawn unless selected, lowered by slideOffset while moving.
		if (!this.isSelected()) {
			gl.glPushMatrix();
			this.transform.multGL(gl);
			if (this.moving) {
				gl.glTranslatef(0.0f, this.slideOffset, 0.0f);
			}
			this.metroModel.drawAll(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void onTick2() {
	}

	@Override
	public final void onUnloadScene(final GL11 gl, final Matrix4 view) {
		// Drawn only before destruction and while not selected, with the view matrix applied
		// before the placement.
		if (!this.moving && !this.isSelected()) {
			gl.glPushMatrix();
			view.multGL(gl);
			this.transform.multGL(gl);
			if (this.moving) {
				gl.glTranslatef(0.0f, this.slideOffset, 0.0f);
			}
			this.metroModel.drawAll(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final void onDrawScene(final GL11 gl, final Matrix4 view) {
		// Same guard as onUnloadScene, but this pass draws the metro2 layer.
		if (!this.moving && !this.isSelected()) {
			gl.glPushMatrix();
			view.multGL(gl);
			this.transform.multGL(gl);
			if (this.moving) {
				gl.glTranslatef(0.0f, this.slideOffset, 0.0f);
			}
			this.metro2Model.drawAll(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final UnitType getStats() {
		return UnitType.PROP;
	}

	@Override
	public final void onUpdate(final GL11 gl) {
		// Once destruction starts, or while selected, the destroyed mesh is drawn at the
		// placement. metro2 is still drawn on top unless selected, in full white, with the colour
		// restored afterwards.
		if (this.moving || this.isSelected()) {
			gl.glPushMatrix();
			this.transform.multGL(gl);
			this.destroyedModel.drawAll(gl);
			gl.glPopMatrix();
		}
		if (!this.isSelected()) {
			gl.glPushMatrix();
			this.transform.multGL(gl);
			if (this.moving) {
				gl.glTranslatef(0.0f, this.slideOffset, 0.0f);
			}
			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
			this.metro2Model.drawAll(gl);
			GlColor.applyColor(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void setFlag(final boolean flag) {
		// One-shot guard: scores 1, sets moving, spawns both effects and then switches the state
		// flags.
		if (!this.isSelected() && !this.moving) {
			final int scoreBuilding = GameSettings.scoreBuilding;
			final int step = 1;
			GameSettings.scoreBuilding = step + scoreBuilding;
			this.moving = true;
			EffectManager.getInstance().drawSmallCollapseLoop(this.transform);
			EffectManager.getInstance().drawBigExplosion(this.position, false);
			this.setStates(true, true, false, false, false);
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
