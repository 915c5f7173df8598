/*
 * Runs one mission step in which the player's unit moves under a chase camera while six
 * motherships under Guard controllers hold position and six pursuers chase the player.
 * onSizeChanged builds the world, the HUD, the damage table and every unit. onFrameTimed then
 * checks whether all motherships report selected, runs a respawn cycle for the pursuers, feeds
 * tilt and touch input to the camera rig, updates the world and audio, and draws the scene with
 * the HUD last. isFinished returns the flag set by that check.
 */
package com.telrafen.mission;

import app.audio.EffectManager;
import app.audio.MusicPlayer;
import app.engine.CollisionRegistry;
import app.engine.DifficultyScaler;
import app.engine.PlainRenderer;
import app.engine.SpeedModifier;
import app.engine.SpeedScaler;
import app.engine.UnitType;
import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.Camera;
import app.graphics.GlColor;
import app.graphics.GlSetup;
import app.graphics.Renderer;
import app.graphics.math.BoundingBox;
import app.graphics.math.Matrix4;
import app.scene.Placement;
import app.scene.SceneRef;
import app.ui.TiltSensor;
import app.ui.TouchDispatcher;
import app.units.Dropship;
import app.units.Mothership2;
import app.units.Neuron;
import app.units.PedestrianAssets;
import app.units.Raider;
import app.units.Vehicle2;
import ai.ChaseCameraRig;
import ai.CameraRig;
import ai.Controller;
import ai.Guard;
import ai.PursueBehavior;
import javax.microedition.khronos.opengles.GL11;

public final class DefenseMapScreen implements MissionStep
{
	private TouchControls hud;
	WorldRenderer world;
	private CameraRig scene;
	private Camera camera;
	private EffectManager audio;
	private PlainRenderer overlay;

	private Mothership2 mothership1;
	private Mothership2 mothership2;
	private Mothership2 mothership3;
	private Mothership2 mothership4;
	private Mothership2 mothership5;
	private Mothership2 mothership6;

	private Raider raider1;
	private Raider raider2;
	private Dropship raider3;
	private Raider raider4;
	private Raider raider5;
	private Dropship raider6;
	
	private CollisionRegistry actors = new CollisionRegistry();
	Matrix4 lightPosition = new Matrix4();
	
	private boolean allDestroyed = false;
	
	// 0: waiting for the first raider wave to be destroyed, 1: respawn all raiders
	private int waveState = 0;
	private float waveTimer = 0;

	/**
	 * Builds a Raider at the named structure's transform with a PursueBehavior aimed at the
	 * player, every state flag false; the caller fires it.
	 */
	private Raider createSprite(Vehicle2 player, String targetName)
	{
		Raider raider1 = new Raider();
		world.registerParts(raider1);
		
		raider1.setTarget(((SceneRef) world.getStructure(targetName)).getTransform());
		
		Controller ai1 = new PursueBehavior(player);
		ai1.setOwner(raider1);
		world.addDynamic(ai1);
		
		raider1.setStates(false, false, false, false, false);
		
		return raider1;
	}

	/**
	 * Motherships get a Guard controller instead of pursuit and keep their default states.
	 */
	private Mothership2 createMothership(String targetName)
	{
		Mothership2 ms = new Mothership2();
		world.registerParts(ms);
		
		ms.setTarget(((SceneRef) world.getStructure(targetName)).getTransform());
		
		Controller ai1 = new Guard();
		ai1.setOwner(ms);
		world.addDynamic(ai1);
		
		return ms;
	}

	/**
	 * Same steps as createSprite, but for a Dropship built with both constructor flags false.
	 */
	private Dropship createRaider(Vehicle2 player, String targetName)
	{
		Dropship rd = new Dropship(false, false);
		world.registerParts(rd);
		
		rd.setTarget(((SceneRef) world.getStructure(targetName)).getTransform());
		
		Controller ai1 = new PursueBehavior(player);
		ai1.setOwner(rd);
		world.addDynamic(ai1);
		
		rd.setStates(false, false, false, false, false);
		
		return rd;
	}
	
	/**
	 * Moves a unit back to the named structure's transform and fires it again; the respawn step
	 * uses this for all six pursuers.
	 */
	private void applyTexture(Vehicle2 raider, String portalName)
	{
		raider.setTarget(((SceneRef) world.getStructure(portalName)).getTransform());
		raider.fire();
	}

	@Override
	public void onFrame(GL11 gl, float delta)
	{
	}

