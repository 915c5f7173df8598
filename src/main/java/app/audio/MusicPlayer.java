/*
 * Keeps one MediaPlayer for background music behind a lazily created singleton. play starts a
 * looping track at the master volume unless it is already current. playTrack loads the first
 * existing .mp3 of track or backup into the player and starts it. stop and release both halt
 * playback, and release also frees the player so the next getInstance builds a new one. Player
 * errors are caught and ignored throughout.
 */
package app.audio;

import android.media.MediaPlayer;

import com.telrafen.mission.GameSettings;

import io.FileHandle;
import io.FileSystem;

/**
 * Streaming music playback. Tries the given track first and falls back to the backup track if that
 * asset is missing.
 */
public final class MusicPlayer {
    private static MusicPlayer instance = null;

    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }

        return instance;
    }

    public static void release() {
        if (instance != null) {
            try {
                instance.player.stop();
                instance.player.reset();
                instance.player.release();
                instance.currentTrack = null;
            } catch (Exception ignore) {
            }
        }
        // This runs outside the try, so even a failed shutdown leads to a fresh instance.
        instance = null;
    }

    private String currentTrack;
    private MediaPlayer player;

    private MusicPlayer() {
        player = new MediaPlayer();
    }

    public final void setVolume(float level) {
        try {
            player.setVolume(level, level);
        } catch (Exception ignore) {
        }
    }

    public final void play(String track, String backupTrack) {
        // This is a reference comparison: a track counts as current only when the same String
        // object is passed again. currentTrack is set even if neither file existed.
        if (currentTrack != track) {
            playTrack(track, backupTrack, true, GameSettings.masterVolume);
            currentTrack = track;
        }
    }

    public final void playTrack(String track, String backupTrack, boolean loop, float volume) {
        try {
            if (FileSystem.exists2(track + ".mp3")) {
                FileHandle h = FileSystem.openHandle(track + ".mp3");

                // stop and reset return the player to the idle state that setDataSource needs;
                // prepare runs synchronously before the seek and start.
                player.stop();
                player.reset();

                player.setDataSource(h.getDescriptor(), h.getOffset(), h.getLength());
                player.setVolume(volume, volume);
                player.setLooping(loop);

                player.prepare();
                player.seekTo(0);
                player.start();
            } else if (FileSystem.exists2(backupTrack + ".mp3")) {
                FileHandle h = FileSystem.openHandle(backupTrack + ".mp3");

                player.stop();
                player.reset();
                player.setDataSource(h.getDescriptor(), h.getOffset(), h.getLength());
                player.setVolume(volume, volume);
                player.setLooping(loop);

                player.prepare();
                player.seekTo(0);
                player.start();
            }
        } catch (Exception ignore) {
        }
    }

    public final void stop() {
        try {
            player.stop();
            player.reset();
            // Clearing the current track lets a later play of the same name start it again.
            currentTrack = null;
        } catch (Exception ignore) {
        }
    }
}
