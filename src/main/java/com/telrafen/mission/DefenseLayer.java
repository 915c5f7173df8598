/*
 * Maps each OverlayRenderer drawing hook onto one render call of the owning MissionScreen4's map.
 * The content hook issues two calls, renderFull and then renderPass with the owner's
 * lightDirection.
 */
package com.telrafen.mission;

import app.engine.OverlayRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class DefenseLayer extends OverlayRenderer
{
	/**
	 * Its map is read on every hook, so it must be loaded before drawing starts.
	 */
	private MissionScreen4 owner;

	DefenseLayer(MissionScreen4 owner)
	{
		super();
		
		this.owner = owner;
	}

	@Override
	public final void drawContent(GL11 gl)
	{
		owner.map.renderFull(gl);
		owner.map.renderPass(gl, owner.lightDirection);
	}

	@Override
	public final void drawStencilMask(GL11 gl, Matrix4 projection)
	{
		owner.map.renderAlphaTested(gl, projection);
	}

	@Override
	public final void drawShadow(GL11 gl)
	{
		owner.map.renderBase(gl);
	}

	@Override
	public final void drawMask(GL11 gl, Matrix4 view)
	{
		owner.map.renderDetails(gl, view);
	}

	@Override
	public final void drawOutline(GL11 gl)
	{
		owner.map.renderDecals(gl);
	}

	@Override
	public final void drawHighlight(GL11 gl)
	{
		owner.map.renderBodies(gl);
	}
}
