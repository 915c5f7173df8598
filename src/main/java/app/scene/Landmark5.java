/*
 * Places a landmark. draw reads a placement matrix and two map names from the data stream,
 * registers two obstacle volumes with the world renderer, and loads the mesh, the shadow and
 * diffuse buffers, a gradient texture and a collision shape. The render callbacks all use that
 * state: onLoadScene draws the mesh under the full matrix, onLoad and onUnloadScene draw the
 * shadow buffer, and onPostDraw overlays the diffuse buffer with the gradient bound.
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
import app.engine.WorldRenderer;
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

public final class Landmark5 extends RenderFlags implements GlDrawable, Effect, ObjectParts {
	private MeshGroup landmarkMesh;
	private MeshBuffer shadowBuffer;
	private MeshBuffer diffuseBuffer;
	private Texture gradientTexture;
	private MeshShape meshShape;
	private Sphere terrain;
	private Vec3 position = new Vec3();
	private Matrix4 transform = new Matrix4();
	private Matrix4 uvTransform = new Matrix4();
	private Vec3 upVector = new Vec3(0f, 1f, 0f);
	private Vec3 normal = new Vec3(0f, 1f, 0f);
	
	@Override
	public final void draw(DataSource data, GL11 gl, String name, String icon) {
		// Stream order: the matrix, then the shadow map name, then the diffuse map name.
		data.writeTo(transform);
		String shadowFile = data.readName();
		String diffuseFile = data.readName();
		
		transform.transformVector(upVector, normal);
		transform.extractTranslation(position);
		
		// Both obstacle volumes come from fixed paths whatever the icon, and are shifted by the
		// translation extracted just above, so that extraction must come first.
		Sphere barrier1 = new Sphere("objects/landmarks/sacrecoeur_bv1");
		barrier1.translate(position);
		WorldRenderer.getInstance().registerParts(new AirObstacle2(this, barrier1));
		
		Sphere barrier2 = new Sphere("objects/landmarks/sacrecoeur_bv2");
		barrier2.translate(position);
		WorldRenderer.getInstance().registerParts(new AirObstacle2(this, barrier2));
		
		landmarkMesh = new MeshGroup();
		// The "lm_" prefix is dropped only for mesh paths: icon "lm_tower" loads
		// "objects/landmarks/tower", while the map paths below keep "lm_tower".
		landmarkMesh.load("objects/landmarks/" + icon.replace("lm_", ""));
		
		gradientTexture = ModelCache.getInstance().load("utils/gradient");
		
		diffuseBuffer = BufferPool.getInstance().getMesh("maps/diffuses/" + icon + diffuseFile);
		shadowBuffer = BufferPool.getInstance().getMesh("maps/shadows/" + icon + shadowFile);
		
		// uvTransform must hold the inverse before MeshShape receives it.
		transform.invertInto(uvTransform);
		meshShape = new MeshShape(transform, uvTransform);
		meshShape.load("objects/landmarks/" + icon.replace("lm_", ""));
		
		Vec3 center = meshShape.getCenter();
		terrain = new Sphere(center.getX(), center.getY(), center.getZ(), center.getY() + meshShape.getRadius());
	}

	@Override
	public final void onLoad(GL11 gl) {
		gl.glPushMatrix();
		// Only the placement translation is applied, so the shadow buffer ignores the matrix's
		// rotation and scale.
		gl.glTranslatef(position.getX(), position.getY(), position.getZ());
		shadowBuffer.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 intermediate) {
		gl.glPushMatrix();
		transform.multGL(gl);
		landmarkMesh.drawAll(gl);
		gl.glPopMatrix();
	}

	@Override
	public final void onUnloadScene(GL11 gl, Matrix4 intermediate) {
		gl.glPushMatrix();
		gl.glTranslatef(position.getX(), position.getY(), position.getZ());
		shadowBuffer.draw(gl);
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
		return terrain;
	}

	@Override
	public final void onPostDraw(GL11 gl) {
		gl.glPushMatrix();
		transform.multGL(gl);
		// The overlay is drawn 1% larger than the mesh on every axis about the object origin; a
		// vertex 10 units out lands at 10.1.
		gl.glScalef(1.01f, 1.01f, 1.01f);
		gradientTexture.bind(gl);
		diffuseBuffer.draw(gl);
		gl.glPopMatrix();
	}

}
