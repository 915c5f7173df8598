/*
 * Draws a frame with its hooks in a different order from the other two variants. The highlight
 * goes first with blending off, then the optional stencil shadow darkening. The outline is
 * multiplied onto the frame only when details are on. drawContent comes last, after the darkening,
 * so opaque content drawn there is not grayed.
 */
package app.engine;

import javax.microedition.khronos.opengles.GL11;
import app.graphics.BufferPool;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.Renderer;
import app.graphics.math.Matrix4;
import com.telrafen.mission.GameSettings;

public abstract class PlainRenderer
{
	private MeshBuffer uiTexture;
	
	public PlainRenderer()
	{
		uiTexture = BufferPool.getInstance().getMesh("ui/ui");
	}
	
	public abstract void drawContent(GL11 gl);
	
	public final void renderFrame(final GL11 gl, final Camera camera, final Matrix4 lightView)
	{
        // Stencil must start at zero for the shadow counts.
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_DEPTH_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
        gl.glMatrixMode(GL11.GL_PROJECTION);
        camera.draw(gl);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glActiveTexture(GL11.GL_TEXTURE1);
        gl.glDisable(GL11.GL_TEXTURE_2D);
        gl.glActiveTexture(GL11.GL_TEXTURE0);
        gl.glDepthFunc(GL11.GL_LEQUAL);
        gl.glDisable(GL11.GL_BLEND);

        // 20-byte interleaved vertices: position at byte 0, texture coordinates at byte 12.
        gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL11.GL_FLOAT, 20, 0);
        gl.glTexCoordPointer(2, GL11.GL_FLOAT, 20, 12);
        
        // Overlay camera setup comes after the pointer setup here, just before the highlight.
        camera.drawOverlay(gl);
        
        // Drawn with blending off and before any darkening, so the gray pass can cover it.
        drawHighlight(gl);
        
      	if (GameSettings.textureFilterOn)
    	{
	        gl.glDisable(GL11.GL_TEXTURE_2D);
	        
	        gl.glDepthMask(false);
	        gl.glDepthFunc(GL11.GL_LEQUAL);
	        gl.glEnable(GL11.GL_STENCIL_TEST);
	        // The mask hooks only increment the stencil where depth passes, because color and
	        // depth writes are off.
	        gl.glColorMask(false, false, false, false);
	        gl.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFFFFFFFF);
	        gl.glFrontFace(GL11.GL_CCW);
	        gl.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_INCR);
	        gl.glEnable(GL11.GL_TEXTURE_2D);
	        // Alpha-tested so texels with alpha of 0.5 or less are not counted.
	        gl.glAlphaFunc(GL11.GL_GREATER, 0.5f);
	        gl.glEnable(GL11.GL_ALPHA_TEST);
	        
	        drawStencilMask(gl, lightView);
	        
	        gl.glDisable(GL11.GL_TEXTURE_2D);
	        gl.glDisable(GL11.GL_ALPHA_TEST);
	
	        drawMask(gl, lightView);
	        
	        
	        // Draw the shadow
	        gl.glFrontFace(GL11.GL_CW);
	        // Clockwise winding with decrement lets drawShadow subtract from the counts.
	        gl.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_DECR);
	        
	        drawShadow(gl);
	        
	        gl.glFrontFace(GL11.GL_CCW);
	        
	        // Draw the gray area
	        gl.glColorMask(true, true, true, true);
	        
	        gl.glColor4f(0, 0, 0, 0.4f);
	        
	        gl.glEnable(GL11.GL_BLEND);
	        gl.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
	        // Grays only pixels left with a nonzero count; a pixel masked twice and shadowed once
	        // keeps 1 and darkens.
	        gl.glStencilFunc(GL11.GL_NOTEQUAL, 0, 0xFFFFFFFF);
	        gl.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
	        
	        // Depth test off so the full-screen quad is never rejected.
	        gl.glDisable(GL11.GL_DEPTH_TEST);
	        
	        gl.glMatrixMode(GL11.GL_PROJECTION);
	        gl.glPushMatrix();
	        gl.glLoadIdentity();
	        // Top-left-origin orthographic view; the next scale fits the mesh to the screen with y
	        // flipped.
	        gl.glOrthof(0.0f, Renderer.getWidth(), Renderer.getHeight(), 0.0f, -10000, 10000);
	        gl.glMatrixMode(GL11.GL_MODELVIEW);
	        gl.glPushMatrix();
	        gl.glLoadIdentity();
	        gl.glScalef(Renderer.getWidth(), -Renderer.getHeight(), 1);
	        
	        uiTexture.draw(gl);
	        
	        gl.glPopMatrix();
	        gl.glEnable(GL11.GL_DEPTH_TEST);
	        gl.glMatrixMode(GL11.GL_PROJECTION);
	        gl.glPopMatrix();
	        gl.glMatrixMode(GL11.GL_MODELVIEW);
	        
	        gl.glDisable(GL11.GL_BLEND);
	        
	        // Reset states
	        GlColor.applyColor(gl);
	        // Returns the state to depth writes on, stencil off, CCW faces and texturing on for
	        // the outline and content passes.
	        gl.glDepthMask(true);
	        gl.glDepthFunc(GL11.GL_LEQUAL);
	        gl.glDisable(GL11.GL_STENCIL_TEST);
	        gl.glColorMask(true, true, true, true);
	        gl.glFrontFace(GL11.GL_CCW);
	        gl.glEnable(GL11.GL_TEXTURE_2D);
    	}
        
        if (GameSettings.detailsEnabled)
        {
        	// Unlike the other variants, the outline is drawn only when details are on, and it is
        	// multiplied into the frame.
        	gl.glEnable(GL11.GL_BLEND);
        	gl.glBlendFunc(GL11.GL_ZERO, GL11.GL_SRC_COLOR);
	        drawOutline(gl);
	        gl.glDisable(GL11.GL_BLEND);
        }
		
        // Content is drawn last, over the outline and any darkening.
        drawContent(gl);
	}
	
	public abstract void drawStencilMask(final GL11 gl, final Matrix4 lightView);
	
	public abstract void drawShadow(final GL11 gl);
	
	public abstract void drawMask(final GL11 gl, final Matrix4 lightView);
	
	public abstract void drawOutline(final GL11 gl);
	
	public abstract void drawHighlight(final GL11 gl);
}
