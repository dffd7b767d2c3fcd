/*
 * Shows a video clip as a movable sticker. A TextureView preview plays the clip through a
 * MediaPlayer held by a PlayerController, while a ResumableRequest model holds the clip's trim
 * points (trimStart, trimEnd) and its timeline window (timeRange). initSticker must set the model
 * before the first layout pass, because the layout callback reads the media size from it. The
 * player is built only when the surface texture appears, and it is released when the texture is
 * destroyed, on edit mode and on removal, so every playback call checks playerController for null
 * first. Timeline callbacks turn a timeline time into a clip time as trimStart + (position −
 * timeRange.start), and they pause and hide the sticker outside its window.
 */
package com.briderio.videoandimageeditor.components.sticker;

import app.constants.EditorConstants;
import app.constants.IntSize;
import app.editor.fragments.StickerOverlayFragment;
import app.util.PlayerController;

import model.Animation;
import model.ResumableRequest;
import model.TimeRange;

import media.MediaInfo;
import media.MediaItem;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.briderio.videoandimageeditor.activities.EditMediaActivity;

import java.io.IOException;

import res.LayoutIds;
import res.ViewIds;

public class VideoSticker extends AbstractStickerView implements TextureView.SurfaceTextureListener {

    /**
     * Null until the first surface texture arrives. It is then kept for later textures, and only
     * its player is released and replaced.
     */
    private PlayerController playerController;
    /**
     * Wraps the current SurfaceTexture. It is made once per texture, then released and cleared
     * when the texture is destroyed, so the next texture gets a new Surface.
     */
    private Surface previewSurface;

    public VideoSticker(Context context) {
        super(context);
    }

    /**
     * The timeline range starts out equal to the trim points. The model's duration later caps the
     * timeline end, once the player reports the real clip length.
     */
    public void initSticker(String path, int width, int height, int rotation, long durationMs, boolean hasAudio, long videoDurationMs, long trimIn, long trimOut, StickerOverlayFragment overlay) {
        // Builds a new model on every call, which replaces any earlier model state on this view.
        // The timeline duration comes from videoDurationMs, and the media duration comes from
        // durationMs.
        stickerModel = new ResumableRequest();
        stickerModel.type = EditorConstants.AD_TYPE_BANNER_ALT;
        stickerModel.duration = videoDurationMs;
        stickerModel.media = new MediaInfo(path, EditorConstants.AD_TYPE_BANNER_ALT);
        stickerModel.media.setDuration(durationMs);
        ((MediaInfo) stickerModel.media).width = width;
        ((MediaInfo) stickerModel.media).height = height;
        ((MediaInfo) stickerModel.media).rotation = rotation;
        ((MediaInfo) stickerModel.media).hasAudio = hasAudio;
        stickerModel.timeRange = new TimeRange();
        stickerModel.timeRange.start = trimIn;
        stickerModel.timeRange.end = trimOut;
        // Here player is the overlay fragment that receives the edit and copy requests, not the
        // MediaPlayer.
        player = overlay;
    }

