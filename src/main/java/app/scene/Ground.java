/*
 * Draws a flat ground patch with layered detail textures. draw() reads, in order, a texture name,
 * the X and Z position, a height and a model name; the texture name selects the base mesh and the
 * model name its main texture. onLoadScene() draws that one base mesh three times: opaque with the
 * ground texture, then with the grass and the sand textures blended over it while the texture
 * matrix is scaled by 2. At the end it restores color, blending and the texture matrix.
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
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import io.DataSource;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class Ground extends RenderFlags implements GlDrawable, Effect, ObjectParts {

    //Graphics resources
    private Texture groundModel;
    private Texture grassTexture;
    private Texture sandTexture;
    private MeshBuffer baseTexture;
    /**
     * Used only as the radius of the bounding sphere.
     */
    private float height;
    private Sphere bounds;
    //State variables
    private Vec3 position = new Vec3();

    @Override
    public final void draw(final DataSource dataFile, final GL11 graphics, final String textureFolder, final String modelFolder) {
        String textureName = dataFile.readName();
        // Java evaluates arguments left to right, so the first float is X and the second is Z; Y
        // is always 0.
        this.position.set(dataFile.readFloat(), 0, dataFile.readFloat());
        this.baseTexture = BufferPool.getInstance().getMesh(textureFolder + "/" + textureName);
        this.height = dataFile.readFloat();
        String modelName = dataFile.readName();
        this.groundModel = ModelCache.getInstance().load(modelName);
        this.grassTexture = ModelCache.getInstance().load("objects/grounds/grass");
        this.sandTexture = ModelCache.getInstance().load("objects/grounds/sand");
        // Centered at ground level with the stored height as radius; a height of 40 gives a
        // 40-unit sphere.
        this.bounds = new Sphere(this.position.getX(), 0, this.position.getZ(), this.height);
    }

    @Override
    public final void onLoadScene(final GL11 graphics, final Matrix4 transform) {
        graphics.glColor4f(1, 1, 1, 1);
        this.groundModel.bind(graphics);
        this.baseTexture.draw(graphics);
        // The alpha of the blended passes comes from the static GlColor.red value.
        graphics.glColor4f(1, 1, 1, GlColor.red);
        graphics.glEnable(GL11.GL_BLEND);
        // With these factors each pass writes source × (1 − destination) and keeps nothing of the
        // destination color.
        graphics.glBlendFunc(GL11.GL_ONE_MINUS_DST_COLOR, GL11.GL_ZERO);
        graphics.glMatrixMode(GL11.GL_TEXTURE);
        // Doubles texture coordinates for the detail layers; it applies to every draw until the
        // reset below.
        graphics.glScalef(2, 2, 2);
        graphics.glMatrixMode(GL11.GL_MODELVIEW);
        this.grassTexture.bind(graphics);
        this.baseTexture.draw(graphics);
        graphics.glBlendFunc(GL11.GL_ONE_MINUS_DST_COLOR, GL11.GL_ZERO);
        this.sandTexture.bind(graphics);
        this.baseTexture.draw(graphics);
        GlColor.applyColor(graphics);
        graphics.glDisable(GL11.GL_BLEND);
        graphics.glMatrixMode(GL11.GL_TEXTURE);
        // Without this reset the texture scale would build up by a factor of 2 on every frame.
        graphics.glLoadIdentity();
        graphics.glMatrixMode(GL11.GL_MODELVIEW);
    }

    @Override
    public final Effect getHull() {
        return this;
    }

    @Override
    public final Mover getTurret() {
        return null;
    }

    @Override
    public final Ship getGun() {
        return null;
    }

    @Override
    public final Target getEngine() {
        return null;
    }

    @Override
    public final Combatant getSensor() {
        return null;
    }

    @Override
    public final Vehicle getCrew() {
        return null;
    }

    @Override
    public final boolean isAlive() {
        return true;
    }

    @Override
    public final Bounds getArea() {
        return this.bounds;
    }
}
