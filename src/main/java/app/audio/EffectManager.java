/*
 * Holds one shared set of pre-allocated particle effects and their sounds, and starts, advances
 * and draws those effects for the world. load() fills each ObjectQueue pool once with effect
 * objects that hold references to both their own pool and the shared effectQueue. A drawX call
 * takes one object from a pool, places it with a matrix and starts it, which puts it on
 * effectQueue. update() then advances every queued effect, and ParticleEffect and ExplosionEffect
 * objects hand themselves back to their pool when their timeline ends. draw() renders the whole
 * queue with one bound texture, and load() must run before update(), draw() or any drawX call,
 * because the renderer, texture, sound manager and sounds are only set there.
 */
package app.audio;

import app.engine.WeaponType;
import app.engine.WorldRenderer;
import app.graphics.Camera;
import app.graphics.ParticleEmitter;
import app.graphics.RandomTable;
import app.graphics.Texture;
import app.graphics.ModelCache;
import app.graphics.math.LinkedQueue;
import app.graphics.math.Matrix4;
import app.graphics.math.ObjectQueue;
import app.graphics.math.Vec3;

import javax.microedition.khronos.opengles.GL11;

// Classe singleton de gestion des effets du monde (méthode getInstance).
//
// Cette classe regroupe les différents effets particulaires du module
// audio, en renvoyant vers les classes WorldRenderer, ParticleEmitter,
// ParticleEffect, ExplosionEffect et DualLayerRenderable. 
//
// Ces effets sont gérés au travers de pools de préréservation, structure
// de données formée d'un ensemble d'attributs que l'on souhaite mettre
// à disposition sans avoir à réaliser de nouvelles allocations.
// C'est ce qui est fait ici, en n'allouant qu'une seule fois, dans
// load(), les objets nécessaires aux différents effets. -> voir load()
public final class EffectManager 
{
	// -> voir SoundSource
	private SoundEffect explosionSound1;
	/**
	 * explosionSound1 to explosionSound3 are played in turn by the three explosion methods, chosen
	 * by explosionIndex; the other three sounds belong to the collapse and impact methods.
	 */
	private SoundEffect explosionSound2;
	private SoundEffect explosionSound3;
	private SoundEffect buildingCollapseSound;
	private SoundEffect smallCollapseSound;
	private SoundEffect impactSound;
	
	/**
	 * Set only in load(); update() calls it every frame, so calling update() before load() throws
	 * a NullPointerException.
	 */
	private SoundManager audioManager; 
	
	// -> Utilisation de l'instance du renderer.
	private WorldRenderer renderer;
	
	// Variable de travail
	private Vec3 tempMatrix;
	
	// -> voir ParticleEffect.
	private ObjectQueue sparks;
	/**
	 * Each pool holds the idle effects of one kind, and its size, set in load(), limits how many
	 * of that kind can run at once; a draw call that gets null from its pool shows nothing and
	 * plays no sound.
	 */
	private ObjectQueue waterSprings;
	private ObjectQueue smallFires;
	private ObjectQueue mediumFires;
	private ObjectQueue airFires;
	private ObjectQueue largeFires;
	private ObjectQueue smallSmokes;
	private ObjectQueue smallSmokesBright;
	private ObjectQueue tankFirings;
	private ObjectQueue impactPulses;
	private ObjectQueue collapses;
	private ObjectQueue trees;
	private ObjectQueue shortSmokes;
	private ObjectQueue explosionsA;
	private ObjectQueue explosionsB;
	private ObjectQueue explosionsC;
	private ObjectQueue shopExplosions;
	private ObjectQueue smallCollapses;
	
	// -> voir renderable.
	private LinkedQueue effectQueue;
	
	// -> voir Texture
	private Texture particleTexture;
	
	// Index de rotation des trois sons d'explosion.
	private int explosionIndex;
	/**
	 * Reused by drawSmokePuff, drawTreeParticles and drawSpinningFlash to build a placement, which
	 * is passed on through applyTransform so that the next call can overwrite it.
	 */
	private Matrix4 scratchMatrix;
	
	private static EffectManager instance = null;

