/*
 * Interface for an object with an interactive flag, a tick callback, a state, liveness and terrain
 * bounds.
 */
package app.engine;

import app.graphics.math.Bounds;

public interface Target 
{
	public boolean isInteractive();
	
	public void onTick();
	
	public UnitKind getState();
	
	public boolean isAlive();
	
	public Bounds getTerrain();
}
