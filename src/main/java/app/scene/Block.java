/*
 * Loads a block model plus a second model whose path adds "g", and places both with a transform
 * read from a DataSource. It keeps one bounding sphere at a fixed height over the block's x and z.
 * The name given to draw decides once whether both render passes wrap their drawing in an alpha
 * test at 0.5. draw must run before the render callbacks, which use the models and the flag it
 * sets.
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.graphics.MeshGroup;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

/**
 * A block drawn from its model and a second "g" model.
 * Some blocks are drawn with alpha testing.
 */
public final class Block extends RenderFlags
	implements GlDrawable, Effect, ObjectParts
{
	private MeshGroup model;
	private MeshGroup glowModel;
	private Sphere bounds;

	private Matrix4 transform = new Matrix4();
	private Vec3 offset = new Vec3();

	private boolean alphaTested = false;

	@Override
	public void draw(DataSource is, GL11 gl, String scene, String name)
	{
		// Matching is by prefix, so "block11a" and "block30" are alpha-tested while "block1" and
		// "block2" are not. draw only ever sets alphaTested to true.
		if (name.startsWith("block3") || name.startsWith("block4") || name.startsWith("block5") ||
			name.startsWith("block6") || name.startsWith("block11"))
		{
			this.alphaTested = true;
		}

		is.writeTo(this.transform);
		this.transform.extractTranslation(this.offset);
		this.offset.setY(0);

		this.model = new MeshGroup();
		this.model.load("objects/blocks/" + name);

		this.glowModel = new MeshGroup();
		this.glowModel.load("objects/blocks/" + name + "g");

		// Only x and z of the placement reach the sphere, because offset y was zeroed above.
		this.bounds = new Sphere(this.offset.getX(), 1.7f, this.offset.getZ(), 22);
	}

	@Override
	public void onLoad(GL11 gl)
	{

	}

	/**
	 * Draws both model and glowModel under the object transform alone. When used, the alpha test
	 * is switched on and off around them so it does not reach other objects.
	 */
	@Override
	public void onLoadScene(GL11 gl, Matrix4 camera)
	{
		if (this.alphaTested)
		{
			gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
			gl.glEnable(GL11.GL_ALPHA_TEST);
		}

		gl.glPushMatrix();
		this.transform.multGL(gl);
		this.model.drawAll(gl);
		this.glowModel.drawAll(gl);
		gl.glPopMatrix();
		
		if (this.alphaTested)
		{
			gl.glDisable(GL11.GL_ALPHA_TEST);
		}
	}

	/**
	 * Applies the camera matrix first, then the object transform, and never draws glowModel.
	 * Alpha-tested blocks draw the whole model with 2D texturing on; the others draw only its
	 * drawMeshes part.
	 */
	@Override
	public void onUnloadScene(GL11 gl, Matrix4 camera)
	{
		if (this.alphaTested)
		{
			gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
			gl.glEnable(GL11.GL_ALPHA_TEST);
		}

		gl.glPushMatrix();
		camera.multGL(gl);

		this.transform.multGL(gl);

		if (this.alphaTested)
		{
			gl.glEnable(GL11.GL_TEXTURE_2D);
			this.model.drawAll(gl);
			gl.glDisable(GL11.GL_TEXTURE_2D);
		}
		else
		{
			this.model.drawMeshes(gl);
		}

		gl.glPopMatrix();

		if (this.alphaTested)
		{
			gl.glDisable(GL11.GL_ALPHA_TEST);
		}
	}

	@Override
	public boolean isAlive()
	{
		return true;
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


	@Override
	public Bounds getArea()
	{
		return this.bounds;
	}
}
