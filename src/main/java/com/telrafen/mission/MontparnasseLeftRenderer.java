/*
 * Connects each PlainRenderer pass hook to one WorldRenderer call on a MissionScreen3 owner's
 * world. owner.world is read at every call, so it must be set before rendering starts.
 */
package com.telrafen.mission;

import app.engine.PlainRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class MontparnasseLeftRenderer extends PlainRenderer {

	private MissionScreen3 owner;
	
	MontparnasseLeftRenderer(MissionScreen3 owner) {
		this.owner = owner;
	}
	
	@Override
	public final void drawContent(GL11 gl) {
		owner.world.renderDecals(gl);
	}

	@Override
	public final void drawStencilMask(GL11 gl, Matrix4 mtxView) {
		owner.world.renderAlphaTested(gl, mtxView);
	}

	@Override
	public final void drawShadow(GL11 gl) {
		owner.world.renderBase(gl);
	}

	@Override
	public final void drawMask(GL11 gl, Matrix4 mtxView) {
		owner.world.renderDetails(gl, mtxView);
	}

	@Override
	public final void drawOutline(GL11 gl) {
		owner.world.renderBodies(gl);
	}

	@Override
	public final void drawHighlight(GL11 gl) {
		// The full world is drawn first, then the lit pass using the owner's current
		// lightPosition.
		owner.world.renderFull(gl);
		owner.world.renderPass(gl, owner.lightPosition);
	}
}
