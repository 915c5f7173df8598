/*
 * Places a static ground mesh: draw reads a placement matrix and a height from the data stream,
 * loads the named mesh and builds a bounding sphere, and onLoadScene then renders the mesh under
 * that matrix. Among its parts only the hull is set, to itself, and it always reports alive.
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
import app.graphics.MeshGroup;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Ground2 extends RenderFlags implements GlDrawable, Effect, ObjectParts {
	private MeshGroup model;
	private float height;
	private Vec3 position = new Vec3();
	private Matrix4 transform = new Matrix4();
	private Sphere bounds;
	
	@Override
	public final void draw(DataSource data, GL11 gl, String resourceName, String objectName) {
		// Reads must follow the stream layout: the matrix first, then the height float.
		data.writeTo(transform);
		height = data.readFloat();
		
		model = new MeshGroup();
		model.load("objects/grounds/" + objectName);
		
		transform.extractTranslation(position);
		float placedX = position.getX();
		// X of the stored position is forced to 0; the bounds keep the placed x.
		position.setX(0f);
		
		// The fourth value adds the height to the placed Y, so a ground placed at y 2 with height
		// 3 gets 5, while the second value is fixed at 0.
		bounds = new Sphere(placedX, 0f, position.getZ(), position.getY() + height);
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 intermediate) {
		gl.glPushMatrix();
		transform.multGL(gl);
		model.drawAll(gl);
		gl.glPopMatrix();
	}

	@Override
	public final Effect getHull() {
		return this;
	}

	@Override
	public final Mover getTurret() {
		return null;
	}

	@Override
	public final Ship getGun() {
		return null;
	}

	@Override
	public final Target getEngine() {
		return null;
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
		// Null until draw has run.
		return bounds;
	}

}
