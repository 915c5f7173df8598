/*
 * Implements a helicopter unit with two Gatling guns and four missile launchers, each following
 * the turret transform that its TurretDrive updates. The instance initializer at the end of the
 * class loads the models and builds the drive and UnitStatus before the constructor creates the
 * weapons that depend on them. moveTo is the per-tick update: it spins the rotors, checks for
 * falling below ground, ticks the drive and reattaches every weapon transform. onLoadScene draws
 * the hull with spinning rotors plus a grey rotor pass through the extra matrix, and onUnloadScene
 * draws the hull through that matrix.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.audio.SoundManager;
import app.camera.GatlingEffect;
import app.camera.MissileLauncher;
import app.camera.Triggerable;
import app.engine.Actor;
import app.engine.Combatant;
import app.engine.Effect;
import app.engine.Mover;
import app.engine.RenderFlags;
import app.engine.Ship;
import app.engine.Target;
import app.engine.UnitKind;
import app.engine.UnitStatus;
import app.engine.UnitType;
import app.engine.WorldRenderer;
import app.graphics.BufferPool;
import app.graphics.GlColor;
import app.graphics.MeshBuffer;
import app.graphics.ModelCache;
import app.graphics.Texture;
import app.graphics.math.Bounds;
import app.graphics.math.Direction;
import app.graphics.math.Matrix4;
import app.graphics.math.MeshShape;
import app.graphics.math.Sphere;
import app.graphics.math.Vec3;
import com.telrafen.mission.Vehicle;

import javax.microedition.khronos.opengles.GL11;

public final class TigerHelicopter2 extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect{

	private Vec3 position = new Vec3();
	private Direction orientation = new Direction();
	private Vec3 turretOffset = new Vec3(0, 0.338f, 0.188f);
	private Vec3 auxTurretOffset = new Vec3(0.039f, 0.238f, -0.832f);
	private Matrix4 bodyTransform = new Matrix4();
	private Matrix4 auxTransform = new Matrix4();
	private Matrix4 turretTransform = new Matrix4();
	private Matrix4[] effectTransforms = new Matrix4[2];
	private Vec3[] effectTranslations = new Vec3[]{new Vec3( 0.31f, 0.118f, 0.24f), new Vec3(-0.31f, 0.118f, 0.24f)};
	private Triggerable[] effects = new Triggerable[2];
	private boolean sel = false;
	private Vec3 color = new Vec3(1, 1, 0.2f);
	private FireEmitter acv = new FireEmitter(true, false, false, false);
	/**
	 * Missile mount offsets, applied after the shared rearward shift in moveTo: two mirrored pairs
	 * at x ±0.2 and ±0.3, all 0.4 up.
	 */
	private Vec3[] tps = new Vec3[]{
		new Vec3( 0.2f, 0.4f, 0), new Vec3(-0.2f, 0.4f, 0),	new Vec3( 0.3f, 0.4f, 0), new Vec3(-0.3f, 0.4f, 0)
	};
	private Triggerable[] missiles = new Triggerable[4];
	private Matrix4[] missileTransforms = new Matrix4[4];
	private Texture hd, tb;
	private MeshBuffer b, tr, tp;
	private MeshShape bv;
	private Sphere hitbox;
	private TurretDrive mobility;
	private UnitStatus dp;
	private EffectManager va;
	private AttenuatedSound am;
	/**
	 * Rotor angle in degrees, advanced by each moveTo step and wrapped into 0..360.
	 */
	private float spinAngle;

	public TigerHelicopter2(){
		// dp is already set here: the instance initializer at the end of the class runs before
		// this constructor body, so every gun and launcher receives the live UnitStatus.
		int i = 0;
		while(i < effects.length){
			effectTransforms[i] = new Matrix4();
			effects[i] = new GatlingEffect(dp, effectTransforms[i], 1, 15);
			WorldRenderer.getInstance().registerParts(effects[i]);
			i++;
		}
		i = 0;
		while(i < missiles.length){
			missileTransforms[i] = new Matrix4();
			// The third argument steps by 300 per launcher: 0, 300, 600 and 900.
			missiles[i] = new MissileLauncher(dp, missileTransforms[i], i*300, 1000);
			WorldRenderer.getInstance().registerParts(missiles[i]);
			i++;
		}
		// setTarget replaces this Y of 3 with 1.
		setTarget(new Vec3(0, 3, 0));
		am = SoundManager.getInstance().createAttenuatedSound("audio/helicopter", 2750);
	}

	@Override
	public final void onStart(){
		acv.emit(bodyTransform);
	}

	@Override
	public final Vec3 getBody(){
		return color;
	}

	@Override
	public final void setSpeed(float f){
		mobility.setYaw(f);
	}

	@Override
	public final void steer(float f, float f1){
		if(!isSelected())
			mobility.setTurnRate(f);
	}

	@Override
	public final void moveTo(float f, Vec3 vec3d){
		if(f < 0)
			return;
		spinAngle += f;
		// Subtracts until the angle is no longer above 360, e.g. 350 + 30 = 380 becomes 20.
		while(spinAngle > 360)
			spinAngle -= 360;
		dp.adjustBars(f);
		// Below ground level the helicopter explodes and its states change, but the tick still
		// continues.
		if(position.getY() < 0){
			va.drawExplosion(position, true);
			setStates(false, false, true, false, false);
		}
		mobility.tick(f);
		int i = 0;
		while(i < effects.length){
			effectTransforms[i].copyFrom(turretTransform);
			effectTransforms[i].translateBy(effectTranslations[i]);
			i++;
		}
		i = 0;
		while(i < missiles.length){
			// Each launcher restarts from the turret transform, moves 0.24 back along Z, then adds
			// its own mount offset.
			missileTransforms[i].copyFrom(turretTransform);
			missileTransforms[i].translate(0, 0, -0.24f);
			missileTransforms[i].translateBy(tps[i]);
			i++;
		}
		acv.update(f);
		// The sound is restarted at the current position every tick, with fixed second and third
		// arguments.
		am.start(position, 1, 1);
	}

	@Override
	public final void setTarget(Vec3 vec3d){
		// Y is always forced to 1, and the caller's vector is changed in place.
		vec3d.setY(1);
		mobility.updateTransform(vec3d);
	}

	@Override
	public final void onTick2(){
	}

	@Override
	public final float getSpeed(){
		return 0.75f;
	}

	@Override
	public final void strafe(float f, float f1){
		if(!isSelected())
			mobility.setTargets(f, f1);
	}

	@Override
	public final void onLoadScene(GL11 gl10, Matrix4 m){
		hd.bind(gl10);
		gl10.glPushMatrix();
		bodyTransform.multGL(gl10);
		b.draw(gl10);
		// Rotor blades are drawn additively and without depth writes; the main rotor at
		// turretOffset spins about Y and the tail rotor at auxTurretOffset about X, both by
		// spinAngle.
		gl10.glDepthMask(false);
		gl10.glEnable(GL11.GL_BLEND);
		gl10.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		tb.bind(gl10);
		gl10.glPushMatrix();
		turretOffset.glTranslate(gl10);
		gl10.glRotatef(spinAngle, 0, 1, 0);
		tr.draw(gl10);
		gl10.glPopMatrix();
		gl10.glPushMatrix();
		auxTurretOffset.glTranslate(gl10);
		gl10.glRotatef(spinAngle, 1, 0, 0);
		tp.draw(gl10);
		gl10.glPopMatrix();
		gl10.glDepthMask(true);
		gl10.glDisable(GL11.GL_BLEND);
		gl10.glPopMatrix();
		// shadow pass of the rotors
		gl10.glPushMatrix();
		// This pass applies m before the body transform, then draws the same rotors in translucent
		// grey with ordinary alpha blending.
		m.multGL(gl10);
		bodyTransform.multGL(gl10);
		gl10.glColor4f(0.2f, 0.2f, 0.2f, 0.5f);
		gl10.glDepthMask(false);
		gl10.glEnable(GL11.GL_BLEND);
		gl10.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
		tb.bind(gl10);
		gl10.glPushMatrix();
		turretOffset.glTranslate(gl10);
		gl10.glRotatef(spinAngle, 0, 1, 0);
		tr.draw(gl10);
		gl10.glPopMatrix();
		gl10.glPushMatrix();
		auxTurretOffset.glTranslate(gl10);
		gl10.glRotatef(spinAngle, 1, 0, 0);
		tp.draw(gl10);
		gl10.glPopMatrix();
		gl10.glDepthMask(true);
		gl10.glDisable(GL11.GL_BLEND);
		GlColor.applyColor(gl10);
		gl10.glPopMatrix();
	}

	@Override
	public final void onUnloadScene(GL11 gl10, Matrix4 m){
		// Skipped while selected; otherwise draws the hull mesh through the same m-then-body
		// transform as the grey rotor pass.
		if(isSelected())
			return;
		gl10.glPushMatrix();
		m.multGL(gl10);
		bodyTransform.multGL(gl10);
		b.draw(gl10);
		gl10.glPopMatrix();
	}

	@Override
	public final void setEngaged(boolean flag){
		if(!isSelected()){
			for(Triggerable effect : effects)
				effect.setFiring(flag);
			sel = flag;
		}
	}

	@Override
	public final void setVisible(boolean flag){
		// Visibility drives the firing flag of the four missile launchers, separately from the
		// guns in setEngaged.
		for(Triggerable missile : missiles)
			missile.setFiring(flag);
	}

	@Override
	public final void onFinish(){
		va.drawImpactPulse(dp.getPosition(), dp.getAngle());
	}

	@Override
	public final void fire(){
		mobility.pause();
		dp.resetHealth();
		// Pauses the drive, restores health and sets the state flags.
		setStates(true, true, false, true, true);
	}

	@Override
	public final void setDriving(boolean flag){
	}

	@Override
	public final UnitType getStats(){
		return UnitType.TIGER;
	}

	@Override
	public final void setFlag(boolean flag){
		if(isSelected())
			return;
		// States change before the drive stops; guns and missiles all cease fire, then the
		// explosion plays and the drive resumes.
		if(am != null)
			am.stop();
		setStates(true, true, true, false, false);
		mobility.stop();
		for(Triggerable effect : effects)
			effect.setFiring(false);
		for(Triggerable missile : missiles)
			missile.setFiring(false);
		va.drawExplosion(position, true);
		mobility.resume();
	}

	@Override
	public final UnitKind getState(){
		return UnitKind.TIGER;
	}

	@Override
	public final Effect getHull(){
		return this;
	}

	@Override
	public final Mover getTurret(){
		return this;
	}

	@Override
	public final Ship getGun(){
		return dp;
	}

	@Override
	public final Target getEngine(){
		return dp;
	}

	@Override
	public final Combatant getSensor(){
		return null;
	}

	@Override
	public final Vehicle getCrew(){
		return this;
	}

	@Override
	public final boolean isAlive(){
		return false;
	}

	@Override
	public final Bounds getArea(){
		return hitbox;
	}

	@Override
	public final void onPreDraw(GL11 gl10){
		dp.render(gl10);
	}

	@Override
	public final float getMinRange(){
		// Health and armor are reported through the range getters.
		return dp.getHealth();
	}

	@Override
	public final float getMaxRange(){
		return dp.getArmor();
	}

	@Override
	public final boolean canAim(){
		return true;
	}

	@Override
	public final boolean isHidden(){
		return true;
	}

	@Override
	public final boolean isSolid(){
		return false;
	}

	@Override
	public final boolean isEngaged(){
		return sel;
	}

	@Override
	public final float getTurretYaw(){
		return mobility.getForward();
	}

	@Override
	public final float getTurretPitch(){
		return mobility.getYaw();
	}

	@Override
	public final float getGunPitch(){
		return mobility.getBodyYaw();
	}

	@Override
	public final Vec3 getMount(){
		return position;
	}

	@Override
	public final Direction getRotation(){
		return orientation;
	}

	{
		// Instance initializer: runs after the field initializers above and before the constructor
		// body, so the meshes, hitbox, drive and dp exist when the constructor builds the weapons.
		hd = ModelCache.getInstance().load("objects/units/tiger/tiger");
		tb = ModelCache.getInstance().load("objects/units/superfrelon/blades");
		b = BufferPool.getInstance().getMesh("objects/units/tiger/tiger");
		tr = BufferPool.getInstance().getMesh("objects/units/tiger/blades");
		tp = BufferPool.getInstance().getMesh("objects/units/tiger/rotor");
		bv = new MeshShape("objects/units/tiger/bv", bodyTransform, auxTransform);
		hitbox = new Sphere(bv.getCenter().getX(), bv.getCenter().getY(), bv.getCenter().getZ(), position.getY() + bv.getRadius());
		mobility = new TurretDrive(this, position, hitbox, bodyTransform, auxTransform, turretTransform, 1, true);
		dp = new UnitStatus(this, bv, position, false, -1, -1, 0, bv.getRadius());
		va = EffectManager.getInstance();
	}
}
