/*
 * Moves one flame particle effect along a straight line. spawn places it at a position with a
 * velocity, resets the particle timeline and clears the launched flag. Each update advances the
 * position by velocity times delta, rebuilds a pure translation matrix and feeds it to the
 * timeline so the particles follow. launch replaces the velocity with the stored origin direction
 * and marks the stream launched until the next spawn.
 */
package app.camera;

import app.audio.Renderable;
import app.graphics.ParticleEmitter;
import app.graphics.RandomTable;
import app.graphics.Timeline;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import app.graphics.Camera;

import javax.microedition.khronos.opengles.GL11;

public final class FlameStream implements Renderable {
	private Matrix4 transform = new Matrix4();
	private Vec3 position = new Vec3();
	private Direction velocity = new Direction();
	private boolean launched = false;
	private Direction origin = new Direction();
	private Timeline particleSystem;

	public FlameStream(ParticleEmitter particles) {
		this.origin.set(this.origin);
		this.particleSystem = new Timeline(particles);
		// Without looping, the timeline can reach its end, which isFinished reports.
		this.particleSystem.stopLooping();
	}

	public final void launch() {
		this.velocity.set(this.origin);
		this.launched = true;
	}

	@Override
	public final void update(float deltaTime) {
		this.position.setX(this.position.getX() + this.velocity.getX() * deltaTime);
		this.position.setY(this.position.getY() + this.velocity.getY() * deltaTime);
		this.position.setZ(this.position.getZ() + this.velocity.getZ() * deltaTime);
		this.transform.setIdentity();
		this.transform.translateBy(this.position);
		this.particleSystem.setTrack(this.transform);
		this.particleSystem.advance(deltaTime);
	}

	public final void spawn(Vec3 position, Direction velocity) {
		this.position.set(position);
		this.velocity.set(velocity);
		// Small random jitter so the streams don't all travel the same way.
		float jitter = (1.0F - 2.0F * RandomTable.nextValue()) / 4000.0F;
		this.velocity.translate(jitter, jitter, jitter);
		this.transform.setIdentity();
		this.transform.translateBy(position);
		this.particleSystem.setTrack(this.transform);
		this.particleSystem.reset();
		this.launched = false;
	}

	@Override
	public final void draw(GL11 context, Camera camera) {
		this.particleSystem.draw(context, camera);
	}

	public final Vec3 getPosition() {
		return this.position;
	}

	public final float getLifetime() {
		// Timeline playback position; FlamethrowerEffect compares it plus 0.2 against 1.
		return this.particleSystem.getPosition();
	}

	public final boolean isFinished() {
		return this.particleSystem.isFinished();
	}

	public final boolean isLaunched() {
		return this.launched;
	}
}