	@Override
	public final void onFrameTimed(GL11 gl, float delta, long microseconds)
	{
		if(delta < 0)
			return;

		GlSetup.setupState(gl, Renderer.getWidth(), Renderer.getHeight());
		GlColor.setColor(1, 1, 1);

		// Once all six motherships report selected, the flag is set and the wave logic below is
		// skipped on every later frame.
		if(mothership1.isSelected() && mothership2.isSelected() && mothership3.isSelected() && mothership4.isSelected() && mothership5.isSelected() && mothership6.isSelected())
		{
			allDestroyed = true;
		}
		else if(waveTimer > 0)
		{
			// The timer counts down in delta units; with a delta of 16 per frame, 5000 lasts 313
			// frames.
			waveTimer -= delta;
		}
		else
		{
			switch(waveState)
			{
			case 0:
				// Only the first three pursuers are checked; when all three report selected, a
				// wait of 5000 starts before the respawn.
				if(raider1.isSelected() && raider2.isSelected() && raider3.isSelected())
				{
					waveTimer = 5000;
					waveState = 1;
				}
				break;
			case 1:
				// After the wait, all six pursuers, including any still active, return to their
				// start structures and fire, and the cycle starts over.
				applyTexture(raider1, "raider1");
				applyTexture(raider2, "raider2");
				applyTexture(raider3, "raider3");
				applyTexture(raider4, "raider4");
				applyTexture(raider5, "raider5");
				applyTexture(raider6, "raider6");
				waveState = 0;
				break;
			}
		}

		// Input reaches the rig before world.update, so this frame's update sees it.
		scene.applyInput(TiltSensor.getPitch(), TiltSensor.getRoll());
		scene.steer(hud.getSteerX(), hud.getSteerY());
		scene.setEnabled(hud.isFireHeld());
		scene.setReverse(hud.isAltHeld());
		scene.setHandbrake(hud.isThirdHeld());
		world.update(delta, camera);
		audio.update(delta);
		overlay.renderFrame(gl, camera, lightPosition);

		audio.draw(gl, camera);
		hud.draw(gl, delta);
	}

	@Override
	public final void onViewport(GL11 gl, int w, int h)
	{
	}

	@Override
	public boolean isFinished()
	{
		return allDestroyed;
	}

	@Override
	public final boolean isSuccessful()
	{
		// Success is whatever the camera rig reports as active, separate from the finish flag.
		return scene.isActive();
	}

	@Override
	public final void onStart()
	{
		// hud is created in onSizeChanged, so this relies on that call having run first.
		TouchDispatcher.getInstance().clear();

		hud.reset();
	}

	@Override
	public void onStop()
	{
		MusicPlayer.getInstance().play("music/air", "music/alien1");
	}

	@Override
	public final void onSizeChanged(GL11 gl, int w, int h)
	{
		GlSetup.setupState(gl, w, h);

		BoundingBox bv = new BoundingBox("maps/defense/bv");
		
		world = new WorldRenderer(actors, bv, false, false, true, false);

		audio = EffectManager.getInstance();
		
		PedestrianAssets.load();
		
		scene = new ChaseCameraRig();
		world.setEnvironment(scene);
		audio.load();
		camera = scene.getCamera();
		
		// The camera is drawn with the projection matrix current, then modelview is made current
		// for the map loads.
		gl.glMatrixMode(GL11.GL_PROJECTION);
		camera.draw(gl);
		gl.glMatrixMode(GL11.GL_MODELVIEW);

		// Structures looked up below, such as light, player, mothership1 and raider1, are read
		// after these loads.
		world.loadMap(gl, "maps/defense", "map");
		world.loadMap(gl, "maps/defense", "mission");

		world.loadZone("maps/defense");
		
		Placement sun = (Placement) world.getStructure("light");
		// Only the sun's X and Z coordinates build the light matrix.
		lightPosition = new Matrix4(sun.getX(), sun.getZ());
		
		overlay = new LevelRenderer(this);
		
		hud = new TouchControls(gl, w, h, true);
		
		// Each call pairs a weapon and unit type with a modifier; beam against mothership gets
		// null.
		world.getSpawner().setDamage(WeaponType.BEAM, UnitType.NEURON, new DifficultyScaler(4));
		world.getSpawner().setDamage(WeaponType.BEAM, UnitType.MOTHERSHIP, null);
		world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.MOTHERSHIP, new SpeedModifier(30));
		world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.RAIDER, new SpeedModifier(100));
		world.getSpawner().setDamage(WeaponType.BUBBLE, UnitType.DROPSHIP, new SpeedModifier(100));
		world.getSpawner().setDamage(WeaponType.LASERGUN, UnitType.NEURON, new SpeedScaler(4));
		
		Neuron player = new Neuron();
		world.registerParts(player);
		
		scene.setTarget(player);
		
		// The player's start transform and speed both come from the player structure, the speed
		// from its height.
		player.setTarget( ((SceneRef) world.getStructure("player")).getTransform());
		player.setSpeed( ((SceneRef) world.getStructure("player")).getHeight() );

		mothership1 = createMothership("mothership1");
		mothership2 = createMothership("mothership2");
		mothership3 = createMothership("mothership3");
		mothership4 = createMothership("mothership4");
		mothership5 = createMothership("mothership5");
		mothership6 = createMothership("mothership6");
		
		raider1 = createSprite(player, "raider1");
		raider2 = createSprite(player, "raider2");
		raider3 = createRaider(player, "raider3");
		raider4 = createSprite(player, "raider4");
		raider5 = createSprite(player, "raider5");
		raider6 = createRaider(player, "raider6");
		
		// All six pursuers are fired once at start; the motherships are not.
		raider1.fire();
		raider2.fire();
		raider3.fire();
		raider4.fire();
		raider5.fire();
		raider6.fire();
	}
}
