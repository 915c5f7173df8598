package app.audio;

import app.graphics.math.Matrix4;

/**
 * Emits a cooldown-gated smoke puff from a transform.
 */
public final class Spawner {
    private float cooldown;
    private EffectManager clock;
    private boolean spawnedFirst;
    private boolean flag;

    public Spawner() {
        spawnedFirst = false;
        flag = false;
        cooldown = 0;
        clock = EffectManager.getInstance();
        // Overrides the false set above, so spawn takes the bright-puff branch.
        spawnedFirst = true;
    }

    /**
     * Advances the spawn cooldown timer.
     */
    public final void tick(float elapsedTime) {
        if (cooldown > 0) {
            cooldown -= elapsedTime;
        }
    }

    /**
     * Emits the spawn puff when the cooldown has expired.
     */
    public final void spawn(Matrix4 transform) {
        // A puff sets the cooldown to 1000, so calls within that window draw nothing. tick may
        // leave the cooldown negative.
        if (cooldown <= 0) {
            if (spawnedFirst) {
                clock.drawSmallSmokeBright(transform);
                cooldown = 1000;
            } else {
                if (flag) {
                    cooldown = 600;
                } else {
                    clock.drawSmallSmoke(transform);
                    cooldown = 1000;
                }
            }
        }
    }
}
