/*
 * Adapts a CityMissionScreen's map to ParticleRenderer. Each overridden draw hook forwards
 * straight to one render call on owner.map. The hook names do not match the map method names:
 * drawGlow runs renderOpaque and drawLights runs renderBlended, so check the pairing here before
 * reordering passes.
 */
package com.telrafen.mission;

import app.engine.ParticleRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class DelegatingRenderer extends ParticleRenderer 
{

	private CityMissionScreen owner;
	
	
	DelegatingRenderer(CityMissionScreen owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void drawContent(GL11 gl)
	{
		// renderFull comes before renderPass, which receives owner.lightDirection as it stands at
		// the moment of each call.
		owner.map.renderFull(gl);
		owner.map.renderPass(gl, owner.lightDirection);
	}
	
	@Override
	public void drawStencilMask(GL11 gl, Matrix4 m)
	{
		owner.map.renderAlphaTested(gl, m);
	}
	
	@Override
	public void drawShadow(GL11 gl)
	{
		owner.map.renderBase(gl);
	}
	
	@Override
	public void drawMask(GL11 gl, Matrix4 alphaModelMatrix)
	{
		owner.map.renderDetails(gl, alphaModelMatrix);
	}
	
	@Override
	public void drawOutline(GL11 gl)
	{
		owner.map.renderDecals(gl);
	}
	
	@Override
	public void drawHighlight(GL11 gl)
	{
		owner.map.renderBodies(gl);
	}
	
	@Override
	public void drawLights(GL11 gl)
	{
		owner.map.renderBlended(gl);
	}
	
	@Override
	public void drawGlow(GL11 gl)
	{
		owner.map.renderOpaque(gl);
	}

}
