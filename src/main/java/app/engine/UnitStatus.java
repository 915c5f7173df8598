package app.engine;

import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Vec3;
import app.units.HealthBar;
import app.units.Shield;
import javax.microedition.khronos.opengles.GL11;

/**
 * Health and shield energy both use a 0 to 100 scale, and the bars show them as a fraction of 100.
 */
public final class UnitStatus implements Target, Ship
{
	/** Owner of this status. */
	private Actor state;

	/** Bar showing the health. */
	private HealthBar lifeBar;

	/** Bar showing the shield energy. */
	private HealthBar shieldBar;

	/** Angle in degrees from the terrain center to the position. */
	private float angle;

	/** Shield, or null when the unit has none. */
	private Shield armorBar;

	/** Whether the shield has been discharged by {@link #reset()}. */
	private boolean destroyed;

	private Bounds terrain;

	private Vec3 position;

	/** Health from 0 to 100. */
	private float health;

	/**
	 * Build the status.
	 *
	 * @param state owner of this status
	 * @param terrain bounds of the owner
	 * @param offset where the bars are shown
	 * @param follows whether a shield is created
	 * @param capacity shield capacity
	 * @param strength shield strength
	 * @param regeneration shield regeneration
	 * @param deflection added to the offsets of both bars
	 */
	public UnitStatus(Actor state,
	                  Bounds terrain,
	                  Vec3 offset,
	                  boolean follows,
	                  float capacity,
	                  float strength,
	                  float regeneration,
	                  float deflection)
	{
		health = (float) 100.0;
		position = new Vec3();
		armorBar = null;
		destroyed = false;
		this.terrain = terrain;
		this.state = state;
		// The two bars use offsets 0.35 and 0.45 plus the same deflection, so they stay 0.1 apart.
		lifeBar = new HealthBar("ui/life", "ui/life_back", offset, 0.35f + deflection);
		if (follows)
		{
			armorBar = new Shield(capacity, strength, capacity, offset, regeneration);
		} else
			armorBar = null;

		shieldBar = new HealthBar("ui/shield", "ui/life_back", offset, 0.45f + deflection);
		// Without a shield, the shield bar stays shown as empty.
		if (armorBar == null)
			shieldBar.showFraction((float) 0.0);
	}

	/**
	 * @see Actor#isDirty()
	 */
	@Override
	public final boolean isDirty()
	{
		return state.isDirty();
	}

	/**
	 * @return whether there is a shield that has not been discharged
	 */
	@Override
	public final boolean isHidden2()
	{
		// Once reset has run, this stays false, because nothing in this class clears the flag.
		return (armorBar != null) && (! destroyed) && (armorBar.getEnergy() >= (float) 0.0);
	}

	/**
	 * Discharge the shield, if there is one.
	 */
	@Override
	public final void reset()
	{
		if (armorBar != null)
		{
			destroyed = true;
			armorBar.activate();
			shieldBar.showFraction((float) 0.0);
		}
	}

	/**
	 * @see Actor#isAlive2()
	 */
	@Override
	public final boolean isAlive2()
	{
		return state.isAlive2();
	}

	/**
	 * @see Actor#isInteractive()
	 */
	@Override
	public final boolean isInteractive()
	{
		return state.isInteractive();
	}

	/**
	 * Reset the health to full.
	 * @see #getHealth()
	 */
	public final void resetHealth()
	{
		health = (float) 100.0;
	}

	/** Update the shield and both bars. */
	public final void adjustBars(float limit)
	{
		if (armorBar != null)
			armorBar.update(limit);

		lifeBar.fade(limit);
		shieldBar.fade(limit);
	}

	/**
	 * Restore health, or shield energy once health is full.
	 *
	 * @param increase amount to restore
	 * @param influence whether only the shield is restored
	 */
	@Override
	public final void setSpeed(float increase, boolean influence)
	{
		// When influence is false, health is restored first, and the shield only once health is
		// already 100. Any surplus is dropped, so 90 plus 25 gives 100 and nothing goes to the
		// shield.
		if (influence)
		{
			if ((armorBar != null) && (armorBar.getEnergy() < (float) 100.0))
			{
				armorBar.restoreEnergy(increase);
				// Energy is shown as a fraction of 100, so 40 fills 0.4 of the bar.
				shieldBar.showFraction(armorBar.getEnergy() / (float) 100.0);
				lifeBar.show();
				shieldBar.show();
			}
		} else if (health < (float) 100.0)
		{
			health = health + increase;
			if (health > (float) 100.0)
				health = (float) 100.0;

			lifeBar.showFraction(health / (float) 100.0);
			lifeBar.show();
			shieldBar.show();
		} else if ((armorBar != null) && (armorBar.getEnergy() < (float) 100.0))
		{
			armorBar.restoreEnergy(increase);
			shieldBar.showFraction(armorBar.getEnergy() / (float) 100.0);
			lifeBar.show();
			shieldBar.show();
		}
	}

