/*
 * Rate-limits tree particle bursts using a time value supplied by the caller.
 */
package app.audio;

import app.graphics.math.Vec3;

/**
 * Emits tree particles at most once every 0.5 time units.
 */
public final class UpdateThrottle {
    private float lastTime;
    private EffectManager clock;

    public UpdateThrottle() {
        clock = EffectManager.getInstance();
    }

    public final void reset() {
        lastTime = 0;
    }

    public final void emitIfDue(Vec3 origin, float currentTime) {
        // The gap must be strictly more than 0.5: after a burst at 1.0, a call at 1.4 does nothing
        // and one at 1.6 emits.
        if (currentTime - lastTime > 0.5f) {
            clock.drawTreeParticles(origin);
            lastTime = currentTime;
        }
    }
}
