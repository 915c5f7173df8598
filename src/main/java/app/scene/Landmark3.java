/*
 * A static landmark scene. draw reads a transform and one mesh name, then loads four mesh groups
 * named from materialName with lm_ removed (the base plus _ground, _trees and _buildings) and a
 * shadows mesh. onLoadScene draws all four groups under the landmark transform, with alpha testing
 * for the trees. onLoad draws the shadows mesh at the landmark translation only. onUnloadScene
 * does the same and also draws the buildings group inside the caller's matrix. The bounding
 * sphere's last argument is a fixed 40.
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
import app.graphics.MeshGroup;
import app.graphics.math.Bounds;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import io.DataSource;
import javax.microedition.khronos.opengles.GL11;

public final class Landmark3 extends RenderFlags
        implements GlDrawable, Effect, ObjectParts {

    /**
     * Holds the translation extracted from transform; the shadows mesh and the bounding sphere use
     * it as their position.
     */
    private Vec3 upVector = new Vec3();
    private Matrix4 transform = new Matrix4();
    /**
     * Receives the inverse of transform in draw.
     */
    private Matrix4 savedTransform = new Matrix4();
    /**
     * normal starts as (0,1,0), and both vectors are passed to transform.transformVector in draw.
     */
    private Vec3 normal = new Vec3(0f, 1f, 0f);
    private Vec3 lightDirection = new Vec3(0f, 1f, 0.0f);
    private MeshGroup landmarkMesh;
    private MeshGroup groundMesh;
    private MeshGroup treeMesh;
    private MeshGroup buildingMesh;
    private MeshBuffer shadowTexture;
    private Sphere bounds;

    public final void draw(DataSource stream, GL11 gl, String materialDir, String materialName) {
        stream.writeTo(transform);
        String fileName2 = stream.readName();

        this.transform.transformVector(this.normal, this.lightDirection);
        this.transform.extractTranslation(this.upVector);

        this.landmarkMesh = new MeshGroup();
        this.landmarkMesh.load("objects/landmarks/" + materialName.replace("lm_", ""));

        this.groundMesh = new MeshGroup();
        this.groundMesh.load("objects/landmarks/" + materialName.replace("lm_", "") + "_ground");
        
        this.treeMesh = new MeshGroup();
        this.treeMesh.load("objects/landmarks/" + materialName.replace("lm_", "") + "_trees");
        
        this.buildingMesh = new MeshGroup();
        this.buildingMesh.load("objects/landmarks/" + materialName.replace("lm_", "") + "_buildings");
        
        // Here the full materialName, lm_ prefix included, is joined with the name read from the
        // stream.
        this.shadowTexture = BufferPool.getInstance().getMesh("maps/shadows/" + materialName + fileName2);

        this.transform.invertInto(this.savedTransform);

        this.bounds = new Sphere(this.upVector.getX(), this.upVector.getY(), this.upVector.getZ(), 40f);
    }

    public final void onLoad(GL11 gl) {
        gl.glPushMatrix();
        // Only a translation is applied, so the shadows mesh is drawn without the landmark's
        // rotation.
        gl.glTranslatef(this.upVector.getX(), this.upVector.getY(), this.upVector.getZ());
        this.shadowTexture.draw(gl);
        gl.glPopMatrix();
    }

    public final void onLoadScene(GL11 gl, Matrix4 transform2) {
        gl.glPushMatrix();
        this.transform.multGL(gl);
        this.landmarkMesh.drawAll(gl);
        this.groundMesh.drawAll(gl);
        // The opaque groups are drawn first, before alpha testing is switched on for the trees.
        this.buildingMesh.drawAll(gl);
        // trees are drawn with alpha testing so their cut-out leaves stay sharp
        gl.glAlphaFunc(GL11.GL_GEQUAL, 0.5f);
        gl.glEnable(GL11.GL_ALPHA_TEST);
        this.treeMesh.drawAll(gl);
        // Fragments with alpha below 0.5 are discarded for the trees only; the test is turned off
        // at once so later draws are unaffected.
        gl.glDisable(GL11.GL_ALPHA_TEST);
        gl.glPopMatrix();
    }

    public final void onPostDraw(GL11 gl) {
    }

    public final void onUnloadScene(GL11 gl, Matrix4 transform2) {
        gl.glPushMatrix();
        // transform2 is applied before the landmark transform. Only the buildings group is drawn
        // in this pass; the base, ground and tree groups are left out.
        transform2.multGL(gl);
        this.transform.multGL(gl);
        this.buildingMesh.drawAll(gl);
        gl.glPopMatrix();

        // A separate push and pop keeps the shadows mesh free of transform2, placed at the
        // landmark translation only.
        gl.glPushMatrix();
        gl.glTranslatef(this.upVector.getX(), this.upVector.getY(), this.upVector.getZ());
        this.shadowTexture.draw(gl);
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
