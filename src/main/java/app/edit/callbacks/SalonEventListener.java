/*
 * Volume dialog callbacks: one for each live slider or fade change, and one with all values on
 * confirm.
 */
package app.edit.callbacks;

/**
 * The volume dialog's changes.
 */
public interface SalonEventListener {

    void onVolumeConfirmed(int videoVolume, int musicVolume, boolean fade);

    void onMusicVolumeChanged(int volume);

    void onFadeMusicChanged(boolean fade);

    void onVideoVolumeChanged(int volume);
}
