/*
 * Modifier that hands its factor to the ship's applyHeal, scaled by difficulty only when the ship
 * reports isDirty.
 */
package app.engine;

import com.telrafen.mission.GameSettings;

public final class SpeedScaler implements Modifier {
    private float scale;

    public SpeedScaler(float factor) {
        this.scale = factor;
    }

    @Override
    public final void apply(Ship self) {
        float amount = this.scale;
        // Factor 10 on a dirty ship: difficulty 0 gives 5, difficulty 2 gives 15, and any other
        // value leaves 10.
        if (self.isDirty()) {
            if (GameSettings.difficulty == 0) {
                amount = this.scale * 0.5f;
            } else if (GameSettings.difficulty == 2) {
                amount = this.scale * 1.5f;
            }
        }
        self.applyHeal(amount);
    }
}
