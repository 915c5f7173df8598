package app.audio;

import app.graphics.math.Matrix4;

// Classe utilisée pour espacer les déclenchements d'un effet.
// En pratique, le déclenchement de l'effet active le timer,
// qu'il est impossible d'utiliser à nouveau avant une certaine inactivité.
public final class ExplosionTimer
{
	private float timer;
	private EffectManager manager;

	public ExplosionTimer()
	{
		this.timer = 0.0F;
		this.manager = EffectManager.getInstance();
	}
	
	// Le timer est décompté à chaque appel ; la méthode trigger()
	// ne déclenche l'effet que si celui-ci est dans un état neutre.
	// L'état neutre est obtenu après le passage d'un certain délai.
	public final void tick(float timeDelta)
	{
		// The timer may end below zero; trigger accepts any value at or under zero.
		if(this.timer > 0.0F)
		{
			this.timer -= timeDelta;
		}
	}

	public final void trigger(Matrix4 transform)
	{
		if(this.timer <= 0.0F)
		{
			this.manager.drawWaterSpring(transform);
			// Blocks triggers for 400 units of timeDelta: 25 ticks of 16. The delay starts even if
			// no water spring was available.
			this.timer = 400.0F;
		}
	}
}
