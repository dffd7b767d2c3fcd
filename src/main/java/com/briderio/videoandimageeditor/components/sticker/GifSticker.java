/*
 * Shows an animated GIF as a movable sticker on the editor overlay, placed in a frame that is
 * centered and sized from the media's width, height and rotation. setupSticker must run first: it
 * builds the AudioItem model and keeps the StickerOverlayFragment as the player. initGestures
 * inflates the layout and registers a one-shot layout callback, which sizes the frame, decodes the
 * GIF and starts it. The player callbacks then start, stop or recycle the shared drawable and hide
 * the sticker outside its time range. onTimeConfirmed applies the timing, opacity and animation
 * settings.
 */
package com.briderio.videoandimageeditor.components.sticker;

import app.constants.EditorConstants;
import app.constants.IntSize;

import app.editor.fragments.StickerOverlayFragment;

import res.LayoutIds;
import res.ViewIds;

import media.MediaInfo;
import media.MediaItem;

import model.Animation;
import model.AudioItem;
import model.TimeRange;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifDrawableInit;

public class GifSticker extends AbstractStickerView {
    /**
     * Built in setPreviewSize and used by all the playback callbacks, so it is null until the
     * first layout pass has run. After onEditMode recycles it, the other callbacks check
     * isRecycled and leave it alone.
     */
    private transient GifDrawable gifDrawable;

    public GifSticker(Context context) {
        super(context);
    }

