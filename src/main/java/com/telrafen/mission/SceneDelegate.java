/*
 * Adapts an ElyseeLevel to the ParticleRenderer draw hooks: each override forwards to one render
 * method of the level's world and passes the GL object and any matrix straight through.
 * drawContent makes two calls, a full render and then a pass with the level's lightColor. The only
 * state it keeps is the level reference.
 */
package com.telrafen.mission;

import app.engine.ParticleRenderer;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

final class SceneDelegate extends ParticleRenderer {

	private ElyseeLevel scene;

	SceneDelegate(ElyseeLevel scene) {
		this.scene = scene;
	}
	
	@Override
	public void drawContent(GL11 gl) {
		this.scene.world.renderFull(gl);	
		this.scene.world.renderPass(gl,this.scene.lightColor);
	}

	@Override
	public void drawStencilMask(GL11 gl, Matrix4 shadowTransform) {
		this.scene.world.renderAlphaTested(gl,shadowTransform);
	}

	@Override
	public void drawShadow(GL11 gl) {
		this.scene.world.renderBase(gl);
	}

	@Override
	public void drawMask(GL11 gl, Matrix4 view) {
		this.scene.world.renderDetails(gl,view);
	}

	@Override
	public void drawOutline(GL11 gl) {
		this.scene.world.renderDecals(gl);
	}

	@Override
	public void drawHighlight(GL11 gl) {
		this.scene.world.renderBodies(gl);
	}

	@Override
	public void drawLights(GL11 gl) {
		this.scene.world.renderBlended(gl);
	}

	@Override
	public void drawGlow(GL11 gl) {
		this.scene.world.renderOpaque(gl);
	}

}
