/*
 * Loads a bone hierarchy from an ".arm" source, poses it on each update and then recomputes world
 * matrices from the root down. Without blending, every bone is sampled from the current animation,
 * which is then advanced. setAnimationBlended copies the current pose into the prev fields and the
 * new animation's sample into the target fields. Each update then moves a 0-to-1 blend factor by
 * dt/200, slerping rotations and lerping translations, until the factor passes 1. load must run
 * first because bones and rootBone are only set there.
 */
package app.graphics;

import io.DataSource;
import io.FileSystem;
import app.graphics.math.Matrix4;

public final class Skeleton {

    public Bone[] bones;
    private Bone rootBone;
    private Animation anim = null;
    private float time = 0f;
    private boolean blend = false;

    public Skeleton() {
        super();
    }

    public void update(float dt) {

        // A negative delta skips posing and also the matrix update, leaving the previous frame's
        // matrices.
        if (dt < 0) // avoid going back in time
            return;

        // if animation blending (smooth and fancy transition among anims)
        if (blend) {

            // With dt = 50 the factor grows by 0.25 per update and reaches exactly 1.0 after four
            // updates; since only a value above 1 ends the blend, it ends on the fifth.
            time += dt / 200f;

            // update matrixes checking if blend done
            if (time > 1f) {
                blend = false;
                // When the blend ends, the new animation restarts from its beginning and each bone
                // snaps to its target pose.
                anim.reset();
                int i;
                Bone b;

                // lazy version: copy target to "current"
                for (i = 0; i < bones.length; i++) {
                    b = bones[i];
                    b.qx = b.targetQx;
                    b.qw = b.targetQw;
                    b.qy = b.targetQy;
                    b.qz = b.targetQz;
                    b.tx = b.targetTx;
                    b.ty = b.targetTy;
                    b.tz = b.targetTz;
                }

            } else {
                // slerp all the bones to target
                int q;
                Bone b;
                for (q = 0; q < bones.length; q++) {

                    b = bones[q];
                    b.slerp(time);

                    // Translation is a plain linear mix, for example prevTx 0, targetTx 4 and time
                    // 0.25 give 1.
                    b.tx = (b.prevTx * (1.0f - time)) + (b.targetTx * time);
                    b.ty = (b.prevTy * (1.0f - time)) + (b.targetTy * time);
                    b.tz = (b.prevTz * (1.0f - time)) + (b.targetTz * time);

                }// for
            }// else

        } else { // if no blending
            if (anim != null) {
                // update bone transformations from current animation
                for (int q = 0; q < bones.length; q++) {

                    // The sample layout used throughout is rotation x, w, y, z in slots 0 to 3 and
                    // translation x, y, z in slots 4 to 6. The values are copied out before the
                    // next sample call.
                    float[] sampledTrfData = anim.sample(q);
                    Bone b = bones[q];

                    b.qx = sampledTrfData[0];
                    b.qw = sampledTrfData[1];
                    b.qy = sampledTrfData[2];
                    b.qz = sampledTrfData[3];

                    b.tx = sampledTrfData[4];
                    b.ty = sampledTrfData[5];
                    b.tz = sampledTrfData[6];
                }// for
                
                anim.advance(dt);
            }

        }// if-else

        // Recurses through the children from the root, so each parent's world matrix is ready
        // before its children multiply by it.
        rootBone.updateMatrices();
    }

