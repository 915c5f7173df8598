/*
 * Gives an object a text label through a single getter.
 */
package app.engine;

public interface Labeled 
{
	public String getLabel();
}
