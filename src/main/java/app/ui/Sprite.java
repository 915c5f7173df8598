package app.ui;

import javax.microedition.khronos.opengles.GL11;

import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Matrix4;
import io.DataSource;
import io.FileSystem;

// Textured rectangle that maps a sub-image from the input texture
public final class Sprite implements Element {
	private Matrix4 transform;
	private Matrix4 textureTransform;
	private boolean autoSize;
	private boolean centered;
	private boolean fitToBox;
	private boolean mirrored;
	private float colorR;
	private float colorG;
	private float colorB;
	private boolean visible;
	
	// the UI quad mesh
	private MeshBuffer texture;
	
	// the sub-image texture
	private Texture mesh;
	
	// properties
	private float nativeWidth;
	
	private float uvX;
	private float uvY;
	
	// size of the sub-image in texture space
	private float uvWidth;
	
	private float uvHeight;
	
	public Sprite(String imagePath) {
		// initial transformation matrices
		this.transform = new Matrix4();
		this.textureTransform = new Matrix4();
		
		// initial state
		this.autoSize = true;
		this.centered = true;
		this.fitToBox = false;
		this.mirrored = false;
		this.colorR = 1.0f;
		this.colorG = 1.0f;
		this.colorB = 1.0f;
		
		// sprites are drawn by default
		visible = true;
		
		this.texture = BufferPool.getInstance().getMesh("ui/ui");
		
		// read index
		DataSource in = FileSystem.openSource(new StringBuilder(String.valueOf(imagePath)).append(".res").toString(), true);

		String matPath = in.readName();
		
		mesh = ModelCache.getInstance().load(matPath);
		
		nativeWidth = (float)in.readShort();
		uvX = in.readFloat();
		uvY = in.readFloat();
		uvWidth = in.readFloat();
		uvHeight = in.readFloat();

		in.close();
	}
	
	public final void setColor(float r, float g, float b) {
		this.colorR = r;
		this.colorG = g;
		this.colorB = b;
	}
	
	// calculates the texture and model matrix bounds
	public final void layout(float x, float y, float w, float h) {
		// set size
		float gw;
		float gh;
		if (autoSize) {
			if (fitToBox) {
				// resolve height from width
				gh = uvHeight * w / uvWidth;
				
				if (gh > h) {
					// resolve width from height
					gw = uvWidth * h / uvHeight;
					gh = h;
				} else {
					gw = w;
				}
			} else {
				gw = w;
				gh = h;
			}
		} else {
			// Without autoSize, the size comes from nativeWidth times the uv extents and ignores
			// the box.
			gw = nativeWidth * uvWidth;
			gh = nativeWidth * uvHeight;
		}
		
		// set position
		if (centered) {
			// Centering runs after sizing, so a fitted image sits in the middle of the box.
			x = x + w / 2.0f - gw / 2.0f;
			y = y + h / 2.0f - gh / 2.0f;
		}
		
		// setup model transform for quad
		transform.setIdentity();
		
		transform.translate(x, y, 0.0f);
		transform.scale(gw, -gh, 1.0f);
		
		textureTransform.setIdentity();
		if (mirrored) {
			// mirrored
			textureTransform.translate(uvWidth + uvX, uvY, 0.0f);
			textureTransform.scale(-uvWidth, uvHeight, 1.0f);
		} else {
			textureTransform.translate(uvX, uvY, 0.0f);
			textureTransform.scale(uvWidth, uvHeight, 1.0f);
		}
	}
	
	// draws a sub-image at the current layout
	// the y axis is flipped to support orienting layouts from top to bottom
	public final void draw(GL11 gl, float dt) {
		if (!visible) {
			return;
		}
		
		// bind sub-image
		mesh.bind(gl);
		
		// load texture matrix
		gl.glMatrixMode(GL11.GL_TEXTURE);
		// The texture matrix stays loaded through the quad draw and is reset to identity at the
		// end.
		textureTransform.loadGL(gl);
		
		// apply model transform for quad
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPushMatrix();
		
		transform.multGL(gl);
		
		gl.glColor4f(colorR, colorG, colorB, 1.0f);
		
		// render quad
		texture.draw(gl);
		
		// restore color state
		GlColor.applyColor(gl);
		gl.glPopMatrix();
		
		// restore default texture matrix
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL11.GL_MODELVIEW);
	}
	
	public final void setCentered(boolean centered) {
		this.centered = centered;
	}
	
	public final void show() {
		visible = true;
	}
	
	public final void hide() {
		visible = false;
	}
	
	/**
	 * Unlike layout, this uses w and h as given and ignores autoSize, fitToBox and centering.
	 */
	public final void setTransform(float x, float y, float w, float h) {
		transform.setIdentity();
		
		transform.translate(x, y, 0.0f);
		transform.scale(w, -h, 1.0f);
		
		textureTransform.setIdentity();
		if (mirrored) {
			// mirrored
			textureTransform.translate(uvWidth + uvX, uvY, 0.0f);
			textureTransform.scale(-uvWidth, uvHeight, 1.0f);
		} else {
			textureTransform.translate(uvX, uvY, 0.0f);
			textureTransform.scale(uvWidth, uvHeight, 1.0f);
		}
	}

	public final void setFitToBox(boolean f) {
		fitToBox = f;
	}

	public final void setAutoSize() {
		autoSize = true;
	}

	public final void mirror() {
		mirrored = true;
	}
}
