package app.listeners;

import media.MediaItem;

/**
 * The playback of a sound effect finished: its row is refreshed.
 */
public interface SoundUpdateListener {

    void onSoundUpdated(MediaItem item);
}
