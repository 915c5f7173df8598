package app.engine;

import app.graphics.math.Vec3;

public interface Mover
{
	public boolean isIdle();

	/**
	 * @param elapsed amount of motion
	 * @param dest destination
	 */
	public void moveTo(float elapsed,
	                   Vec3 dest);
}
