/*
 * Callback receiving the exception of a playback failure and returning a boolean.
 */
package app.player.listener;

public interface ErrorListener {

    boolean onPlaybackError(Exception e);
}
