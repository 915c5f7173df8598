/*
 * Holds a named position and height for a scene reference. It is filled either from a .ref file of
 * three floats or from scene data through draw, and the getters expose the results.
 */
package app.scene;

import app.engine.GlDrawable;
import app.engine.Labeled;
import io.DataSource;
import io.FileSystem;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import javax.microedition.khronos.opengles.GL11;

public final class SceneRef implements GlDrawable, Labeled {
    private Vec3 transform = new Vec3();
    private float height;
    private String modelName;

    public SceneRef() {
    }

    public SceneRef(String filename) {
        // This constructor reads x, y and z in that order and leaves the label null and the height
        // at 0.
        DataSource data = FileSystem.openSource(filename + ".ref", true);
        transform.set(data.readFloat(), data.readFloat(), data.readFloat());
        data.close();
    }

    @Override
    public final String getLabel() {
        return this.modelName;
    }

    @Override
    public final void draw(DataSource data, GL11 gl, String path, String name) {
        this.modelName = data.readName();
        Matrix4 mat = new Matrix4();
        // Only the translation of the full matrix is kept, so rotation and scale are dropped.
        data.writeTo(mat);
        mat.extractTranslation(transform);
        height = data.readFloat();
    }

    public final Vec3 getTransform() {
        return transform;
    }

    public final float getHeight() {
        return height;
    }
}
