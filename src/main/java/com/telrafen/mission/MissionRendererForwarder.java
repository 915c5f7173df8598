/*
 * Adapts a MissionScreen2's map to OverlayRenderer. Each of the six overridden draw hooks calls
 * one render method on owner.map, reading the owner's fields at call time, so a replaced map or
 * light transform is picked up. drawShadow runs renderBase and drawHighlight runs renderBodies.
 */
package com.telrafen.mission;

import app.engine.OverlayRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class MissionRendererForwarder extends OverlayRenderer 
{

	private MissionScreen2 owner;
	
	
	MissionRendererForwarder(MissionScreen2 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void drawContent(GL11 gl)
	{
		// The full render comes before the lit pass that uses owner.lightTransform.
		owner.map.renderFull(gl);
		owner.map.renderPass(gl, owner.lightTransform);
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
}