    /**
     * Stores the image view as contentView and defers the sizing to the first global layout,
     * because root has no width or height until then.
     */
    private void initStickerView(final View root) {
        contentView = root.findViewById(ViewIds.stickerImage);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before doing any work, so the drawable is decoded
                // and started only once.
                root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                active = selectable;
                updateControls();
                setPreviewSize(root);
                contentView.setOnTouchListener(GifSticker.this);
                invalidate();
            }
        });
    }

    /**
     * Raises the divisor in steps of one for as long as both halved dimensions, divided by it,
     * still reach the request. Example: a 1000x2000 media item with a 250x500 request has halves
     * 500x1000; the divisor goes 1→2→3, and 1000/3 = 333 < 500 stops it, so the result is 3.
     */
    private int calculateInSampleSize(MediaInfo mediaInfo, int reqWidth, int reqHeight) {
        int inSampleSize = 1;

        final int height = mediaInfo.height;
        final int width = mediaInfo.width;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Grow the sample size while both halves still reach the requested size.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize++;
            }
        }

        return inSampleSize;
    }

    /**
     * Fits the media's aspect ratio inside the reduced root area and centers the frame. Example: a
     * 1080x1920 root gives a 756x1920 area; 1920x1080 media gives scale 0.5625, w=756 and h=425,
     * so the margins are 162 and 747.
     */
    private void setPreviewSize(View root) {

        int screenW = root.getWidth();
        int screenH = root.getHeight();

        MediaInfo mediaInfo = (MediaInfo) stickerModel.media;

        int rotation = mediaInfo.rotation;

        int hh = mediaInfo.height;
        int ww = mediaInfo.width;

        // Only the root's longer side is cut to 70%, so the sticker never spans the full long
        // dimension.
        if (screenH < screenW) {
            screenH = (int) ((screenH * 70d) / 100d);
        } else {
            screenW = (int) ((screenW * 70d) / 100d);
        }
        // Swaps width and height without a temporary copy. Example: ww=1920 and hh=1080 give
        // temp=3000, so ww=1080 and hh=1920.
        if (rotation == 90 || rotation == 270) {
            int temp = ww + hh;
            ww = temp - ww;
            hh = temp - ww;
        }

        int w, h, marginLeft, marginTop;

        if (ww > hh) {
            scale = (float) hh / (float) ww;
            w = screenW;
            h = (int) (w * scale);

            // Shrinks the width one pixel at a time until the derived height fits the reduced
            // area. The else branch does the same with the roles swapped.
            while (h > screenH) {
                w--;
                h = (int) (w * scale);
            }
            marginLeft = (root.getWidth() - w) / 2;
            marginTop = (root.getHeight() - h) / 2;

        } else {
            scale = (float) ww / (float) hh;
            h = screenH;
            w = (int) (h * scale);

            while (w > screenW) {
                h--;
                w = (int) (h * scale);
            }
            marginLeft = (root.getWidth() - w) / 2;
            marginTop = (root.getHeight() - h) / 2;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;

        GifDrawableInit builder = new GifDrawableBuilder();
        builder.from(mediaInfo.path);
        builder.sampleSize(calculateInSampleSize(mediaInfo, mediaInfo.width, mediaInfo.height));

        try {

            gifDrawable = builder.build();
            gifDrawable.setBounds(0, 0, mediaInfo.width, mediaInfo.height);
            ((AudioItem) stickerModel).looping = gifDrawable.getLoopCount() == 0;
            // The line above records in the model whether the file itself loops forever (loop
            // count 0 in this library). The drawable is then forced to loop endlessly.
            gifDrawable.setLoopCount(0);


            contentView.setLayoutParams(layoutParams);
            ((ImageView) contentView).setScaleType(ImageView.ScaleType.FIT_XY);
            ((ImageView) contentView).setImageDrawable(gifDrawable);
            gifDrawable.start();
            // The media duration is taken from the decoded drawable, which replaces anything the
            // model had before.
            stickerModel.media.setDuration(gifDrawable.getDuration());
            contentView.invalidate();
            setBounds2(marginLeft, marginTop, w, h);

        } catch (IOException e) {
            // If decoding fails, gifDrawable stays null, the layout params and bounds are not
            // applied, and the callbacks below return early.
            e.printStackTrace();
        }
    }

    /**
     * Creates a new model each time. The end time doubles as the model duration, and the width,
     * height and rotation are kept for setPreviewSize.
     */
    public void setupSticker(String path, int width, int height, int rotation, long startMs, long endMs, StickerOverlayFragment stickerOverlayFragment) {

        stickerModel = new AudioItem();
        stickerModel.type = EditorConstants.REQUEST_CODE_GIF;
        stickerModel.duration = endMs;
        stickerModel.media = new MediaInfo(path, stickerModel.type);
        ((MediaInfo) stickerModel.media).height = height;
        ((MediaInfo) stickerModel.media).width = width;
        ((MediaInfo) stickerModel.media).rotation = rotation;
        stickerModel.timeRange = new TimeRange();
        stickerModel.timeRange.start = startMs;
        stickerModel.timeRange.end = endMs;
        player = stickerOverlayFragment;
    }

    @Override
    public void onTimeConfirmed(long mediaStartMs, long mediaEndMs, boolean muted, boolean looping, int brightness, int contrast, Animation animation) {
        stickerModel.timeRange.start = mediaStartMs;
        stickerModel.timeRange.end = mediaEndMs;

        // Runs only when the flag does not already equal !muted; after this block it always equals
        // !muted, and keepAspect follows muted.
        if (muted == stickerModel.fitToScreenDisabled) {
            stickerModel.fitToScreenDisabled = !muted;
            keepAspect = muted;
        }

        // A brightness of 0 or less leaves the opacity unchanged. Otherwise it is mapped to alpha
        // as brightness/255, so 128 gives about 0.50.
        if (brightness > 0) {
            stickerModel.opacity = brightness;
            contentView.setAlpha((float) ((brightness * 1d / 255)));
            invalidate();
        }

        if (animation != null) {
            int parentWidth = ((FrameLayout) getParent()).getWidth();
            int parentHeight = ((FrameLayout) getParent()).getHeight();
            animation.updateLayout(new IntSize((int) getStickerView().getX(), (int) getStickerView().getY()), parentWidth, parentHeight);
            stickerModel.animation = animation;
            animation.startTime = mediaStartMs;
            animation.setMode(EditorConstants.ScrollModes.DEFAULT);

            // Shortens an animation that outlasts the range to the range minus 500 ms, or to 500
            // ms when that is negative. Example: a 2000 ms range with a 2500 ms animation gives
            // 1500; a 200 ms range gives 500.
            if (mediaEndMs > 0 && !(stickerModel.animation.mode).equals(EditorConstants.ScrollModes.NONE) && stickerModel.animation.getDuration() > (mediaEndMs - mediaStartMs)) {
                long newDt = (mediaEndMs - mediaStartMs) - (1000l / 2);
                animation.setDuration(newDt >= 0 ? newDt : 500l);
            }

            // A sticker with an active animation is locked upright: the view, each control button
            // and the transform matrix lose their rotation.
            locked = !animation.mode.equals(EditorConstants.ScrollModes.NONE);
            if (locked) {
                targetRotation = 0f;
                rotation = 0f;
                getStickerView().setRotation(0f);

                if (this.editButton != null) {
                    this.editButton.setRotation(0f);
                }
                if (this.moveButton != null) {
                    this.moveButton.setRotation(0f);
                }
                if (this.settingsButton != null) {
                    this.settingsButton.setRotation(0f);
                }
                if (this.removeButton != null) {
                    this.removeButton.setRotation(0f);
                }
                matrix.reset();
                invalidate();
            }
        }


    }

    @Override
    public void onEditMode() {
        // Frees the decoded frames when editing starts; nothing here rebuilds the drawable
        // afterward.
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
    }

    @Override
    public void onModelChanged(MediaItem mediaItem) {
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.stop();
        }
    }

    /**
     * Playing starts the GIF; pausing stops it and re-syncs the sticker's position. A recycled
     * drawable is neither started nor stopped.
     */
    @Override
    public void onTimeRangeChanged(boolean isPlaying, long currentPositionMs) {
        if (gifDrawable == null) {
            return;
        }
        if (isPlaying && !gifDrawable.isRecycled()) {
            gifDrawable.start();
        } else {
            if (!gifDrawable.isRecycled()) {
                gifDrawable.stop();
            }
            syncStickerPosition();
        }
    }

    @Override
    public void onPositionChanged(long mediaPositionMs, boolean state) {
        // The range check includes both ends. The hidden state is toggled only when it changes,
        // and frames are updated only while the sticker is visible.
        if (mediaPositionMs <= stickerModel.timeRange.end && mediaPositionMs >= stickerModel.timeRange.start) {
            if (isHidden()) {
                setHidden(false);
            }
            updateForTime(state, mediaPositionMs);
        } else {
            if (!isHidden()) {
                setHidden(true);
            }
        }
    }

    @Override
    protected void initGestures(Context context) {
        // The layout is inflated into this view before the base gesture setup runs, and
        // setWillNotDraw(false) lets the view draw itself.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            initStickerView(layoutInflater.inflate(LayoutIds.gifSticker, this));
            setWillNotDraw(false);
        }
        super.initGestures(context);
    }

    @Override
    public void setStickerX(float newX, boolean load) {
        super.setStickerX(newX, load);
    }

    @Override
    public void setStickerY(float newY, boolean load) {
        super.setStickerY(newY, load);
    }

    @Override
    protected View getStickerView() {
        return contentView;
    }

    @Override
    public void onTimeConfirmed(long startTime, long endTime) {

    }
}
