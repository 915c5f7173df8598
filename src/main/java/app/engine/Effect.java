/*
 * Interface for drawable scene objects. It provides load, unload and draw hooks, each with a scene
 * variant that takes the light-view matrix, plus update, pre/post, front/back and overlay passes,
 * visibility and liveness checks, and a Bounds area.
 */
package app.engine;

import javax.microedition.khronos.opengles.GL11;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;

public interface Effect
{
	public boolean isVisible();
	
	public void onLoad(GL11 gl);
	
	public void onLoadScene(GL11 gl, Matrix4 lightView);
	
	public void onUnload(GL11 gl);
	
	public void onUnloadScene(GL11 gl, Matrix4 lightView);
	
	public void onDraw(GL11 gl);
	
	public void onDrawScene(GL11 gl, Matrix4 lightView);
	
	public void onUpdate(GL11 gl);
	
	public void onPreDraw(GL11 gl);
	
	public void onPostDraw(GL11 gl);
	
	public void onDrawFront(GL11 gl);
	
	public void onDrawBack(GL11 gl);
	
	public void onDrawOverlay(GL11 gl);
		
	public boolean isAlive();
	
	public Bounds getArea();
}
