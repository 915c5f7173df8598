/*
 * Builds a shop prop from a given matrix shifted by a width. It loads the shop texture, mesh
 * buffer and one-shot sound, plus a light overlay buffer when the world renderer reports shadows.
 * Two static counters give each new Shop the next cell of the shop texture, so the cell a shop
 * shows depends on construction order across all instances. onUpdate draws the shop through a
 * texture matrix holding that cell offset. setFlag, while the shop is not selected, plays the
 * sound, triggers the explosion effect and changes its state flags.
 */
package app.scene;

import app.audio.EffectManager;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Shop extends RenderFlags
	implements Actor, Effect, ObjectParts
{
	/**
	 * Shared by every Shop and advanced once per constructor call; row stays in 0..1 and column in
	 * 0..3.
	 */
	private static int row = 0;
	private static int column = 0;

	private Vec3 position = new Vec3();
	private Matrix4 transform = new Matrix4();
	private Matrix4 inverseTransform = new Matrix4();
	private Matrix4 offset = new Matrix4();

	private Texture shopsModel;
	private MeshBuffer shopModel;
	private SoundEffect shopSound;
	private MeshBuffer lightModel;
	private MeshShape mesh;
	private UnitStatus collider;
	private Sphere bounds;

	public Shop(Matrix4 in, float width)
	{
		// load shops texture
		this.shopsModel = ModelCache.getInstance().load("objects/buildings/shops");

		// load shops model
		this.shopModel = BufferPool.getInstance().getMesh("objects/buildings/shop");
		
		// load sound
		this.shopSound = SoundManager.getInstance().createOneShot("audio/shop");

		// light overlay
		if (WorldRenderer.getInstance().isShadowed())
		{
			this.lightModel = BufferPool.getInstance().getMesh("objects/buildings/shop_light");
		}

		this.transform.copyFrom(in);
		// The width shifts the shop along local x, with fixed y and z offsets. The inverse is
		// taken afterwards so both matrices describe the shifted placement.
		this.transform.translate(width, 0.32f, 0.857f);
		this.transform.invertInto(this.inverseTransform);

		this.transform.transformVector(this.position, Vec3.ZERO);

		this.mesh = new MeshShape("objects/buildings/shop", this.transform, this.inverseTransform);

		// texture atlas offset, cycled across shops
		float offsetX = 0.0f;
		float offsetY = 0.0f;

		// Row picks the x half of the texture and column the y quarter. The first shop gets (0,
		// 0), the second (0, 0.25), the fifth (0.5, 0), and the ninth wraps back to (0, 0), so
		// eight cells repeat.
		if (row == 0)
			offsetX = 0;
		else
			offsetX = 0.5f;

		if (column == 0)
		{
			offsetY = 0;
		}
		else if (column == 1)
		{
			offsetY = 0.25f;
		}
		else if (column == 2)
		{
			offsetY = 0.5f;
		}
		else
		{
			offsetY = 0.75f;
		}

		column++;

		// After column 3, column returns to 0 and row advances; after row 1, row returns to 0.
		if (column > 3)
		{
			column = 0;

			row++;

			if (row > 1)
				row = 0;
		}

		// offset matrix
		this.offset.setIdentity();
		this.offset.translate(offsetX, offsetY, 0);

		// collider state
		this.collider = new UnitStatus(
			this, this.mesh,
			this.position, false, -1, -1, 0,
			this.mesh.getRadius()
		);

		Vec3 center = this.mesh.getCenter();
		// The radius is the centre height plus the mesh radius; centre y 3 and mesh radius 5 give
		// 8.
		this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.mesh.getRadius());
	}

	@Override
	public void onStart()
	{

	}

	@Override
	public void onTick2()
	{

	}

	@Override
	public void onUnload(GL11 gl)
	{
		// The light overlay is drawn only in fast mode, under the full shop transform.
		if (GameSettings.fastMode)
		{
			gl.glPushMatrix();
			this.transform.multGL(gl);
			this.lightModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public void onFinish()
	{

	}

	@Override
	public UnitType getStats()
	{
		return UnitType.PROP;
	}

	@Override
	public void onUpdate(GL11 gl)
	{
		gl.glColor4f(1, 1, 1, 1);

		// The offset goes into the texture matrix, not the modelview, so it shifts texture
		// coordinates onto this shop's cell.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		this.offset.loadGL(gl);

		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();

		this.transform.multGL(gl);

		this.shopsModel.bind(gl);
		this.shopModel.draw(gl);

		gl.glPopMatrix();

		// Resetting the texture matrix to identity keeps this shop's cell offset from shifting the
		// textures of whatever draws next.
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		// Hands the color back to GlColor after the opaque white set for the shop.
		GlColor.applyColor(gl);
	}

	/**
	 * The flag value is ignored; the body runs only while isSelected() is false.
	 */
	@Override
	public void setFlag(boolean flag)
	{
		if (!isSelected())
		{
			this.shopSound.play(this.position);

			EffectManager.getInstance().drawShopExplosion(this.transform);

			setStates(false, false, true, false, false);
		}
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
	public UnitKind getState()
	{
		return UnitKind.PROP;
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
		return this.collider;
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
