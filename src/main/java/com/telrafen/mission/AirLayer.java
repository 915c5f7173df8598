package com.telrafen.mission;

import app.engine.ParticleRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

/**
 * Every ParticleRenderer pass is delegated to the owner's map, including reflections and
 * particles. Here prepare only sets up the light and draws no background.
 */
final class AirLayer extends ParticleRenderer
{
	private PigalleScene owner;

	AirLayer(PigalleScene owner)
	{
		super();
		
		this.owner = owner;
	}

	@Override
	public final void prepare(GL11 gl)
	{
		owner.map.setupLight(gl, owner.lightPosition);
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
	
	@Override
	public final void renderReflections(GL11 gl)
	{
		owner.map.drawReflections(gl);
	}
	
	@Override
	public final void renderParticles(GL11 gl)
	{
		owner.map.drawParticles(gl);
	}
}
