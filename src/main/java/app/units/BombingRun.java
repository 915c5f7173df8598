/*
 * Runs a three-aircraft bombing strike: startBombing stores the target and arms a run, and each
 * moveTo call advances it. Three Rafale units are each driven by their own WaypointSeeker, and all
 * three seekers are given the shared targetPosition vector. While a run is armed, moveTo spawns
 * the tracer at dropPoint every tick. When the first seeker is idle, moveTo aims and fires all
 * three aircraft and plays the sound, and the run ends once that seeker arrives.
 */
package app.units;

import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.ObjectParts;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.WorldRenderer;
import app.audio.Spawner;
import app.audio.SoundEffect;
import app.audio.SoundManager;
import ai.WaypointSeeker;
import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;

public final class BombingRun extends RenderFlags implements Mover, ObjectParts{

	private Vehicle2 pr1, pr2, pr3;
	private WaypointSeeker mr1, mr2, mr3;
	private Spawner tracer;
	private Matrix4 dropPoint = new Matrix4();
	private Vec3 tp = new Vec3();
	private Vec3 targetPosition = new Vec3();
	/**
	 * active2 means a new run may be accepted; active3 means a run is in progress.
	 */
	private boolean active2 = true;
	private boolean active3 = false;
	private SoundEffect ap;

	public BombingRun(){
		WorldRenderer rm = WorldRenderer.getInstance();
		pr1 = new Rafale(true, false);
		pr2 = new Rafale(true, false);
		pr3 = new Rafale(true, false);
		mr1 = new WaypointSeeker();
		mr2 = new WaypointSeeker();
		mr3 = new WaypointSeeker();
		rm.registerParts(pr1);
		mr1.setOwner(pr1);
		rm.addDynamic(mr1);
		mr1.setWaypoint(targetPosition);
		pr1.setStates(false, false, false, false, false);
		rm.registerParts(pr2);
		mr2.setOwner(pr2);
		rm.addDynamic(mr2);
		mr2.setWaypoint(targetPosition);
		pr2.setStates(false, false, false, false, false);
		rm.registerParts(pr3);
		mr3.setOwner(pr3);
		rm.addDynamic(mr3);
		mr3.setWaypoint(targetPosition);
		pr3.setStates(false, false, false, false, false);
		tracer = new Spawner();
		// Initial target for all three aircraft, kept until a launch overwrites it.
		tp.set(2000, 0, 0);
		pr1.setTarget(tp);
		pr2.setTarget(tp);
		pr3.setTarget(tp);
		ap = SoundManager.getInstance().createOneShot("audio/bombing");
	}

	@Override
	public final void moveTo(float t, Vec3 vec3d){
		// Closes a launched run: once the launch has cleared active2, arrival of the first seeker
		// stops the tracer and lets startBombing accept a new target.
		if(mr1.isArrived() && !active2){
			active3 = false;
			active2 = true;
		}
		if(!active3)
			return;
		tracer.spawn(dropPoint);
		tracer.tick(t);
		// The aim points form a spread above the target: with target (10, 0, 5), pr1 aims at (10,
		// 0, 35), pr2 at (11.5, 0, 36.5) and pr3 at (8.5, 0, 36.5); tp is rewritten after each
		// setTarget call.
		if(mr1.isIdle()){
			tp.set(targetPosition);
			tp.setZ(tp.getZ() + 30);
			pr1.setTarget(tp);
			pr1.setSpeed(0);
			pr1.fire();
			tp.set(targetPosition);
			tp.setX(tp.getX() + 1.5f);
			tp.setZ(tp.getZ() + 31.5f);
			pr2.setTarget(tp);
			pr2.setSpeed(0);;
			pr2.fire();
			tp.set(targetPosition);
			tp.setX(tp.getX() - 1.5f);
			tp.setZ(tp.getZ() + 31.5f);
			pr3.setTarget(tp);
			pr3.setSpeed(0);;
			pr3.fire();
			mr1.setWaypoint(targetPosition);
			mr2.setWaypoint(targetPosition);
			mr3.setWaypoint(targetPosition);
			mr1.update();
			mr2.update();
			mr3.update();
			ap.playDefault();
			active2 = false;
		}
	}

	@Override
	public final Effect getHull(){
		return null;
	}

	@Override
	public final Mover getTurret(){
		return this;
	}

	@Override
	public final Ship getGun(){
		return null;
	}

	@Override
	public final Target getEngine(){
		return null;
	}

	@Override
	public final Combatant getSensor(){
		return null;
	}

	@Override
	public final Vehicle getCrew(){
		return null;
	}

	public final void startBombing(Vec3 vec3d){
		if(active3)
			return;
		if(!active2)
			return;
		targetPosition.set(vec3d);
		dropPoint.setIdentity();
		dropPoint.translateBy(targetPosition);
		active3 = true;
	}
}
