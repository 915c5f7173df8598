/*
 * Plays a clip over and over from a position, at a volume that falls off linearly with the squared
 * distance from world.distanceSquaredTo. start records the position, rate and scale and arms
 * playback. update, run through SoundManager.update, drives two timers: one about every 50 time
 * units adjusts the running stream's volume, and one every updateInterval starts a new stream.
 * stop halts only the latest stream. All of these do nothing when the clip was silent at
 * construction.
 */
package app.audio;

import app.graphics.math.Vec3;
import com.telrafen.mission.GameSettings;

/**
 * Repeating positional sound whose volume falls off with distance.
 */
public final class AttenuatedSound extends SoundSource {
    private Vec3 listenerPosition;
    private float updateInterval;
    private float elapsed;
    private float lastVolume;
    private float rate;
    private float volumeScale;
    private int streamId;
    private float volume;
    private float updateTimer;
    private boolean playing;

    public AttenuatedSound(SoundClip data, float updateInterval) {
        super(data);
        updateTimer = 0;
        elapsed = 0;
        // -1 means no stream has been played yet.
        streamId = -1;
        playing = false;
        listenerPosition = new Vec3();
        rate = 1;
        volumeScale = 1;
        this.updateInterval = updateInterval;
    }

    @Override
    public final void stop() {
        if (!muted) {
            if (playing) {
                playing = false;
                data.pool.stop(streamId);
            }
        }
    }

    public final void update(float elapsedTime) {
        if (!muted) {
            if (playing) {
                updateTimer += elapsedTime;
                // The volume refresh sends setVolume only when the value changed, so an unchanged
                // volume costs no pool call.
                if (updateTimer > 50) {
                    updateTimer = 0;
                    float distance = world.distanceSquaredTo(listenerPosition);

                    // Linear falloff reaching zero at squared distance 200. Example: 50 with
                    // effects volume 1 and scale 1 gives 0.75.
                    if (distance > 200) {
                        volume = 0;
                    } else {
                        volume = (1 - (distance / 200)) * GameSettings.effectsVolume * volumeScale;
                    }

                    if (volume != lastVolume) {
                        data.pool.setVolume(streamId, volume, volume);
                        lastVolume = volume;
                    }
                }

                elapsed += elapsedTime;
                // In the replay step, beyond squared distance 200 the stream is silenced and
                // playing is cleared, so the sound stays quiet until start is called again.
                // Otherwise a new stream starts only above volume 0.1. Example: squared distance
                // 190 gives 0.05, so nothing plays, but playing stays true and a later, closer
                // frame can play.
                if (elapsed > updateInterval) {
                    elapsed = 0;
                    if (!muted) {
                        float distance = world.distanceSquaredTo(listenerPosition);
                        volume = GameSettings.effectsVolume * (1 - (distance / 200)) * volumeScale;
                        lastVolume = volume;

                        if (distance > 200) {
                            data.pool.setVolume(streamId, 0, 0);
                            playing = false;
                        } else {
                            if (volume > 0.1f) {
                                streamId = data.pool.play(data.soundId, volume, volume, 0, 0, rate);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void start(Vec3 from, float rate, float volumeScale) {
        if (!muted) {
            listenerPosition.set(from);
            this.rate = rate;
            this.volumeScale = volumeScale;

            if (!playing) {
                // Twice the interval makes the first update after start pass the replay check, so
                // sound begins at once for a positive interval; a repeat start while playing keeps
                // the current timing.
                elapsed = updateInterval * 2;
                playing = true;
            }
        }
    }
}
