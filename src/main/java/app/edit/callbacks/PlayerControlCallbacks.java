package app.edit.callbacks;

import app.model.ContentInfo;

/**
 * The sound picked in the sound picker pages.
 */
public interface PlayerControlCallbacks {

    void onContentSelected(ContentInfo info);
}
