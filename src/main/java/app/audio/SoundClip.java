package app.audio;

import android.media.SoundPool;

import io.FileHandle;
import io.FileSystem;

/**
 * Buffered one-shot clip loaded into the shared sound pool. Missing assets degrade to a silent clip
 * instead of crashing the loop.
 */
public final class SoundClip {
    protected boolean silent;
    protected SoundPool pool;
    protected int soundId;

    public SoundClip(String sndName, SoundPool pool) {
        // Stays silent unless the load succeeds. A silent clip keeps a null pool, so nothing may
        // call it.
        silent = true;

        if (FileSystem.exists2(sndName + ".mp3")) {
            FileHandle h = FileSystem.openHandle(sndName + ".mp3");

            if (h == null || h.getDescriptor() == null) {
                silent = true;
            } else {
                this.pool = pool;
                // Priority 1.
                soundId = pool.load(h.getDescriptor(), h.getOffset(), h.getLength(), 1);
                silent = false;
            }
        }
    }
}
