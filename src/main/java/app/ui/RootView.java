package app.ui;

import javax.microedition.khronos.opengles.GL11;

import app.engine.WorldRenderer;

// Root element that causes all children to be rendered
public final class RootView {
	// properties
	private Element root;
	private float width;
	private float height;
	private WorldRenderer effect;
	
	public RootView(Element view, float width, float height) {
		this.root = view;
		this.width = width;
		this.height = height;
		effect = WorldRenderer.getInstance();
	}
	
	// layout view hierarchy
	public final void layout() {
		root.layout(0.0f, 0.0f, width, height);
	}
	
	public final void draw(GL11 gl, float dt) {
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		
		// disable depth buffer
		gl.glDisable(GL11.GL_DEPTH_TEST);
		
		// enable alpha blending
		gl.glEnable(GL11.GL_BLEND);
		gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		
		// apply orthographic projection
		gl.glMatrixMode(GL11.GL_PROJECTION);
		gl.glLoadIdentity();
		// Top-left origin with y growing downward, one unit per width/height unit. The wide depth
		// range keeps UI z values unclipped.
		gl.glOrthof(0.0f, width, height, 0.0f, -10000.0f, 10000.0f);
		
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// render views
		root.draw(gl, dt);
		
		// render screen overlay effects
		effect.renderOverlay(gl);
		
		// disable effects
		gl.glDisable(GL11.GL_BLEND);
		gl.glEnable(GL11.GL_DEPTH_TEST);
	}
	
}
