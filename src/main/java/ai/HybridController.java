/*
 * Drives a vehicle with one of two controllers: a path follower normally, and a scanner once the
 * world's current target comes within 6.5 units (42.25 squared). The distance check runs on a
 * countdown, so the choice can change at most once per 100 time units. update() with no arguments
 * resets the choice to the path follower. setOwner must run before update(delta, ...), which reads
 * the owner's mount.
 */
package ai;

import app.engine.WorldRenderer;
import app.graphics.math.Path;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class HybridController implements Controller {
	private Vehicle2 owner;
	private float cooldown = 0.0F;
	private boolean primaryActive = true;
	private WorldRenderer gameState = WorldRenderer.getInstance();
	private PathFollower2 pursuit = new PathFollower2();
	private Scanner strafe = new Scanner();

	public HybridController(boolean enable) {
		if (enable)
			this.strafe.setNearRange();
	}

	@Override
	public final void update() {
		this.pursuit.update();
		this.primaryActive = true;
	}

	@Override
	public final void update(float delta, Vec3 unused) {
		// cooldown starts at 0, so the first call checks the distance at once.
		if (this.cooldown > 0.0F) {
			this.cooldown -= delta;
		} else {
			// Re-check the distance to the primary unit every 100 time units.
			this.cooldown = 100.0F;
			Vehicle2 primary = this.gameState.getEnvironment().getTarget();
			// With no target, the previous choice stays in force.
			if (primary != null) {
				float distanceSquared = primary.getMount().distanceSquaredTo(this.owner.getMount());
				if (distanceSquared < 42.25F) {
					// Zeroing strafe and steer clears the follower's last input before the scanner
					// takes over.
					this.owner.strafe(0.0F, 0.0F);
					this.owner.steer(0.0F, 0.0F);
					this.primaryActive = false;
				} else
					this.primaryActive = true;
			}
		}
		if (this.primaryActive) {
			this.pursuit.update(delta, null);
			// snapToPath is called on each frame the follower reports it has finished.
			if (this.pursuit.isFinished())
				this.pursuit.snapToPath();
		} else
			this.strafe.update(delta, null);
	}

	@Override
	public final void setOwner(Vehicle2 vehicle) {
		this.owner = vehicle;
		this.pursuit.setOwner(vehicle);
		this.strafe.setOwner(vehicle);
	}

	public final void setTarget(Path path) {
		this.pursuit.setDriver(path);
	}

	@Override
	public final void setEnabled(boolean enabled) {
	}

	@Override
	public final Vehicle2 getOwner() {
		return this.owner;
	}
}
