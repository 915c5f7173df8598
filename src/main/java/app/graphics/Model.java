package app.graphics;

import io.DataSource;
import io.FileSystem;

import javax.microedition.khronos.opengles.GL11;

/**
 * Model instance being drawn by the 3D engine.
 */
public final class Model {

    private int partCount = 0; // num of parts of this model
    private MeshBuffer[] parts = null; // array to store mesh parts
    private int[] partIndices = null; // indices of the bones that each part
                                        // moves with
    private Skeleton skeleton = null; // the skeleton that gives the body pose

    private Texture skin;

    private boolean hasSkin;

    public Model(Skeleton thisSkel, boolean textured) {
        skeleton = thisSkel;
        hasSkin = textured;
    }

    public void load(String resourcePath) {
        ModelCache mcache = ModelCache.getInstance();
        BufferPool bpool = BufferPool.getInstance();

        DataSource src = FileSystem.openSource(resourcePath + ".par",true);

        // This one 255-byte buffer is reused for the texture name and every part name, so a name
        // longer than 255 bytes does not fit.
        byte[] nameb = new byte[255];
        int nameLen = src.readShort();

        src.readBytes(nameb, nameLen);
        String textureName = new String(nameb, 0, nameLen);

        // skin stays null for untextured models, yet draw() binds it unconditionally; such models
        // use drawParts().
        if (hasSkin) {
            skin = mcache.load(textureName);
        }

        // load parts
        partCount = (int) src.readShort();
        parts = new MeshBuffer[partCount];
        // Part indices point into skeleton.bones, so the .par file must use the bone order of the
        // skeleton's .arm file.
        partIndices = new int[partCount];
        int partNameLen;
        for (int i = 0; i < partCount; i++) {
            // read part name an load it
            partNameLen = src.readShort();

            src.readBytes(nameb, partNameLen);

            String partName = new String(nameb, 0, partNameLen);
            // Meshes come from the shared pool by name, so several models may hold the same
            // MeshBuffer.
            parts[i] = bpool.getMesh(partName);

            // read part parent bone
            partIndices[i] = (int) src.readShort();
        }// for

        src.close();
    }

    public void draw(GL11 gl) {
        int partName, boneNum;

        // bind the skin texture
        skin.bind(gl);

        for (partName = 0; partName < partCount; partName++) {
            // The push/pop pair lets each bone's world matrix apply to its own part only.
            gl.glPushMatrix();

            // get this part's parent bone
            boneNum = partIndices[partName];

            // get the bone's matrix
            Bone bone = skeleton.bones[boneNum];

            bone.worldMatrix.multGL(gl);

            parts[partName].draw(gl);

            gl.glPopMatrix();

        }// for
    }

    /**
     * Same as draw() but does not bind a texture; whatever the caller bound is used.
     */
    public void drawParts(GL11 gl) {
        int partName, boneNum;

        for (partName = 0; partName < partCount; partName++) {
            gl.glPushMatrix();

            // get this part's parent bone
            boneNum = partIndices[partName];

            // get the bone's matrix
            Bone bone = skeleton.bones[boneNum];

            bone.worldMatrix.multGL(gl);

            parts[partName].draw(gl);

            gl.glPopMatrix();

        }

    }
}
