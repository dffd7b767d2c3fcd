/*
 * Callback receiving a picked sound item together with its media type code.
 */
package app.listeners;

import app.model.ContentInfo;

public interface SoundPickListener {

    void onSoundSelected(int mediaType, ContentInfo item);
}
