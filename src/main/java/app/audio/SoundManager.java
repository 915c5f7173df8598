/*
 * A lazily created singleton that owns one SoundPool, loads each clip path once into a cache and
 * wraps clips in sound objects. Every created sound joins a list that stopAll walks. Attenuated
 * sounds also join an update queue that update advances. release stops everything, frees the pool
 * and drops the instance.
 */
package app.audio;

import android.media.AudioManager;
import android.media.SoundPool;

import app.graphics.math.LinkedQueue;

import com.telrafen.mission.GameSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Creates and caches sound clips and keeps track of the sounds made from them. Missing assets
 * degrade to a silent clip instead of crashing the loop.
 */
public final class SoundManager {
    private static SoundManager instance = null;

    public static SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }

        return instance;
    }

    public static void release() {
        if (instance != null) {
            instance.stopAll();
            instance.pool.release();
        }
        instance = null;
    }

    private HashMap clips;
    private ArrayList sounds;
    private LinkedQueue updaters;
    private SoundPool pool;

    private SoundManager() {
        clips = new HashMap();
        sounds = new ArrayList();
        updaters = new LinkedQueue();

        // The first SoundPool argument caps how many streams play at once; here it is taken from
        // GameSettings.antialiasSamples.
        pool = new SoundPool(GameSettings.antialiasSamples, AudioManager.STREAM_MUSIC, 0);
    }

    public final AttenuatedSound createAttenuatedSound(String path, float updateInterval) {
        // A path reuses its cached clip, including a silent one for a missing asset, so each file
        // is checked only once; every call still returns a new sound.
        SoundClip clip = (SoundClip) clips.get(path);
        if (clip == null) {
            clip = new SoundClip(path, pool);
            clips.put(path, clip);
        }
        AttenuatedSound s = new AttenuatedSound(clip, updateInterval);
        sounds.add(s);
        updaters.add(s);
        return s;
    }

    public final SoundEffect createOneShot(String path) {
        SoundClip clip = (SoundClip) clips.get(path);
        if (clip == null) {
            clip = new SoundClip(path, pool);
            clips.put(path, clip);
        }
        SoundEffect s = new SoundEffect(clip);
        sounds.add(s);
        return s;
    }

    public final void update(float elapsedTime) {
        // Resetting the cursor makes each call walk every attenuated sound from the start.
        updaters.resetCursor();
        while (updaters.hasNext()) {
            AttenuatedSound s = (AttenuatedSound) updaters.next();
            s.update(elapsedTime);
        }
    }

    public final void stopAll() {
        Iterator it = sounds.iterator();
        while (it.hasNext()) {
            ((SoundSource) it.next()).stop();
        }
    }
}