	private EffectManager()
	{
		this.tempMatrix = new Vec3();
		this.effectQueue = new LinkedQueue();
		this.sparks = new ObjectQueue();
		this.waterSprings = new ObjectQueue();
		this.smallFires = new ObjectQueue();
		this.mediumFires = new ObjectQueue();
		this.airFires = new ObjectQueue();
		this.largeFires = new ObjectQueue();
		this.smallSmokes = new ObjectQueue();
		this.smallSmokesBright = new ObjectQueue();
		this.tankFirings = new ObjectQueue();
		this.impactPulses = new ObjectQueue();
		this.collapses = new ObjectQueue();
		this.trees = new ObjectQueue();
		this.shortSmokes = new ObjectQueue();
		this.explosionsA = new ObjectQueue();
		this.explosionsB = new ObjectQueue();
		this.explosionsC = new ObjectQueue();
		this.shopExplosions = new ObjectQueue();
		this.smallCollapses = new ObjectQueue();
		this.scratchMatrix = new Matrix4();
		// Starting at 0 means the first explosion from any of the three explosion methods plays
		// explosionSound1.
		this.explosionIndex = 0;
	}
	
	public static EffectManager getInstance()
	{
		if(instance == null)
		{
			instance = new EffectManager();
		}
		return instance;
	}
	
	/**
	 * Only drops the reference; the next getInstance() builds an empty manager, and load() must be
	 * called on it again before it is used.
	 */
	public static void reset()
	{
		instance = null;
	}

	// -> voir LinkedQueue.
	public final void update(float timeDelta)
	{
		// Each active effect is advanced in turn, and a ParticleEffect or ExplosionEffect whose
		// timeline has ended removes itself from effectQueue and returns to its pool inside this
		// loop.
		effectQueue.resetCursor();
		while(effectQueue.hasNext())
		{
			((Renderable)effectQueue.next()).update(timeDelta);
		}

		// Sounds are advanced after the effects, using the same time step.
		audioManager.update(timeDelta);
	}
	
	public final void drawRotatingExplosion(Vec3 position)
	{
		// Draws from the eight-object explosionsC pool; otherwise it matches drawExplosion except
		// that no blast is applied.
		ExplosionEffect explosionEffect = (ExplosionEffect)this.explosionsC.dequeue();
		if(explosionEffect != null)
		{
			// The effect's own transform is rebuilt from identity, moved to position and turned
			// about Y by the random value times 360, and it must be complete before emit(), which
			// hands this matrix to both timelines.
			float rot = RandomTable.nextValue() * 360.0F;
			Matrix4 transform = explosionEffect.getTransform();
			transform.setIdentity();
			transform.translateBy(position);
			transform.rotate(rot, 0.0F, 1.0F, 0.0F);
			explosionEffect.emit();
			
			// The three sounds rotate through explosionIndex, which drawExplosion and
			// drawBigExplosion share: indices 0, 1 and 2 play sounds 1, 2 and 3, then the index
			// wraps to 0, so three explosions in a row from any of these methods use each sound
			// once.
			if(this.explosionIndex == 0)
			{
				this.explosionSound1.play(position);
			}
			else if(this.explosionIndex == 1)
			{
				this.explosionSound2.play(position);
			}
			else
			{
				this.explosionSound3.play(position);
			}
			this.explosionIndex++;
			if(this.explosionIndex > 2)
			{
				this.explosionIndex = 0;
			}
			
		}
	}
	
	public final void drawSmokePuff(Vec3 position, float angle)
	{
		// Shares the four-object sparks pool with drawSpinningFlash, so the two compete for the
		// same objects.
		ParticleEffect effect = (ParticleEffect)this.sparks.dequeue();
		if(effect != null)
		{
			this.scratchMatrix.setIdentity();
			this.scratchMatrix.translateBy(position);
			this.scratchMatrix.rotate(angle, 0.0F, 1.0F, 0.0F);
			effect.applyTransform(this.scratchMatrix);
			effect.emit();
		}
	}
	
