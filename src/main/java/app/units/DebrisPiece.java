package app.units;

import app.audio.FireEmitter;
import app.graphics.GlColor;
import app.graphics.MeshSequence;
import app.graphics.math.BoundingBox;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import javax.microedition.khronos.opengles.GL11;

/**
 * Animates a thrown piece that spins, drifts on the ground plane and emits smoke while airborne,
 * then plays its ground sequence once. Position, bounds and transform belong to the owner, so it
 * moves them.
 */
public final class DebrisPiece
{
	private MeshSequence activeSequence;
	private boolean airborne = false;
	private boolean settled = false;
	private FireEmitter smoke = new FireEmitter(false, false, false, false);
	private float phase = 0;
	private float elapsed = 0;
	private float spinAngle = 0;
	private Matrix4 rotationMatrix = new Matrix4();
	private Matrix4 worldMatrix = new Matrix4();
	private Direction direction = new Direction();
	private Matrix4 baseTransform;
	private Matrix4 modelMatrix;
	private Vec3 position;
	private BoundingBox bounds;
	private Sphere boundingSphere;
	private MeshSequence flightSequence;
	private MeshSequence groundSequence;
	private float spinRate;

	public DebrisPiece(Matrix4 baseTransform, Matrix4 modelMatrix, Vec3 position, BoundingBox bounds, Sphere boundingSphere, MeshSequence flightSequence, MeshSequence groundSequence)
	{
		this.baseTransform = baseTransform;
		this.modelMatrix = modelMatrix;
		this.position = position;
		this.bounds = bounds;
		this.boundingSphere = boundingSphere;
		this.flightSequence = flightSequence;
		this.groundSequence = groundSequence;
		// The first value is in (-0.05, 0.05], then it is pushed 0.1 away from zero. For example,
		// random 0.3 gives 0.02, which becomes 0.12. A result of exactly 0 becomes -0.1.
		spinRate = 0.05f * (1 - 2 * (float) Math.random());
		if (spinRate > 0)
			spinRate += 0.1f;
		else
			spinRate -= 0.1f;
	}

	public final void reset()
	{
		phase = 0;
		elapsed = 0;
		spinAngle = 0;
		airborne = true;
		settled = false;
		activeSequence = flightSequence;
	}

	public final void launch(float spinHint)
	{
		airborne = true;
		settled = false;
		spinAngle = spinHint;
		activeSequence = flightSequence;
		// Starting at 0.99, the flight phase wraps to 0 on the first advance that adds more than
		// 0.01.
		phase = 0.99f;
	}

	public final void render(GL11 gl)
	{
		if (airborne)
			smoke.emit(baseTransform);

		// load the texture matrix
		gl.glMatrixMode(GL11.GL_TEXTURE);
		modelMatrix.loadGL(gl);

		// switch back to model matrix
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// apply material values
		PedestrianAssets.bindBody(gl);

		gl.glPushMatrix();

		// apply model transform and draw
		baseTransform.multGL(gl);
		// Draws in black, then restores the shared color for later draws.
		gl.glColor4f(0, 0, 0, 1);
		activeSequence.draw(gl, phase);
		GlColor.applyColor(gl);

		// reset texture matrix
		gl.glMatrixMode(GL11.GL_TEXTURE);
		gl.glLoadIdentity();

		// reset model matrix
		gl.glMatrixMode(GL11.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	/**
	 * Renders the debris piece with an active transform.
	 */
	public final void renderAt(GL11 gl, Matrix4 active)
	{
		gl.glPushMatrix();

		// apply model transform and draw
		active.multGL(gl);
		baseTransform.multGL(gl);
		activeSequence.draw(gl, phase);
		gl.glPopMatrix();
	}

	/**
	 * Advances the animation timers by the elapsed time.
	 * @param time elapsed time
	 */
	public final void advance(float time)
	{
		if (airborne) {
			smoke.update(time);

			// While airborne the phase loops: values past 1 restart at 0.
			phase += activeSequence.duration * time;
			if (phase > 1)
				phase = 0;

			// apply spin to the piece to determine its
			// direction
			spinAngle += spinRate * time;
			// This keeps the angle in [-180, 180] so it stays bounded however long the spin runs.
			while (spinAngle < -180)
				spinAngle += 360;
			while (spinAngle > 180)
				spinAngle -= 360;
			rotationMatrix.setIdentity();
			rotationMatrix.rotate(spinAngle + 180, 0, 1, 0);
			rotationMatrix.transformVector(direction, Direction.DIR_NEG_Z);

			// move the current position along the projected
			// direction of the debris piece
			float move = 0.001f * time;
			position.set(
				position.getX() - direction.getX() * move,
				0, // no Y movement
				position.getZ() - move * direction.getZ());

			// update model transform and bounds
			worldMatrix.setIdentity();
			worldMatrix.translateBy(position);
			worldMatrix.multiplyInto(baseTransform, rotationMatrix);

			// tell bounds the new position
			bounds.translate(position);
			boundingSphere.translate(position);

			// advance total timer
			elapsed += time;
			// After 2000 time units in the air the piece lands and switches to the ground sequence
			// from phase 0.
			if (elapsed > 2000) {
				settled = true;

				airborne = false;
				activeSequence = groundSequence;
				this.phase = 0;
			}
		} else {
			// On the ground the phase is clamped at 1, so the ground sequence plays once and holds
			// its last frame.
			if (settled && phase < 1) {
				phase += activeSequence.duration * time;
				if (phase > 1)
					phase = 1;
			}
		}
	}
}
