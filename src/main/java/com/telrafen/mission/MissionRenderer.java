/*
 * Maps each PlainRenderer drawing hook to one render pass of the map held by a MissionScene2. The
 * base class decides when each hook runs, and this class only chooses which map call fills it.
 */
package com.telrafen.mission;

import app.engine.PlainRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

/**
 * Renders the map passes of a {@link MissionScene2}.
 *
 */
final class MissionRenderer extends PlainRenderer {

    private MissionScene2 scene;

    MissionRenderer(MissionScene2 scene) {
        this.scene = scene;
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawContent(GL11 gl) {
        scene.map.renderDecals(gl);
        
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawStencilMask(GL11 gl, Matrix4 lightPosition) {
        scene.map.renderAlphaTested(gl, lightPosition);
        
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawShadow(GL11 gl) {
        scene.map.renderBase(gl);
        
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawMask(GL11 gl, Matrix4 lightPosition) {
        scene.map.renderDetails(gl, lightPosition);
        
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawOutline(GL11 gl) {
        scene.map.renderBodies(gl);
        
    }

    /**
     * @inheritDoc
     */
    @Override
    public void drawHighlight(GL11 gl) {
        // This hook draws two passes: the full map, then a light pass. The light pass uses the
        // scene's own lightPosition, not a light matrix passed in by the caller.
        scene.map.renderFull(gl);
        scene.map.renderPass(gl, scene.lightPosition);
        
    }
}
