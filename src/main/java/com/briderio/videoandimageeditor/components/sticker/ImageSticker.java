/*
 * Shows a still image as a movable sticker on the editor overlay. The image comes from a bundled
 * "stickers/" asset, from a file path marked by a leading '|', or from a plain file. setupSticker
 * takes an ImageStickerModel, fills in a default time range, reads the real pixel size of asset
 * images, and keeps the StickerOverlayFragment as the player. After initGestures inflates the
 * layout, a global layout callback waits until the root has a size. It then fits and centers the
 * frame, decodes and downsizes the bitmap, and records the bounds. Player callbacks hide the
 * sticker outside its time range, and onTimeConfirmed applies timing, opacity and animation
 * settings.
 */
package com.briderio.videoandimageeditor.components.sticker;

import app.constants.EditorConstants;
import app.constants.IntSize;

import app.editor.fragments.StickerOverlayFragment;

import res.LayoutIds;
import res.ViewIds;

import media.MediaInfo;

import model.Animation;
import app.sticker.ImageStickerModel;
import model.TimeRange;

import app.util.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ImageSticker extends AbstractStickerView {
    public ImageSticker(Context context) {
        super(context);
    }

    /**
     * Keeps the image view as contentView and runs onViewReady after layout, when the root can be
     * measured.
     */
    private void initStickerView(final View root) {
        contentView = root.findViewById(ViewIds.stickerImage);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener stays registered until the root reports a positive width, so a pass
                // with zero size is simply retried on the next layout.
                if (root.getWidth() > 0) {
                    if (root.getViewTreeObserver().isAlive()) {
                        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
                onViewReady(root);
            }


        });
    }

    /**
     * inJustDecodeBounds reads only the header, so the size is known without allocating pixel
     * memory.
     */
    private IntSize decodeBounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        IntSize size = new IntSize(options.outWidth, options.outHeight);
        return size;
    }

    /**
     * Sizing needs both dimensions positive; with either one at zero this pass does nothing.
     */
    private void onViewReady(View view) {
        int screenW = view.getWidth();
        int screenH = view.getHeight();
        if (screenW > 0 && screenH > 0) {
            active = selectable;
            updateControls();
            setPreviewSize(view);
            contentView.setOnTouchListener(this);
            invalidate();
        }
    }

    private Bitmap decodeBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Fits the model's aspect ratio inside the root, with the longer side cut to 70%, and centers
     * the frame. Example: a 1080x1920 root gives a 756x1920 area; a 1000x2000 image gives scale
     * 0.5, h=1920 and w=960. The height then drops until w ≤ 756, reaching h=1512, so the margins
     * are 162 and 204.
     */
    private void setPreviewSize(View view) {
        int screenW = view.getWidth();
        int screenH = view.getHeight();

        if (screenW <= 0 || screenH <= 0) {
            return;
        }

        MediaInfo mediaInfo = (MediaInfo) stickerModel.media;

        int rotation = mediaInfo.rotation;

        int hh = mediaInfo.height;
        int ww = mediaInfo.width;

        if (screenH < screenW) {
            screenH = (int) ((screenH * 70d) / 100d);
        } else {
            screenW = (int) ((screenW * 70d) / 100d);
        }
        // Swaps the dimensions for quarter-turn rotations. Example: ww=1920 and hh=1080 become
        // ww=1080 and hh=1920.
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

            while (h > screenH) {
                w--;
                h = (int) (w * scale);
            }
            marginLeft = (view.getWidth() - w) / 2;
            marginTop = (view.getHeight() - h) / 2;
        } else {
            scale = (float) ww / (float) hh;
            h = screenH;
            w = (int) (h * scale);

            while (w > screenW) {
                h--;
                w = (int) (h * scale);
            }
            marginLeft = (view.getWidth() - w) / 2;
            marginTop = (view.getHeight() - h) / 2;
        }

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
        layoutParams.leftMargin = marginLeft;
        layoutParams.topMargin = marginTop;

        ((ImageView) contentView).setScaleType(ImageView.ScaleType.FIT_XY);
        try {
            if (((ImageStickerModel) stickerModel).fromAssets) {
                Bitmap bitmap;

                // A leading '|' marks a file path instead of a bundled asset name.
                if (((ImageStickerModel) stickerModel).media.path.charAt(0) == '|') {
                    // The stored path drops the '|' marker, so later code sees a plain file path.
                    bitmap = decodeBitmap(((ImageStickerModel) stickerModel).media.path.substring(1));
                    stickerModel.media.path = stickerModel.media.path.substring(1);
                } else {
                    bitmap = decodeAssetBitmap(view.getContext(), "stickers/" + ((ImageStickerModel) stickerModel).media.path);
                }
                if (bitmap != null) {
                    // Downsizing only happens when the bitmap exceeds the reduced area in either
                    // dimension. The factor starts at 40% of the exceeded screen side and is then
                    // lowered in steps of 0.1 until the other side fits. A portrait area tests
                    // height first; otherwise width is tested first.
                    if (bitmap.getHeight() > screenH || bitmap.getWidth() > screenW) {
                        float u = 0;
                        if (screenH > screenW) {
                            if (bitmap.getHeight() > screenH) {
                                u = ((screenH * 40) / 100.0f) / (float) bitmap.getHeight();
                                while (((float) bitmap.getWidth() * u) > screenW) {
                                    u = u - 0.1f;
                                }
                            } else if (bitmap.getWidth() > screenW) {
                                u = ((screenW * 40) / 100.0f) / (float) bitmap.getWidth();
                                while (((float) bitmap.getHeight() * u) > screenH) {
                                    u = u - 0.1f;
                                }
                            }
                        } else if (bitmap.getWidth() > screenW) {
                            // Example: in a 756x1920 area, a 2000x1000 bitmap has only its width
                            // too large. So u = 302.4/2000 ≈ 0.151, the height check 151 ≤ 1920
                            // passes, and the result is 302x151.
                            u = ((screenW * 40) / 100.0f) / (float) bitmap.getWidth();
                            while (((float) bitmap.getHeight() * u) > screenH) {
                                u = u - 0.1f;
                            }
                        } else if (bitmap.getHeight() > screenH) {
                            u = ((screenH * 40) / 100.0f) / (float) bitmap.getHeight();
                            while (((float) bitmap.getWidth() * u) > screenW) {
                                u = u - 0.1f;
                            }
                        }

                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * u), (int) (bitmap.getHeight() * u), true);
                    }
                    ((ImageView) contentView).setImageBitmap(bitmap);
                }
            } else {
                // Non-asset images go through BitmapUtils.decodeUriScaled with the computed frame
                // height, width and rotation.
                Bitmap bitmap = BitmapUtils.decodeUriScaled(Uri.fromFile(new File(mediaInfo.path)), context, h, w, rotation);
                ((ImageView) contentView).setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            // A decode failure is only logged. The frame below is still sized and placed, so the
            // view keeps whatever image it had.
            e.printStackTrace();
        }

        contentView.setLayoutParams(layoutParams);
        contentView.invalidate();

        // The bounds passed to the base class match the frame just applied, with the same margins
        // and size.
        setBounds2(marginLeft, marginTop, w, h);
    }

    /**
     * Returns the asset's pixel size without decoding the pixels, or null if the asset cannot be
     * opened. The stream is closed in every case.
     */
    IntSize getAssetImageSize(Context context, String name) {
        InputStream stream = null;
        try {
            // get input stream
            stream = context.getAssets().open(name);
            // decode asset
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(stream, null, options);
            return new IntSize(options.outWidth, options.outHeight);
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // nothing
                }
            }
        }
    }

    /**
     * Returns null when the asset cannot be opened. The caller skips setting the image in that
     * case.
     */
    Bitmap decodeAssetBitmap(Context context, String name) {
        InputStream stream = null;
        try {
            // get input stream
            stream = context.getAssets().open(name);
            // decode asset
            return BitmapFactory.decodeStream(stream);
        } catch (Exception e) {
            return null;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                    // nothing
                }
            }
        }
    }

    /**
     * Must run before the first layout pass, because the layout callback reads stickerModel.media.
     * Asset dimensions are overwritten with the image's real size so the aspect ratio is fitted
     * correctly. Because it uses contentView's context, contentView must already be assigned.
     */
    public void setupSticker(ImageStickerModel stickerData, StickerOverlayFragment stickerOverlayFragment) {

        stickerModel = stickerData;
        // A missing time range defaults to running from 0 to the model's duration.
        if (stickerData.timeRange == null) {
            stickerData.timeRange = new TimeRange();
            stickerModel.timeRange.start = 0;
            stickerModel.timeRange.end = stickerData.duration;
        }
        IntSize size = null;
        if (stickerData.fromAssets) {
            if (stickerData.media.path.charAt(0) == '|') {
                size = decodeBounds(stickerData.media.path.substring(1));
            } else
                size = getAssetImageSize(contentView.getContext(), "stickers/" + stickerData.media.path);
            if (size != null) {
                ((MediaInfo) stickerModel.media).width = size.width;
                ((MediaInfo) stickerModel.media).height = size.height;
            }
        }
        player = stickerOverlayFragment;
    }


    @Override
    public void onTimeConfirmed(long mediaStartMs, long mediaEndMs, boolean muted, boolean looping, int brightness, int contrast, Animation animation) {

        stickerModel.timeRange.start = mediaStartMs;
        stickerModel.timeRange.end = mediaEndMs;

        // Runs only when the flag does not already equal !muted; afterward it equals !muted, and
        // keepAspect follows muted.
        if (muted == stickerModel.fitToScreenDisabled) {
            stickerModel.fitToScreenDisabled = !muted;
            keepAspect = muted;
        }
        // The model's stored animation is the one whose start, mode, duration and layout are
        // updated. The animation argument is read only for the lock decision below.
        if (stickerModel.animation != null) {
            Animation anim = stickerModel.animation;
            anim.startTime = mediaStartMs;
            anim.setMode(EditorConstants.ScrollModes.DEFAULT);
            if (mediaEndMs > 0 && !anim.mode.equals(EditorConstants.ScrollModes.NONE)) {
                long newDt = anim.getDuration();
                long timeDiff = mediaEndMs - mediaStartMs;
                // Example: a 3000–5000 ms range (2000 ms) with a 2500 ms animation shortens it to
                // 1500 ms. A 200 ms range gives 500 ms, because the 500 ms margin would make it
                // negative.
                if (newDt > timeDiff) {
                    long diff = (timeDiff) - (1000l / 2);
                    newDt = diff >= 0 ? diff : 500l;
                    anim.setDuration(newDt);
                }
            }

            int parentWidth = ((FrameLayout) getParent()).getWidth();
            int parentHeight = ((FrameLayout) getParent()).getHeight();
            anim.updateLayout(new IntSize((int) getStickerView().getX(), (int) getStickerView().getY()), parentWidth, parentHeight);

            // An active animation locks the sticker upright, clearing the rotation of the view,
            // each control button and the matrix.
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

        // Brightness 1–255 becomes the alpha brightness/255, so 255 is fully opaque; 0 or less
        // leaves the opacity untouched.
        if (brightness > 0) {
            stickerModel.opacity = brightness;
            contentView.setAlpha((float) ((brightness * 1d / 255)));
            invalidate();
        }

    }


    @Override
    public void onEditMode() {
    }

    @Override
    public void onTimeRangeChanged(boolean isPlaying, long currentPositionMs) {
        // A still image has no playback to drive, so only a pause re-syncs the sticker's position.
        if (!isPlaying) {
            syncStickerPosition();
        }
    }

    @Override
    public void onPositionChanged(long mediaPositionMs, boolean state) {
        // Both ends of the range count as inside. Visibility changes only on a transition, and
        // frames update only while the sticker is shown.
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
        // Inflation runs before the base gesture setup, and setWillNotDraw(false) lets this view
        // draw itself.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (layoutInflater != null) {
            initStickerView(layoutInflater.inflate(LayoutIds.imageSticker, this));
            setWillNotDraw(false);
        }
        super.initGestures(context);
    }

    @Override
    protected View getStickerView() {
        return contentView;
    }

    @Override
    public void onTimeConfirmed(long startTime, long endTime) {

    }
}
