/*
 * Receives a confirmed video size value along with a boolean option.
 */
package listener;

public interface PlayerListener {

    void onVideoSizeConfirmed(float value, boolean secondOption);
}