	public final void drawExplosion(Vec3 position, boolean applyBlast)
	{
		// Draws from the sixteen-object explosionsA pool, the largest of the three explosion
		// pools.
		ExplosionEffect effect = (ExplosionEffect)this.explosionsA.dequeue();
		if(effect != null)
		{
			float rot = RandomTable.nextValue() * 360.0F;
			Matrix4 transform = effect.getTransform();
			transform.setIdentity();
			transform.translateBy(position);
			transform.rotate(rot, 0.0F, 1.0F, 0.0F);
			effect.emit();
			
			// Same sound rotation as drawRotatingExplosion, advancing the shared index.
			if(this.explosionIndex == 0)
			{
				this.explosionSound1.play(position);
			}
			else if(this.explosionIndex == 1)
			{
				this.explosionSound2.play(position);
			}
			else
			{
				this.explosionSound3.play(position);
			}
			this.explosionIndex++;
			if(this.explosionIndex > 2)
			{
				this.explosionIndex = 0;
			}
			// When applyBlast is set, the world renderer receives an explosion collision at
			// position with 0.6; drawBigExplosion passes 1.0 for the same call.
			if(applyBlast)
			{
				this.renderer.collideStep(null, WeaponType.EXPLOSION, position, 0.6F);
			}
		}
	}
	
