/*
 * Callback invoked with no arguments when playback reaches its end.
 */
package app.player.listener;

public interface CompletionListener {

    void onPlaybackCompleted();
}
