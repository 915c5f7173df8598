/*
 * Forwards each drawing callback of the overlay renderer to a different render method of the
 * owning scene's map. The full pass takes the scene's light position, and the mask passes take the
 * matrices handed in by the caller. The class holds no state beyond its owner.
 */
package com.telrafen.mission;

import app.engine.OverlayRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class RenderDelegate2 extends OverlayRenderer {
    private MissionScene owner;

    RenderDelegate2(MissionScene scene) {
        this.owner = scene;
    }

    @Override
    public final void drawContent(GL11 gl) {
        // The full render comes first, and the light-dependent pass is then drawn on top of it.
        this.owner.map.renderFull(gl);
        this.owner.map.renderPass(gl, this.owner.lightPosition);
    }

    @Override
    public final void drawStencilMask(GL11 gl, Matrix4 clip) {
    	this.owner.map.renderAlphaTested(gl, clip);
    }

    @Override
    public final void drawShadow(GL11 gl) {
    	this.owner.map.renderBase(gl);
    }

    @Override
    public final void drawMask(GL11 gl, Matrix4 lightToClip) {
    	this.owner.map.renderDetails(gl, lightToClip);
    }

    @Override
    public final void drawOutline(GL11 gl) {
    	this.owner.map.renderDecals(gl);
    }

    @Override
    public final void drawHighlight(GL11 gl) {
    	this.owner.map.renderBodies(gl);
    }

}
