/*
 * Holds spawned units as a queue of PathFollower controllers and gives each one a path slot,
 * picked round-robin from the registered paths. updateBullets tries every queued follower against
 * slots with a hit between range bounds 0 and 25 around the rig. updateWeapons is throttled by a
 * 1000-unit cooldown and tries only the head of the queue, against bounds 100 and 196. When
 * services.canReach returns false for the hit point, the follower is steered to the hit distance,
 * removed from the queue, fired and enabled. Otherwise it is disabled and stays queued.
 */
package ai;

import app.engine.WorldRenderer;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Path;
import app.graphics.math.PathCursor;
import app.graphics.math.Vec3;
import app.units.Vehicle2;

/**
 * Manages a queue of units that are released onto path slots within range of the camera rig
 */
public final class BulletSystem {

    private LinkedQueue bullets;
    private int count;
    private Path[] slots;
    private PathCursor raycast;
    private float cooldown;
    private int index;
    private Vec3 hitPoint;
    private WorldRenderer services;
    private CameraRig rig;

    {
        this.bullets = new LinkedQueue();
        this.count = 0;
        this.slots = new Path[10];
        this.raycast = new PathCursor();
        this.cooldown = 0.0F;
        this.index = 0;
        this.hitPoint = new Vec3();
    }

    /**
     * Creates the system
     */
    public BulletSystem(WorldRenderer services, CameraRig rig) {
        this.services = services;
        this.rig = rig;
    }

    /**
     * Releases every queued unit that finds a close slot
     */
    public final void updateBullets() {
        this.bullets.resetCursor();

        while (this.bullets.hasNext()) {
            final PathFollower follower = (PathFollower) this.bullets.next();

            // The shared index advances before use and wraps at count, so with three slots
            // successive followers get slots 1, 2, 0, 1. At least one slot must be added first, or
            // slots[0] is null.
            this.index += 1;

            if (this.index >= this.count) {
                this.index = 0;
            }

            // A follower whose slot yields no hit inside the bounds stays queued untouched, and
            // the next follower takes the next slot.
            if (this.slots[this.index].findHitInRange(this.raycast, this.rig.getPosition(), 0.0F, 25.0F)) {
                follower.setTarget(this.slots[this.index]);

                this.hitPoint = this.raycast.getPoint();
                this.hitPoint.setY(0.4F);

                if (!this.services.canReach(follower.getOwner().getEngine(), this.hitPoint, 0.5F)) {
                    follower.steerAlongPath(this.raycast.getDistance());

                    this.bullets.remove(follower);
                    follower.getOwner().fire();
                    follower.setEnabled(true);
                } else {
                    follower.setEnabled(false);
                }
            }
        }
    }

    /**
     * Periodically releases one queued unit onto a slot further away
     */
    public final void updateWeapons(float deltaTime) {
        if (this.cooldown > 0.0F) {
            this.cooldown -= deltaTime;
        } else {
            // The cooldown is reset before the attempt, so there is one attempt per 1000 units of
            // deltaTime even when nothing is hit. The slot is assigned to the follower even if the
            // range test then fails.
            this.cooldown = 1000.0F;
            this.bullets.resetCursor();

            if (this.bullets.hasNext()) {
                final PathFollower follower = (PathFollower) this.bullets.next();

                this.index += 1;

                if (this.index >= this.count) {
                    this.index = 0;
                }

                follower.setTarget(this.slots[this.index]);

                if (this.slots[this.index].findHitInRange(this.raycast, this.rig.getPosition(), 100.0F, 196.0F)) {
                    this.hitPoint = this.raycast.getPoint();
                    this.hitPoint.setY(0.4F);

                    if (!this.services.canReach(follower.getOwner().getEngine(), this.hitPoint, 0.5F)) {
                        follower.steerAlongPath(this.raycast.getDistance());

                        this.bullets.remove(follower);
                        follower.getOwner().fire();
                        follower.setEnabled(true);
                    } else {
                        follower.setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * Adds a unit to the world and to the queue
     */
    public final void spawn(Vehicle2 owner) {
        final PathFollower follower = new PathFollower(this, this.rig);
        follower.setOwner(owner);
        this.services.addDynamic(follower);

        this.bullets.add(follower);

        this.services.registerParts(owner);
    }

    /**
     * Adds a path slot
     */
    public final void addSlot(Path driver) {
        // Writes at count with no bound check, so at most ten slots fit; an eleventh call throws
        // ArrayIndexOutOfBoundsException.
        this.slots[this.count] = driver;

        this.count += 1;
    }

    /**
     * Puts a follower back into the queue
     */
    public final void addBullet(PathFollower follower) {
        this.bullets.add(follower);
    }
}
