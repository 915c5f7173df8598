/*
 * Routes each overlay pass to one render call on the owning TriompheScene's world, reading the
 * owner's world and lightVector fields on every call so it always uses their current values.
 * drawContent uses the owner's own light vector, while the stencil-mask and mask passes use the
 * light position the caller hands in.
 */
package com.telrafen.mission;

import app.engine.OverlayRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

/**
 * Delegate renderer for drawing extensible map behavior.
 */
final class RendererDelegate extends OverlayRenderer {

	/** Owner level. */
	private TriompheScene owner;

	/**
	 * Initializes delegate rendering.
	 * @param current Owning level.
	 */
	RendererDelegate(TriompheScene current) {
		owner = current;
	}

	@Override
	public final void drawContent(GL11 gl) {
		owner.world.renderFull(gl);
		owner.world.renderPass(gl, owner.lightVector);
	}

	@Override
	public final void drawStencilMask(GL11 gl, Matrix4 lightPosition) {
		owner.world.renderAlphaTested(gl, lightPosition);
	}

	@Override
	public final void drawShadow(GL11 gl) {
		owner.world.renderBase(gl);
	}

	@Override
	public final void drawMask(GL11 gl, Matrix4 lightPosition) {
		owner.world.renderDetails(gl, lightPosition);
	}

	@Override
	public final void drawOutline(GL11 gl) {
		owner.world.renderDecals(gl);
	}

	@Override
	public final void drawHighlight(GL11 gl) {
		owner.world.renderBodies(gl);
	}
}
