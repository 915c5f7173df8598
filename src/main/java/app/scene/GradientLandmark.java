/*
 * Builds a landmark from a transform and two map names read in order from a DataSource. The model
 * and collision mesh load from "objects/landmarks/" with "lm_" removed, while the shadow and
 * diffuse buffers keep the full name with the read suffix appended. onLoad and onUnloadScene draw
 * the shadow buffer translated to the landmark's position, without its rotation. The model, and in
 * onPostDraw the diffuse buffer over the gradient texture, are drawn with the full transform. draw
 * must come first, because every other callback uses what it loads.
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
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

/**
 * A landmark with a shadow map and a diffuse map drawn over a gradient texture.
 */
public final class GradientLandmark extends RenderFlags
	implements GlDrawable, Effect, ObjectParts
{
	private MeshGroup model;
	private MeshBuffer shadowTexture;
	private MeshBuffer diffuseTexture;
	private Texture gradientTexture;
	private MeshShape mesh;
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
		// The shadow name is read first and the diffuse name second; swapping these reads would
		// pair each map with the other's file.
		String shadowTexture = is.readName();
		String diffuseTexture = is.readName();

		this.transform.transformVector(this.upA, this.upB);
		
		this.transform.extractTranslation(this.position);

		this.model = new MeshGroup();
		// For name "lm_x" this loads "objects/landmarks/x". The map paths below keep the prefix,
		// giving "maps/shadows/lm_x" followed by the shadow name.
		this.model.load("objects/landmarks/" + name.replace("lm_", ""));

		this.gradientTexture = ModelCache.getInstance().load("utils/gradient");

		this.diffuseTexture = BufferPool.getInstance().getMesh("maps/diffuses/" + name + diffuseTexture);
		this.shadowTexture = BufferPool.getInstance().getMesh("maps/shadows/" + name + shadowTexture);

		// The inverse is filled before the MeshShape is built, because the shape is given both
		// matrices.
		this.transform.invertInto(this.inverseTransform);

		this.mesh = new MeshShape(this.transform, this.inverseTransform);
		this.mesh.load("objects/landmarks/" + name.replace("lm_", ""));

		Vec3 center = this.mesh.getCenter();
		// The radius adds the centre's height to the mesh radius; centre y 3 and mesh radius 5
		// give radius 8 around the centre.
		this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.mesh.getRadius());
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
		gl.glPopMatrix();
	}

	@Override
	public void onUnloadScene(GL11 gl, Matrix4 camera)
	{
		gl.glPushMatrix();
		
		gl.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
		this.shadowTexture.draw(gl);

		gl.glPopMatrix();
	}

	/**
	 * Binds the gradient texture before drawing, so the diffuse buffer is drawn with it under the
	 * full transform.
	 */
	@Override
	public void onPostDraw(GL11 gl)
	{
		gl.glPushMatrix();
		this.transform.multGL(gl);
		
		this.gradientTexture.bind(gl);
		this.diffuseTexture.draw(gl);
		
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
