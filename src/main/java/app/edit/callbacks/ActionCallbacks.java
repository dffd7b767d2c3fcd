package app.edit.callbacks;

import app.project.model.MusicFilter;

/**
 * Changes made to a music item outside the music list.
 */
public interface ActionCallbacks {

    void onFilterUpdated(MusicFilter filter);

    void onMusicAdded(int id);
}
