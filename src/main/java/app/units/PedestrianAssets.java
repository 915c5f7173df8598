/*
 * Holds the pedestrian meshes and textures shared by all units, and hands each pedestrian class
 * its own texture offset matrix, fresh sound objects and the shared sequences. load() must run
 * before any setup method, bindBody or drawBlood, because all of them use the static fields, which
 * are null until then. setupUnit() steps through a grid of texture atlas cells and picks male or
 * female assets by column, so the order of calls decides each unit's look.
 */
package app.units;

import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.graphics.BufferPool;
import app.graphics.MeshBuffer;
import app.graphics.MeshSequence;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Matrix4;
import javax.microedition.khronos.opengles.GL11;

public final class PedestrianAssets
{
    private static MeshSequence walkSeq = null;
    private static MeshSequence runSeq = null;
    private static MeshSequence panicSeq = null;
    private static MeshSequence deadSeq = null;
    private static MeshSequence femaleWalkSeq = null;
    private static MeshSequence femaleRunSeq = null;
    private static MeshSequence femalePanicSeq = null;
    private static MeshSequence femaleDeadSeq = null;
    private static MeshSequence copShootSeq = null;
    private static MeshSequence rocketShootSeq = null;

    private static Texture bodyTexture = null;
    private static Texture bloodTexture = null;
    private static Texture bloodTextureAlt = null;
    private static MeshBuffer deadMesh = null;

    /**
     * The next atlas cell that setupUnit() will use. load() resets both to 0, so the cell sequence
     * starts over with each load.
     */
    private static int uIndex = 0;
    private static int vIndex = 0;

    private PedestrianAssets()
    {

    }

    public static void load()
    {
        uIndex = 0;
        vIndex = 0;

        walkSeq = new MeshSequence();
        walkSeq.load("objects/units/pedestrians/pedestrian1_walk");

        runSeq = new MeshSequence();
        runSeq.load("objects/units/pedestrians/pedestrian1_run");

        panicSeq = new MeshSequence();
        panicSeq.load("objects/units/pedestrians/pedestrian1_panic");

        deadSeq = new MeshSequence();
        deadSeq.load("objects/units/pedestrians/pedestrian1_dead");

        femaleWalkSeq = new MeshSequence();
        femaleWalkSeq.load("objects/units/pedestrians/pedestrian1w_walk");

        femaleRunSeq = new MeshSequence();
        femaleRunSeq.load("objects/units/pedestrians/pedestrian1w_run");

        femalePanicSeq = new MeshSequence();
        femalePanicSeq.load("objects/units/pedestrians/pedestrian1w_panic");

        femaleDeadSeq = new MeshSequence();
        femaleDeadSeq.load("objects/units/pedestrians/pedestrian1w_dead");

        copShootSeq = new MeshSequence();
        copShootSeq.load("objects/units/pedestrians/cop_shoot");

        rocketShootSeq = new MeshSequence();
        rocketShootSeq.load("objects/units/pedestrians/rocket_shoot");

        bodyTexture = ModelCache.getInstance().load("objects/units/pedestrians/pedestrian1");
        bloodTexture = ModelCache.getInstance().load("objects/units/pedestrians/blood1");
        bloodTextureAlt = ModelCache.getInstance().load("objects/units/pedestrians/blooda");
        deadMesh = BufferPool.getInstance().getMesh("objects/units/pedestrians/pedestrian1_dead");
    }

    public static void setupPedestrian(Pedestrian ped)
    {
        Matrix4 baseMatrix = new Matrix4();
        baseMatrix.setIdentity();
        // Each class has a fixed atlas cell at v 0.75: u 0.75 here, 0 for Pedestrian2, 0.5 for
        // Pedestrian3 and 0.25 for Pedestrian4.
        baseMatrix.translate(0.75F, 0.75F, 0.0F);

        SoundEffect burnSound = SoundManager.getInstance().createOneShot("audio/male_burn");
        SoundEffect crushSound = SoundManager.getInstance().createOneShot("audio/human_crush");
        SoundEffect screamSound = SoundManager.getInstance().createOneShot("audio/male_scream");

        ped.setAssets(baseMatrix, walkSeq, runSeq, panicSeq, deadSeq, copShootSeq, burnSound, crushSound, screamSound);
    }