	/**
	 * Set the position to start + direction * period and update the angle.
	 *
	 * @param start base point
	 * @param direction direction from the base point
	 * @param period distance along the direction
	 */
	@Override
	public final void spawn(Vec3 start,
	                  Direction direction,
	                  float period)
	{
		position.set(direction);
		position.scale(period);
		position.add(start);
		Vec3 center = terrain.getCenter();
		// atan2 of dx and dz measures from +Z toward +X, in the range -180 to 180 degrees. A point
		// straight along +X from the center gives 90.
		angle = (float) Math.atan2(position.getX() - center.getX(), position.getZ() - center.getZ()) * (float) 180.0 / (float) 3.141592;
	}

	/**
	 * Draw the health and shield bars.
	 */
	public final void render(GL11 context)
	{
		lifeBar.draw(context);
		shieldBar.draw(context);
	}

	/** @return the health from 0 to 100 */
	public final float getHealth()
	{
		return health;
	}

	/**
	 * Take damage on the shield, or on the health when the shield is missing or down.
	 *
	 * @see #applyHeal
	 * @see #setHealth
	 */
	@Override
	public final void applyDamage(float influence)
	{
		// The three damage methods differ only in which owner callback runs before health drops.
		if ((armorBar == null) || (armorBar.isDown()))
		{
			state.onTick2();
			// Health is not clamped, so it can go below zero. Each further hit then calls
			// setFlag(false) again and passes a negative fraction to the bar.
			if ((health = health - influence) <= (float) 0.0)
				state.setFlag(false);

			lifeBar.showFraction(health / (float) 100.0);
			shieldBar.show();
		} else
		{
			armorBar.takeDamage(influence);
			shieldBar.showFraction(armorBar.getEnergy() / (float) 100.0);
			lifeBar.show();
		}
	}

	/**
	 * Draw the shield while the unit has health.
	 */
	public final void renderArmor(GL11 context)
	{
		// The shield is drawn only while health is above zero.
		if ((armorBar != null) && (health > (float) 0.0))
		{
			armorBar.render(context);
		}
	}

	/**
	 * @return the shield energy, or 0 when there is no shield
	 */
	public final float getArmor()
	{
		return armorBar == null
			? (float) 0.0
			: armorBar.getEnergy();
	}

	/**
	 * Take damage like {@link #applyDamage}, notifying the owner differently.
	 *
	 * @param height amount of damage
	 */
	@Override
	public final void applyHeal(float height)
	{
		if ((armorBar == null) || (armorBar.isDown()))
		{
			state.onFinish();
			if ((health = health - height) <= (float) 0.0)
				state.setFlag(false);

			lifeBar.showFraction(health / (float) 100.0);
			shieldBar.show();
		} else
		{
			armorBar.takeDamage(height);
			shieldBar.showFraction(armorBar.getEnergy() / (float) 100.0);
			lifeBar.show();
		}
	}

	/**
	 * @see Actor#getStats()
	 */
	@Override
	public final UnitType getStats()
	{
		return state.getStats();
	}

	/**
	 * Take damage like {@link #applyDamage}, notifying the owner differently.
	 *
	 * @param address amount of damage
	 */
	@Override
	public final void setHealth(float address)
	{
		if ((armorBar == null) || (armorBar.isDown()))
		{
			state.onStart();
			if ((health = health - address) <= (float) 0.0)
				state.setFlag(false);

			lifeBar.showFraction(health / (float) 100.0);
			shieldBar.show();
		} else
		{
			armorBar.takeDamage(address);
			shieldBar.showFraction(armorBar.getEnergy() / (float) 100.0);
			lifeBar.show();
		}
	}

	/** Drop the health to zero at once. */
	@Override
	public final void onTick()
	{
		// Unlike the damage paths, this passes true to setFlag.
		health = (float) 0.0;
		state.setFlag(true);
		lifeBar.showFraction((float) 0.0);
		shieldBar.show();
	}

	/**
	 * @see Actor#getState()
	 */
	@Override
	public final UnitKind getState()
	{
		return state.getState();
	}

	/** @return the position set by {@link #spawn} */
	public final Vec3 getPosition()
	{
		// This is the field itself, which spawn overwrites in place, so changes made by callers
		// move the unit.
		return position;
	}

	/** @return the angle in degrees set by {@link #spawn} */
	public final float getAngle()
	{
		return angle;
	}

	/**
	 * @see Actor#isAlive()
	 */
	@Override
	public final boolean isAlive()
	{
		return state.isAlive();
	}

	/** @return the bounds of the owner */
	@Override
	public final Bounds getTerrain()
	{
		return terrain;
	}
}
