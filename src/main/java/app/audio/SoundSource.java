package app.audio;

import app.engine.WorldRenderer;

/**
 * Base class for sounds played from a shared clip.
 */
public abstract class SoundSource {
    protected boolean muted;
    protected SoundClip data;
    protected WorldRenderer world;

    public SoundSource(SoundClip data) {
        this.data = data;
        // Fixed at construction. Subclasses check it before every pool call, since a silent clip
        // has no pool.
        this.muted = data.silent;
        this.world = WorldRenderer.getInstance();
    }

    public abstract void stop();
}
