/*
 * Adapts a SacrecoeurLevel to the PlainRenderer drawing callbacks: each override passes the GL
 * handle, plus the view matrix where one is given, to rendering calls on the level's world, which
 * is read from target on every call.
 */
package com.telrafen.mission;

import app.engine.PlainRenderer;
import app.graphics.math.Matrix4;

import javax.microedition.khronos.opengles.GL11;

final class DelegatingRenderer2 extends PlainRenderer {
	
	private SacrecoeurLevel target;
	
	DelegatingRenderer2(SacrecoeurLevel target) {
		this.target = target;
	}
	
	@Override
	public final void drawContent(GL11 g) {
		target.world.renderDecals(g);
	}
	
	@Override
	public final void drawStencilMask(GL11 g, Matrix4 view) {
		target.world.renderAlphaTested(g, view);
	}
	
	@Override
	public final void drawShadow(GL11 g) {
		target.world.renderBase(g);
	}
	
	@Override
	public final void drawMask(GL11 g, Matrix4 view) {
		target.world.renderDetails(g, view);
	}
	
	@Override
	public final void drawOutline(GL11 g) {
		target.world.renderBodies(g);
	}
	
	@Override
	public final void drawHighlight(GL11 g) {
		
		// Within this one callback, the pass using target.lightColor is always issued after
		// renderFull.
		target.world.renderFull(g);
		
		// global light
		target.world.renderPass(g, target.lightColor);
	}
	
}
