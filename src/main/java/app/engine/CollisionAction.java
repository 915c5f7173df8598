/*
 * Outcomes a collision cell can name: crush, block, or pass through.
 */
package app.engine;

public enum CollisionAction
{
	CRUSH,
	BLOCKED,
	PASS
}