    @Override
    public void onTimeConfirmed(long startTimeMs, long endTimeMs, boolean preserveAspect, boolean muted, int alpha, int volume, Animation animation) {
        // Applies the confirmed window, then shortens the trim if it would run past the window
        // end. Example: trims 2000–10000 (width 8000) in the window 5000–9000; 5000 + 8000 > 9000,
        // so trimEnd becomes 2000 + 4000 = 6000 and the width becomes 4000.
        stickerModel.timeRange.start = startTimeMs;
        stickerModel.timeRange.end = endTimeMs;
        ResumableRequest videoModel = (ResumableRequest) stickerModel;
        long width = videoModel.trimEnd - videoModel.trimStart;
        if (startTimeMs + width > endTimeMs) {
            videoModel.trimEnd = videoModel.trimStart + (endTimeMs - startTimeMs);
            width = videoModel.trimEnd - videoModel.trimStart;
        }

        // With a positive trim length, the window end is taken again from it, so a window longer
        // than the trim shrinks to start + width. A zero width keeps the confirmed end.
        if (width > 0) {
            stickerModel.timeRange.end = startTimeMs + width;
            endTimeMs = stickerModel.timeRange.end;
        }

        if (stickerModel.animation != null) {
            stickerModel.animation.startTime = startTimeMs;
            // Resets the animation to the default duration first, so a window that was lengthened
            // gets the full default back.
            stickerModel.animation.setDuration(EditorConstants.ScrollModes.DEFAULT_DURATION);
            if (endTimeMs > 0 && !stickerModel.animation.mode.equals(EditorConstants.ScrollModes.NONE)) {
                // An animation that does not fit the window is cut to the window length minus 500
                // ms. For example, a 1200 ms window gives 700 ms. A window under 500 ms would give
                // a negative value, so 500 is used instead.
                if (stickerModel.animation.getDuration() > endTimeMs - startTimeMs) {
                    long animDuration2 = (endTimeMs - startTimeMs) - 500L;
                    if (animDuration2 < 0) {
                        animDuration2 = 500L;
                    }

                    stickerModel.animation.setDuration(animDuration2);
                }
            }

            // Assumes the sticker's direct parent is a FrameLayout; the animation layout is
            // computed against its size.
            FrameLayout parent = (FrameLayout) getParent();
            int parentWidth = parent.getWidth();
            int parentHeight = parent.getHeight();
            stickerModel.animation.updateLayout(new IntSize((int) getStickerView().getX(), (int) getStickerView().getY()), parentWidth, parentHeight);
            // The lock follows the mode of the animation argument. A locked sticker has its
            // rotation set to zero on the content and on each control button, and its transform
            // matrix reset.
            locked = !animation.mode.equals(EditorConstants.ScrollModes.NONE);
            if (locked) {
                targetRotation = 0.0F;
                rotation = 0.0F;
                getStickerView().setRotation(rotation);
                if (editButton != null) {
                    editButton.setRotation(rotation);
                }

                if (moveButton != null) {
                    moveButton.setRotation(rotation);
                }

                if (settingsButton != null) {
                    settingsButton.setRotation(rotation);
                }

                if (removeButton != null) {
                    removeButton.setRotation(rotation);
                }

                matrix.reset();
                invalidate();
            }
        }
        // fitToScreenDisabled stores the opposite of preserveAspect, so equal values mean the
        // stored flag disagrees with the request; only then are both flags updated.
        if (preserveAspect == stickerModel.fitToScreenDisabled) {
            stickerModel.fitToScreenDisabled = !preserveAspect;
            keepAspect = preserveAspect;
        }

        if (muted != videoModel.muted) {
            // playerController is only created in onSurfaceTextureAvailable, so the player is
            // only updated once the texture has appeared.
            if (playerController != null) {
                playerController.setMuted(muted);
            }
            videoModel.muted = muted;
        }

        if (volume != videoModel.volume) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService("audio");
            if (audioManager != null) {
                // Map the linear volume step onto a logarithmic player gain
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Example with maxVolume 15: volume 5 gives 1 − ln 10 / ln 15 ≈ 0.15, and volume 0
                // gives 0. A NaN result, as when volume is above maxVolume, falls back to full
                // gain 1.0.
                double log1 = Math.log(maxVolume - volume);
                double logMax = Math.log(maxVolume);
                float percent = (float) (1.0D - log1 / logMax);
                if (playerController != null && !Float.isNaN(percent)) {
                    playerController.setVolume(percent);
                } else if (playerController != null) {
                    playerController.setVolume(1.0F);
                }

                // The volume is recorded only when an AudioManager was available, so a later call
                // with the same value tries again.
                videoModel.volume = volume;
            }
        }

        // An alpha of 0 is ignored and the previous opacity stays. Values 1–255 become a view
        // alpha of alpha/255, for example 128 → about 0.50.
        if (alpha > 0) {
            stickerModel.opacity = alpha;
            contentView.setAlpha((float) (((double) alpha * 1.0D) / 255.0D));
            invalidate();
        }

