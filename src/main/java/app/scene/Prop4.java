/*
 * Places a destructible prop with a scrolling ad panel. draw reads a placement matrix, loads
 * textures and the base, ad and debris buffers, and builds a mesh shape, a status object and a
 * bounding sphere, with a random starting phase and quarter scroll. While the given position is
 * within 14 units, moveTo either steps the ad scroll or, once setFlag has triggered the collapse,
 * sinks the body by up to one unit. The draw passes skip the body for selected props and show
 * debris when triggered or selected.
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
import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Prop4 extends RenderFlags implements Mover, GlDrawable, Actor, Effect, ObjectParts {	
	private Texture propModel;
	private Texture destroyedModel;
	private MeshBuffer baseModel;
	private MeshBuffer adsModel;
	private MeshBuffer destroyedTexture;
	private MeshShape projector;
	private Sphere bounds;
	private UnitStatus unitStatus;

	private Vec3 extent;
	private Vec3 position = new Vec3();
	private Matrix4 transform = new Matrix4();
	private Matrix4 uvTransform = new Matrix4();
	private Matrix4 textureMatrix = new Matrix4();
	
	private float scroll = 0f;
	private float scrollOffset = 0f;
	private float phase;
	private boolean triggered = false;
	private float fallOffset = 0f;
	
	@Override
	public final void onStart() {		
	}

	@Override
	public final void moveTo(float translation, Vec3 newPosition) {
		// 196 is 14 squared, measured from the mesh shape's center stored in draw.
		if(newPosition.distanceSquaredTo(extent) > 196f) return;
		
		if(triggered) {
			// Sinks the body: at translation 20 per call the drop is 0.024 per call and reaches
			// the -1 clamp after 42 calls.
			fallOffset -= 0.0012f * translation;
			if(fallOffset < -1f) {
				fallOffset = -1f;
				// States are set on every call made while clamped, not only the first.
				setStates(true, false, true, false, false);
			}
		} else {		
			// The ad waits 10000 units of translation, then slides a quarter width over 2500 more
			// units (0.25 / 0.0001) before snapping to the next quarter and waiting again.
			phase += translation;
			if(phase > 10000f) {
				scrollOffset += 0.0001f * translation;
				if(scrollOffset > 0.25f) {
					scrollOffset = 0.25f;
					phase = 0f;
					
					scroll += scrollOffset;
					// Keeps scroll within 0 to 1: 0.75 + 0.25 gives exactly 1 and is kept, while a
					// later 1.25 becomes 0.25.
					if(scroll > 1f) scroll -= 1f;
					scrollOffset = 0f;
				}
				textureMatrix.setIdentity();
				textureMatrix.translate(scroll + scrollOffset, 0f, 0f);
			}
		}
	}

	@Override
	public final void draw(DataSource data, GL11 gl, String resourceName, String objectName) {
		data.writeTo(transform);
	
		propModel = ModelCache.getInstance().load("objects/props/props1");
		destroyedModel = ModelCache.getInstance().load("objects/buildings/destroyed");
		
		String baseFile = "objects/props/" + objectName.replace("prop_", "");
		baseModel = BufferPool.getInstance().getMesh(baseFile);
		adsModel = BufferPool.getInstance().getMesh(baseFile + "_ads");
		destroyedTexture = BufferPool.getInstance().getMesh(baseFile+"_destroyed");
		
		transform.extractTranslation(position);
		transform.invertInto(uvTransform);
		projector = new MeshShape(baseFile,	transform, uvTransform);
		
		// A random starting phase keeps props out of step; the scroll snaps to the quarter at or
		// below the offset, e.g. 0.6 gives phase 6000 and scroll 0.5.
		float offset = (float)Math.random();
		phase = offset * 10000f;
		if(offset < 0.25f) {
			scroll = 0f;
		} else if(offset < 0.5f) {
			scroll = 0.25f;
		} else if(offset < 0.75f) {
			scroll = 0.5f;
		} else {
			scroll = 0.75f;
		}
		textureMatrix.setIdentity();
		textureMatrix.translate(scroll, 0f, 0f);
		
		unitStatus = new UnitStatus(this, projector, position, false, -1f, -1f, 0f, projector.getRadius());
		Vec3 physics = projector.getCenter();
		bounds = new Sphere(physics.getX(), physics.getY(), physics.getZ(), physics.getY() + projector.getRadius());
		// Reference point for moveTo's distance check.
		extent = projector.getCenter();
	}

	@Override
	public final void onLoad(GL11 gl) {
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 intermediate) {
		// draw the debris model
		if(triggered || isSelected()) {
			// Reached once triggered, and always while the prop is selected.
			destroyedModel.bind(gl);
			gl.glPushMatrix();
			transform.multGL(gl);
			destroyedTexture.draw(gl);
			gl.glPopMatrix();
		}
		// draw the body
		if(!isSelected()) {
			propModel.bind(gl);
			gl.glPushMatrix();
			// Here the drop is applied before the placement matrix, so it moves along world Y; the
			// other passes apply it after, in the prop's own frame.
			if(triggered)
				gl.glTranslatef(0f, fallOffset, 0f);
			transform.multGL(gl);
			baseModel.draw(gl);
			gl.glPopMatrix();
		}
	}

	@Override
	public final void onTick2() {
	}

	@Override
	public final void onUnloadScene(GL11 gl, Matrix4 intermediate) {
		// Selected props skip this pass entirely.
		if(isSelected())
			return;
		
		gl.glPushMatrix();
		// intermediate goes ahead of the placement matrix, so the prop is drawn in whatever frame
		// the caller passes.
		intermediate.multGL(gl);
		transform.multGL(gl);
		if(triggered)
			gl.glTranslatef(0f, fallOffset, 0f);
		baseModel.draw(gl);
		adsModel.draw(gl);
		gl.glPopMatrix();
	}

	@Override
	public final void onFinish() {
	}

	@Override
	public final UnitType getStats() {
		return UnitType.PROP;
	}
	
	@Override
	public final void onUpdate(GL11 gl) {
		if(isSelected()) return;
		
		// scroll the ads texture through the texture matrix
		gl.glMatrixMode(GL10.GL_TEXTURE);
		textureMatrix.loadGL(gl);
		// Back to modelview before the push so the placement applies to geometry; the texture
		// matrix is reset to identity at the end so later textured draws are not shifted.
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glColor4f(1f, 1f, 1f, 1f);
		propModel.bind(gl);
		gl.glPushMatrix();
			transform.multGL(gl);
			if(triggered)
				gl.glTranslatef(0f, fallOffset, 0f);
			adsModel.draw(gl);
		gl.glPopMatrix();
		GlColor.applyColor(gl);
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
	
	@Override
	public final void setFlag(boolean turn) {
		// The turn argument is ignored; any call starts the collapse, plays the effect at the
		// placement and sets states.
		triggered = true;
		EffectManager.getInstance().drawSmallCollapseLoop(transform);
		setStates(true, true, false, false, false);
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
		// Gun and engine both resolve to the same status object built in draw.
		return unitStatus;
	}

	@Override
	public final Target getEngine() {
		return unitStatus;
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
		return bounds;
	}

}
