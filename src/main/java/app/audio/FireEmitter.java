/*
 * Spawns fire visuals and a fire sound for one spot, chosen by its environment flags. update
 * counts the draw cooldown down and the sound timer up. emit takes the spot's matrix and plays the
 * one-shot sound at its translation when enabled and the timer passes 1500. It then draws a fire
 * once the cooldown has run out.
 */
package app.audio;

import app.graphics.math.Matrix4;
import app.graphics.math.Vec3;

/**
 * Fire effect emitter whose fire size and sound volume depend on its environment flags.
 */
public final class FireEmitter {
    private boolean cave;
    private boolean indoors;
    private boolean outdoors;
    private Vec3 position;
    private float cooldown;
    private EffectManager clock;
    private boolean enabled;
    private SoundEffect sound;
    private float volume;
    private float timer;

    public FireEmitter(boolean cave, boolean indoors, boolean outdoors, boolean playsightly) {
        // The large starting value makes the first enabled emit play the sound at once.
        timer = 100000;
        cooldown = 0;
        this.cave = false;
        this.indoors = false;
        this.outdoors = false;
        enabled = false;
        position = new Vec3();
        clock = EffectManager.getInstance();

        this.cave = cave;
        this.indoors = indoors;
        this.outdoors = outdoors;
        this.enabled = playsightly;

        // Volume follows a priority: cave gives 1.0, then indoors 0.8, otherwise 0.3, even when
        // outdoors is set.
        if (cave) {
            volume = 1.0f;
        } else if (indoors) {
            volume = 0.8f;
        } else {
            volume = 0.3f;
        }

        sound = SoundManager.getInstance().createOneShot("audio/fire");
    }

    public final void update(float elapsedTime) {
        if (cooldown > 0) {
            cooldown -= elapsedTime;
        }

        timer += elapsedTime;
    }

    public final void emit(Matrix4 transform) {
        if (enabled) {
            if (timer > 1500) {
                timer = 0;
                transform.extractTranslation(position);
                sound.playScaled(position, volume);
            }
        }

        // Fire size follows the same priority as the volume, with outdoors checked before the
        // small default. Example: indoors and outdoors both true draw a medium fire and wait 600.
        if (cooldown <= 0) {
            if (cave) {
                clock.drawLargeFire(transform);
                cooldown = 700;
            } else if (indoors) {
                clock.drawMediumFire(transform);
                cooldown = 600;
            } else if (outdoors) {
                clock.drawAirFire(transform);
                cooldown = 600;
            } else {
                clock.drawSmallFire(transform);
                cooldown = 500;
            }
        }
    }

    /**
     * outdoors keeps its old value, so it still picks the air fire when neither new flag is set.
     */
    public final void setEnvironment(boolean cave, boolean indoors) {
        this.cave = cave;
        this.indoors = indoors;

        if (cave) {
            volume = 1.0f;
        } else if (indoors) {
            volume = 0.8f;
        } else {
            volume = 0.3f;
        }
    }
}