	public final void drawWaterSpring(Matrix4 transform)
	{
		// The ScaledRenderable receives the caller's matrix and attach() starts it; ExplosionTimer
		// calls this at most once until 400 units of time have been ticked off.
		ScaledRenderable effect = (ScaledRenderable)this.waterSprings.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.attach();
		}
	}

	public final void draw(GL11 gl, Camera camera)
	{
		// Every effect is drawn with this single particle texture, bound once up front; the matrix
		// push and pop keep any matrix changes made by the effects from reaching later drawing.
		this.particleTexture.bind(gl);
		gl.glPushMatrix();
			this.effectQueue.resetCursor();
			while(this.effectQueue.hasNext())
			{
				Renderable renderable = (Renderable)this.effectQueue.next();
				renderable.draw(gl, camera);
			}
		gl.glPopMatrix();
	}
	
	public final void drawTreeParticles(Vec3 position)
	{
		// Draws from the eighty-object shortSmokes pool and places the effect at position with no
		// rotation.
		ParticleEffect effect = (ParticleEffect)this.shortSmokes.dequeue();
		if(effect != null)
		{
			this.scratchMatrix.setIdentity();
			this.scratchMatrix.translateBy(position);
			effect.applyTransform(this.scratchMatrix);
			effect.emit();
		}
	}

	public final void drawSpinningFlash(Vec3 position, float angle)
	{
		ParticleEffect effect = (ParticleEffect)this.sparks.dequeue();
		if(effect != null)
		{
			this.scratchMatrix.setIdentity();
			this.scratchMatrix.translateBy(position);
			// Adds a fixed 90 turn about the negative X axis ahead of the caller's angle about Y;
			// otherwise it matches drawSmokePuff, including its use of the sparks pool.
			this.scratchMatrix.rotate(90.0F, -1.0F, 0.0F, 0.0F);
			this.scratchMatrix.rotate(angle, 0.0F, 1.0F, 0.0F);
			effect.applyTransform(this.scratchMatrix);
			effect.emit();
		}
	}

	public final void drawBigExplosion(Vec3 position, boolean applyBlast)
	{
		// Draws from the four-object explosionsB pool, which uses its own pair of emitters, and
		// passes 1.0 rather than 0.6 to collideStep.
		ExplosionEffect effect = (ExplosionEffect)this.explosionsB.dequeue();
		if(effect != null)
		{
			float rot = RandomTable.nextValue() * 360.0F;
			Matrix4 transform = effect.getTransform();
			transform.setIdentity();
			transform.translateBy(position);
			transform.rotate(rot, 0.0F, 1.0F, 0.0F);
			effect.emit();

			if(this.explosionIndex == 0)
			{
				this.explosionSound1.play(position);
			}
			else if(this.explosionIndex == 1)
			{
				this.explosionSound2.play(position);
			}
			else {
				this.explosionSound3.play(position);
			}
			this.explosionIndex++;
			if(this.explosionIndex > 2)
			{
				this.explosionIndex = 0;
			}
			if(applyBlast)
			{
				this.renderer.collideStep(null, WeaponType.EXPLOSION, position, 1.0F);
			}
		}
	}
	
	public final void drawSmallFire(Matrix4 transform)
	{
		ScaledRenderable effect = (ScaledRenderable)this.smallFires.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.attach();
		}
	}
	
	/**
	 * Call once after getInstance(); a second call would add another full set of objects to every
	 * pool and reload every emitter and sound.
	 */
	public final void load()
	{
		this.renderer = WorldRenderer.getInstance();
		// This one texture is bound in draw() for all effects.
		this.particleTexture = ModelCache.getInstance().load("particles/part1");
		
		// Each emitter is loaded once here and shared by every effect built from it in the loop
		// that follows.
		ParticleEmitter impactParticle = new ParticleEmitter();
		impactParticle.load("particles/impact");
		
		// Création explicite d'objets renderable et "pré-réservation".
		for(int i = 0; i < 4; i++)
		{
			this.sparks.enqueue(new ParticleEffect(impactParticle, this.sparks, this.effectQueue));
		}
		
		ParticleEmitter largeFireParticles = new ParticleEmitter();
		largeFireParticles.load("particles/largefire");
		largeFireParticles.setAdditive();
		for(int i = 0; i < 10; i++)
		{
			this.largeFires.enqueue(new ScaledRenderable(largeFireParticles, this.largeFires, this.effectQueue, 1.0F, 1.0F));
		}
		
		ParticleEmitter impactPulseParticles = new ParticleEmitter();
		impactPulseParticles.load("particles/impact2");
		ParticleEmitter impactShinyParticles = new ParticleEmitter();
		impactShinyParticles.load("particles/impact3");
		impactShinyParticles.setAdditive();
		for(int i = 0; i < 8; i++)
		{
			// Each impact pulse combines two emitters, impact2 and the additive impact3.
			this.impactPulses.enqueue(new DualLayerRenderable(impactPulseParticles, impactShinyParticles, this.impactPulses, this.effectQueue));
		}
		
		ParticleEmitter collapseParticles = new ParticleEmitter();
		collapseParticles.load("particles/collapse");
		for(int i = 0; i < 2; i++)
		{
			this.collapses.enqueue(new ParticleEffect(collapseParticles, this.collapses, this.effectQueue));
		}
		
		ParticleEmitter treeParticles = new ParticleEmitter();
		treeParticles.load("particles/tree");
		for(int i = 0; i < 2; i++)
		{
			this.trees.enqueue(new ParticleEffect(treeParticles, this.trees, this.effectQueue));
		}
		
		ParticleEmitter waterSpringParticle = new ParticleEmitter();
		waterSpringParticle.load("particles/waterspring");
		for(int i = 0; i < 4; i++)
		{
			this.waterSprings.enqueue(new ScaledRenderable(waterSpringParticle, this.waterSprings, this.effectQueue, 1.0F, 1.0F));
		}
		
		ParticleEmitter smallFireParticles = new ParticleEmitter();
		smallFireParticles.load("particles/smallfire");
		smallFireParticles.setAdditive();
		for(int i = 0; i < 15; i++)
		{
			this.smallFires.enqueue(new ScaledRenderable(smallFireParticles, this.smallFires, this.effectQueue, 1.0F, 1.0F));
		}
		
		ParticleEmitter mediumFireParticles = new ParticleEmitter();
		mediumFireParticles.load("particles/mediumfire");
		mediumFireParticles.setAdditive();
		for(int i = 0; i < 15; i++)
		{
			this.mediumFires.enqueue(new ScaledRenderable(mediumFireParticles, this.mediumFires, this.effectQueue, 1.0F, 1.0F));
		}
		
		ParticleEmitter airFireParticles = new ParticleEmitter();
		airFireParticles.load("particles/airfire");
		airFireParticles.setAdditive();
		for(int i = 0; i < 15; i++)
		{
			this.airFires.enqueue(new ScaledRenderable(airFireParticles, this.airFires, this.effectQueue, 1.0F, 1.0F));
		}
		
		ParticleEmitter smallSmokeParticles = new ParticleEmitter();
		smallSmokeParticles.load("particles/smallsmoke");
		for(int i = 0; i < 15; i++)
		{
			this.smallSmokes.enqueue(new ScaledRenderable(smallSmokeParticles, this.smallSmokes, this.effectQueue, 1.0F, 1.0F));
		}
		for(int i = 0; i < 15; i++)
		{
			// The bright small smokes reuse the small smoke emitter and differ only in the last
			// two ScaledRenderable arguments, 0.6 and 0.0 in place of 1.0 and 1.0.
			this.smallSmokesBright.enqueue(new ScaledRenderable(smallSmokeParticles, this.smallSmokesBright, this.effectQueue, 0.6F, 0.0F));
		}
		
		ParticleEmitter tankFiringParticles = new ParticleEmitter();
		tankFiringParticles.load("particles/tankfiring");
		tankFiringParticles.setAdditive();
		for(int i = 0; i < 4; i++)
		{
			this.tankFirings.enqueue(new ParticleEffect(tankFiringParticles, this.tankFirings, this.effectQueue));
		}
		
		ParticleEmitter explosionCircularParticles = new ParticleEmitter();
		explosionCircularParticles.load("particles/explosion");
		ParticleEmitter explosionCircularAddParticles = new ParticleEmitter();
		explosionCircularAddParticles.load("particles/explosiona");
		ParticleEmitter explosionAddParticles = new ParticleEmitter();
		explosionAddParticles.load("particles/explosionf");
		explosionAddParticles.setAdditive();
		for(int i = 0; i < 16; i++)
		{
			// explosionsA and explosionsC share the explosionf emitter as their second layer but
			// use different first layers, explosion and explosiona.
			this.explosionsA.enqueue(new ExplosionEffect(explosionCircularParticles, explosionAddParticles, this.explosionsA, this.effectQueue));
		}
		for(int i = 0; i < 8; i++)
		{
			this.explosionsC.enqueue(new ExplosionEffect(explosionCircularAddParticles, explosionAddParticles, this.explosionsC, this.effectQueue));
		}
		
		ParticleEmitter explosionMaskParticles = new ParticleEmitter();
		explosionMaskParticles.load("particles/explosion2");
		ParticleEmitter explosionMaskAddParticles = new ParticleEmitter();
		explosionMaskAddParticles.load("particles/explosionf2");
		explosionMaskAddParticles.setAdditive();
		for(int i = 0; i < 4; i++)
		{
			this.explosionsB.enqueue(new ExplosionEffect(explosionMaskParticles, explosionMaskAddParticles, this.explosionsB, this.effectQueue));
		}
		
		ParticleEmitter shortSmokeParticles = new ParticleEmitter();
		shortSmokeParticles.load("particles/short_smoke");
		for(int i = 0; i < 80; i++)
		{
			// Eighty objects, the largest pool, feed drawTreeParticles.
			this.shortSmokes.enqueue(new ParticleEffect(shortSmokeParticles, this.shortSmokes, this.effectQueue));
		}
		
		ParticleEmitter shopExplosionParticles = new ParticleEmitter();
		shopExplosionParticles.load("particles/shopexplode");
		ParticleEmitter shopFlashParticles = new ParticleEmitter();
		shopFlashParticles.load("particles/shopexplode2");
		for(int i = 0; i < 8; i++)
		{
			// Even indices get shopexplode and odd indices get shopexplode2, so the pool holds
			// four of each, enqueued alternately.
			if(i % 2 == 0)
			{
				this.shopExplosions.enqueue(new ParticleEffect(shopExplosionParticles, this.shopExplosions, this.effectQueue));
			}
			else
			{
				this.shopExplosions.enqueue(new ParticleEffect(shopFlashParticles, this.shopExplosions, this.effectQueue));
			}
		}
		
		ParticleEmitter smallCollapseParticles = new ParticleEmitter();
		smallCollapseParticles.load("particles/collapse_small");
		for(int i = 0; i < 8; i++)
		{
			this.smallCollapses.enqueue(new ParticleEffect(smallCollapseParticles, this.smallCollapses, this.effectQueue));
		}
	
		// Sounds are created last, after all pools; the three explosion sounds feed the rotation
		// in the explosion methods.
		this.audioManager = SoundManager.getInstance();
		this.explosionSound1 = this.audioManager.createOneShot("audio/explosion1");
		this.explosionSound2 = this.audioManager.createOneShot("audio/explosion2");
		this.explosionSound3 = this.audioManager.createOneShot("audio/explosion3");
		this.buildingCollapseSound = this.audioManager.createOneShot("audio/building_collapse");
		this.smallCollapseSound = this.audioManager.createOneShot("audio/small_collapse");
		this.impactSound = this.audioManager.createOneShot("audio/impact");
	}
	
	public final void drawImpactPulse(Vec3 position, float angle)
	{
		// Builds the pulse's own transform in place, as the explosion methods do, starts it with
		// attach() rather than emit(), and plays impactSound at the same position.
		DualLayerRenderable effect = (DualLayerRenderable)this.impactPulses.dequeue();
		if(effect != null)
		{
			Matrix4 transform = effect.getTransform();
			transform.setIdentity();
			transform.translateBy(position);
			transform.rotate(angle, 0.0F, 1.0F, 0.0F);
			effect.attach();
			
			this.impactSound.play(position);
		}
	}
	
	public final void drawMediumFire(Matrix4 transform)
	{
		ScaledRenderable effect = (ScaledRenderable)this.mediumFires.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.attach();
		}
	}
	
	public final void drawAirFire(Matrix4 transform)
	{
		ScaledRenderable effect = (ScaledRenderable)this.airFires.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.attach();
		}
	}

	public final void drawLargeFire(Matrix4 transform)
	{
		ScaledRenderable effect = (ScaledRenderable)this.largeFires.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.attach();
		}
	}
	
	public final void drawSmallSmoke(Matrix4 transform)
	{
		ScaledRenderable effect = (ScaledRenderable)this.smallSmokes.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.attach();
		}
	}
	
	public final void drawSmallSmokeBright(Matrix4 transform)
	{
		ScaledRenderable effect = (ScaledRenderable)this.smallSmokesBright.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.attach();
		}
	}

	public final void drawCollapse(Matrix4 transform)
	{
		// setTransform makes the effect hold the caller's matrix itself, so moving that matrix
		// later also moves the running collapse.
		ParticleEffect effect = (ParticleEffect)this.collapses.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.emit();
			// The matrix's translation is read into tempMatrix so that the building collapse sound
			// plays where the effect is.
			transform.extractTranslation(this.tempMatrix);
			this.buildingCollapseSound.play(this.tempMatrix);
		}
	}
	
	public final void drawSmallCollapse(Matrix4 transform)
	{
		// Draws from the two-object trees pool, which is built from the tree emitter;
		// drawSmallCollapseLoop uses smallCollapses instead, and both play smallCollapseSound.
		ParticleEffect effect = (ParticleEffect)this.trees.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.emit();
			transform.extractTranslation(this.tempMatrix);
			this.smallCollapseSound.play(this.tempMatrix);
		}
	}
	
	public final void drawTankFiring(Matrix4 transform)
	{
		ParticleEffect effect = (ParticleEffect)this.tankFirings.dequeue();
		if(effect != null)
		{
			// Uses applyTransform, which fills the effect's own matrix through copyFrom instead of
			// keeping the caller's matrix as the setTransform methods do.
			effect.applyTransform(transform);
			effect.emit();
		}
	}
	
	public final void drawShopExplosion(Matrix4 transform)
	{
		// The pool mixes the two shop emitters, so the one a call shows depends on which object
		// the pool hands back.
		ParticleEffect effect = (ParticleEffect)this.shopExplosions.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.emit();
		}
	}

	public final void drawSmallCollapseLoop(Matrix4 transform)
	{
		// Same steps as drawSmallCollapse but draws from the eight-object smallCollapses pool.
		ParticleEffect effect = (ParticleEffect)this.smallCollapses.dequeue();
		if(effect != null)
		{
			effect.setTransform(transform);
			effect.emit();
			transform.extractTranslation(this.tempMatrix);
			this.smallCollapseSound.play(this.tempMatrix);
		}
	}
}
