package app.ui;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL11;

import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import io.FileSystem;

/*
 *  This class represents a loaded bitmap font
 *  with per-glyph regions.
 */
public final class Font {
	// color
	private float tintR;
	private float tintG;
	private float tintB;
	
	// alpha test state
	private boolean alphaTest;
	
	// the UI quad mesh
	private MeshBuffer texture;
	
	// the font texture
	private Texture mesh;
	
	// glyph table
	private HashMap glyphs;
	
	// create the font at a certain path
	public Font(String path, GL11 gl, boolean shared) {
		// set default state
		this.tintR = 1.0f;
		this.tintG = 1.0f;
		this.tintB = 1.0f;
		this.alphaTest = false;
		
		// Shared fonts use the shared buffer pool and initialise the texture with gl immediately.
		// Other fonts use ModelCache.load.
		if (shared) {
			this.texture = BufferPool.getSharedInstance().getMesh("ui/ui");
			this.mesh = ModelCache.getInstance().loadAndInit(path, gl);
		} else {
			this.texture = BufferPool.getInstance().getMesh("ui/ui");
			this.mesh = ModelCache.getInstance().load(path);
		}
		
		// read index
		DataSource in = FileSystem.openSource(new StringBuilder(String.valueOf(path)).append(".id").toString(), true);
		
		glyphs = new HashMap();
		
		int len = in.readShort();

		for (int i = 0; i < len; i++) {
			char code = in.readChar();
			
			float curX = in.readFloat();
			float curY = in.readFloat();
			
			float width = in.readFloat();
			float height = in.readFloat();

			// A repeated character code replaces the earlier entry.
			glyphs.put(new Character(code), new Glyph(this, this.texture, curX, curY, width, height));
		}

		in.close();
	}
	
	// get a glyph for a certain letter
	public final Glyph getGlyph(char letter) {
		Glyph geom = (Glyph)glyphs.get(Character.valueOf(letter));
		
		// return whitespace if no glyph was found
		if (geom == null) {
			geom = (Glyph)glyphs.get(Character.valueOf(' '));
		}
		
		return geom;
	}
	
	public final void setupRender(GL11 gl) {
		// set white color by default
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		// select blend modes
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// Discards nearly transparent texels. TextLine.draw disables this again after drawing.
		gl.glEnable(GL11.GL_ALPHA_TEST);
		gl.glAlphaFunc(GL11.GL_GEQUAL, 0.01f);
		
		// bind font texture
		mesh.bind(gl);
	}

}
