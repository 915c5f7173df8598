/*
 * Maps PlainRenderer's drawing hooks onto a DefenseMapScreen by forwarding each hook to one render
 * method of that screen's world. It reads owner.world and owner.lightPosition on every call, so it
 * always draws whatever the owner holds at that moment.
 */
package com.telrafen.mission;

import app.engine.PlainRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class LevelRenderer
extends PlainRenderer {

    private DefenseMapScreen owner;

    LevelRenderer(DefenseMapScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void drawContent(GL11 gl) {
        owner.world.renderDecals(gl);
    }

    @Override
    public final void drawStencilMask(GL11 gl, Matrix4 planeEquation) {
        owner.world.renderAlphaTested(gl, planeEquation);
    }

    @Override
    public final void drawShadow(GL11 gl) {
        owner.world.renderBase(gl);
    }

    @Override
    public final void drawMask(GL11 gl, Matrix4 planeEquation) {
        owner.world.renderDetails(gl, planeEquation);
    }

    @Override
    public final void drawOutline(GL11 gl) {
        owner.world.renderBodies(gl);
    }

    /**
     * The only hook that draws two passes, and the second one takes the owner's light position.
     */
    @Override
    public final void drawHighlight(GL11 gl) {
        owner.world.renderFull(gl);
        owner.world.renderPass(gl, owner.lightPosition);
    }

}
