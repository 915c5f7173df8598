/*
 * A static building shell. draw reads its transform, loads the building mesh and collision shape,
 * and picks one of three facade textures through a static counter shared by all instances.
 * onLoadScene draws the mesh under its own transform with the colour scaled to half. onUnloadScene
 * first applies the caller's matrix and restores colour with GlColor.applyColor after drawing.
 * Every part accessor except getHull returns null.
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
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import io.DataSource;
import javax.microedition.khronos.opengles.GL11;

public final class Facade extends RenderFlags
        implements GlDrawable, Effect, ObjectParts {

    private MeshShape physicsBody;
    private Vec3 position = new Vec3();    
    private Vec3 upperBound;
    private Vec3 lowerBound;
    private Matrix4 transform = new Matrix4();
    private Matrix4 pivot = new Matrix4();
    private MeshBuffer buildingMesh;
    private Texture facadeTexture;
    private Sphere bounds;
    /**
     * Shared by every Facade instance, so the texture depends on load order: the first, fourth and
     * seventh loaded get facade1, the second and fifth get facade2, and so on.
     */
    private static int facadeIndex = 0;

    public Facade() {
        this.upperBound = new Vec3(0f, 1f, 0f);
        this.lowerBound = new Vec3(0f, 1f, 0f);
    }

    public final void draw(DataSource stream, GL11 gl, String materialDir, String materialName) {
        stream.writeTo(this.transform);
        // transformVector and extractTranslation fill the two bound vectors and position; position
        // then centres the bounding sphere.
        this.transform.transformVector(this.upperBound, this.lowerBound);
        this.transform.extractTranslation(this.position);
        this.buildingMesh = BufferPool.getInstance().getMesh("objects/buildings/" + materialName);

        // successive buildings cycle through the three facade textures
        if (facadeIndex == 0) {
            this.facadeTexture = ModelCache.getInstance().load("objects/buildings/facade1");
        } else if (facadeIndex == 1) {
            this.facadeTexture = ModelCache.getInstance().load("objects/buildings/facade2");
        } else {
            this.facadeTexture = ModelCache.getInstance().load("objects/buildings/facade3");
        }

        // The counter steps 0, 1, 2 and then wraps back to 0.
        ++facadeIndex;
        if (facadeIndex > 2) {
            facadeIndex = 0;
        }
        
        this.transform.invertInto(this.pivot);
        this.physicsBody = new MeshShape(this.transform, this.pivot);
        this.physicsBody.load("objects/buildings/" + materialName);
        // The sphere is centred on the transform translation, not on the collision-shape centre.
        // Its last argument is position y plus the shape radius.
        this.bounds = new Sphere(this.position.getX(), this.position.getY(), this.position.getZ(), this.position.getY() + this.physicsBody.getRadius());
    }

    public final void onLoad(GL11 gl) {
    }

    public final void onLoadScene(GL11 gl, Matrix4 matrix) {
        // Colour is scaled to 0.5 for this draw, and GlColor.applyColor resets it before the
        // matrix is popped.
        GlColor.applyColorScaled(gl, 0.5f);

        gl.glPushMatrix();
        this.transform.multGL(gl);
        this.facadeTexture.bind(gl);
        this.buildingMesh.draw(gl);
        GlColor.applyColor(gl);
        gl.glPopMatrix();
    }

    public final void onUnloadScene(GL11 gl, Matrix4 matrix) {
        gl.glPushMatrix();
        // matrix is applied before transform, placing the building inside the caller's frame.
        matrix.multGL(gl);
        this.transform.multGL(gl);
        this.facadeTexture.bind(gl);
        this.buildingMesh.draw(gl);
        GlColor.applyColor(gl);
        gl.glPopMatrix();
    }

    public final Effect getHull() {
        return this;
    }

    public final Mover getTurret() {
        return null;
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
