package listeners;

import model.Animation;

/**
 * The times (and settings) confirmed in the trim and timing dialogs.
 */
public interface OnTimeConfirmedListener {

    void onTimeConfirmed(long start, long end);

    void onTimeConfirmed(long startMs, long endMs, boolean fitToScreen, boolean muted, int level, int volume,
            Animation animation);
}
