package app.audio;

import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;

// Effet sonore (spécialisation SoundSource).
public final class SoundEffect extends SoundSource
{
	private int streamId;
	
	// Constructeur (SoundSource : super).
	public SoundEffect(SoundClip clip)
	{
		super(clip);
		// Stays -1 until a play starts a stream; stop uses the last stream started.
		this.streamId = -1;
	}

	@Override
	public final void stop()
	{
		if(!muted)
		{
			this.data.pool.stop(this.streamId);
		}
	}

	public final void play(Vec3 position)
	{
		if(!muted)
		{
			playScaled(position, 1.0F);
		}
	}
	
	public final void playScaled(Vec3 position, float scale)
	{
		if(!muted)
		{
			float dist = this.world.distanceSquaredTo(position);
			// Beyond a squared distance of 100 nothing plays, since the linear falloff would turn negative.
			if(dist > 100.0F) return;
			
			// With effectsVolume 1 and scale 1, squared distance 75 gives 0.25, and 95 gives 0.05,
			// under the 0.1 cutoff, so nothing plays.
			float volume = GameSettings.effectsVolume * scale * (1.0F - dist / 100.0F);
			if(volume > 0.1F)
			{
				this.streamId = this.data.pool.play(this.data.soundId,
					volume, volume, 0, 0, 1.0F);
			}
		}
	}

	public final void playDefault()
	{
		// Ignores muted and distance.
		float volume = GameSettings.effectsVolume ;
		if(volume > 0.1F && this.data.pool != null)
		{
			// -> voir SoundPool.play().
			this.streamId = this.data.pool.play(this.data.soundId, volume, volume, 0, 0, 1.0F);
		}
	}
}
