/*
 * A water surface. draw reads a mesh name and three floats, loads the surface mesh from
 * materialDir and three wave textures, and builds a bounding sphere from the floats. moveTo
 * scrolls three texture matrices at different rates only when GameSettings.fastMode is set.
 * onDrawFront blends the mesh with those matrices: three layers in fast mode, then one final layer
 * in every mode. It leaves blending off and the texture matrix at identity.
 */
package app.scene;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;
import com.telrafen.mission.Vehicle;
import io.DataSource;
import javax.microedition.khronos.opengles.GL11;

public final class Water2 extends RenderFlags
        implements Mover, GlDrawable, Effect, ObjectParts {

    /**
     * width and depth come from the stream and become the sphere's x and z arguments; height
     * becomes its last argument.
     */
    private float width;
    private float depth;
    private MeshBuffer waterTexture;
    private Texture wave1;
    private Texture wave2;
    private Texture wave3;
    /**
     * Scroll offsets for the three layers; moveTo wraps each with % 1.
     */
    private float speed1 = 0.1f;
    private Sphere bounds;
    private Matrix4 matrix1 = new Matrix4();
    private float height;
    private float speed2 = 0.35f;
    private Matrix4 matrix2 = new Matrix4();
    private float speed3 = 0.75f;
    private Matrix4 matrix3 = new Matrix4();

    public final void moveTo(float deltaTime, Vec3 destination) {
        if (GameSettings.fastMode) {
            // scroll each wave layer's texture coordinates at its own speed
            this.matrix1.setIdentity();
            // The translate uses the offset from before this tick's increment, so the matrix lags
            // one tick behind speed1.
            this.matrix1.translate(this.speed1, 0f, 0f);
            // With deltaTime 16, the three offsets gain about 0.00267, 0.0016 and 0.00114 per
            // tick, so the first layer loops every 375 ticks.
            this.speed1 += deltaTime / 6000f;
            this.speed1 %= 1.0f;

            this.matrix2.setIdentity();
            this.matrix2.translate(-this.speed2, -this.speed2, 0f);
            this.speed2 += deltaTime / 10000f;
            this.speed2 %= 1f;

            this.matrix3.setIdentity();
            // The third layer moves diagonally, its y offset half a texture ahead of its x.
            this.matrix3.translate(-this.speed3, 0.5f + this.speed3, 0f);
            this.speed3 += deltaTime / 14000f;
            this.speed3 %= 1f;
        }
    }

    public final void draw(DataSource stream, GL11 gl, String materialDir, String materialName) {
        // Reads follow the stream order: name, width and depth, then height after the textures are
        // loaded.
        String fileName1 = stream.readName();
        this.width = stream.readFloat();
        this.depth = stream.readFloat();

        this.waterTexture = BufferPool.getInstance().getMesh(materialDir + "/" + fileName1);

        this.wave1 = ModelCache.getInstance().load("objects/grounds/water1");
        this.wave2 = ModelCache.getInstance().load("objects/grounds/water2");
        this.wave3 = ModelCache.getInstance().load("objects/grounds/water3");

        this.height = stream.readFloat();
        // The sphere is built straight from the stream floats, with y fixed at 0.
        this.bounds = new Sphere(this.width, 0f, this.depth, this.height);
    }

    public final Effect getHull() {
        return this;
    }

    public final Mover getTurret() {
        return this;
    }

    public final void onDrawFront(GL11 gl) {
        gl.glEnable(GL11.GL_BLEND);

        if (GameSettings.fastMode) {
            // With DST_COLOR and SRC_COLOR, the result is twice the product of the layer colour
            // and the framebuffer colour.
            gl.glBlendFunc(GL11.GL_DST_COLOR, GL11.GL_SRC_COLOR);
            gl.glMatrixMode(GL11.GL_TEXTURE);
            this.matrix1.loadGL(gl);
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            this.wave1.bind(gl);
            this.waterTexture.draw(gl);

            gl.glBlendFunc(GL11.GL_DST_COLOR, GL11.GL_SRC_COLOR);
            gl.glMatrixMode(GL11.GL_TEXTURE);
            this.matrix2.loadGL(gl);
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            this.wave2.bind(gl);
            this.waterTexture.draw(gl);
            
            // This layer keeps the blend function set above and binds wave2 with matrix3.
            gl.glMatrixMode(GL11.GL_TEXTURE);
            this.matrix3.loadGL(gl);
            gl.glMatrixMode(GL11.GL_MODELVIEW);
            this.wave2.bind(gl);
            this.waterTexture.draw(gl);
        }

        // GL_ONE with GL_SRC_COLOR gives src + dst*src. This layer, drawn in every mode, uses
        // wave3 with matrix1.
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_SRC_COLOR);
        gl.glMatrixMode(GL11.GL_TEXTURE);
        this.matrix1.loadGL(gl);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        this.wave3.bind(gl);
        this.waterTexture.draw(gl);

        // The texture matrix is reset so later draws use unshifted coordinates.
        gl.glMatrixMode(GL11.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL11.GL_MODELVIEW);

        gl.glDisable(GL11.GL_BLEND);
    }

    public final Ship getGun() {
        return null;
    }

    public final Target getEngine() {
        return null;
    }

    public final Combatant getSensor() {
        return null;
    }

    public final Vehicle getCrew() {
        return null;
    }

    public final boolean isAlive() {
        return true;
    }

    public final Bounds getArea() {
        return this.bounds;
    }
}