    public void setAnimation(Animation newAnim) {
        // newAnim must not be null, because it is reset right away.
        anim = newAnim;
        anim.reset();
        time = 0f;
        // set previous and target state from the animation

        Bone b;
        // Setting prev and target to the same sample means a blend factor of 0 or 1 gives the same
        // pose.
        for (int q = 0; q < bones.length; q++) {
            // update quaternions (and position) by sampling
            b = bones[q];

            float[] sampledTrfData = anim.sample(q);
            b.prevQx = sampledTrfData[0];
            b.prevQw = sampledTrfData[1];
            b.prevQy = sampledTrfData[2];
            b.prevQz = sampledTrfData[3];
            b.prevTx = sampledTrfData[4];
            b.prevTy = sampledTrfData[5];
            b.prevTz = sampledTrfData[6];

            b.targetQx = sampledTrfData[0];
            b.targetQw = sampledTrfData[1];
            b.targetQy = sampledTrfData[2];
            b.targetQz = sampledTrfData[3];
            b.targetTx = sampledTrfData[4];
            b.targetTy = sampledTrfData[5];
            b.targetTz = sampledTrfData[6];
        }
    }

    /**
     * File layout: the bone count, then for each bone its name length and bytes, parent index,
     * rest matrix, rest offset matrix and child count.
     */
    public void load(String resourcePath) {
        DataSource file = FileSystem.openSource(resourcePath + ".arm",true);

        int i;
        bones = new Bone[(int) file.readShort()];

        for (i = 0; i < bones.length; i++) {
            // read name, parent index and matrices
            int nameLen = file.readShort();
            byte[] nameb = new byte[nameLen];
            file.readBytes(nameb, nameLen);
            String boneName = new String(nameb, 0, nameLen);

            int restParId = (int) file.readShort();

            Matrix4 restMatrix = new Matrix4();
            Matrix4 restOffset = new Matrix4();

            file.writeTo(restMatrix);
            file.writeTo(restOffset);

            int childsCount = (int) file.readShort();

			// create bone
			bones[i] = new Bone(boneName,
					restParId,
					restMatrix,
					restOffset,
					childsCount);
			
					
			bones[i].index = i;
			// A parent index of -1 marks the root; if several bones carry it, the last one read
			// becomes rootBone.
			if (restParId == -1)
				rootBone = bones[i];
        }// for

        // Parents are linked in a second pass because a bone's parent may appear later in the
        // file. Children are added in file order into the array sized by each bone's child count.
        for (i = 0; i < bones.length; i++) {
            // add bone, if not root, to parent
            Bone current = bones[i];

            if (current.parentIndex != -1) {
                current.parent = bones[current.parentIndex];

                // add bone as child to parent
                bones[current.parentIndex].addChild(current);

            }// if

        }

        file.close();
    }

    /**
     * A linear search by exact name that returns the first match, or null when no bone has that
     * name.
     */
    public Bone findBone(String name) {
        for (int t = 0; t < bones.length; t++) {
            if (bones[t].name.equals(name))
                return bones[t];
        }

        return null;
    }

    /**
     * Switches to the given animation, blending from the current pose.
     * @param next
     */
    public void setAnimationBlended(Animation next) {
        // Passing the animation already playing does nothing, so it is not restarted.
        if (anim == next)
            return;

        if (next != null)
            blend = true;
        anim = next;
        anim.reset();

        // The prev fields take the current pose, which may itself be mid-blend, so switching
        // during a blend starts from wherever the bones are now.
        if (blend) {
            time = 0.0f;

            Bone b;
            for (int q = 0; q < bones.length; q++) {
                // update quaternions (and position) to prev values
                b = bones[q];
                b.prevQx = b.qx;
                b.prevQw = b.qw;
                b.prevQy = b.qy;
                b.prevQz = b.qz;

                b.prevTx = b.tx;
                b.prevTy = b.ty;
                b.prevTz = b.tz;

                // sample new values from new anim (instead from bone)
                float[] sampledTrfData = anim.sample(q);
                b.targetQx = sampledTrfData[0];
                b.targetQw = sampledTrfData[1];
                b.targetQy = sampledTrfData[2];
                b.targetQz = sampledTrfData[3];

                b.targetTx = sampledTrfData[4];
                b.targetTy = sampledTrfData[5];
                b.targetTz = sampledTrfData[6];

            }
        }
    }
}
