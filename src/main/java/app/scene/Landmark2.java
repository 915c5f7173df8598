/*
 * Builds a landmark from a transform and one shadow map name read from a DataSource. It loads
 * three model groups that share a base path: the landmark itself, its "_ground" part and its
 * "_trees" part. onLoadScene draws all three under the object transform, alpha-testing only the
 * trees, while onLoad and onUnloadScene draw the shadow buffer at the position alone. Its bounding
 * sphere has a fixed radius of 40 around the position rather than one derived from a mesh. draw
 * must run before the other callbacks.
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.MeshGroup;
import io.DataSource;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Bounds;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

/**
 * A landmark drawn with its ground model and alpha-tested tree model.
 */
public final class Landmark2 extends RenderFlags
	implements GlDrawable, Effect, ObjectParts
{
	private MeshGroup model;
	private MeshGroup groundModel;
	private MeshGroup treesModel;
	private MeshBuffer shadowTexture;

	private Sphere bounds;

	private Vec3 position = new Vec3();
	private Matrix4 transform = new Matrix4();
	private Matrix4 inverseTransform = new Matrix4();

	private Vec3 upA = new Vec3(0, 1, 0);
	private Vec3 upB = new Vec3(0, 1, 0);

	@Override
	public void draw(DataSource is, GL11 gl, String scene, String name)
	{
		is.writeTo(this.transform);
		// Only one name is consumed after the transform, so the DataSource is left positioned
		// right after the shadow name.
		String shadowTexture = is.readName();

		this.transform.transformVector(this.upA, this.upB);
		
		this.transform.extractTranslation(this.position);

		this.model = new MeshGroup();
		this.model.load("objects/landmarks/" + name.replace("lm_", ""));

		this.groundModel = new MeshGroup();
		// With name "lm_x", the three groups load "objects/landmarks/x",
		// "objects/landmarks/x_ground" and "objects/landmarks/x_trees".
		this.groundModel.load("objects/landmarks/" + name.replace("lm_", "") + "_ground");
		
		this.treesModel = new MeshGroup();
		this.treesModel.load("objects/landmarks/" + name.replace("lm_", "") + "_trees");

		// The shadow path keeps the "lm_" prefix that the model paths drop.
		this.shadowTexture = BufferPool.getInstance().getMesh("maps/shadows/" + name + shadowTexture);

		this.transform.invertInto(this.inverseTransform);

		this.bounds = new Sphere(this.position.getX(), this.position.getY(), this.position.getZ(), 40f);
	}

	@Override
	public void onLoad(GL11 gl)
	{
		gl.glPushMatrix();
		gl.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
		this.shadowTexture.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public void onLoadScene(GL11 gl, Matrix4 camera)
	{
		gl.glPushMatrix();
		this.transform.multGL(gl);
		this.model.drawAll(gl);
		this.groundModel.drawAll(gl);
		
		// Alpha testing at 0.5 is enabled only around the trees, so the landmark and ground draw
		// without it, and it is off again before the pop.
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
		gl.glEnable(GL11.GL_ALPHA_TEST);
		this.treesModel.drawAll(gl);
		gl.glDisable(GL11.GL_ALPHA_TEST);
		
		gl.glPopMatrix();
	}

	@Override
	public void onUnloadScene(GL11 gl, Matrix4 camera)
	{
		gl.glPushMatrix();
		
		// Only a translation to the position is applied, so the shadow buffer ignores any rotation
		// or scale in the transform.
		gl.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
		this.shadowTexture.draw(gl);

		gl.glPopMatrix();
	}

	@Override
	public boolean isAlive()
	{
		return true;
	}

	@Override
	public Bounds getArea()
	{
		return this.bounds;
	}


	@Override
	public Effect getHull()
	{
		return this;
	}


	@Override
	public Mover getTurret()
	{
		return null;
	}


	@Override
	public Ship getGun()
	{
		return null;
	}


	@Override
	public app.engine.Target getEngine()
	{
		return null;
	}


	@Override
	public Combatant getSensor()
	{
		return null;
	}


	@Override
	public Vehicle getCrew()
	{
		return null;
	}
}
