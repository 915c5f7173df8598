/*
 * Declares the lifecycle callbacks, state queries, stats and flag access that an engine actor
 * provides.
 */
package app.engine;

public interface Actor
{
	public void onStart();
	
	public boolean isDirty();
	
	public boolean isAlive2();
	
	public boolean isInteractive();
	
	public void onTick2();
	
	public void onFinish();
	
	public UnitType getStats();
	
	public void setFlag(boolean flag);
	
	public UnitKind getState();
	
	public boolean isAlive();
}
