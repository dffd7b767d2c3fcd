// Stand-in for ExoMedia's VideoView (the served 5.x needs media3, which is not served, and has another API):
// a small FrameLayout over android.media.MediaPlayer drawing into a TextureView (so getBitmap() works), with the
// members the app calls. Its listeners are the app's app.player.listener.*.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

import app.player.listener.CompletionListener;
import app.player.listener.ErrorListener;
import app.player.listener.PreparedListener;
import app.player.listener.SeekCompletionListener;

public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    private boolean playRequested;
    private float playbackSpeed = 1f;
    private float volume = 1f;
    private boolean measureBasedOnAspectRatio;
    private int videoWidth;
    private int videoHeight;

    private PreparedListener preparedListener;
    private CompletionListener completionListener;
    private SeekCompletionListener seekCompletionListener;
    private ErrorListener errorListener;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setOnPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setOnSeekCompletionListener(SeekCompletionListener listener) {
        seekCompletionListener = listener;
    }

    public void setOnErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setMeasureBasedOnAspectRatioEnabled(boolean enabled) {
        measureBasedOnAspectRatio = enabled;
        requestLayout();
    }

    /** Opens the file and prepares it; playback starts with start(). */
    public void setVideoPath(String path) {
        release();
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            prepared = true;
            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            mp.setVolume(volume, volume);
            requestLayout();
            if (preparedListener != null) {
                preparedListener.onPrepared();
            }
            if (playRequested) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            if (completionListener != null) {
                completionListener.onPlaybackCompleted();
            }
        });
        player.setOnSeekCompleteListener(mp -> {
            if (seekCompletionListener != null) {
                seekCompletionListener.onReadyForPlayback();
            }
        });
        // When no error listener is set, or it returns false, MediaPlayer then also calls its own
        // completion listener, so in this stub completionListener can run after a playback error.
        player.setOnErrorListener((mp, what, extra) -> errorListener != null
                && errorListener.onPlaybackError(new Exception("MediaPlayer error " + what + ", " + extra)));
        try {
            player.setDataSource(path);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (errorListener != null) {
                errorListener.onPlaybackError(e);
            }
        }
    }

    public long getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    /** The frame on screen. */
    public Bitmap getBitmap() {
        return textureView.getBitmap();
    }

    /** isPlaying. */
    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    /** pause. */
    public void pause() {
        playRequested = false;
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /** seekTo, in milliseconds. */
    public void seekTo(long position) {
        // A seek asked for before onPrepared has run is dropped here rather than kept for when the
        // video is ready, and no seek-completion callback follows it.
        if (prepared) {
            mediaPlayer.seekTo((int) position);
        }
    }

    /** stopPlayback: releases the player; setVideoPath makes a new one. */
    public void stopPlayback() {
        release();
    }

    /** start; before the player is prepared, it starts once prepared. */
    public void start() {
        if (!prepared) {
            playRequested = true;
            return;
        }
        playRequested = false;
        mediaPlayer.start();
        if (playbackSpeed != 1f) {
            applySpeed();
        }
    }

    /** setVolume, 0..1. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /** setPlaybackSpeed; applied while playing (on a paused player it would start playback). */
    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(playbackSpeed));
    }

    private void release() {
        prepared = false;
        playRequested = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!measureBasedOnAspectRatio || videoWidth <= 0 || videoHeight <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // the largest size with the video's aspect ratio that fits the given bounds
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth * height > width * videoHeight) {
            height = width * videoHeight / videoWidth;
        } else {
            width = height * videoWidth / videoHeight;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        release();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