    public static void setupPedestrian2(Pedestrian2 ped)
    {
        Matrix4 baseMatrix = new Matrix4();
        baseMatrix.setIdentity();
        baseMatrix.translate(0.0F, 0.75F, 0.0F);

        SoundEffect burnSound = SoundManager.getInstance().createOneShot("audio/male_burn");
        SoundEffect crushSound = SoundManager.getInstance().createOneShot("audio/human_crush");
        SoundEffect screamSound = SoundManager.getInstance().createOneShot("audio/male_scream");

        ped.setComponents(baseMatrix, walkSeq, runSeq, panicSeq, deadSeq, copShootSeq, burnSound, crushSound, screamSound);
    }

    public static void setupPedestrian3(Pedestrian3 ped)
    {
        Matrix4 baseMatrix = new Matrix4();
        baseMatrix.setIdentity();
        baseMatrix.translate(0.5F, 0.75F, 0.0F);

        SoundEffect burnSound = SoundManager.getInstance().createOneShot("audio/male_burn");
        SoundEffect crushSound = SoundManager.getInstance().createOneShot("audio/human_crush");
        SoundEffect screamSound = SoundManager.getInstance().createOneShot("audio/male_scream");

        ped.setAssets(baseMatrix, walkSeq, runSeq, panicSeq, deadSeq, copShootSeq, burnSound, crushSound, screamSound);
    }

    public static void setupPedestrian4(Pedestrian4 ped, boolean rocket)
    {
        Matrix4 baseMatrix = new Matrix4();
        baseMatrix.setIdentity();
        baseMatrix.translate(0.25F, 0.75F, 0.0F);

        SoundEffect burnSound = SoundManager.getInstance().createOneShot("audio/male_burn");
        SoundEffect crushSound = SoundManager.getInstance().createOneShot("audio/human_crush");
        SoundEffect screamSound = SoundManager.getInstance().createOneShot("audio/male_scream");

        // Only the shooting sequence differs between the rocket and non-rocket variants.
        if (rocket)
            ped.setAssets(baseMatrix, walkSeq, runSeq, panicSeq, deadSeq, rocketShootSeq, burnSound, crushSound, screamSound);
        else
            ped.setAssets(baseMatrix, walkSeq, runSeq, panicSeq, deadSeq, copShootSeq, burnSound, crushSound, screamSound);
    }

    public static void setupUnit(PedestrianUnit unit)
    {
        // Offsets move in quarter steps. u runs 0 to 3 and then v advances, cycling through 0, 1
        // and 2, so there are 12 cells before a repeat. The v 0.75 row used by the other setups is
        // never reached. For example, the fifth call gets (0, 0.25) and the sixth gets (0.25,
        // 0.25).
        float uOffset = 0.25F * (uIndex % 4);
        float vOffset = 0.25F * (vIndex % 4);

        Matrix4 baseMatrix = new Matrix4();
        baseMatrix.setIdentity();
        baseMatrix.translate(uOffset, vOffset, 0.0F);

        SoundEffect crushSound = SoundManager.getInstance().createOneShot("audio/human_crush");
        // Columns 0 and 1 get the male sequences and sounds, and columns 2 and 3 the female ones.
        // The crush sound is the same for both.
        if (uIndex <= 1)
        {
            SoundEffect burnSound = SoundManager.getInstance().createOneShot("audio/male_burn");
            SoundEffect screamSound = SoundManager.getInstance().createOneShot("audio/male_scream");

            unit.setComponents(baseMatrix, walkSeq, runSeq, panicSeq, deadSeq, burnSound, crushSound, screamSound);
        }
        else
        {
            SoundEffect burnSound = SoundManager.getInstance().createOneShot("audio/female_burn");
            SoundEffect screamSound = SoundManager.getInstance().createOneShot("audio/female_scream");

            unit.setComponents(baseMatrix, femaleWalkSeq, femaleRunSeq, femalePanicSeq, femaleDeadSeq, burnSound, crushSound, screamSound);
        }

        // The cell advances only after it has been used, so the counters always name the cell for
        // the next call.
        uIndex++;

        if (uIndex > 3)
        {
            uIndex = 0;
            vIndex++;

            if (vIndex > 2)
            {
                vIndex = 0;
            }
        }
    }

    /**
     * FadingCorpse.draw() calls this to bind the body texture after setting its texture matrix.
     */
    public static void bindBody(GL11 gl)
    {
        bodyTexture.bind(gl);
    }

    /**
     * Binds one of the two blood textures, then draws the shared dead mesh with it.
     */
    public static void drawBlood(GL11 gl, boolean alternate)
    {
        if (alternate)
            bloodTextureAlt.bind(gl);
        else
            bloodTexture.bind(gl);

        deadMesh.draw(gl);
    }
}
