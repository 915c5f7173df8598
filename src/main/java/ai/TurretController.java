/*
 * Turns an owner vehicle toward a fixed turret position and engages it when lined up. Each update
 * compares the owner's mount with the stored position and disengages beyond 5 units (25 squared).
 * Otherwise it steers by the wrapped angle error, and within 15 degrees it either engages
 * continuously or, after arm(), follows a timed burst pattern.
 */
package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

public final class TurretController implements Controller {
	private Vec3 targetPosition;
	private Vehicle2 owner = null;
	private Vec3 position = new Vec3();
	private float fireInterval = 0.0F;
	private float fireTimer = 0.0F;

	@Override
	public final void update() {
	}

	@Override
	public final void update(float delta, Vec3 unused) {
		if (this.owner == null) {
			return;
		}
		this.targetPosition = this.owner.getMount();
		if (this.targetPosition.distanceSquaredTo(this.position) > 25.0F) {
			this.owner.setEngaged(false);
			return;
		}
		// Heading in degrees from the mount to the stored position, offset by -90. The error
		// against the gun pitch is then wrapped into [-180, 180], e.g. 350 becomes -10, so steer
		// receives a value between -1 and 1.
		float angle = -90.0F - (float) Math.atan2(this.position.getZ() - this.targetPosition.getZ(),
				this.position.getX() - this.targetPosition.getX()) * 180.0F / 3.1415927F;
		float difference = angle - this.owner.getGunPitch();
		while (difference < -180.0F) {
			difference += 360.0F;
		}
		while (difference > 180.0F) {
			difference -= 360.0F;
		}
		this.owner.steer(difference / 180.0F, 0.0F);
		if (difference < 15.0F && difference > -15.0F) {
			// With an interval set, fire in bursts; otherwise fire continuously.
			if (this.fireInterval > 0.0F) {
				// With fireInterval 500: timer 0 to 500 disengaged and driving off, 500 to 1000
				// driving on, 1000 to 1500 off again, then engaged from 1500 until the timer
				// passes 3000 and restarts at 0.
				if (this.fireTimer < this.fireInterval) {
					this.owner.setEngaged(false);
					this.owner.setDriving(false);
				} else if (this.fireTimer < 2.0F * this.fireInterval) {
					this.owner.setDriving(true);
				} else if (this.fireTimer < 3.0F * this.fireInterval) {
					this.owner.setEngaged(false);
					this.owner.setDriving(false);
				} else {
					this.owner.setEngaged(true);
				}
				this.fireTimer += delta;
				if (this.fireTimer > 3000.0F) {
					this.fireTimer = 0.0F;
				}
			} else {
				this.owner.setEngaged(true);
			}
		} else {
			this.owner.setEngaged(false);
		}
	}

	@Override
	public final void setOwner(Vehicle2 vehicle) {
		this.owner = vehicle;
	}

	public final void setPosition(Vec3 position) {
		this.position.set(position);
	}

	@Override
	public final void setEnabled(boolean enabled) {
	}

	@Override
	public final Vehicle2 getOwner() {
		return this.owner;
	}

	public final void arm() {
		this.fireInterval = 500.0F;
	}
}
