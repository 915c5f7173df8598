package ai;

import app.engine.WorldRenderer;
import app.scene.SceneRef;
import app.units.Beacon;

/**
 * Spawns scene models
 */
public final class ModelLoader {

    /**
     * Spawns a beacon using the transform of the named scene object
     */
    public static Beacon loadModel(String model) {
        final WorldRenderer world = WorldRenderer.getInstance();

        final Beacon arrow = new Beacon();
        // The named structure must be a SceneRef, otherwise the cast throws ClassCastException.
        arrow.setTransform(((SceneRef) world.getStructure(model)).getTransform());

        world.registerParts(arrow);

        return arrow;
    }
}
