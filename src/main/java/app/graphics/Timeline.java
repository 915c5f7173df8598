/*
 * Tracks an emitter's playback position from 0 to 1, advanced by the owner's duration times each
 * step. Any position above 1 means stopped, and draw does nothing then. It starts at 2, so it
 * stays idle until reset. Drawing places the emitter at the track matrix and passes it the track's
 * rotation-only transpose combined with the camera's world matrix.
 */
package app.graphics;

import app.graphics.math.Matrix4;

import javax.microedition.khronos.opengles.GL11;

public final class Timeline {

    private ParticleEmitter owner;

    private Matrix4 track;
    private boolean looping = true;

    private float position = 2f;

    private Matrix4 matrixA = new Matrix4();// temporal normal matrix reference
    private Matrix4 matrixB = new Matrix4();// temp

    public Timeline(ParticleEmitter parent) {
        owner = parent;
        matrixA.setIdentity();
    }

    public void stopLooping() {
        looping = false;
    }

    public void advance(float dtFactor) {
        if (dtFactor <= 0f)
            return;

        if (position > 1f) {
            // If not looping, stop until reset is called
            return;
        }

        // advance transport!
        position += owner.duration * dtFactor;

        // With duration 0.5 and step 0.3, position grows by 0.15. Passing 1 wraps to 0 when
        // looping, or parks at 2 otherwise.
        if (position > 1f) {
            if (looping) {
                position = 0f;
            } else {
                position = 2f;
            }
        }
    }

    public void setTrack(Matrix4 newPlace) {
        track = newPlace;
        track.transposeInto(matrixA);
        matrixA.clearTranslation();

    }

    /**
     * setTrack must have been called first, because track is dereferenced here.
     */
    public void draw(GL11 gl, Camera camara) {
        if (position > 1f)
            return;

        // The transpose with translation cleared keeps only the track's rotation part, inverted
        // when that part is orthonormal, before it is combined with the camera.
        track.transposeInto(matrixA);
        matrixA.clearTranslation();

        matrixA.multiplyInto(matrixB, camara.worldMatrix);

        gl.glPushMatrix();
        track.multGL(gl);
        owner.draw(gl, matrixB, position);
        gl.glPopMatrix();

    }

    public float getPosition() {
        return position;
    }

    /**
     * Restarting at 0 also resumes a timeline that stopped with looping off.
     */
    public void reset() {
        position = 0;
    }

    public boolean isFinished() {
        if (position>1f) return true;
        else return false;
    }
}
