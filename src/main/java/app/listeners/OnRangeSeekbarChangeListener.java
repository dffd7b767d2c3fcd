package app.listeners;

import android.view.View;

/**
 * Changes of a range seek bar's two thumbs.
 */
public interface OnRangeSeekbarChangeListener {

    void onLeftValueChanged(View seekbar, Number left, Number right);

    /** The right value comes first. */
    void onRightValueChanged(View seekbar, Number right, Number left);

    /** Called when a thumb is released. */
    void onRangeSelected(View seekbar, Number min, Number max);
}
