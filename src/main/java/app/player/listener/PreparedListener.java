/*
 * Callback invoked with no arguments once a player has been prepared.
 */
package app.player.listener;

public interface PreparedListener {

    void onPrepared();
}
