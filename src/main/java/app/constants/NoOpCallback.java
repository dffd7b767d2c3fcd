package app.constants;

import app.callback.ActionCallback;

/**
 * Subclasses get an onAction and an onPreExecute that do nothing unless they override them.
 */
public abstract class NoOpCallback implements ActionCallback {
    @Override public void onAction() {
        // Nothing to do
    }

    @Override public void onPreExecute() {
    }
}
