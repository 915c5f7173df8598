/*
 * A trigger area loaded from a data source that fires a queue of linked elements once. draw reads
 * a label and a triangle mesh and takes the mesh bounds center as the trigger point, so it must
 * run before moveTo. Each moveTo checks whether the passed position is within 14 units of that
 * point. If so, it drops a ray from above the camera rig's current target and arms itself when the
 * ray hits the mesh. Arming ticks every queued element once and stops later checks.
 */
package app.units;

import app.engine.Labeled;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Effect;
import app.engine.Combatant;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WorldRenderer;
import io.DataSource;
import app.graphics.math.Direction;
import app.graphics.math.LinkedQueue;
import app.graphics.math.TriangleMesh;
import app.graphics.math.Vec3;
import ai.CameraRig;
import app.engine.GlDrawable;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class ProximityMine extends RenderFlags implements Mover, GlDrawable, Labeled, ObjectParts, Interactable {

	private String label;
	private TriangleMesh model;
	private LinkedQueue sensor = new LinkedQueue();
	private boolean armed = false;
	private CameraRig target = WorldRenderer.getInstance().getEnvironment();
	private Vec3 targetPosition;
	private Vec3 offset = new Vec3();

	@Override
	public final String getLabel() {
		return label;
	}

	@Override
	public final void moveTo(float deltaMs, Vec3 position) {
		// 196 is 14 squared, so this passes at distances up to 14. Once armed is set it never
		// passes again.
		if (!(position.distanceSquaredTo(targetPosition) > 196.0f) && !armed) {
			Vehicle2 focus = target.getTarget();
			if (focus != null) {
				offset.set(focus.getMount());
				// The ray starts at height 100 over the focus's X and Z and is cast straight down.
				offset.setY(100.0f);
				// Trigger every linked element once the focus is above the mesh
				if (model.intersectRay(offset, Direction.DIR_NEG_Y) < 1000000000.0f) {
					armed = true;
					// The cursor is reset so the walk covers the whole queue from its start.
					sensor.resetCursor();
					while (sensor.hasNext()) {
						Updatable elem = (Updatable) sensor.next();
						elem.tick();
					}
				}
			}
		}
	}

	@Override
	public final void draw(DataSource src, GL11 gl, String assetPath, String extra) {
		label = src.readName();
		model = new TriangleMesh();
		model.load(src);
		targetPosition = model.getBounds().getCenter();
	}

	@Override
	public final Effect getHull() {
		return null;
	}

	@Override
	public final Mover getTurret() {
		return this;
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
}
