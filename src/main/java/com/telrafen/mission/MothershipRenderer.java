/*
 * Maps each OverlayRenderer drawing hook to one render pass of the world held by a MissionScene3;
 * the base class decides when each hook runs.
 */
package com.telrafen.mission;

import app.engine.OverlayRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renders the map passes of a {@link MissionScene3}.
 *
 */
final class MothershipRenderer extends OverlayRenderer {

    private MissionScene3 scene;

    MothershipRenderer(MissionScene3 scene) {
        this.scene = scene;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawContent(GL11 gl) {
        // Content is drawn as two passes, the full world and then a light pass using the scene's
        // lightVector. The stencil and mask hooks use the light matrix passed to them instead.
        scene.world.renderFull(gl);
        scene.world.renderPass(gl, scene.lightVector);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawStencilMask(GL11 gl, Matrix4 lightPosition) {
        scene.world.renderAlphaTested(gl, lightPosition);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawShadow(GL11 gl) {
        scene.world.renderBase(gl);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawMask(GL11 gl, Matrix4 lightPosition) {
        scene.world.renderDetails(gl, lightPosition);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawOutline(GL11 gl) {
        scene.world.renderDecals(gl);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawHighlight(GL11 gl) {
        scene.world.renderBodies(gl);
    }
}
