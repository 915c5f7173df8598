/*
 * Draws a full-screen loading view. The constructor sizes a localized "loading" text line and a
 * progress bar from the renderer's screen size, setProgress records a clamped value that never
 * goes down, and draw clears the screen and renders the text, a back bar and a front bar scaled to
 * that value. draw leaves depth testing on, blending off and the texture matrix at identity for
 * whatever is drawn next.
 */
package com.telrafen.mission;

import app.graphics.BufferPool;
import app.graphics.GlSetup;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Renderer;
import app.graphics.Texture;
import app.ui.Color;
import app.ui.LocalizedString;
import app.ui.TextLine;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public final class LoadingScreen {

	private MeshBuffer progressBack;
	private MeshBuffer progressFront;
	private TextLine loadingText;
	private Texture background;
	private float progress = 0.0f;
	private float barWidth;
	private float barX;
	private float barY;
	private float textY;

	public LoadingScreen(GL11 gl) {
		this.background = ModelCache.getInstance().loadAndInit("ui/controls", gl);
		this.progressBack = BufferPool.getSharedInstance().getMesh("ui/progress_back");
		this.progressFront = BufferPool.getSharedInstance().getMesh("ui/progress_front");
		// The bar spans three fifths of the width and is centred: at 800 wide the bar is 480 and
		// barX is 400 - 240 = 160. barY and textY sit one text scale on either side of the
		// vertical centre.
		this.barWidth = Renderer.getWidth()*3/5;
		this.progress = 0.0f;
		float fontSize = (Renderer.getHeight()*0.08125f);
		Color c = new Color();
		this.loadingText = new TextLine(c,LocalizedString.of("loading"),fontSize);
		this.barX = Renderer.getWidth()/2 - this.barWidth/2.0f;
		this.barY = Renderer.getHeight()/2.0f + this.loadingText.getScale();
		this.textY = Renderer.getHeight()/2.0f - this.loadingText.getScale();
	}

	/**
	 * Clamps to 0..1 and keeps the largest value seen. Calling it with 0.5 and then 0.3 leaves the
	 * bar at 0.5, and 1.7 becomes 1.
	 */
	public void setProgress(float f) {
		if(f > 1.0f) f = 1.0f;
		if(f < 0.0f) f = 0.0f;
		if(f > this.progress) {
			this.progress = f;
		}
	}

	public void draw(GL11 gl) {
		BufferPool.getSharedInstance().bind(gl);
		GlSetup.setupState(gl,Renderer.getWidth(),Renderer.getHeight());
		gl.glClearColor(0,0,0,1);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA,GL10.GL_ONE_MINUS_SRC_ALPHA);
		GlSetup.setupProjection(gl,Renderer.getWidth(),Renderer.getHeight());

		gl.glColor4f(0.7137255f, 0.9764706f, 1.0f,1.0f);
		this.loadingText.draw(gl,Renderer.getWidth()/2 - this.loadingText.getWidth()/2.0f,this.textY);

		gl.glColor4f(1.0f,1.0f,1.0f,1.0f);
		this.background.bind(gl);

		gl.glLoadIdentity();
		gl.glPushMatrix();
		gl.glTranslatef(this.barX,this.barY,0);
		// The negative Y scale flips the quad vertically. The back bar is always drawn at full
		// width.
		gl.glScalef(this.barWidth,-this.barWidth,1);
		this.progressBack.draw(gl);
		gl.glPopMatrix();

		// The texture matrix maps u to progress*u + (1 - progress). At 0.25 the front quad is a
		// quarter of the bar width and samples u from 0.75 to 1; at 0 the quad has zero width.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glTranslatef(1.0f - this.progress,1.0f,1.0f);
		gl.glScalef(this.progress,1.0f,1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glTranslatef(this.barX,this.barY,0);
		gl.glScalef(this.barWidth*this.progress,-this.barWidth,1);
		this.progressFront.draw(gl);
		gl.glPopMatrix();
		// Resets the texture matrix so later draws are not shifted.
		gl.glMatrixMode(GL10.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		GlSetup.setupState(gl,Renderer.getWidth(),Renderer.getHeight());
	}


}