        if (player != null) {
            player.requestStickerEdit(stickerModel);
        }
    }

    @Override
    public void onTimeConfirmed(long start, long end) {
        // Sets new trim points inside the clip and keeps the window start, so the window end moves
        // to start + trim length. Example: window start 3000 with trims 1000–4000 gives an end of
        // 6000.
        ResumableRequest videoModel = (ResumableRequest) stickerModel;
        videoModel.trimStart = start;
        videoModel.trimEnd = end;
        stickerModel.timeRange.end = stickerModel.timeRange.start + (end - start);
        if (playerController != null && playerController.getPlayer() != null) {
            if (getContext() instanceof EditMediaActivity) {
                // Moves the playing clip to where the current timeline position falls in the new
                // trim. If trimStart plus the offset into the window is still before trimEnd, it
                // seeks there and shows the sticker; otherwise it pauses and hides it.
                long playbackPosition = ((EditMediaActivity) getContext()).getPlaybackPosition();
                long relPosition = playbackPosition - stickerModel.timeRange.start;
                if (videoModel.trimStart + relPosition < videoModel.trimEnd) {
                    playerController.seekTo((int) ((int) videoModel.trimStart + relPosition));
                    if (isHidden()) {
                        setHidden(false);
                    }
                } else {
                    playerController.pause();
                    setHidden(true);
                }
            }
        }

        if (player != null) {
            // Unlike the other onTimeConfirmed, which sends an edit request, this one reports the
            // model as a copy request.
            player.requestStickerCopy(stickerModel);
        }
    }

    @Override
    protected View getStickerView() {
        return contentView;
    }

    @Override
    protected void initGestures(Context context) {
        // Inflates the video layout into this view before the superclass sets up gestures. Without
        // an inflater, no preview is bound and no surface listener is registered.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        if (inflater != null) {
            bindPreviewView(inflater.inflate(LayoutIds.stickerVideo, this));
            // ViewGroups skip onDraw by default; this turns drawing on so that invalidate redraws
            // the sticker itself.
            setWillNotDraw(false);
        }

        super.initGestures(context);
    }

    /**
     * Registering as the texture listener means player setup waits for onSurfaceTextureAvailable.
     * Sizing waits for the first layout, because the view has no width or height before then.
     */
    private void bindPreviewView(final View view) {
        contentView = view.findViewById(ViewIds.previewTexture);
        ((TextureView) contentView).setSurfaceTextureListener(this);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself at once, so sizing, control updates and touch wiring
                // run only on the first layout pass.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                active = selectable;
                updateControls();
                setPreviewSize(view);
                contentView.setOnTouchListener(VideoSticker.this);
                invalidate();
            }
        });
    }

    // Fits the preview into 70% of the container's longer side, keeping the video's aspect ratio
    private void setPreviewSize(View view) {
        int w = view.getWidth();
        int h = view.getHeight();
        int mw = ((MediaInfo) stickerModel.media).width;
        int mh = ((MediaInfo) stickerModel.media).height;
        // Example: a 1000×800 container is landscape, so its height is cut to 560. A 1920×1080
        // clip gives scale 0.5625; w shrinks from 1000 to 997, where the height rounds to 560. The
        // margins are then left 1 and top 120.
        if (h < w) {
            h = (int) ((double) h * 70.0D / 100.0D);
        } else {
            w = (int) ((double) w * 70.0D / 100.0D);
        }

        // At 90 or 270 degrees the shown frame is turned on its side, so width and height are
        // swapped using their sum.
        if (((MediaInfo) stickerModel.media).rotation == 90 || ((MediaInfo) stickerModel.media).rotation == 270) {
            int mw2 = mw + mh;
            mh = mw2 - mh;
            mw = mw2 - mh;
        }

        int rh;
        int left;
        int top;
        if (mw > mh) {
            // scale is the short side divided by the long side, so it is at most 1 for positive
            // sizes. The loop then takes one pixel off the width at a time until the derived
            // height fits.
            scale = (float) mh / (float) mw;
            for (rh = (int) ((float) w * scale); rh > h; rh = (int) ((float) w * scale)) {
                --w;
            }

            left = (view.getWidth() - w) / 2;
            top = (view.getHeight() - rh) / 2;
        } else {
            int rw;
            // Portrait or square frame: the height shrinks until the derived width fits, then rw
            // and h become the box size.
            scale = (float) mw / (float) mh;
            for (rw = (int) ((float) h * scale); rw > w; rw = (int) ((float) h * scale)) {
                --h;
            }

            left = (view.getWidth() - rw) / 2;
            top = (view.getHeight() - h) / 2;
            w = rw;
            rh = h;
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, rh);
        params.leftMargin = left;
        params.topMargin = top;
        contentView.setLayoutParams(params);
        contentView.invalidate();
        setBounds2(left, top, w, rh);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The first texture creates the controller. A later texture releases the previous player
        // before a new MediaPlayer is made.
        if (playerController == null) {
            playerController = new PlayerController();
        } else {
            playerController.releasePlayer();
        }

        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(stickerModel.media.path);
            playerController.setPlayer(player);
            // The prepared listener is bound before prepare() is called.
            bindPreparedListener();
            if (previewSurface == null) {
                previewSurface = new Surface(surface);
            }

            playerController.getPlayer().setSurface(previewSurface);
            try {
                if (getContext() instanceof EditMediaActivity) {
                    // Seeks to the trim start. When the window spans time zero (start ≤ 0 ≤ end),
                    // it subtracts the window start; for example, trimStart 2000 with a window of
                    // −1000 to 4000 gives 3000. This happens only inside EditMediaActivity.
                    int pos = (int) ((ResumableRequest) stickerModel).trimStart;
                    if (0L <= stickerModel.timeRange.end && 0L >= stickerModel.timeRange.start) {
                        pos -= stickerModel.timeRange.start;
                    }

                    playerController.seekTo(pos);
                }

                // An IllegalArgumentException or IllegalStateException from the seek or from
                // prepare is caught here, which leaves the player attached to the controller.
                playerController.getPlayer().prepare();
            } catch (IllegalArgumentException | IllegalStateException runtimeException) {

            }

        } catch (IOException e) {
            e.printStackTrace();
            // The new player is released here only if it never reached the controller, that is, if
            // setDataSource failed. Once handed over, the controller releases it.
            if (playerController.getPlayer() != player) {
                player.release();
            }

        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The player is released before the Surface it draws into. Returning true lets the
        // TextureView release the SurfaceTexture.
        if (playerController != null) {
            playerController.releasePlayer();
        }

        if (previewSurface != null) {
            previewSurface.release();
        }
        previewSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public void onEditMode() {
        // Only the player is released; the controller stays, so the next available texture reuses
        // it.
        if (playerController != null) {
            playerController.releasePlayer();
        }

    }

    @Override
    public void onRemoved() {
        if (playerController != null) {
            playerController.releasePlayer();
        }

    }

    @Override
    public void onModelChanged(MediaItem media) {
        if (playerController != null) {
            // Rewinds the clip to its trim start.
            playerController.seekTo((int) ((ResumableRequest) stickerModel).trimStart);
        }

    }

    @Override
    public void onTimeRangeChanged(boolean visible, long speedRel) {
        // When the sticker becomes visible, playback starts only if it is not already playing.
        // When it is hidden, playback pauses and the sticker position is synced.
        if (playerController != null) {
            if (visible && !playerController.isPlaying()) {
                playerController.startPlayback();
            } else if (!visible) {
                playerController.pause();
                syncStickerPosition();
            }

        }
    }

    @Override
    public void onPositionChanged(long position, boolean seeking) {
        // The window check includes both ends. Example: window 3000–6000, trimStart 1000, seeking
        // to 4500 seeks the clip to 1000 + 4500 − 3000 = 2500. A seek pauses the player first, and
        // normal playback restarts it.
        if (playerController != null) {
            if (position <= stickerModel.timeRange.end && position >= stickerModel.timeRange.start) {
                if (seeking) {
                    if (playerController.isPlaying()) {
                        playerController.pause();
                    }

                    playerController.seekTo((int) ((int) ((ResumableRequest) stickerModel).trimStart + position - stickerModel.timeRange.start));
                }

                if (!seeking && !playerController.isPlaying()) {
                    playerController.startPlayback();
                }

                if (isHidden()) {
                    setHidden(false);
                }

                updateForTime(seeking, position);
            } else {
                // Outside the window the clip pauses and is hidden. A seek there rewinds it to
                // trimStart, so when the timeline enters the window again the clip starts from the
                // trim start.
                if (playerController.isPlaying()) {
                    playerController.pause();
                }

                if (!isHidden()) {
                    setHidden(true);
                }

                if (seeking) {
                    playerController.seekTo((int) ((ResumableRequest) stickerModel).trimStart);
                }
            }
        }
    }

    private void bindPreparedListener() {
        playerController.getPlayer().setOnPreparedListener(VideoSticker.this::onPlayerPrepared);
    }

    /**
     * Marks the player ready, then applies any position or pending start the controller stored
     * before preparing finished. The gain is set to 0.5 on every prepare, whatever volume the
     * model has stored.
     */
    private void onPlayerPrepared(final MediaPlayer player) {
        playerController.setPrepared(true);
        if (playerController.getPosition() != 0) {
            playerController.seekTo(playerController.getPosition());
        }
        if (playerController.isStartPending()) {
            playerController.startPlayback();
        }
        playerController.setVolume(0.5f);
        // A positive reported duration that differs replaces the stored one. The timeline end
        // becomes the smaller of that duration and the model's duration.
        if (stickerModel.media.getDuration() != player.getDuration() && player.getDuration() > 0) {
            stickerModel.media.setDuration(player.getDuration());
            if (stickerModel.duration > player.getDuration()) {
                stickerModel.timeRange.end = player.getDuration();
            } else {
                stickerModel.timeRange.end = stickerModel.duration;
            }
        }
        // Clears the pending start and the stored position, so the next prepare does not apply
        // them again.
        playerController.setStartPending(false);
        playerController.setPosition(0);
        playerController.playBriefly();
        // The error listener is attached only after preparing, so errors raised while preparing
        // are not handled by it.
        playerController.getPlayer().setOnErrorListener(new ErrorListener(this));
    }
}
