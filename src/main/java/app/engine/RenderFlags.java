/*
 * Holds per-object boolean states and supplies empty, overridable versions of the Effect drawing
 * hooks, so subclasses override only the passes they use. setStates replaces five flags at once,
 * while dirty has only a setter.
 */
package app.engine;

import javax.microedition.khronos.opengles.GL11;
import app.graphics.math.Matrix4;

public class RenderFlags 
{
	/**
	 * Objects start visible, enabled, active and interactive, unselected and not dirty.
	 */
	private boolean visible = true;
	private boolean enabled = true;
	private boolean selected = false;
	private boolean active = true;
	private boolean interactive = true;
	private boolean dirty = false;
	
	public final boolean isDirty()
	{
		return dirty;
	}
	
	/**
	 * Once set, dirty stays true; no method here clears it.
	 */
	public final void markDirty()
	{
		dirty = true;
	}
	
	public final boolean isHidden2()
	{
		return false;
	}
	
	public final void reset()
	{
		
	}
	
	public final boolean isVisible()
	{
		return visible;
	}
	
	/**
	 * Reports the enabled flag.
	 */
	public final boolean isIdle()
	{
		return enabled;
	}
	
	public final boolean isSelected()
	{
		return selected;
	}
	
	/**
	 * Reports the active flag.
	 */
	public final boolean isAlive2()
	{
		return active;
	}
	
	public final boolean isInteractive()
	{
		return interactive;
	}
	
	public void onLoad(final GL11 gl)
	{
		
	}
	
	public void onLoadScene(final GL11 gl, final Matrix4 matrix)
	{
		
	}
	
	/**
	 * Replaces all five flags together and leaves dirty untouched.
	 */
	public final void setStates(final boolean visible,
								final boolean enabled,
								final boolean selected,
								final boolean active,
								final boolean interactive)
	{
		this.visible = visible;
		this.enabled = enabled;
		this.selected = selected;
		this.active = active;
		this.interactive = interactive;
	}

	public void onUnload(final GL11 gl)
	{
		
	}

	public void onUnloadScene(final GL11 gl, final Matrix4 matrix)
	{
		
	}

	public void onDraw(final GL11 gl)
	{
		
	}

	public void onDrawScene(final GL11 gl, final Matrix4 matrix)
	{
		
	}

	public void onUpdate(final GL11 gl)
	{
		
	}

	public void onPreDraw(final GL11 gl)
	{
		
	}
	
	public void onPostDraw(final GL11 gl)
	{

	}
	
	public void onDrawFront(final GL11 gl)
	{
		
	}
	
	public void onDrawBack(final GL11 gl)
	{
		
	}
	
	public void onDrawOverlay(final GL11 gl)
	{
		
	}
	
}
