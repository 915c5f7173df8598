/*
 * Animates a unit that walks along its heading. tick() picks a mesh sequence from the throttle,
 * turns the heading by the speed and moves a shared offset along the heading. It then rebuilds the
 * hull matrix as translation times rotation and moves the anchor sphere and pivot box to the
 * offset. The offset, hull matrix, sphere and box are the caller's objects and are changed in
 * place. renderTracks and renderAt draw the chosen sequence at the current phase.
 */
package app.units;

import app.graphics.MeshSequence;
import app.graphics.math.BoundingBox;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import javax.microedition.khronos.opengles.GL11;

public final class TrackAnimator {

	private float angle = 0.0f;

	private float speed = 0.0f;
	private float throttle = 0.0f;

	private Matrix4 hullMatrix;
	private Matrix4 trackMatrix;

	private Vec3 offset;

	private BoundingBox pivot;
	private Sphere anchor;

	private Matrix4 rotMatrix = new Matrix4();
	private Matrix4 tmpMatrix = new Matrix4();

	private Direction axis = new Direction();

	private MeshSequence runCurve;
	private MeshSequence idleCurve;
	private MeshSequence stopCurve;

	private MeshSequence curve;

	private float phase = 0;

	public TrackAnimator(Matrix4 hull, Matrix4 tracks, Vec3 offset,
						 BoundingBox pivot, Sphere anchor, MeshSequence runCurve, MeshSequence idleCurve,
						 MeshSequence stopCurve) {

		this.hullMatrix = hull;
		this.trackMatrix = tracks;

		this.offset = offset;

		this.pivot = pivot;
		this.anchor = anchor;

		this.runCurve = runCurve;
		this.idleCurve = idleCurve;
		this.stopCurve = stopCurve;

		curve = stopCurve;
	}

	public final float getAngle() {
		return angle;
	}

	public final void renderTracks(GL11 gl) {

		gl.glPushMatrix();

		gl.glMatrixMode(GL11.GL_TEXTURE);
		{

			// Loads the track texture transform before the draw; it is reset to identity
			// afterwards.
			trackMatrix.loadGL(gl);
		}
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		PedestrianAssets.bindBody(gl);

		gl.glPushMatrix();
		{

			hullMatrix.multGL(gl);
			curve.draw(gl, phase);
		}
		gl.glPopMatrix();

		// Reset the texture matrix.

		gl.glMatrixMode(GL11.GL_TEXTURE);
		{
			gl.glLoadIdentity();
		}
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		gl.glPopMatrix();
	}
	
	public final void renderAt(GL11 gl, Matrix4 matrix) {
		
		gl.glPushMatrix();
		{
			
			matrix.multGL(gl);
			
			hullMatrix.multGL(gl);
			curve.draw(gl, phase);
		}
		gl.glPopMatrix();
	}

	public final void setSpeed(float speed) {
		this.speed = speed;
	}
	
	public final void setThrottle(float throttle) {
		this.throttle = throttle;
	}

	public final void setAngle(float angle) {
		this.angle = angle;
	}

	/**
	 * tick(0) rebuilds the matrices for the new angle without moving or advancing the phase.
	 */
	public final void setAngleAndTick(float angle) {
		
		this.angle = angle;
		tick(0.0f);
	}

	public final void tick(float delta) {

		if (delta < 0.0f) {
			return;
		}

		// Throttle above 0.7 selects the idle sequence, below 0.01 the stop sequence, and anything
		// between the run sequence.
		if (throttle > 0.7f) {

			curve = idleCurve;
		} else if (throttle < 0.01f) {

			curve = stopCurve;
		} else {

			curve = runCurve;
		}

		// Example: speed 10 and delta 16 add 48 degrees. The loops keep the angle within [-180,
		// 180].
		angle += speed * 0.3f * delta;

		while (angle < -180) {
			angle += 360;
		}

		while (angle > 180) {
			angle -= 360;
		}

		rotMatrix.setIdentity();
		// The model faces +Z after the extra 180 degrees; axis is -Z rotated by that matrix.
		rotMatrix.rotate(angle + 180, 0, 1, 0);
		rotMatrix.transformVector(axis, Direction.DIR_NEG_Z);

		float movement = 0;
		
		// Example: throttle 0.9 and delta 16 move 0.002 × 0.9 × 16 = 0.0288. A throttle of 0.2 or
		// less does not move at all.
		if (throttle > 0.80f) {
			movement = 0.0020f * throttle * delta;
		} else if (throttle > 0.20f) {
			movement = 0.0009f * throttle * delta;
		}

		// The offset moves against the axis on X and Z, and its height is forced to 0.
		offset.set(offset.getX() - axis.getX() * movement, 0,
				offset.getZ() - axis.getZ() * movement);

		anchor.translate(offset);

		tmpMatrix.setIdentity();
		tmpMatrix.translateBy(offset);
		tmpMatrix.multiplyInto(hullMatrix, rotMatrix);

		pivot.translate(offset);

		// The phase restarts at 0 once it passes 1, dropping any overshoot rather than wrapping
		// it.
		phase += curve.duration * delta;

		if (phase > 1.0f) {
			phase = 0.0f;
		}
	}
}
