/*
 * Wraps a 16-float array in the column-major layout that android.opengl.Matrix and GL11 read. It
 * edits the matrix in place with translate, rotate and scale, writes products, inverses and
 * transposes into another matrix, and can load, multiply or translate the current GL matrix from
 * it. Elements 12 to 14 hold the translation.
 */
package app.graphics.math;

import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL11;

/**
 * 4x4 transformation matrix stored as an OpenGL float array.
 */
public final class Matrix4 {
    private float[] elements;
    /**
     * These scratch arrays are shared by every instance, and rotate overwrites both on each call.
     */
    private static float[] tmpRotation = new float[16];
    private static float[] tmpCopy = new float[16];

    public Matrix4() {
        elements = new float[16];
        setIdentity();
    }

    /**
     * Values are stored in array order, so in column-major terms horizontal and vertical sit in
     * rows 0 and 2 of the second column, and 0.01 is the y translation.
     */
    public Matrix4(float horizontal, float vertical) {
        elements = new float[16];
        setElements(1, 0, 0, 0,
                horizontal, 0, vertical, 0,
                0, 0, 1, 0,
                0, 0.01f, 0, 1);
    }

    public final void translate(float x, float y, float z) {
        Matrix.translateM(elements, 0, x, y, z);
    }

    /**
     * @see android.opengl.Matrix#rotateM(float[], int, float, float, float, float)
     */
    public final void rotate(float angle, float x, float y, float z) {
        // setRotateM takes the angle in degrees. elements is copied first because multiplyMM's
        // result is undefined when it overlaps an input. Multiplying elements by the rotation
        // applies the rotation in local space, as rotateM does.
        Matrix.setRotateM(tmpRotation, 0, angle, x, y, z);

        for (int i = 0; i < 16; i++) {
            tmpCopy[i] = elements[i];
        }
        Matrix.multiplyMM(elements, 0, tmpCopy, 0, tmpRotation, 0);
    }

    /**
     * Values land in array order, and GL reads the array column by column, so m01 is row 1 of
     * column 0.
     */
    public final void setElements(float m00, float m01, float m02, float m03, float m10, float m11, float m12, float m13, float m20, float m21, float m22, float m23, float m30, float m31, float m32, float m33) {
        elements[0] = m00;
        elements[1] = m01;
        elements[2] = m02;
        elements[3] = m03;
        elements[4] = m10;
        elements[5] = m11;
        elements[6] = m12;
        elements[7] = m13;
        elements[8] = m20;
        elements[9] = m21;
        elements[10] = m22;
        elements[11] = m23;
        elements[12] = m30;
        elements[13] = m31;
        elements[14] = m32;
        elements[15] = m33;
    }
    
    public final void loadGL(GL11 gl11) {
        gl11.glLoadMatrixf(elements, 0);
    }

    public final void extractTranslation(Vec3 vec) {
        vec.coords[0] = elements[12];
        vec.coords[1] = elements[13];
        vec.coords[2] = elements[14];
    }

    public final void transformVector(Vec3 out, Vec3 in) {
        // out and in should be different vectors, since multiplyMV leaves the result undefined
        // when they overlap.
        Matrix.multiplyMV(out.coords, 0, elements, 0, in.coords, 0);
    }

    /**
     * Sets the local orientation of the matrix based on 3 direction vectors
     */
    public final void setBasis(Direction v, Direction u, Direction w) {
        // u becomes the first column, w the second and v the third, despite the parameter order;
        // translation is zeroed.
        elements[0] = u.getX();
        elements[1] = u.getY();
        elements[2] = u.getZ();
        elements[3] = 0;              
        elements[4] = w.getX();
        elements[5] = w.getY();
        elements[6] = w.getZ();
        elements[7] = 0;
        elements[8] = v.getX();
        elements[9] = v.getY();
        elements[10] = v.getZ();
        elements[11] = 0;
        elements[12] = 0;
        elements[13] = 0;
        elements[14] = 0;
        elements[15] = 1;
    }

    public final void copyFrom(Matrix4 mat) {
        for (int i = 0; i < 16; i++) {
            elements[i] = mat.elements[i];
        }
    }

    public final void multiplyInto(Matrix4 out, Matrix4 mat) {
        // Writes this times mat into out. out should be neither operand, because overlap is
        // undefined for multiplyMM.
        Matrix.multiplyMM(out.elements, 0, elements, 0, mat.elements, 0);
    }

    public final float[] getElements() {
        return elements;
    }

    public final void clearTranslation() {
        // Zeroes the translation column and the bottom-row entries of the first three columns,
        // keeping the rotation part and elements[15].
        elements[3] = 0;
        elements[7] = 0;
        elements[11] = 0;
        elements[12] = 0;
        elements[13] = 0;
        elements[14] = 0;
    }

    public final void scale(float sx, float sy, float sz) {
        Matrix.scaleM(elements, 0, sx, sy, sz);
    }

    public final void setFrustum(float left, float right, float bottom, float top) {
        // The near and far planes are fixed at 1 and 100.
        Matrix.frustumM(elements, 0, left, right, bottom, top, 1f, 100f);
    }

    public final void translateBy(Vec3 v) {
        translate(v.getX(), v.getY(), v.getZ());
    }

    public final void invertInto(Matrix4 out) {
        Matrix.invertM(out.elements, 0, elements, 0);
    }

    public final void multGL(GL11 gl11) {
        gl11.glMultMatrixf(elements, 0);
    }

    public final void setIdentity() {
        Matrix.setIdentityM(elements, 0);
    }

    public final void transposeInto(Matrix4 out) {
        Matrix.transposeM(out.elements, 0, elements, 0);
    }

    public final void translateGL(GL11 gl11) {
        // Applies only this matrix's translation to the current GL matrix, ignoring rotation and
        // scale.
        gl11.glTranslatef(elements[12], elements[13], elements[14]);
    }

    @Override
    public final String toString() {
        return "Matrix[" + elements[0] + " " + elements[1] + " " + elements[2] + " " + elements[3] + "][" + elements[4] + " " + elements[5] + " " + elements[6] + " " + elements[7] + "][" + elements[8] + " " + elements[9] + " " + elements[10] + " " + elements[11] + "][" + elements[12] + " " + elements[13] + " " + elements[14] + " " + elements[15] + "]";
    }
}
