/*
 * Reads a rectangular crowd zone from level data, spawns four pedestrian units, each held to its
 * own line across the rectangle, and later switches them all to chase mode once. draw() must run
 * first. It reads the record, builds every PedestrianUnit and its Wander controller, and registers
 * them with the world renderer. moveTo() is then called each frame and, for proximity-triggered
 * areas, calls activate() once the camera rig comes near either corner. activate() uses the done
 * flag so that chase mode and the crowd sound start only on the first call.
 */
package app.units;

import ai.CameraRig;
import ai.Wander;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.GlDrawable;
import app.engine.Labeled;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WorldRenderer;
import io.DataSource;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import javax.microedition.khronos.opengles.GL11;

public final class CrowdArea extends RenderFlags implements GlDrawable, Labeled, ObjectParts, Mover
{
    private float minX;
    private float minZ;
    private float width;
    private float depth;
    private float walkSpeed;
    private float runSpeed;
    private float turnRate;
    private float sightRange;

    private Vec3 center;
    private Vec3 minCorner;
    private Vec3 maxCorner;
    private float activeRangeSq;
    private boolean proximityTrigger;
    private WorldRenderer world;
    private CameraRig environment;
    private String label;

    private Wander[] wanderers;
    private PedestrianUnit[] units;
    private SoundEffect crowdSound;
    private Vec3 soundPosition;

    private boolean done;
    /**
     * Sizes both arrays in the constructor and bounds the loops in draw() and activate(), so the
     * arrays and loops always agree on the unit count.
     */
    private int count = 4;
    private boolean horizontal;

    public CrowdArea()
    {
        wanderers = new Wander[count];
        units = new PedestrianUnit[count];
        done = false;
        horizontal = false;
        proximityTrigger = false;
        label = null;
    }
    
    public final String getLabel()
    {
        return label;
    }

