/*
 * Connects each drawing hook of the ParticleRenderer base to one render call on the owning scene's
 * map, so the base class decides when each pass runs while the map supplies what is drawn. Only
 * drawContent passes extra state, the scene's lightVector.
 */
package com.telrafen.mission;

import app.engine.ParticleRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class AirLayer extends ParticleRenderer
{
	/**
	 * Dereferenced on every hook, so its map must exist before the first pass is drawn.
	 */
	private PigalleScene owner;

	AirLayer(PigalleScene owner)
	{
		super();
		
		this.owner = owner;
	}

	@Override
	public final void drawContent(GL11 gl)
	{
		owner.map.renderPass(gl, owner.lightVector);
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
	
	@Override
	public final void drawLights(GL11 gl)
	{
		owner.map.renderBlended(gl);
	}
	
	@Override
	public final void drawGlow(GL11 gl)
	{
		owner.map.renderOpaque(gl);
	}
}
