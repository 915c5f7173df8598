/*
 * Places a decorative ornament whose model is picked by a static counter shared by every instance,
 * so consecutive constructions step through a fixed sequence. Any damage, heal or health call
 * starts a fall; moveTo then advances the drop and tilt while the position passed in is within 14
 * units, and onUpdate draws the mesh shifted, rotated and faded by those values. It exposes itself
 * as hull, turret and gun, and reports one sphere as area and another as terrain.
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitType;
import app.graphics.GlColor;
import app.graphics.MeshGroup;
import app.graphics.RandomTable;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class Ornament extends RenderFlags implements Mover, Effect, Ship, ObjectParts {
	/**
	 * Shared across all instances and all four branches of the constructor; each construction
	 * advances it by one.
	 */
	private static int currentLight = 0;
	
	private Vec3 position = new Vec3();
	private Matrix4 transform = new Matrix4();
	private float fallOffset = 0f;
	private float fallAngle = 0f;
	/**
	 * Tilt rate in degrees per unit of translation; a table value of 0.25 gives (1 - 0.5) / 20 =
	 * 0.025.
	 */
	private float velocity = 0f;
	private boolean falling = false;
	
	private MeshGroup ornamentMesh;
	private Sphere terrain;
	private Sphere objective;
	private Vec3 universe;
	
	public Ornament(Matrix4 placement, float x, boolean forward, boolean chequered) {
		velocity = (1f - 2f * RandomTable.nextValue()) / 20f;
		transform.copyFrom(placement);
		transform.translate(x, 1.5239999f, 0.857f);
		transform.transformVector(position, Vec3.ZERO);

		ornamentMesh = new MeshGroup();
		// successive instances cycle through the ornament models
		if(chequered) {
			// Forward cycles 18 slots, 0 to 17; backward cycles 11, 0 to 10.
			if(forward) {
				switch(currentLight) {
				case 0:
					ornamentMesh.load("objects/ornaments/front1"); break;
				case 1: 
					ornamentMesh.load("objects/ornaments/neon1"); break;
				case 2:
					ornamentMesh.load("objects/ornaments/front2"); break;
				case 3:
					ornamentMesh.load("objects/ornaments/neon2"); break;
				case 4:
					ornamentMesh.load("objects/ornaments/front3"); break;
				case 5:
					ornamentMesh.load("objects/ornaments/front4"); break;
				case 6:
					ornamentMesh.load("objects/ornaments/neon3"); break;
				case 7:
					ornamentMesh.load("objects/ornaments/front5"); break;
				case 8:
					ornamentMesh.load("objects/ornaments/neon4"); break;
				case 9:
					ornamentMesh.load("objects/ornaments/front6"); break;
				case 10:
					ornamentMesh.load("objects/ornaments/neon5"); break;
				case 11:
					ornamentMesh.load("objects/ornaments/front8"); break;
				case 12:
					ornamentMesh.load("objects/ornaments/neon6"); break;
				case 13:
					ornamentMesh.load("objects/ornaments/neon7"); break;
				case 14:
					ornamentMesh.load("objects/ornaments/neon8"); break;
				case 15:
					ornamentMesh.load("objects/ornaments/front12"); break;
				case 16:
					ornamentMesh.load("objects/ornaments/neon9"); break;
				case 17:
					ornamentMesh.load("objects/ornaments/front13"); break;
				default:
					break;
				}
				// Wraps after slot 17, so the 19th forward instance in a row reuses slot 0.
				if(++currentLight > 17) currentLight = 0;
			} else {
				switch(currentLight) {
				case 0:
					ornamentMesh.load("objects/ornaments/front1"); break;
				case 1:
					ornamentMesh.load("objects/ornaments/front2"); break;
				case 2:
					ornamentMesh.load("objects/ornaments/neon4"); break;
				case 3:
					ornamentMesh.load("objects/ornaments/neon5"); break;
				case 4:
					ornamentMesh.load("objects/ornaments/front7"); break;
				case 5:
					ornamentMesh.load("objects/ornaments/front9"); break;
				case 6:
					ornamentMesh.load("objects/ornaments/neon7"); break;
				case 7:
					ornamentMesh.load("objects/ornaments/front10"); break;
				case 8:
					ornamentMesh.load("objects/ornaments/front11"); break;
				case 9:
					ornamentMesh.load("objects/ornaments/neon9"); break;
				case 10:
					ornamentMesh.load("objects/ornaments/front13"); break;
				default:
					break;
				}
				// The counter is shared with the 18-slot branches: if it is above 10 when this
				// branch runs, the switch hits default, nothing loads and the counter resets to 0.
				if(++currentLight > 10) currentLight = 0;
			}
		} else {
			// Non-chequered branches load only the neon models, at the same slots as the chequered
			// ones; slots that would hold a front model leave the mesh empty but still advance the
			// counter.
			if(forward) {				
				switch(currentLight) {
				case 0:
					break;
				case 1: 
					ornamentMesh.load("objects/ornaments/neon1"); break;
				case 2:
					break;
				case 3:
					ornamentMesh.load("objects/ornaments/neon2"); break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					ornamentMesh.load("objects/ornaments/neon3"); break;
				case 7:
					break;
				case 8:
					ornamentMesh.load("objects/ornaments/neon4"); break;
				case 9:
					break;
				case 10:
					ornamentMesh.load("objects/ornaments/neon5"); break;
				case 11:
					break;
				case 12:
					ornamentMesh.load("objects/ornaments/neon6"); break;
				case 13:
					ornamentMesh.load("objects/ornaments/neon7"); break;
				case 14:
					ornamentMesh.load("objects/ornaments/neon8"); break;
				case 15:
					break;
				case 16:
					ornamentMesh.load("objects/ornaments/neon9"); break;
				case 17:
					break;
				default:
					break;
				}
				if(++currentLight > 17) currentLight = 0;
			} else {				
				switch(currentLight) {
				case 0:
					break;
				case 1:
					break;
				case 2:
					ornamentMesh.load("objects/ornaments/neon4"); break;
				case 3:
					ornamentMesh.load("objects/ornaments/neon5"); break;
				case 4:
					break;
				case 5:
					break;
				case 6:
					ornamentMesh.load("objects/ornaments/neon7"); break;
				case 7:
					break;
				case 8:
					break;
				case 9:
					ornamentMesh.load("objects/ornaments/neon9"); break;
				case 10:
					break;
				default:
					break;
				}
				if(++currentLight > 10) currentLight = 0;
			}
		}
		
		terrain = new Sphere(position.getX(), position.getY(), position.getZ(), .5f);
		// The objective's fourth value is the ornament's Y plus the 0.5 radius, e.g. 3.5 at y 3.
		objective = new Sphere(position.getX(), position.getY(), position.getZ(), position.getY() + terrain.getRadius());
		// Reference point for the distance check in moveTo.
		universe = terrain.getCenter2();
	}
	
	@Override
	public final void setSpeed(float newSpeed, boolean newState) {
	}

	@Override
	public final void moveTo(float translation, Vec3 newPosition) {
		// 196 is 14 squared, so nothing changes while the given position is more than 14 units
		// from the reference point.
		if(newPosition.distanceSquaredTo(universe) > 196f) return;
		
		if(!falling) return;
		
		// With translation 16 each call, the offset grows by 0.016 and passes 1 after 63 calls;
		// the tilt grows by velocity times 16 per call.
		fallOffset += 0.001f * translation;
		fallAngle += velocity * translation;
		// Once the drop exceeds one unit the fall ends: states are updated and falling is cleared,
		// so later calls leave the offsets alone until something sets falling again.
		if(fallOffset > 1f) {
			setStates(false, false, true, false, false);
			falling = false;
		}
	}

	@Override
	public final void spawn(Vec3 newPosition, Direction newDirection, float n) {
	}

	@Override
	public final void applyDamage(float byDamage) {
		// Any amount, including zero, starts the fall; the value itself is ignored.
		falling = true;
	}

	@Override
	public final void applyHeal(float byHeal) {
		falling = true;
	}

	@Override
	public final UnitType getStats() {
		return UnitType.PROP;
	}

	@Override
	public final void setHealth(float health) {
		falling = true;
	}

	@Override
	public final void onUpdate(GL11 gl) {	
		// Source-alpha blending is what lets the fade below show while falling.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glColor4f(1f, 1f, 1f, 1f);
		
		if(falling) {
			gl.glPushMatrix();
			transform.multGL(gl);
			// The drop and tilt come after the placement matrix, so they act in the ornament's own
			// frame, rotating about its local X axis.
			gl.glTranslatef(0f, -fallOffset, 0f);
			gl.glRotatef(fallAngle, 1f, 0f, 0f);
			
			// Alpha falls linearly with the drop: at offset 0.4 the mesh is drawn 60% opaque.
			gl.glColor4f(1f, 1f, 1f, 1f - fallOffset);
			ornamentMesh.drawAll(gl);
			
			gl.glPopMatrix();
		} else {		
			gl.glPushMatrix();
			transform.multGL(gl);
			gl.glColor4f(1f, 1f, 1f, 1f); 
			ornamentMesh.drawAll(gl);
			gl.glPopMatrix();
		}		
		
		// Blending is switched off again after GlColor.applyColor, so only this draw ran with it
		// enabled.
		GlColor.applyColor(gl);
		gl.glDisable(GL10.GL_BLEND);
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
		return this;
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
		return objective;
	}

	@Override
	public final Bounds getTerrain() {
		return terrain;
	}
	
}
