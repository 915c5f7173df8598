package app.ui;

import javax.microedition.khronos.opengles.GL11;

import app.graphics.MeshBuffer;

// A rectangle for a single glyph, that maps a sub-image from the input texture
public final class Glyph {
	private Font font;
	
	// quad mesh
	private MeshBuffer texture;
	
	// offset within parent image
	private float texX, texY;
	
	// size of the glyph region
	private float width;
	private float height;
	
	public Glyph(Font font, MeshBuffer source, float texX, float texY, float width, float height) {
		this.font = font;
		this.texture = source;
		this.texX = texX;
		this.texY = texY;
		this.width = width;
		this.height = height;
	}
	
	// get the width at a certain size
	public final float getAdvance(float size) {
		// Keeps the glyph's aspect ratio: width 0.05, height 0.1 and size 20 give an advance of
		// 10.
		return width * size / height;
	}
	
	// draw the glyph at x,y with the given scale
	// the y axis is flipped to support orienting text from top to bottom
	public final void draw(GL11 gl, float x, float y, float scale) {
		// save modelview matrix, load texture matrix
		gl.glPushMatrix();
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		// select glyph region
		gl.glTranslatef(texX, texY, 0.0f);
		gl.glScalef(width, height, 1.0f);
		
		// position quad
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		
		gl.glTranslatef(x, y, 0.0f);
		// The negative y scale flips the quad. The x scale equals getAdvance, so consecutive
		// glyphs abut.
		gl.glScalef(width * scale / height, -scale, 1.0f);
		
		// render quad
		texture.draw(gl);
		
		// restore default texture matrix
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		// The pop restores the modelview saved at entry. The texture matrix is left as identity.
		gl.glPopMatrix();
	}
	
}
