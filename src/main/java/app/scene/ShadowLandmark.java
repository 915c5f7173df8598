/*
 * Builds a landmark from a transform and two map names read from a DataSource, storing only the
 * shadow map. Its bounding sphere comes from a collision mesh loaded from the same path as the
 * model. onLoadScene draws the model with the full transform, while onLoad and onUnloadScene draw
 * the shadow buffer translated to the position alone. Every callback uses fields that draw
 * creates, so draw has to be called first.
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
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class ShadowLandmark extends RenderFlags
	implements GlDrawable, Effect, ObjectParts
{
	private MeshGroup model;
	private MeshBuffer shadowTexture;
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
		// The shadow name comes first in the stream; the next read advances past the diffuse name,
		// so whatever reads afterwards does not get it.
		String shadowTexture = is.readName();
		// the diffuse map name is read but not used
		is.readName();

		this.transform.transformVector(this.upA, this.upB);
		
		this.transform.extractTranslation(this.position);

		this.model = new MeshGroup();
		this.model.load("objects/landmarks/" + name.replace("lm_", ""));

		this.shadowTexture = BufferPool.getInstance().getMesh("maps/shadows/" + name + shadowTexture);

		this.transform.invertInto(this.inverseTransform);

		// The inverse was filled just above because the MeshShape takes both matrices. The shape
		// then loads from the model's path, for example "objects/landmarks/x" for "lm_x".
		this.mesh = new MeshShape(this.transform, this.inverseTransform);
		this.mesh.load("objects/landmarks/" + name.replace("lm_", ""));

		Vec3 center = this.mesh.getCenter();
		// The radius is the centre height plus the mesh radius; centre y 3 and mesh radius 5 give
		// 8.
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
		
		// Only a translation is applied, so the shadow ignores the transform's rotation.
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