    /**
     * Reads the record in a fixed order: an orientation short, a trigger short, a name only for
     * non-proximity areas, then eight floats. The data must match this order or every later field
     * shifts.
     */
    public final void draw(DataSource dataSource, GL11 gl, String type, String params)
    {
        this.world = WorldRenderer.getInstance();
        this.environment = world.getEnvironment();

        // Only the value 1 selects horizontal; any other value gives the vertical layout.
        int orientation = dataSource.readShort();
        if (orientation == 1)
        {
            horizontal = true;
        }
        else
        {
            horizontal = false;
        }

        int trigger = dataSource.readShort();
        if (trigger == 1)
        {
            proximityTrigger = true;
        }
        else
        {
            proximityTrigger = false;
        }

        // Proximity-triggered areas read no name, so their label stays null and getLabel() returns
        // null.
        if (!proximityTrigger)
        {
            label = dataSource.readName();
        }

        minX = dataSource.readFloat();
        minZ = dataSource.readFloat();
        width = dataSource.readFloat();
        depth = dataSource.readFloat();
        walkSpeed = dataSource.readFloat();
        runSpeed = dataSource.readFloat();
        turnRate = dataSource.readFloat();
        sightRange = dataSource.readFloat();

        center = new Vec3(minX + width / 2.0F, 0.0F, minZ + depth / 2.0F);
        minCorner = new Vec3(minX, 0.0F, minZ);
        maxCorner = new Vec3(minX + width, 0.0F, minZ + depth);

        // The trigger radius is three quarters of the longer side, kept squared. For example,
        // width 8 and depth 4 give 9*64/16 = 36, a radius of 6 units around each corner.
        if (width > depth)
            activeRangeSq = 9.0F * width * width / 16.0F;
        else
            activeRangeSq = 9.0F * depth * depth / 16.0F;

        boolean evenRow;
        PedestrianUnit currentUnit;
        Wander currentWander;

        for (int i = 0; i < count; i++)
        {
            units[i] = new PedestrianUnit();
            currentUnit = units[i];

            // Units 0 and 2 get evenRow true, units 1 and 3 false; the flag is passed straight to
            // Wander.
            if ((i % 2) == 0)
                evenRow = true;
            else
                evenRow = false;

            if (horizontal)
            {
                // The width is split into count strips, and unit i walks a line at x = minX +
                // i*width/count across the full depth. For example, width 8 puts the lines at
                // offsets 0, 2, 4 and 6, so no line lies on the far edge.
                float stripWidth = width / count;

                float stripOffset = stripWidth * i;

                // The first goal is a random point on the unit's own line.
                Vec3 goal = new Vec3(minX + stripOffset, 0.0F, minZ + depth * (float) Math.random());
                Vec3 minPoint = new Vec3(minX + stripOffset, 0.0F, minZ);
                Vec3 maxPoint = new Vec3(minX + stripOffset, 0.0F, minZ + depth);

                currentWander = new Wander(currentUnit, minPoint, maxPoint, evenRow, goal, environment, walkSpeed, turnRate, runSpeed, sightRange);
            }
            else
            {
                // The vertical layout mirrors the horizontal one: depth is split, and each line
                // runs across the full width at a fixed z.
                float stripWidth = depth / count;

                float stripOffset = stripWidth * i;

                Vec3 goal = new Vec3(minX + width * (float) Math.random(), 0.0F, minZ + stripOffset);
                Vec3 minPoint = new Vec3(minX, 0.0F, minZ + stripOffset);
                Vec3 maxPoint = new Vec3(minX + width, 0.0F, minZ + stripOffset);

                currentWander = new Wander(currentUnit, minPoint, maxPoint, evenRow, goal, environment, walkSpeed, turnRate, runSpeed, sightRange);
            }

            wanderers[i] = currentWander;

            // Each controller joins the world's dynamic list and each unit is registered. After
            // the loop the area registers itself as well.
            world.addDynamic(currentWander);
            world.registerParts(currentUnit);
        }

        world.registerParts(this);

        crowdSound = SoundManager.getInstance().createOneShot("audio/crowd");
        // Holds the same point as center; moveTo() measures the target against this vector.
        soundPosition = new Vec3(minX + width / 2.0F, 0.0F, minZ + depth / 2.0F);
    }

    /**
     * Returns early on negative dt, on areas without a proximity trigger, and on targets more than
     * 14 units (196 squared) from the area centre. Only after that is the camera rig's distance
     * checked.
     */
    public final void moveTo(float dt, Vec3 target)
    {
        if (dt < 0.0F)
            return;

        if (!proximityTrigger)
            return;

        if (target.distanceSquaredTo(soundPosition) > 196.0F)
            return;

        // These distances are measured from the camera rig, not from the target passed in. Only
        // the two corners are tested.
        float distMin = environment.distanceSquaredTo(minCorner);
        float distMax = environment.distanceSquaredTo(maxCorner);

        if (distMin < activeRangeSq)
        {
            activate();
        }
        else if (distMax < activeRangeSq)
        {
            activate();
        }
    }

    /**
     * Can be called any number of times. Every call after the first does nothing, because done is
     * set at the end whether or not the block ran.
     */
    public final void activate()
    {
        Wander currentWander;

        if (!done)
        {
            for (int i = 0; i < count; i++)
            {
                currentWander = wanderers[i];
                currentWander.enableChase();
            }

            crowdSound.play(center);
        }

        done = true;
    }

    public final Effect getHull()
    {
        return null;
    }

    /**
     * The area acts only as a Mover. getTurret() returns the area itself, and every other part
     * getter returns null.
     */
    public final Mover getTurret()
    {
        return this;
    }

    public final Ship getGun()
    {
        return null;
    }

    public final Target getEngine()
    {
        return null;
    }

    public final Combatant getSensor()
    {
        return null;
    }

    public final Vehicle getCrew()
    {
        return null;
    }
}
