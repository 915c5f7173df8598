/*
 * Tracks a charge from 0 to 1 and shows it on a HealthBar. The charge rises through startCharging
 * with update, or through tick, and decays once a cooldown runs out. When the charge passes 1 it
 * is clamped and the owner is told once. After that, update and draw do nothing until reset.
 */
package app.engine;

import javax.microedition.khronos.opengles.GL11;
import app.graphics.math.Bounds;
import app.graphics.math.Vec3;
import app.units.HealthBar;

public final class Charger implements Combatant
{
	private Chargeable owner;
	private float charge;
	private float maxCharge;
	private float cooldown = 0;
	private boolean full = false;
	private boolean charging = false;
	private HealthBar bar;
	private Bounds listener;
	
	public static float rechargeRate = 0.02f;
	
	public Charger(final Chargeable owner, final Vec3 pos, final float charge, final float width, final Bounds listener)
	{
		this.owner = owner;
		maxCharge = charge;
		bar = new HealthBar("ui/capture", "ui/life_back", pos, width);
		this.listener = listener;
	}
	
	/**
	 * Each call that adds charge restarts the 1000-unit cooldown that holds off decay. A full
	 * Charger ignores further additions.
	 */
	private void addCharge(final float charge)
	{
		if (!full)
		{
			this.charge += charge;
			
			if (this.charge > 1)
			{
				this.charge = 1;
				owner.onFull();
				full = true;
				charging = false;
				
			}
			
			bar.showFraction(this.charge);
			cooldown = 1000;
		}
	}
	
	@Override
	public final boolean isAlive2()
	{
		return owner.isAlive2();
	}
	
	public final void startCharging()
	{
		charging = true;
	}
	
	@Override
	public final boolean isAlive()
	{
		return owner.isAlive();
	}

	@Override
	public final Bounds getTerrain()
	{
		return listener;
	}

	@Override
	public final void tick()
	{
		// Adds all of maxCharge in one step. For example, 0.5 reaches 1.0 after two ticks but is
		// only full on the third, because the check is strictly greater than 1.
		addCharge(maxCharge);
	}

	/**
	 * While charging, the charge gains delta/1000 per call, so it fills after 1000 units of delta.
	 * When not charging and the cooldown has expired, it drains at delta/5000 and is floored at 0.
	 */
	public final void update(final float delta)
	{
		if (!full)
		{
			if (charging)
				addCharge(delta / 1000);
			
			if (cooldown > 0)
			{
				cooldown -= delta;
			}
			else
			{
				if (charge > 0)
				{
					charge -= delta / 5000;
					
					if (charge < 0)
					{
						charge = 0;
					}
					
					bar.showFraction(charge);
				}
			}
			
			bar.fade(delta);
		}
	}
	
	public final void draw(final GL11 gl)
	{
		if (!full)
			bar.draw(gl);
	}

	public final boolean isCharging()
	{
		return charging;
	}

	public final boolean isFull()
	{
		return full;
	}

	/**
	 * charging stays false after filling, so startCharging must be called again before update
	 * refills the charge.
	 */
	public final void reset()
	{
		full = false;
		charge = 0;
	}

	public final float getCharge()
	{
		return charge;
	}
	
	

}
