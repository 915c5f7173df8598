/*
 * Animates and draws a windmill landmark that can be knocked down. draw reads a transform and two
 * map names, loads the mill, neon, wing and "des" model groups and the shadow and diffuse buffers,
 * and builds a collision mesh, a UnitStatus and the bounds. moveTo turns the wings while a target
 * is in range, and once setFlag has set opened it sinks the mill with growing speed until broken
 * is set. Until broken, the render callbacks draw shadow, body, blended neons and wings, and the
 * diffuse overlay, each shifted by height. The "des" model appears once opened or broken. draw
 * must run before any other callback.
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
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.graphics.BufferPool;
import app.graphics.GlColor;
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
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Windmill extends RenderFlags
	implements Mover, GlDrawable, Actor, Effect, ObjectParts
{
	private MeshGroup model;
	private MeshGroup neonModel;
	private MeshGroup wingsModel;
	private MeshBuffer shadowTexture;
	private MeshBuffer diffuseTexture;
	private Texture gradientTexture;
	private MeshGroup desModel;
	private MeshShape mesh;
	private Sphere bounds;
	private UnitStatus collider;
	private EffectManager clock;

	/**
	 * Wing rotation in degrees, kept below 360 by moveTo.
	 */
	private float angle;

	private Vec3 position = new Vec3();
	private Matrix4 transform = new Matrix4();
	private Matrix4 inverseTransform = new Matrix4();

	/**
	 * Vertical shift for the sinking parts: 0 while standing, falling toward -4 while the mill
	 * sinks.
	 */
	private float height = 0;

	/**
	 * opened is set by setFlag; broken is set when sinking finishes, and from then on the drawing
	 * guarded by !broken stops.
	 */
	private boolean opened = false;
	private boolean broken = false;
	private float speed = 0;

	/**
	 * Passed through the transform in draw together with localUp, and then used by moveTo as the
	 * point the target's distance is measured from.
	 */
	private Vec3 rangeCenter = new Vec3(0, 1, 0);
	private Vec3 localUp = new Vec3(0, 1, 0);

	@Override
	public void onStart()
	{

	}

	@Override
	public void moveTo(float dt, Vec3 target)
	{
		// only animate when the target is close enough
		if (target.distanceSquaredTo(this.rangeCenter) > 196)
		{

		}
		else
		{
			// With dt 16, the wings turn 0.4 degrees per call.
			this.angle += dt / 40;

			if (this.angle > 360)
				this.angle -= 360;

			// sink the mill with increasing speed until it is fully down
			if (this.opened && !this.broken)
			{
				// Speed starts at 0, so the first step moves nothing. With dt 16, speed grows by
				// 0.000016 each call, so the drop accelerates.
				this.height -= this.speed * dt;

				this.speed += 0.000001f * dt;

				// Below -4 the mill becomes broken and height returns to 0. The guarded parts stop
				// drawing, and the "des" model, which ignores height, stays.
				if (this.height < -4)
				{
					this.opened = true;
					this.broken = true;

					this.height = 0;
				}
			}
		}
	}

	@Override
	public void draw(DataSource is, GL11 gl, String scene, String name)
	{
		is.writeTo(this.transform);
		
		String shadowTexture = is.readName();
		String diffuseTexture = is.readName();

		this.transform.transformVector(this.rangeCenter, this.localUp);

		this.transform.extractTranslation(this.position);

		this.model = new MeshGroup();
		this.model.load("objects/landmarks/moulin");

		this.neonModel = new MeshGroup();
		this.neonModel.load("objects/landmarks/moulin_neons");

		this.wingsModel = new MeshGroup();
		this.wingsModel.load("objects/landmarks/moulin_wings");

		this.gradientTexture = ModelCache.getInstance().load("utils/gradient");

		this.diffuseTexture = BufferPool.getInstance().getMesh("maps/diffuses/" + name + diffuseTexture);
		this.shadowTexture = BufferPool.getInstance().getMesh("maps/shadows/" + name + shadowTexture);

		this.desModel = new MeshGroup();
		this.desModel.load("objects/landmarks/moulin_des");

		this.transform.invertInto(this.inverseTransform);

		this.mesh = new MeshShape(this.transform, this.inverseTransform);
		this.mesh.load("objects/landmarks/" + name.replace("lm_", ""));

		// getGun returns this collider, and onFinish reads its position and angle.
		this.collider = new UnitStatus(this, this.mesh, this.position, false, -1, -1, 0, this.mesh.getRadius());
		this.clock = EffectManager.getInstance();

		Vec3 center = this.mesh.getCenter();
		this.bounds = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + this.mesh.getRadius());
	}

	@Override
	public void onLoad(GL11 gl)
	{
		if (!this.broken)
		{
			gl.glPushMatrix();
			gl.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
			gl.glTranslatef(0, this.height, 0);

			this.shadowTexture.draw(gl);

			gl.glPopMatrix();
		}
	}

	@Override
	public void onLoadScene(GL11 gl, Matrix4 camera)
	{
		if (!this.broken)
		{
			gl.glColor4f(1, 1, 1, 1);
			
			gl.glPushMatrix();
			this.transform.multGL(gl);
	
			gl.glTranslatef(0, this.height, 0);
	
			this.model.drawAll(gl);
	
			gl.glPopMatrix();
			
			GlColor.applyColor(gl);
		}
		
		if (this.opened || this.broken)
		{
			// The "des" model uses the transform without the height shift, so it stays put while
			// the body above it sinks.
			gl.glPushMatrix();
			this.transform.multGL(gl);
			
			this.desModel.drawAll(gl);
			
			gl.glPopMatrix();
		}
	}

	@Override
	public void onTick2()
	{

	}

	@Override
	public void onUnloadScene(GL11 gl, Matrix4 camera)
	{
		if (!this.broken)
		{
			gl.glPushMatrix();
			gl.glTranslatef(this.position.getX(), this.position.getY(), this.position.getZ());
			gl.glTranslatef(0, this.height, 0);
	
			this.shadowTexture.draw(gl);
	
			gl.glPopMatrix();
		}
	}

	@Override
	public void onFinish()
	{
		this.clock.drawSmokePuff(this.collider.getPosition(), this.collider.getAngle());
	}

	@Override
	public UnitType getStats()
	{
		return UnitType.BUILDING;
	}

	@Override
	public void onUpdate(GL11 gl)
	{
		if (!this.broken)
		{
			// Blending is enabled here so that the alpha set for the wings below takes effect; it
			// is disabled again at the end.
			gl.glEnable(GL11.GL_BLEND);
			gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
			
			gl.glColor4f(1, 1, 1, 1);
	
			gl.glPushMatrix();
			this.transform.multGL(gl);
	
			gl.glTranslatef(0, this.height, 0);
	
			this.neonModel.drawAll(gl);
	
			gl.glTranslatef(0.36f, 2.9f, 0);

			// The rotation axis tilts with height: at 0 it is the z axis, and at -4 it is (-4, 0,
			// 1).
			gl.glRotatef(-this.angle, this.height, 0, 1);

			gl.glTranslatef(this.height / 4, 0, -this.height / 4);
	
			// Alpha falls with height, giving 1 at 0, 0.5 at -2 and 0 at -4, so the wings fade as
			// the mill sinks.
			gl.glColor4f(1, 1, 1, this.height / 4 + 1);
	
			this.wingsModel.drawAll(gl);
	
			gl.glPopMatrix();
			
			GlColor.applyColor(gl);
			gl.glDisable(GL11.GL_BLEND);
		}
	}

	@Override
	public void setFlag(boolean flag)
	{
		// The opened guard makes the 10-point score bonus and the collapse effect happen at most
		// once per windmill.
		if (!this.opened && !isSelected())
		{
			GameSettings.scoreBuilding += 10;

			this.clock.drawCollapse(this.transform);
			this.opened = true;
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
		return UnitKind.BUILDING;
	}


	@Override
	public Effect getHull()
	{
		return this;
	}


	@Override
	public void onPostDraw(GL11 gl)
	{
		if (!this.broken)
		{
			gl.glPushMatrix();
			this.transform.multGL(gl);
	
			this.gradientTexture.bind(gl);
			
			gl.glTranslatef(0, this.height, 0);
	
			this.diffuseTexture.draw(gl);
			
			gl.glPopMatrix();
		}
	}


	@Override
	public Mover getTurret()
	{
		// Returns this object, whose moveTo holds the animation; every other class in this package
		// returns null here.
		return this;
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
