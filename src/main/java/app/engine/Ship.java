/*
 * Interface for a unit that can be spawned at a position and direction with a speed, healed,
 * damaged, and given a health value and a speed factor. It also reports its stats, flags and
 * terrain bounds.
 */
package app.engine;

import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Vec3;

public interface Ship 
{
	public boolean isDirty();
	
	public boolean isHidden2();
	
	public void reset();
	
	public UnitType getStats();
	
	public void setHealth(float health);
	
	public boolean isAlive2();
	
	public void setSpeed(float factor, boolean dirty);
	
	public void spawn(Vec3 position, Direction direction, float speed);
	
	public void applyHeal(float amount);
	
	public void applyDamage(float amount);
	
	public boolean isAlive();
	
	public Bounds getTerrain();
}
