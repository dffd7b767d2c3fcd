package app.constants;

import app.callback.ActionCallback;

/**
 * Subclasses get an onAction that does nothing unless they override it.
 */
public abstract class NoOpCallback implements ActionCallback {
    @Override public void onAction() {
        // Nothing to do
    }
}
