/*
 * Adapts a ChapelleScene's world to OverlayRenderer. Each of the six draw hooks forwards to one
 * render call on owner.world; drawContent runs renderFull and then renderPass with
 * owner.lightVector. The owner's fields are read at call time, so a replaced owner.world takes
 * effect on the next hook.
 */
package com.telrafen.mission;

import app.engine.OverlayRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class RenderDelegate extends OverlayRenderer 
{

	private ChapelleScene owner;
	
	
	RenderDelegate(ChapelleScene owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void drawContent(GL11 gl)
	{
		owner.world.renderFull(gl);
		owner.world.renderPass(gl, owner.lightVector);
	}
	
	@Override
	public void drawStencilMask(GL11 gl, Matrix4 m)
	{
		owner.world.renderAlphaTested(gl, m);
	}
	
	@Override
	public void drawShadow(GL11 gl)
	{
		owner.world.renderBase(gl);
	}
	
	@Override
	public void drawMask(GL11 gl, Matrix4 alphaModelMatrix)
	{
		owner.world.renderDetails(gl, alphaModelMatrix);
	}
	
	@Override
	public void drawOutline(GL11 gl)
	{
		owner.world.renderDecals(gl);
	}
	
	@Override
	public void drawHighlight(GL11 gl)
	{
		owner.world.renderBodies(gl);
	}
	
}
