/*
 * A pooled particle effect driven by one non-looping timeline. emit() ties the timeline to the
 * effect's transform, restarts it and adds the effect to the shared update queue. update()
 * advances the timeline, then removes the effect and pushes it back to its pool once the timeline
 * finishes.
 */
package app.audio;

import app.graphics.Camera;
import app.graphics.ParticleEmitter;
import app.graphics.Timeline;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Matrix4;
import app.graphics.math.ObjectQueue;

import javax.microedition.khronos.opengles.GL11;

// Effet particulaire (structure de pool).
// -> voir EffectManager
public final class ParticleEffect implements Renderable
{
	private Matrix4 transform;
	private Timeline emitter;

	private ObjectQueue pool;
	private LinkedQueue updater;

	// -> voir ParticleEmitter
	public ParticleEffect(ParticleEmitter particles, ObjectQueue queue,
			LinkedQueue queue2)
	{
		this.transform = new Matrix4();
		this.pool = queue;
		this.updater = queue2;
		this.emitter = new Timeline(particles);
		this.emitter.stopLooping();
	}

	// -> voir Timeline.
	public final void emit()
	{
		this.emitter.setTrack(this.transform);
		this.emitter.reset();
		this.updater.add(this);
	}

	// Modèle récurrent : Actualisation puis re-percolation vers la liste
	// de préréservation.
	// -> voir Renderable
	@Override
	public final void update(float timeDelta)
	{
		this.emitter.advance(timeDelta);
		if(this.emitter.isFinished())
		{
			this.updater.remove(this);
			this.pool.pushBack(this);
		}
	}

	public final void applyTransform(Matrix4 matrix)
	{
		this.transform.copyFrom(matrix);
	}

	@Override
	public final void draw(GL11 gl, Camera camera)
	{
		this.emitter.draw(gl, camera);
	}

	public final void setTransform(Matrix4 matrix)
	{
		// Keeps the caller's matrix itself in place of the effect's own, so later changes to that
		// matrix move the effect; applyTransform writes into the current matrix instead.
		this.transform = matrix;
	}
}
