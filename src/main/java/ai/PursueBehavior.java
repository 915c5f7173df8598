/*
 * Drives a vehicle at a target and cycles on accumulated deltaTime. At 4000 it starts a fixed
 * turn, held until 4500, and then pursuit resumes. Pursuit uses hysteresis on squared distance.
 * Under 5 units, closing turns off: a one-off random wobble is added and the heading is negated.
 * Beyond 13 units, closing turns back on. The owner fires only while closing, within engageRange
 * and inside angleTolerance, and drives at full throttle beyond 20 units.
 */
package ai;

import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Represents a vehicle controller for pursuing another vehicle
 */
public final class PursueBehavior implements Controller {

    private Vec3 position;
    private Vehicle2 owner, target;
    private boolean closing;
    private float wobble, timer, wanderAngle;
    private boolean wandering;
    /**
     * engageRange is a squared distance (225 means 15 units). angleTolerance is in degrees of turn
     * either side of straight ahead.
     */
    private float engageRange, angleTolerance;

    {
        this.owner = null;
        this.closing = true;
        this.wobble = 0.0F;
        this.timer = 0.0F;
        this.wandering = false;
        this.wanderAngle = 0.0F;
        this.engageRange = 225.0F;
        this.angleTolerance = 20.0F;
    }

    /**
     * Creates a behavior pursuing the given target
     */
    public PursueBehavior(Vehicle2 target) {
        this.target = target;
    }

    /**
     * Prepares the behavior
     */
    @Override
    public final void update() {

    }

    /**
     * Animates the behavior
     *
     * @param deltaTime the elapsed time
     * @param height    the reference position
     */
    @Override
    public final void update(float deltaTime, Vec3 height) {
        if (owner != null) {
            this.timer += deltaTime;

            if (!this.wandering) {
                if (this.timer > 4000.0F) {
                    // Picks a value in [-1, 1], pushes it 0.25 further from zero and clamps it, so
                    // its magnitude lands in [0.25, 1]. Random 0.45 gives 0.1, then 0.35; random
                    // 0.1 gives 0.8, then 1.05, clamped to 1.
                    this.wanderAngle = 1.0F - 2.0F * (float) Math.random();

                    if (this.wanderAngle < 0.0F) {
                        this.wanderAngle -= 0.25F;
                    } else {
                        this.wanderAngle += 0.25F;
                    }

                    if (this.wanderAngle > 1.0F) {
                        this.wanderAngle = 1.0F;
                    } else if (this.wanderAngle < -1.0F) {
                        this.wanderAngle = -1.0F;
                    }

                    this.wandering = true;
                }
            }

            if (wandering) {
                owner.steer(this.wanderAngle, 0.0F);

                // Wandering lasts from timer 4000 until the timer passes 4500. Resetting the timer
                // here starts the next pursuit phase.
                if (this.timer > 4500.0F) {
                    this.timer = 0.0F;
                    this.wandering = false;
                }
            } else {
                this.position = this.owner.getMount();

                if (this.target != null) {
                    final Vec3 targetPos = this.target.getMount();
                    final float distSq = this.position.distanceSquaredTo(targetPos);

                    if (distSq < 25.0F) {
                        // The wobble, up to 10 degrees either way, is drawn only on the transition
                        // out of closing, so it stays fixed while closing is off.
                        if (this.closing) {
                            this.wobble = (1.0F - 2.0F * (float) Math.random()) * 10.0F;
                        }

                        this.closing = false;
                    } else if (distSq > 169.0F) {
                        this.closing = true;
                        this.wobble = 0.0F;
                    }

                    float targetAngle = this.wobble + -90.0F - (float) Math.atan2(
                            targetPos.getZ() - this.position.getZ(),
                            targetPos.getX() - this.position.getX()) * 180.0F / 3.1415927F;
                    // Example: a target due +x gives atan2 0, so targetAngle is -90 plus the
                    // wobble; with gun pitch -90 the turn is 0. When not closing, the angle is
                    // negated before the gun pitch is subtracted.
                    float turn = (this.closing ? targetAngle : -targetAngle) - this.owner.getGunPitch();

                    while (turn < -180.0F) {
                        turn += 360.0F;
                    }

                    while (turn > 180.0F) {
                        turn -= 360.0F;
                    }

                    this.owner.steer(turn / 180.0F, 0.0F);

                    if ((distSq < this.engageRange) && (turn < this.angleTolerance) && (turn > -this.angleTolerance) && this.closing) {
                        this.owner.setEngaged(true);
                    } else {
                        this.owner.setEngaged(false);
                    }

                    if (this.closing) {
                        this.owner.strafe(0.0F, 0.5F);
                    } else {
                        this.owner.strafe(0.0F, 0.0F);
                    }

                    // Placed after the closing strafe, so beyond 20 units full throttle overrides
                    // it, even when not closing.
                    if (distSq > 400.0F) {
                        this.owner.strafe(0.0F, 1.0F);
                    }
                }
            }
        }
    }

    /**
     * Sets the current vehicle controlled by the behavior
     *
     * @param owner the owner to set
     */
    @Override
    public final void setOwner(Vehicle2 owner) {
        this.owner = owner;
    }

    /**
     * Sets the controller state
     *
     * @param enable true to enable the controller
     */
    @Override
    public final void setEnabled(boolean enable) {
    }

    /**
     * Gets the current vehicle controlled by the behavior
     *
     * @return the current vehicle
     */
    @Override
    public final Vehicle2 getOwner() {
        return this.owner;
    }
}
