/*
 * Implements a dropship unit whose movement, hit state and weapons are split between a
 * TurretDrive, a UnitStatus and two LaserGun effects. moveTo is the per-tick update: it checks
 * ground contact, ticks the drive, reattaches the gun transforms to the turret, and advances the
 * blink timer and the engine sound. onLoadScene draws the hull, then the pulsing lights and
 * exhaust using that timer. Steering, strafing, engagement and setFlag are ignored while the unit
 * is selected.
 */
package app.units;

import app.audio.AttenuatedSound;
import app.audio.EffectManager;
import app.audio.FireEmitter;
import app.audio.SoundManager;
import app.camera.LaserGun;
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

public final class Dropship extends RenderFlags implements Vehicle2, Vehicle, Actor, Effect{

	private Vec3 position = new Vec3();
	private Direction orientation = new Direction();
	private Matrix4 bodyTransform = new Matrix4();
	private Matrix4 auxTransform = new Matrix4();
	private Matrix4 turretTransform = new Matrix4();
	private Matrix4[] effectTransforms = new Matrix4[2];
	private Vec3[] effectTranslations = new Vec3[]{new Vec3( 0.31f, 0.118f, 0.4f), new Vec3(-0.31f, 0.118f, 0.4f)};
	private Triggerable[] effects = new Triggerable[2];
	private boolean sel = false;
	private Vec3 color = new Vec3(0.2f, 1, 0.2f);
	private FireEmitter acv = new FireEmitter(true, false, false, false);
	private Texture hd, tb;
	private MeshBuffer b, tr, tp;
	private MeshShape bv;
	private Sphere hitbox;
	private TurretDrive mobility;
	private UnitStatus dp;
	private EffectManager va;
	private AttenuatedSound am;
	private boolean flying = false;
	/**
	 * Accumulates moveTo time steps and wraps them within 0..2000; onLoadScene turns it into the
	 * pulsing light alpha.
	 */
	private float blinkingTimer = 0;

	public Dropship(boolean flying, boolean boosted){
		this.flying = flying;
		hd = ModelCache.getInstance().load("objects/units/dropship/dropship");
		tb = ModelCache.getInstance().load("particles/part2");
		b = BufferPool.getInstance().getMesh("objects/units/dropship/dropship");
		tr = BufferPool.getInstance().getMesh("objects/units/dropship/dropshipl");
		tp = BufferPool.getInstance().getMesh("objects/units/dropship/exhaust2");
		bv = new MeshShape("objects/units/dropship/bv", bodyTransform, auxTransform);
		hitbox = new Sphere(bv.getCenter().getX(), bv.getCenter().getY(), bv.getCenter().getZ(), position.getY() + bv.getRadius());
		// boosted changes only the numeric drive argument, 0.8 instead of 0.6, and the flag passed
		// to each LaserGun below.
		if(boosted)
			mobility = new TurretDrive(this, position, hitbox, bodyTransform, auxTransform, turretTransform, 0.8f, false);
		else
			mobility = new TurretDrive(this, position, hitbox, bodyTransform, auxTransform, turretTransform, 0.6f, false);
		dp = new UnitStatus(this, bv, position, false, -1, -1, 0, bv.getRadius());
		va = EffectManager.getInstance();
		// Two lasers, each with its own transform that moveTo refreshes every tick, each
		// registered with the WorldRenderer.
		for(int i = 0; i < effects.length; i++){
			effectTransforms[i] = new Matrix4();
			effects[i] = new LaserGun(dp, effectTransforms[i], boosted);
			WorldRenderer.getInstance().registerParts(effects[i]);
		}
		// setTarget overwrites Y anyway, so a flying unit starts at Y 1 and a grounded one at Y
		// 12, not at the 2 given here.
		if(flying)
			setTarget(new Vec3(0, 2, 0));
		else
			setTarget(new Vec3(0, 12, 0));
		am = SoundManager.getInstance().createAttenuatedSound("audio/spaceship", 2650);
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
		// Negative time steps are ignored, so nothing advances.
		if(f < 0)
			return;
		dp.adjustBars(f);
		// Ground contact: a grounded dropship explodes below Y 8 and a flying one below Y 0.5; the
		// rest of the tick still runs after the states change.
		if(!flying){
			if(position.getY() < 8){
				va.drawRotatingExplosion(position);
				setStates(false, false, true, false, false);
			}
		}else{
			if(position.getY() < 0.5f){
				va.drawRotatingExplosion(position);
				setStates(false, false, true, false, false);
			}
		}
		mobility.tick(f);
		int i = 0;
		// Gun mounts follow the turret: each transform restarts from turretTransform and adds its
		// mirrored offset, x +0.31 or -0.31.
		while(i < effects.length){
			effectTransforms[i].copyFrom(turretTransform);
			effectTransforms[i].translateBy(effectTranslations[i]);
			i++;
		}
		acv.update(f);
		blinkingTimer += f;
		// Subtracts 2000 once, e.g. 1990 + 30 = 2020 becomes 20.
		if(blinkingTimer > 2000)
			blinkingTimer -= 2000;
		if(am != null){
			// A selected unit is silent; otherwise the third argument rises with forward drive,
			// e.g. getForward 0.5 gives 0.5 + 0.4 = 0.9.
			if(isSelected()){
				am.stop();
				return;
			}
			am.start(position, 1, 0.5f + 0.8f*mobility.getForward());
		}
	}

