/*
 * Reads one spawn record from a data source and builds a unit with its AI controller. The fields
 * are read in a fixed order: name, path, unit type, AI type and tag. Prefix matches choose the
 * unit class and controller, and unmatched types fall back to a limited ArmorVehicle and a Patrol.
 * The controller is bound to the unit, updated once and added to the renderer, and the unit is
 * registered. When a tag is present the controller starts disabled until tick() enables it.
 */
package app.units;

import ai.Chase;
import ai.Controller;
import ai.HybridController;
import ai.Patrol;
import app.engine.GlDrawable;
import app.engine.Labeled;
import app.engine.WorldRenderer;
import io.DataSource;
import app.scene.PathSource;
import javax.microedition.khronos.opengles.GL11;

public final class UnitSpawner2 implements
		Updatable, GlDrawable, Labeled, Spawnable {

	private PathSource builder;

	private Controller aiController;
	private Vehicle2 unit;
	
	private String tag;

	@Override
	public final String getLabel() {
		return name;
	}

	private String name;

	@Override
	public final void draw(DataSource data, GL11 gl, String prefixA,
			String prefixB) {

		// These reads must stay in this order to match the record layout; the path sits between
		// the name and the unit type.
		name = data.readName();

		builder = new PathSource();
		builder.draw(data, gl, prefixA, "curve");

		String unitType = data.readName();
		String aiType = data.readName();
		tag = data.readName();

		WorldRenderer manager = WorldRenderer.getInstance();

		unit = null;

		// Matching is by prefix, so "tank2" builds a tank. Any unmatched type gets an ArmorVehicle
		// that is limited but not shielded.
		if (unitType.startsWith("tank")) {
			unit = new TankEntity(false, false);
		} else if (unitType.startsWith("military")) {
			unit = new Pedestrian4(false, false, false);
		} else if (unitType.startsWith("bazooka")) {
			unit = new Pedestrian4(true, false, false);
		} else if (unitType.startsWith("punisher")) {
			unit = new PunisherUnit(false, false);
		} else if (unitType.startsWith("walker")) {
			unit = new TripodWalker(false, false, false);
		} else if (unitType.startsWith("heavywalker")) {
			unit = new HeavyWalkerUnit(false, false, false);
		} else if (unitType.startsWith("interdictor")) {
			unit = new Interdictor(false, false);
		} else {
			unit = new ArmorVehicle(gl, false, true, false);
		}

		// Patrol and punisher share the hybrid controller and differ only in its constructor flag.
		if (aiType.startsWith("patrol")) {

			HybridController hybrid = new HybridController(false);
			hybrid.setTarget(builder.getPath());
			aiController = hybrid;
		} else if (aiType.startsWith("punisher")) {

			HybridController hybrid = new HybridController(true);
			hybrid.setTarget(builder.getPath());
			aiController = hybrid;
		} else if (aiType.startsWith("assault")) {

			Chase chase = new Chase();
			chase.setPath(builder.getPath());
			aiController = chase;
		} else {

			Patrol patrol = new Patrol();
			patrol.setPathFilter(builder.getPath());
			aiController = patrol;
		}

		aiController.setOwner(unit);
		// The first update runs right after the owner is set, so the controller starts from the
		// unit's initial state.
		aiController.update();
		manager.addDynamic(aiController);

		manager.registerParts(unit);
		
		// Tagged units wait, with AI disabled, until tick() is called.
		if (!tag.equals("")) {
			aiController.setEnabled(false);
		}
	}

	public final Vehicle2 getUnit() {
		return unit;
	}

	public final Controller getController() {
		return aiController;
	}

	/**
	 * The unit's isSelected flag is what this spawner treats as destroyed.
	 */
	public final boolean isDestroyed() {
		return unit.isSelected();
	}

	public final void reset() {

		// fire() restores the unit (for ArmorVehicle it resets health and state flags), and the
		// controller is then updated to resync.
		unit.fire();
		aiController.update();
	}

	@Override
	public final void tick() {
		
		aiController.setEnabled(true);
	}
}
