/*
 * Bundles an Android MediaPlayer with an int position and a MusicFilter fixed at construction. The
 * player stays null and the position 0 until their setters run, and the callback has no setter.
 */
package app.constants;

import android.media.MediaPlayer;

import app.project.model.MusicFilter;

public class PlayerHolder {
    private MediaPlayer player;
    private int position;

    private MusicFilter callback;

    public PlayerHolder(MusicFilter callback) {
        this.callback = callback;
    }

    public int getPosition() {
        return position;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public MusicFilter getCallback() {
        return callback;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }
}