	@Override
	public final void setTarget(Vec3 vec3d){
		// Changes the caller's vector in place: Y is forced to 1 when flying and to 12 otherwise
		// before the drive sees it.
		if(flying)
			vec3d.setY(1);
		else
			vec3d.setY(12);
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
		// Lights and exhaust are drawn additively without depth writes so they glow over the hull;
		// both settings are restored before the matrix pop.
		gl10.glDepthMask(false);
		gl10.glEnable(GL11.GL_BLEND);
		gl10.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE);
		// light alpha pulses over the blink cycle
		float f = (0.5f - Math.abs((blinkingTimer-1000)/1000))*2 + 1;
		// Alpha traces a trapezoid over the cycle: 0 at timer 0, 1 from 500 to 1500 (1000 gives 2,
		// clamped), back to 0 at 2000; the two clamps keep it within 0..1.
		if(f < 0)
			f = 0;
		gl10.glColor4f(0.3f, 0.3f, 1, f > 1 ? 1 : f);
		tr.draw(gl10);
		GlColor.applyColor(gl10);
		tb.bind(gl10);
		tp.draw(gl10);
		gl10.glDepthMask(true);
		gl10.glDisable(GL11.GL_BLEND);
		gl10.glPopMatrix();
	}

	@Override
	public final void setEngaged(boolean flag){
		// Ignored while selected; sel keeps the last accepted value for isEngaged.
		if(!isSelected()){
			int i = 0;
			while(i < effects.length){
				effects[i].setFiring(flag);
				i++;
			}
			sel = flag;
		}
	}

	@Override
	public final void setVisible(boolean flag){
	}

	@Override
	public final void onFinish(){
		va.drawImpactPulse(dp.getPosition(), dp.getAngle());
	}

	@Override
	public final void fire(){
		// Pauses the drive, restores health and sets the five state flags.
		mobility.pause();
		dp.resetHealth();
		setStates(true, true, false, true, true);
	}

	@Override
	public final void setDriving(boolean flag){
	}

	@Override
	public final UnitType getStats(){
		return UnitType.DROPSHIP;
	}

	@Override
	public final void setFlag(boolean flag){
		// Shuts the unit down: sound and drive stop, the lasers cease fire, the states change and
		// an explosion is shown before the drive resumes.
		if(isSelected())
			return;
		if(am != null)
			am.stop();
		mobility.stop();
		for(Triggerable effect : effects)
			effect.setFiring(false);
		setStates(true, true, false, false, false);
		va.drawRotatingExplosion(position);
		mobility.resume();
	}

	@Override
	public final UnitKind getState(){
		return UnitKind.DROPSHIP;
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
		return false;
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
}
