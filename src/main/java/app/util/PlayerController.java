/*
 * Wraps a MediaPlayer supplied through setPlayer, while the owner reports readiness through
 * setPrepared. Seeks and starts made before preparation are stored in position and startPending
 * for the owner to replay. releasePlayer drops the player and clears prepared but keeps those
 * stored values. playBriefly starts playback and pauses it 300 ms later on the application
 * handler.
 */
package app.util;

import android.media.MediaPlayer;

import com.briderio.videoandimageeditor.VideoEditorApplication;

/**
 * Player calls other than a mute go through only while prepared. Otherwise the position and a
 * pending start are recorded for the caller to apply later.
 */
public class PlayerController {
	private MediaPlayer player;
	private boolean prepared;
	private boolean startPending;
	private int position;

	/**
	 * Errors are swallowed, including the one raised when no player is set, so this can be called
	 * repeatedly.
	 */
	public void releasePlayer() {
		try {
			getPlayer().reset();
			getPlayer().release();
		} catch (Exception ignored) { }

		player = null;
		prepared = false;
	}

	public MediaPlayer getPlayer() {
		return player;
	}

	public int getPosition() {
		return position;
	}

	public boolean isPlaying() {
		boolean playing = false;
		try {
			if (player != null && prepared) {

				if (player.isPlaying()) {
					playing = true;
				}
			}
		} catch (IllegalStateException ignored) { }

		return playing;
	}

	public void seekTo(final int position) {

		if (player != null && prepared) {
			player.seekTo(position);
		} else {
			this.position = position;
		}
	}

	public void setMuted(final boolean mute) {

		try {
			if (player != null) {
				if (mute) {
					player.setVolume(0f, 0f);
				} else {
					player.setVolume(1f, 1f);
				}
			}
		} catch (Exception ignored) { }
	}

	public void setVolume(final float volume) {
		getPlayer().setVolume(volume, volume);
	}

	public void pause() {
		if (player != null && prepared) {
			if (player.isPlaying()) {
				player.pause();
			}
		}

		// Cleared even when unprepared, so a pause cancels a start requested earlier.
		startPending = false;
	}

	public void setPlayer(MediaPlayer player) {
		this.player = player;
	}

	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setStartPending(boolean startPending) {
		this.startPending = startPending;
	}

	/**
	 * Returns true both when playback starts and when it is only recorded as pending; false only
	 * if start throws.
	 */
	public boolean startPlayback() {
		boolean isPlaying = false;

		try {

			if (player != null && prepared) {
				player.start();
				startPending = false;
			} else {
				startPending = true;
			}
			isPlaying = true;
		} catch (Exception ignored) {}

		return isPlaying;
	}

	public boolean isStartPending() {
		return startPending;
	}

	public void playBriefly() {
		startPlayback();
		VideoEditorApplication.getInstance().handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pause();
			}
		}, 300);
	}
}
