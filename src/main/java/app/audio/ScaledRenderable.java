/*
 * Runs one non-looping particle timeline that follows a matrix, drawn under a pushed color built
 * from scaleX, scaleY and a fixed 1. attach binds the timeline and registers this object with the
 * manager queue. update advances the timeline and, once it finishes, removes this object from the
 * manager and pushes it onto the scene queue.
 */
package app.audio;

import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.ParticleEmitter;
import app.graphics.Timeline;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Matrix4;
import app.graphics.math.ObjectQueue;

import javax.microedition.khronos.opengles.GL11;

/**
 * One-shot timeline effect drawn with a scaled tint.
 */
public final class ScaledRenderable implements Renderable {
    private Matrix4 transform;
    private Timeline layer;
    private ObjectQueue scene;
    private LinkedQueue manager;
    private float scaleX;
    private float scaleY;
    private float scaleZ;

    public ScaledRenderable(ParticleEmitter layerData, ObjectQueue scene, LinkedQueue manager, float scaleX, float scaleY) {
        transform = new Matrix4();

        this.scene = scene;
        this.manager = manager;

        this.layer = new Timeline(layerData);
        this.layer.stopLooping();

        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = 1;
    }

    public final void attach() {
        layer.setTrack(transform);
        layer.reset();

        manager.add(this);
    }

    @Override
    public final void update(float elapsedTime) {
        layer.advance(elapsedTime);

        if (layer.isFinished()) {
            manager.remove(this);
            scene.pushBack(this);
        }
    }

    /**
     * This replaces the matrix object itself. attach hands the layer whichever matrix this field
     * holds at that moment, so set it before attach.
     */
    public final void setTransform(Matrix4 transform) {
        this.transform = transform;
    }

    @Override
    public final void draw(GL11 gl, Camera camera) {
        GlColor.pushColor(scaleX, scaleY, scaleZ);
        GlColor.applyColor(gl);
        layer.draw(gl, camera);
        // Restoring and reapplying puts back the earlier color, so later draws are not tinted.
        GlColor.restoreColor();
        GlColor.applyColor(gl);
    }
}
