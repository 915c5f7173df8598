/*
 * Contract for a Charger's owner, which Charger notifies through onFull when its charge passes
 * one.
 */
package app.engine;

public interface Chargeable 
{
	public boolean isAlive2();
	
	public boolean isAlive();

	public void onFull();
}
