/*
 * Callback invoked once a seek has completed and playback may go on.
 */
package app.player.listener;

public interface SeekCompletionListener {

    void onReadyForPlayback();
}
