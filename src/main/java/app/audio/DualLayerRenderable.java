/*
 * Runs two non-looping particle timelines that follow one shared matrix and retire together.
 * attach binds both timelines to the matrix, rewinds them and registers this object with the
 * manager queue. update advances both and, once the first layer finishes, removes this object from
 * the manager and pushes it onto the scene queue.
 */
package app.audio;

import app.graphics.Camera;
import app.graphics.ParticleEmitter;
import app.graphics.Timeline;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Matrix4;
import app.graphics.math.ObjectQueue;

import javax.microedition.khronos.opengles.GL11;

/**
 * Paired timeline emitters advanced and discarded as one unit.
 */
public final class DualLayerRenderable implements Renderable {
    private Matrix4 transform;
    private Timeline layerOne;
    private Timeline layerTwo;
    private ObjectQueue scene;
    private LinkedQueue manager;

    public DualLayerRenderable(ParticleEmitter layerOneData, ParticleEmitter layerTwoData, ObjectQueue scene, LinkedQueue manager) {
        this.transform = new Matrix4();

        this.scene = scene;
        this.manager = manager;

        this.layerOne = new Timeline(layerOneData);
        this.layerOne.stopLooping();

        this.layerTwo = new Timeline(layerTwoData);
        this.layerTwo.stopLooping();
    }

    public final Matrix4 getTransform() {
        return transform;
    }

    @Override
    public final void update(float elapsedTime) {
        layerOne.advance(elapsedTime);
        layerTwo.advance(elapsedTime);

        // Only the first layer's end is checked, so the second layer's length never delays
        // removal.
        if (layerOne.isFinished()) {
            manager.remove(this);
            scene.pushBack(this);
        }
    }

    @Override
    public final void draw(GL11 gl, Camera camera) {
        layerOne.draw(gl, camera);
        layerTwo.draw(gl, camera);
    }

    /**
     * Callers position the effect by changing the matrix returned from getTransform, and that same
     * object is handed to both layers.
     */
    public final void attach() {
        layerOne.setTrack(transform);
        layerOne.reset();

        layerTwo.setTrack(transform);
        layerTwo.reset();

        manager.add(this);
    }
}
