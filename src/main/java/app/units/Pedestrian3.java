/*
 * Runs a pedestrian unit by sending each update and draw to one of five state objects, chosen by
 * flags in a fixed order: falling (dieState), dying (fallState), isSelected() (ragdoll), walking
 * (idleState), and otherwise the default walker. All five get the same transform, model matrix,
 * position and bounds objects, so a change made by one state is seen by the others. The callbacks
 * that end the pedestrian (updateState through damage, heal or onTick, plus setHealth and tick)
 * each act only while none of those end states holds. Each one adds one to the pedestrian score.
 * setAssets must run before the constructor builds the state objects.
 */
package app.units;

import app.audio.SoundEffect;
import app.camera.MachineGunEffect;
import app.camera.Triggerable;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.MeshSequence;
import app.graphics.math.BoundingBox;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;
import com.telrafen.mission.GameSettings;
import javax.microedition.khronos.opengles.GL11;

public final class Pedestrian3 extends RenderFlags
implements Vehicle2, Vehicle, Combatant, Effect, Target, Ship
{
	/**
	 * Played at the pedestrian's position when tick() starts the falling state.
	 */
	private SoundEffect deadModel;

	private Matrix4 modelRoot;

	private MeshSequence animA;

	private MeshSequence animB;

	private MeshSequence animC;

	private MeshSequence animD;

	private MeshSequence animE;

	/**
	 * Played when setHealth starts the dying state.
	 */
	private SoundEffect idleModel;

	/**
	 * Played by onTick on every call made while isSelected() is false.
	 */
	private SoundEffect walkModel;

	/**
	 * Shared by reference with walker, fallState, dieState and idleState. DebrisPiece.advance
	 * rewrites it while airborne, so the other states see that drift.
	 */
	private Vec3 position = new Vec3();

	private Direction matrix = new Direction();

	/**
	 * Shared with every state object. setEngaged copies it into transformB.
	 */
	private Matrix4 transform = new Matrix4();

	/**
	 * Passed as the spin hint to fallState.launch. No method here assigns it, so the hint stays 0.
	 */
	private float speed = 0;

	private boolean isDying = false;

	private boolean isFalling = false;

	private boolean isWalking = false;

	/**
	 * Local offset added to transform to place transformB, the transform the machine-gun effect
	 * follows.
	 */
	private Vec3 offsetA = new Vec3(-0.04f, 0.42f, 0.21f);

	private Matrix4 transformB = new Matrix4();

	private Vec3 scaleVec = new Vec3(1, 1, 0.2f);

	private boolean isAlive;

	private BoundingBox modelInfo;

	private Sphere bounds;

	private TrackAnimator walker;

	private DebrisPiece fallState;

	private FadeEffect ragdoll;

	private FadingCorpse dieState;

	private Turret idleState;

	private Triggerable soundHandle;

	public Pedestrian3(boolean isAlive)
	{
		this.isAlive = isAlive;

		// register with the shared pedestrian assets
		PedestrianAssets.setupPedestrian3(this);

		modelInfo = new BoundingBox("objects/units/pedestrians/bv");
		// The radius is the box radius raised by the position's height at this point.
		bounds = new Sphere(
			modelInfo.getCenter().getX(),
			modelInfo.getCenter().getY(),
			modelInfo.getCenter().getZ(), position.getY() + modelInfo.getRadius());

		// Each state object gets the modelRoot and animation references held right now.
		// Reassigning the fields through a later setAssets call does not reach these objects.
		walker = new TrackAnimator(transform, modelRoot, position, modelInfo, bounds, animC, animA, animE);

		fallState = new DebrisPiece(transform, modelRoot, position, modelInfo, bounds, animB, animD);

		ragdoll = new FadeEffect(transform, modelRoot, animD, false);

		dieState = new FadingCorpse(modelRoot, position, animA);

		idleState = new Turret(transform, modelRoot, position, modelInfo, animE);
		// The effect follows transformB and is registered once with the world renderer here.
		// setEngaged and tick switch it on and off.
		soundHandle = new MachineGunEffect(this, transformB);
		WorldRenderer.getInstance().registerParts(soundHandle);
	}

	private void updateState()
	{
		// Guards against a second end state: once any of these flags holds, the score is not
		// counted again.
		if (!isSelected() && !isDying && !isFalling) {
			// one more down
			GameSettings.scorePedestrians++;
			setStates(true, true, true, false, false);
			ragdoll.restart();
			isWalking = false;
		}
	}

	@Override
	public final Vec3 getBody()
	{
		return scaleVec;
	}

	@Override
	public final void setSpeed(float forward)
	{
		;
	}

	@Override
	public final void steer(float forward, float lateral)
	{
		if (isWalking)
			idleState.setTurnRate(forward);
		else
			walker.setSpeed(forward);
	}

	@Override
	public final void moveTo(float time, Vec3 position)
	{
		if (time < 0)
			return;
		// Skips the update when the given point is more than 14 units away. For example, 15 units
		// gives 225 > 196, so nothing advances.
		if (position.distanceSquaredTo(this.position) > 14.0f * 14.0f)
			return;
		// The same priority as the draw methods, except that a finished dieState comes first and
		// changes the render flags instead of advancing anything.
		if (dieState.isFinished())
			setStates(false, false, true, false, false);
		else if (isFalling)
			dieState.advance(time);
		else if (isDying)
			fallState.advance(time);
		else if (isSelected())
			ragdoll.advance(time);
		else if (isWalking)
			idleState.update(time);
		else
			walker.tick(time);
	}

	@Override
	public final void setSpeed(float left, boolean right)
	{
		;
	}

	@Override
	public final void setTarget(Vec3 position)
	{
		// The vector is copied, so a caller may reuse its own instance.
		this.position.set(position);
		modelInfo.translate(position);
		bounds.translate(position);
		walker.tick(0);
	}

	@Override
	public final void spawn(Vec3 position, Direction direction, float speed)
	{
		;
	}

	public final void setAssets(Matrix4 modelRoot, MeshSequence animC, MeshSequence animA, MeshSequence animB,
			MeshSequence animD, MeshSequence animE, SoundEffect idleModel, SoundEffect walkModel, SoundEffect deadModel)
	{
		this.modelRoot = modelRoot;
		this.animC = animC;
		this.animA = animA;
		this.animB = animB;
		this.animD = animD;
		this.animE = animE;
		this.idleModel = idleModel;
		this.walkModel = walkModel;
		this.deadModel = deadModel;
	}

	@Override
	public final void onLoad(GL11 gl)
	{
		;
	}

	@Override
	public final void onLoadScene(GL11 gl, Matrix4 active)
	{
		// draw the current state
		if (isFalling)
			dieState.draw(gl);
		else if (isDying)
			fallState.render(gl);
		else if (isSelected())
			ragdoll.render(gl);
		else if (isWalking)
			idleState.draw(gl);
		else
			walker.renderTracks(gl);
	}

	@Override
	public final void setEngaged(boolean walking)
	{
		// In an end state the walking flag is forced off whatever the request.
		if (isDying || isSelected() || isFalling) {
			isWalking = false;
		} else {
			// Entering walking seeds idleState with the walker's angle, and leaving it gives
			// idleState's heading back to the walker, so the facing carries across the switch.
			if (!isWalking && walking) {
				// set entry phase
				idleState.setHeightTarget(walker.getAngle());
			}
			if (isWalking && !walking) {
				// set exit phase
				walker.setAngle(idleState.getHeading());
			}
			isWalking = walking;
		}
		// Checks the request rather than isWalking, so transformB is refreshed even when an end
		// state just forced walking off.
		if (walking) {
			// update the effect transform
			transformB.copyFrom(transform);
			transformB.translateBy(offsetA);
		}
		soundHandle.setFiring(isWalking);
	}

	@Override
	public final float getSpeed()
	{
		return 0.5f;
	}

	@Override
	public final void applyDamage(float amount)
	{
		updateState();
	}

	@Override
	public final void strafe(float forward, float lateral)
	{
		walker.setThrottle(lateral);
	}

	@Override
	public final void onUnloadScene(GL11 gl, Matrix4 active)
	{
		if (isFalling)
			dieState.drawAt(gl, active);
		else if (isDying)
			fallState.renderAt(gl, active);
		else if (isSelected())
			ragdoll.renderAt(gl, active);
		else if (isWalking)
			idleState.drawAt(gl, active);
		else
			walker.renderAt(gl, active);
	}

	@Override
	public final void setVisible(boolean render)
	{
		;
	}

	@Override
	public final void fire()
	{
		setStates(true, true, false, true, true);
	}

	@Override
	public final void applyHeal(float health)
	{
		updateState();
	}

	@Override
	public final void setDriving(boolean engage)
	{
		;
	}

	@Override
	public final UnitType getStats()
	{
		return UnitType.PEDESTRIAN;
	}

	@Override
	public final void setHealth(float damage)
	{
		// Unlike updateState, this path also sets isDying. Every later moveTo and draw therefore
		// goes to fallState. launch starts it airborne at phase 0.99.
		if (!isSelected() && !isDying && !isFalling) {
			// one more down
			GameSettings.scorePedestrians++;
			setStates(true, true, true, false, false);

			idleModel.play(position);
			isDying = true;
			fallState.launch(speed);
			isWalking = false;
		}
	}

	@Override
	public final void onTick()
	{
		// updateState runs only while not selected, and its own guard also skips the dying and
		// falling states.
		if (!isSelected()) {
			updateState();
			walkModel.play(position);
		}
	}

	@Override
	public final UnitKind getState()
	{
		return UnitKind.PEDESTRIAN;
	}

	@Override
	public final Effect getHull()
	{
		return this;
	}

	@Override
	public final Mover getTurret()
	{
		return this;
	}

	@Override
	public final Ship getGun()
	{
		return this;
	}

	@Override
	public final Target getEngine()
	{
		return this;
	}

	@Override
	public final Combatant getSensor()
	{
		return this;
	}

	@Override
	public final Vehicle getCrew()
	{
		return this;
	}

	@Override
	public final boolean isAlive()
	{
		return isAlive;
	}

	@Override
	public final Bounds getArea()
	{
		return bounds;
	}

	@Override
	public final float getMinRange()
	{
		// Reports 0 while selected and 100 otherwise.
		return isSelected() ? 0.0f : 100.0f;
	}

	@Override
	public final float getMaxRange()
	{
		return 0;
	}

	@Override
	public final boolean canAim()
	{
		return false;
	}

	@Override
	public final boolean isHidden()
	{
		return false;
	}

	@Override
	public final boolean isSolid()
	{
		return false;
	}

	@Override
	public final boolean isEngaged()
	{
		return isWalking;
	}

	@Override
	public final float getTurretYaw()
	{
		return 0;
	}

	@Override
	public final float getTurretPitch()
	{
		// Reads the heading from whichever of idleState or walker is active. getGunPitch returns
		// the same value.
		return isWalking ? idleState.getHeading() : walker.getAngle();
	}

	@Override
	public final float getGunPitch()
	{
		return isWalking ? idleState.getHeading() : walker.getAngle();
	}

	@Override
	public final Vec3 getMount()
	{
		return position;
	}

	@Override
	public final Direction getRotation()
	{
		return matrix;
	}

	@Override
	public final void tick()
	{
		// Falling has the highest priority in moveTo and the draw methods, so it overrides every
		// other state from here on.
		if (!isSelected() && !isDying && !isFalling) {
			// one more down
			GameSettings.scorePedestrians++;

			deadModel.play(position);
			setStates(true, true, false, false, false);

			isFalling = true;
			dieState.restart();
			isWalking = false;
			// Stops the effect directly, since setEngaged is not called on this path.
			soundHandle.setFiring(false);
		}
	}

	@Override
	public final Bounds getTerrain()
	{
		return modelInfo;
	}
}
