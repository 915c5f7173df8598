package app.ui;

import javax.microedition.khronos.opengles.GL11;

import app.graphics.GlColor;

// Block of text with changable color that can only have one font and line height
public final class TextLine {
	private Color color;
	private Font font;
	
	// scaling factor
	private float scale;
	private float width;
	
	// pre-calculated glyph information
	private Glyph[] glyphs;
	
	// constructors
	public TextLine(Color color, LocalizedString string, float scale) {
		this(color, string.toString(), scale);
	}
	
	// create a single-line text block
	protected TextLine(Color clr, String txt, float scl) {
		this.color = clr;
		this.font = LocalizedString.getFont();
		this.scale = scl;
		this.width = 0.0f;
		
		// One glyph per char. Characters without a glyph get the font's space glyph.
		glyphs = new Glyph[txt.toString().length()];
		for (int i = 0, i2 = 0; i < txt.toString().length(); i++) {
			glyphs[i2] = font.getGlyph(txt.toString().charAt(i));
			// The width is the sum of advances at this scale, computed once here.
			width += glyphs[i2].getAdvance(scl);
			i2++;
		}
	}
	
	public final float getWidth() {
		return width;
	}
	
	public final void draw(GL11 gl, float x, float y) {
		draw(gl, x, y, null);
	}
	
	// draw a single-line of text
	public final void draw(GL11 gl, float x, float y, Counter counter) {
		font.setupRender(gl);
		
		gl.glColor4f(color.red, color.green, color.blue, 1.0f);
		
		for (int i = 0; i < glyphs.length; i++) {
			if (counter != null) {
				// stop rendering if we are at the end of the counter
				if (counter.isAtEnd()) {
					break;
				}
			}
			glyphs[i].draw(gl, x, y, scale);
			x += glyphs[i].getAdvance(scale);
			
			if (counter != null) {
				counter.advance();
			}
		}
		
		GlColor.applyColor(gl);
		
		// clear alpha state
		GlColor.applyColor(gl);
		// setupRender enabled alpha testing, so it is turned off again here.
		gl.glDisable(GL11.GL_ALPHA_TEST);
	}
	
	public final float getScale() {
		return scale;
	}
}
