/*
 * Loads one block model, places it with a transform read from a DataSource, and draws it with
 * alpha testing at 0.5. It draws either with its own transform only or with the camera matrix and
 * 2D texturing added on top. draw must run first, because it creates the model and both bounding
 * spheres that the render callbacks and getters use. Both spheres sit at the transform's x and z
 * with fixed heights, so the transform's own height never moves them.
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.graphics.MeshGroup;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class AirObstacle extends RenderFlags
	implements GlDrawable, Effect, Target, ObjectParts
{
	private MeshGroup model;
	private Sphere bounds;
	private Bounds farBounds;

	private Matrix4 transform = new Matrix4();
	private Vec3 offset = new Vec3();

	@Override
	public void draw(DataSource is, GL11 gl, String scene, String name)
	{
		is.writeTo(this.transform);
		this.transform.extractTranslation(this.offset);
		// Zeroing y means only the horizontal position reaches the spheres; a translation of (5,
		// 9, -3) gives centres (5, 1.7, -3) and (5, 12, -1.8).
		this.offset.setY(0);

		this.model = new MeshGroup();
		this.model.load("objects/blocks/" + name);

		this.bounds = new Sphere(this.offset.getX(), 1.7f, this.offset.getZ(), 22);
		this.farBounds = new Sphere(this.offset.getX(), 12, this.offset.getZ() + 1.2f, 0.6f);
	}

	@Override
	public void onLoad(GL11 gl)
	{

	}

	/**
	 * The push and pop keep this object's matrix out of the next drawable. The alpha test is
	 * disabled afterwards so later objects are not clipped at 0.5.
	 */
	@Override
	public void onLoadScene(GL11 gl, Matrix4 camera)
	{
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
		gl.glEnable(GL11.GL_ALPHA_TEST);

		gl.glPushMatrix();
		this.transform.multGL(gl);
		this.model.drawAll(gl);
		gl.glPopMatrix();

		gl.glDisable(GL11.GL_ALPHA_TEST);
	}

	/**
	 * Unlike onLoadScene, this pass applies the camera matrix itself before the object transform,
	 * and enables 2D texturing only around this model.
	 */
	@Override
	public void onUnloadScene(GL11 gl, Matrix4 camera)
	{
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
		gl.glEnable(GL11.GL_ALPHA_TEST);

		gl.glPushMatrix();
		camera.multGL(gl);

		this.transform.multGL(gl);

		gl.glEnable(GL11.GL_TEXTURE_2D);
		this.model.drawAll(gl);
		gl.glDisable(GL11.GL_TEXTURE_2D);

		gl.glPopMatrix();

		gl.glDisable(GL11.GL_ALPHA_TEST);
	}

	@Override
	public void onTick()
	{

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
	public Bounds getTerrain()
	{
		return this.farBounds;
	}


	@Override
	public UnitKind getState()
	{
		return UnitKind.AIROBSTACLE;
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


	/**
	 * Returns this object as the Target; every other class in this package returns null here.
	 */
	@Override
	public app.engine.Target getEngine()
	{
		return this;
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
