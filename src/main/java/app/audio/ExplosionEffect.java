/*
 * A pooled explosion built from two non-looping particle timelines that both follow one shared
 * transform. EffectManager fills that matrix through getTransform() and then calls emit(), which
 * points both timelines at it, restarts them and adds the effect to the update queue. update()
 * advances both timelines and returns the effect to its pool once the first one finishes.
 */
package app.audio;

import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.ParticleEmitter;
import app.graphics.Timeline;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Matrix4;
import app.graphics.math.ObjectQueue;

import javax.microedition.khronos.opengles.GL11;

// Effet d'explosion
// -> voir EffectManager.

// Deux timelines distinctes
// -> voir Timeline
public final class ExplosionEffect implements Renderable
{
	private Matrix4 transform;
	private Timeline emitterA;
	private Timeline emitterB;
	private float scaleX;
	private float scaleY;
	private float scaleZ;
	
	private ObjectQueue pool;
	private LinkedQueue updater;
	
	public ExplosionEffect(ParticleEmitter particlesA, ParticleEmitter particlesB, ObjectQueue queue, LinkedQueue queue2)
	{
		this.transform = new Matrix4();
		this.pool = queue;
		this.updater = queue2;
		this.emitterA = new Timeline(particlesA);
		this.emitterA.stopLooping();
		this.emitterB = new Timeline(particlesB);
		this.emitterB.stopLooping();
		this.scaleX = 1.0F;
		this.scaleY = 1.0F;
		this.scaleZ = 1.0F;
	}

	public final Matrix4 getTransform()
	{
		return this.transform;
	}

	@Override
	public final void update(float timeDelta)
	{
		this.emitterA.advance(timeDelta);
		this.emitterB.advance(timeDelta);
		// Only emitterA decides when the effect is recycled, so emitterB is no longer updated or
		// drawn from then on, even if it still has time left.
		if(this.emitterA.isFinished())
		{
			this.updater.remove(this);
			this.pool.pushBack(this);
		}
	}
	
	@Override
	public final void draw(GL11 gl, Camera camera)
	{
		GlColor.pushColor(this.scaleX, this.scaleY, this.scaleZ);	
		this.emitterA.draw(gl, camera);
		this.emitterB.draw(gl, camera);
		GlColor.restoreColor();
		GlColor.applyColor(gl);
	}

	public final void emit()
	{
		this.emitterA.setTrack(this.transform);
		this.emitterA.reset();
		this.emitterB.setTrack(this.transform);
		this.emitterB.reset();
		this.updater.add(this);
	}
}
