package com.telrafen.mission;

import app.engine.OverlayRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

/**
 * Render passes for MissionScreen4, each delegated to its map. The owner's map must be loaded
 * before the first pass.
 */
final class DefenseLayer extends OverlayRenderer
{
	private MissionScreen4 owner;

	DefenseLayer(MissionScreen4 owner)
	{
		super();
		
		this.owner = owner;
	}

	@Override
	public final void prepare(GL11 gl)
	{
		// The background is drawn before the light is set up.
		owner.map.drawBackground(gl);
		owner.map.setupLight(gl, owner.lightDirection);
	}

	@Override
	public final void renderShadowCasters(GL11 gl, Matrix4 projection)
	{
		owner.map.drawShadowCasters(gl, projection);
	}

	@Override
	public final void renderOpaque(GL11 gl)
	{
		owner.map.drawOpaque(gl);
	}

	@Override
	public final void renderShadowReceivers(GL11 gl, Matrix4 view)
	{
		owner.map.drawShadowReceivers(gl, view);
	}

	@Override
	public final void renderTransparent(GL11 gl)
	{
		owner.map.drawTransparent(gl);
	}

	@Override
	public final void renderOverlay(GL11 gl)
	{
		owner.map.drawOverlay(gl);
	}
}
