/*
 * Marks every MediaPlayer error as handled by returning true, so the player does not go on to call
 * its completion listener.
 */
package com.briderio.videoandimageeditor.components.sticker;

import android.media.MediaPlayer;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final VideoSticker videoSticker;

    ErrorListener(VideoSticker vs) {
        videoSticker = vs;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return true;
    }
}
