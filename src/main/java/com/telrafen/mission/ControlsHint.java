package com.telrafen.mission;

import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.ui.Element;
import javax.microedition.khronos.opengles.GL11;

/**
 * UI element for displaying control hints.
 */
public final class ControlsHint implements Element {

	/** Layout X scale. */
	private float scaleX;

	/** Layout Y scale. */
	private float scaleY;

	/** Layout X offset. */
	private float offsetX;

	/** Layout Y offset. */
	private float offsetY;

	/** Text scale. */
	private float textureScale = 0.5f;

	/** Controls texture. */
	private Texture backgroundFrame = ModelCache.getInstance().load("ui/controls");

	/** Second label. */
	private MeshBuffer secondLabel;

	/** First label. */
	private MeshBuffer firstLabel;

	/**
	 * Initializes hint with labels.
	 * @param firstLabelFile Mesh name of first label.
	 * @param secondLabelFile Mesh name of second label.
	 */
	public ControlsHint(String firstLabelFile, String secondLabelFile) {
		// Load button VBOs
		secondLabel = BufferPool.getInstance().getMesh(secondLabelFile);
		// Both meshes come from the shared buffer pool and are drawn with the "ui/controls"
		// texture, which is loaded when the object is created.
		firstLabel = BufferPool.getInstance().getMesh(firstLabelFile);
	}

	/**
	 * Sets horizontal texture scale of the first label.
	 */
	public final void setTextureScale(float aScale) {
		textureScale = aScale;
	}

	@Override
	public final void layout(float aOffsetX, float aOffsetY, float aScaleX, float aScaleY) {
		offsetX = aOffsetX;
		offsetY = aOffsetY;
		scaleX = aScaleX;
		scaleY = aScaleY;
	}

	@Override
	public final void draw(GL11 gl, float deltaTime) {
		// Setup state
		backgroundFrame.bind(gl);
		// Loading the identity discards the caller's modelview, so the layout offsets are
		// absolute.
		gl.glLoadIdentity();

		gl.glDisable(GL11.GL_DEPTH_TEST);
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);

		// Translate and scale to current location
		gl.glPushMatrix();

		gl.glTranslatef(offsetX, offsetY, 0);
		// The negative Y scale flips the mesh vertically.
		gl.glScalef(scaleX, -scaleY, 1);
		secondLabel.draw(gl);
		gl.glPopMatrix();

		// Draw label
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glScalef(textureScale, 1, 1);

		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();

		gl.glTranslatef(offsetX, offsetY, 0);
		gl.glScalef(scaleX * textureScale, -scaleY * 0.7f, 1);

		firstLabel.draw(gl);
		gl.glPopMatrix();

		// Restore state
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// Disable OpenGL states after sprite was drawn
		gl.glDisable(GL11.GL_BLEND);
		gl.glEnable(GL11.GL_DEPTH_TEST);
	}
}
