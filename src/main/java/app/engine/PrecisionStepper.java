/*
 * Modifier that sets the ship's speed to a fixed 0.05 step.
 */
package app.engine;

public final class PrecisionStepper implements Modifier {
    private float step = 0.05f;

    @Override
    public final void apply(Ship self) {
        self.setSpeed(this.step, false);
    }
}
