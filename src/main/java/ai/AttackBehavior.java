package ai;

import app.engine.WorldRenderer;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Represents a vehicle controller for attacking a nearby target or the player
 */
public final class AttackBehavior implements Controller {

    private Vec3 position;
    private Vehicle2 owner, target;
    private float cooldown, elapsed;

    {
        this.owner = null;
        this.target = null;
        this.cooldown = 0.0F;
        this.elapsed = 0.0F;
    }

    /**
     * Creates a default behavior
     */
    public AttackBehavior() {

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
            if (this.target != null) {
                // A selected target is dropped and the behavior stays idle until setTarget is
                // called again.
                if (this.target.isSelected()) {
                    this.target = null;
                    return;
                }

                this.position = this.owner.getMount();

                final Vec3 targetPos = this.target.getMount();

                // The player is ignored while the environment rig has no target.
                final Vehicle2 player = WorldRenderer.getInstance().getEnvironment().getTarget();
                final Vec3 playerPos = player != null ? player.getMount() : null;

                final float playerDist = playerPos != null ? this.position.distanceTo(playerPos) : Float.MAX_VALUE;
                final float targetDist = this.position.distanceTo(targetPos);
                final float aggroRange = 7.0F;

                Vec3 attackPos;
                float distance;

                // The own target takes priority over the player when both are within aggroRange.
                // If neither is, fire and driving are turned off.
                if (targetDist < aggroRange) {
                    attackPos = targetPos;
                    distance = targetDist;
                } else if (playerDist < aggroRange) {
                    attackPos = playerPos;
                    distance = playerDist;
                } else {
                    this.owner.setEngaged(false);
                    this.owner.setDriving(false);

                    return;
                }

                // Example with aggroRange 7: a distance of 0 gives about 0.64, 4.5 gives 0, and 7
                // gives about -0.36.
                final float throttle = (4.5F - distance) / aggroRange;

                float turn = -90.0F - (float) Math.atan2(
                        attackPos.getZ() - this.position.getZ(),
                        attackPos.getX() - this.position.getX()) * 180.0F / 3.1415927F - this.owner.getGunPitch();

                while (turn < -180.0F) {
                    turn += 360.0F;
                }

                while (turn > 180.0F) {
                    turn -= 360.0F;
                }

                this.owner.steer(turn / 180.0F, throttle);

                // Fires only within a 15 degree cone.
                if ((turn < 15.0F) && (turn > -15.0F)) {
                    // With cooldown 500: elapsed 0 to 500 holds, 500 to 1000 drives, 1000 to 1500
                    // holds, and from 1500 on it fires. Past 3000 the cycle restarts. elapsed only
                    // advances while aimed.
                    if (this.cooldown > 0.0F) {
                        if (this.elapsed < this.cooldown) {
                            this.owner.setEngaged(false);
                            this.owner.setDriving(false);
                        } else if (this.elapsed < 2.0F * this.cooldown) {
                            this.owner.setDriving(true);
                        } else if (this.elapsed < 3.0F * this.cooldown) {
                            this.owner.setEngaged(false);
                            this.owner.setDriving(false);
                        } else {
                            this.owner.setEngaged(true);
                        }

                        this.elapsed += deltaTime;

                        if (this.elapsed > 3000.0F) {
                            this.elapsed = 0.0F;
                        }
                    } else {
                        // Cooldown is 0 until resetCooldown is called, so aimed fire is
                        // continuous.
                        this.owner.setEngaged(true);
                    }
                } else {
                    this.owner.setEngaged(false);
                    this.owner.setDriving(false);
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

    /**
     * Sets the vehicle target
     *
     * @param target the target to set
     */
    public final void setTarget(Vehicle2 target) {
        this.target = target;
    }

    /**
     * Enables the burst firing pattern
     */
    public final void resetCooldown() {
        this.cooldown = 500.0F;
    }
}
