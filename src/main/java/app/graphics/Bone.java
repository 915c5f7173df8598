package app.graphics;

import android.util.FloatMath;

import app.graphics.math.Matrix4;

/**
 * A bone of a skeleton.
 */
public final class Bone {

    // Current, previous and target transforms of the bone.
    // Skeleton blends from the previous to the target values.

    protected float qx = 0f, qw = 1f, qy = 0f, qz = 0f;
    protected float tx = 0f, ty = 0f, tz = 0f;
    /**
     * The prev* and target* values are the two ends of a blend; slerp and Skeleton.update write
     * the current q and t, and updateMatrices reads only those.
     */
    protected float prevQx = 0f, prevQw = 1f, prevQy = 0f, prevQz = 0f;
    protected float prevTx = 0f, prevTy = 0f, prevTz = 0f;
    
    protected float targetQx = 0f, targetQw = 1f, targetQy = 0f, targetQz = 0f;
    protected float targetTx = 0f, targetTy = 0f, targetTz = 0f;
	
    
    protected String name;

    // local and world matrices of the bone
    private Matrix4 localMatrix = new Matrix4();
    protected Matrix4 worldMatrix = new Matrix4();

    // rest matrices and an optional custom offset matrix
    private Matrix4 restMatrix;
    private Matrix4 restOffset;
    private Matrix4 offsetMatrix = null;
    private Matrix4 tempMatrix = new Matrix4();

    // internal temp stuff
    private float[] slerpQuat = new float[4];
    protected Bone parent;
    protected int parentIndex;
    public int index;

    private int childCount = 0;
    /**
     * The array is sized once from the constructor's count and is null for a leaf; childCount here
     * counts the kids added so far.
     */
    private Bone kids[] = null;

    /**
     * Creates a bone.
     */
    protected Bone(String _name, int parentId, Matrix4 _restMatrix, Matrix4 _restOffset,
            int childCount)
    {
        name = _name;
        parentIndex = parentId;
		restMatrix = _restMatrix;
		restOffset = _restOffset;

        if (childCount != 0) {
            kids = new Bone[childCount];
        }

        localMatrix.setIdentity();
        worldMatrix.setIdentity();
    }

    /**
     * This returns the live field. For the root, updateMatrices replaces the field with
     * localMatrix, so a reference taken before the first update goes stale.
     */
    public Matrix4 getWorldMatrix() {
        return worldMatrix;
    }

    /**
     * Spherical interpolation from prev to target at t in [0,1]; it writes qw, qx, qy, qz only.
     */
    public void slerp(float t) {
        float cosOmega = prevQw * targetQw + prevQy * targetQy + prevQz * targetQz + prevQx
                * targetQx;
        float k0, k1;

        // q and -q are the same rotation; negating the target when the dot product is negative
        // makes the blend take the shorter arc.
        if (cosOmega < 0) {
        	cosOmega = -cosOmega;
            slerpQuat[0] = -targetQw;
            slerpQuat[1] = -targetQy;
            slerpQuat[2] = -targetQz;
            slerpQuat[3] = -targetQx;
        } else {
        	slerpQuat[0] = targetQw;
        	slerpQuat[1] = targetQy;
        	slerpQuat[2] = targetQz;
        	slerpQuat[3] = targetQx;
        }
        // For almost equal quaternions sinOmega nears zero, so linear weights replace the
        // division; at t = 0.5 both weights are 0.5.
        if ((1.0 - cosOmega) > 0.0000000001) {
            float omega = (float) Math.acos(cosOmega);
            float sinOmega = FloatMath.sin(omega);
            k0 = FloatMath.sin((1.0f - t) * omega) / sinOmega;
            k1 = FloatMath.sin(t * omega) / sinOmega;
        } else {
            k0 = 1 - t;
            k1 = t;
        }

        // slerpQuat is ordered w, y, z, x to match the four lines below.
        qw = prevQw * k0 + slerpQuat[0] * k1;
        qy = prevQy * k0 + slerpQuat[1] * k1;
        qz = prevQz * k0 + slerpQuat[2] * k1;
        qx = prevQx * k0 + slerpQuat[3] * k1;

    }

    /**
     * assigns an external matrix to this bone
     * 
     * @param customTransform
     */
    public void setOffset(Matrix4 customTransform) {
        // The matrix is stored by reference, so later edits show on the next update; null returns
        // the bone to its animated pose.
        offsetMatrix = customTransform;
    }

    /**
     * Adds a child to this bone.
     */
    protected void addChild(Bone k) {
            // There is no bounds check. Adding more kids than the constructor count overflows the
            // array, and a bone built with count 0 has no array at all.
            kids[childCount] = k;
            childCount++;
    }

    /**
     * Updates the world matrices beginning with this bone. This function is
     * called, for the root bone, from Skeleton.update().
     */
    protected void updateMatrices() {

        // The offset takes the place of the quaternion and translation matrix, composed between
        // rest and restOffset in the same order as below.
        if (offsetMatrix != null) {
        	// the custom offset replaces the bone's own rotation and translation
			restMatrix.multiplyInto(tempMatrix, offsetMatrix);
		
			tempMatrix.multiplyInto(localMatrix, restOffset);
			   

        } else {
        	// build the local matrix from the quaternion and the translation
        	localMatrix.setElements(1 - 2 * (qy * qy + qz * qz), 2 * (qw * qy - qx * qz), 2 * (qw * qz + qx * qy), 0,
        			2 * (qw * qy + qx * qz), 1 - 2 * (qw * qw + qz * qz), 2 * (qy * qz - qx * qw), 0,
        			2 * (qw * qz - qx * qy), 2 * (qy * qz + qx * qw), 1 - 2 * (qw * qw + qy * qy), 0,
        			tx, ty, tz, 1);
        		

        	// Order matters since matrix products do not commute: rest, then the local pose, then
        	// restOffset.
        	restMatrix.multiplyInto(tempMatrix, localMatrix);

        	tempMatrix.multiplyInto(localMatrix, restOffset);
        		

        }

         // update world matrixes
        if (parent == null)
            worldMatrix = localMatrix;
        else
            parent.worldMatrix.multiplyInto(worldMatrix, localMatrix);

        // now update each kid
        if (kids != null) {
            // Children run after this bone's world matrix is final, because each child multiplies
            // by parent.worldMatrix.
            for (int k = 0; k < kids.length; k++)
                kids[k].updateMatrices();
        }
    }
}
