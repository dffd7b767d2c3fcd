/*
 * Shows one still picture for editing. It decodes the media file scaled to the view. After the
 * image view's next layout it reads the picture's dimensions, reports to the listener and fits the
 * picture into the space above the controls bar. layoutImage keeps the picture's aspect ratio and
 * stores its result in the shared layoutParams field, which getPreviewRect reads back. Edit
 * callbacks from the base class (rotation, flip, blur, crop, size, background, filter) change the
 * view and finish in updateControls, which splits the controls bar width equally among the active
 * indicators.
 */
package app.editor.preview;

import app.constants.MediaUnit;
import app.project.model.BlurSettings;
import app.project.model.ClipEditSettings;
import app.project.model.CropSettings;
import app.project.model.EnhanceSettings;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BitmapUtils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import res.ViewIds;

/**
 * 预览编辑中的单一图片片段。
 * 根据片段参数显示编辑后的图像。
 */

public class ImagePreviewFragment extends MediaPreviewFragment {

    /**
     * Decodes the picture at the view's current size. The dimension read, the listener call and
     * the layout pass wait for the image view's next global layout, because view sizes are only
     * final after layout.
     */
    @Override
    protected void onViewReady(View view) {
        try {
            // With no media or an empty path, nothing is decoded and the image view keeps what it
            // already showed.
            if (intentData != null && intentData.media != null) {
                if (intentData.media.path != null && intentData.media.path.length() > 0) {
                    int width = view.getWidth();
                    int height = view.getHeight();
                    Bitmap bitmap = BitmapUtils.decodeUriScaled(Uri.fromFile(new File(intentData.media.path)), view.getContext(), height, width, intentData.media.rotation);
                    ((ImageView) view.findViewById(ViewIds.preview_image)).setImageBitmap(bitmap);

                    // The listener removes itself on its first call, so each onViewReady call
                    // triggers one dimension read and one layout pass. Each setData call registers
                    // a new listener.
                    view.findViewById(ViewIds.preview_image).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The view may have been destroyed before the layout pass ran, so
                            // every step here is skipped when getView() returns null.
                            if (getView() != null) {
                                if (getView().findViewById(ViewIds.preview_image).getViewTreeObserver().isAlive()) {
                                    getView().findViewById(ViewIds.preview_image).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                // Without an attached listener, neither the listener call nor
                                // layoutImage runs.
                                if (listener != null) {
                                    boolean success = false;
                                    try {
                                        // success only records whether readImageDimensions threw.
                                        // The listener is called either way, with that flag.
                                        AppUtils.readImageDimensions(intentData.media);
                                        success = true;
                                    } catch (Exception e) {
                                        // 读取失败时 success 保持 false
                                    }
                                    // The arguments bundle gets the same MediaUnit again, so
                                    // onCreate reads it back if the fragment is recreated.
                                    if (getArguments() != null) {
                                        getArguments().putSerializable("IntentData_Video_salon", intentData);
                                    }
                                    // The object the listener returns is copied into intentData
                                    // before layoutImage reads its media size and edit settings.
                                    listener.onImageLoaded(intentData, success).copyTo(intentData);

                                    layoutImage();
                                }
                            }
                        }
                    });
                }
            }
        } catch (java.io.UncheckedIOException e) {
            // An UncheckedIOException is logged with its stack trace. Any other exception is only
            // logged by its message.
            AppUtils2.logMessage("IOException in EditImagePreview:" + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            AppUtils2.logMessage("Exception in EditImagePreview:" + e.getMessage());
        }

    }

    /**
     * Takes the image bounds from layoutParams when a layout pass has set them, otherwise from the
     * view's current edges. It then rotates them about their centre and returns the bounding box.
     * Example: 0,0,200,100 rotated 90 about (100,50) gives 50,-50,150,150.
     */
    @Override
    public Rect getPreviewRect(int rotation) {
        Rect rect;
        Rect noCutRect;

        if (getView() != null) {
            View v = null;
            v = getView().findViewById(ViewIds.preview_image);
            if (layoutParams != null) {
                FrameLayout.LayoutParams params = layoutParams;
                rect = new Rect(params.leftMargin, params.topMargin, params.leftMargin + params.width, params.topMargin + params.height);
            } else {
                rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            }

            RectF src = new RectF(rect.left, rect.top, rect.right, rect.bottom);
            // 应用旋转
            if (rotation > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotation, src.left + src.width() / 2, src.top + src.height() / 2);
                matrix.mapRect(src);
            }

            // The int casts truncate the fractional edges toward zero.
            noCutRect = new Rect((int) src.left, (int) src.top, (int) src.right, (int) src.bottom);

            return noCutRect;
        }
        // Returns null when the fragment has no view.
        return null;
    }

    /**
     * rects[0] is either the container size shifted by the image's top-left corner (full) or the
     * image size at the origin. rects[1] stores the image's gaps to the container's four edges in
     * its left, top, right and bottom fields. Example: in a 1080x1920 container, an image spanning
     * 40..1040 horizontally and 100..1500 vertically gives gaps 40,100,40,420.
     */
    @Override
    public Rect[] getCropRects(boolean full) {
        // The base implementation returns null, and that value is discarded.
        super.getCropRects(full);

        Rect[] rects;

        Rect rect, intersection;


        View parent = getView();
        if (parent != null) {
            rects = new Rect[2];

            View rootView = parent.findViewById(ViewIds.preview_container);
            View v = parent.findViewById(ViewIds.preview_image);
            int parentWidth = rootView.getWidth();
            int parentHeight = rootView.getHeight();
            int top = v.getTop();
            int left = v.getLeft();
            int bottom = rootView.getHeight() - v.getBottom();
            int right = rootView.getWidth() - v.getRight();

            if (full)
                rect = new Rect(left, top, parentWidth + left, parentHeight + top);
            else
                rect = new Rect(0, 0, v.getWidth(), v.getHeight());

            rects[0] = rect;

            intersection = new Rect(left, top, right, bottom);
            rects[1] = intersection;

            return rects;
        }
        return null;
    }

    /**
     * The base class stores the flag in editInfo.reversed. The view is then mirrored horizontally
     * when the flag is true and restored when it is false.
     */
    @Override
    public void setAudioEnabled(boolean audioEnabled) {
        super.setAudioEnabled(audioEnabled);

        runWhenAttached(() -> setFlipped(audioEnabled));
    }

    /**
     * The base class replaces intentData with fresh edit settings and clears the indicators.
     * onViewReady then decodes the new file. Without a view, the exception it raises is caught and
     * only logged.
     */
    @Override
    public void setData(MediaUnit data) {
        super.setData(data);
        onViewReady(getView());
    }

    /**
     * The base class stores the rotation in editInfo first, so layoutImage sees the new value when
     * readVideo asks for a relayout.
     */
    @Override
    public void setRotation(int rotation, boolean readVideo) {
        super.setRotation(rotation, readVideo);

        runWhenAttached(() -> applyRotation(readVideo, rotation));
    }

    @Override
    public void updateLayout() {
        layoutImage();
    }

    /**
     * Clears every indicator text and icon and returns the image to zero rotation, undoing what
     * applyRotation, updateText, updateSize, updatePosition, updatePlayback and updateButtons set.
     */
    @Override
    protected void resetViews(View view) {
        ((TextView) view.findViewById(ViewIds.crop_text)).setText("");
        ((TextView) view.findViewById(ViewIds.rotation_text)).setText("");
        ((TextView) view.findViewById(ViewIds.size_text)).setText("");
        ((TextView) view.findViewById(ViewIds.ratio_text)).setText("");
        ((ImageButton) view.findViewById(ViewIds.control_button_action)).setImageResource(0);
        ((ImageButton) view.findViewById(ViewIds.control_button_filter)).setImageResource(0);
        view.findViewById(ViewIds.preview_image).setRotation(0);
        view.findViewById(ViewIds.preview_image).requestLayout();
    }

    /**
     * Places the image at the given size using the start margin and top margin, then decodes the
     * file again at that size.
     */
    @Override
    public void layoutPreview(int width, int height, int top, int left, int bottom, int right) {
        View v = getView();
        if (v != null) {
            // 设置图片布局
            layoutParams = new FrameLayout.LayoutParams(width, height);
            AppUtils.setStartMargin(v.getContext(), layoutParams, left);
            layoutParams.topMargin = top;
            v.findViewById(ViewIds.preview_image).setLayoutParams(layoutParams);
            v.findViewById(ViewIds.preview_image).invalidate();
            try {
                ImageView videoView = (ImageView) (v.findViewById(ViewIds.preview_image));
                videoView.setImageBitmap(null);
                videoView.setImageBitmap(BitmapUtils.decodeUriScaled(Uri.fromFile(new File(intentData.media.path)), v.getContext(), height, width, intentData.media.rotation));
                videoView.invalidate();
            } catch (java.io.UncheckedIOException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Fits the picture into the fragment's view minus the controls bar while keeping its aspect
     * ratio. It centres the picture horizontally and stores the result in layoutParams. Tall
     * pictures start from the full width and shrink it. Wide pictures start from the full height
     * and shrink it. Square pictures that are not portrait get the whole area with zero margins.
     */
    private void layoutImage() {
        View parent = getView();
        if (parent != null) {
            ClipEditSettings editData = intentData.editInfo;
            int width = parent.getWidth();
            int height = parent.getHeight();
            // The available height excludes the controls bar, so the picture never sits under it.
            height -= parent.findViewById(ViewIds.controls_bar).getHeight();

            int top;
            int left = 0;
            int right;
            int bottom;

            int rotation = intentData.media.rotation;
            int vidWidth = intentData.media.width;
            int vidHeight = intentData.media.height;
            // Stored dimensions are swapped for a 90 or 270 media rotation. For example, 4000x3000
            // with rotation 90 is treated as 3000x4000 and takes the tall branch.
            if (rotation == 90 || rotation == 270) {
                int tmp = vidWidth;
                vidWidth = vidHeight;
                vidHeight = tmp;
            }

            // isPortrait() can send a picture here even when it is not taller than wide. The ratio
            // is then at most 1, and the loop exits on its first check once the width fits.
            if (vidHeight > vidWidth || intentData.media.isPortrait()) {
                int outWidth;
                // For a 90 or 270 edit rotation, the loop caps outWidth at the available height,
                // which gives min(width, height), so the rotated box still fits.
                if (editData.rotation != 90 && editData.rotation != 270)
                    outWidth = width;
                else {
                    // 旋转后宽度不超过可用高度
                    for (outWidth = width; outWidth > height; outWidth--) {
                    }
                }
                float ratio = (float) vidHeight / vidWidth;
                int outHeight;
                // outWidth shrinks one pixel at a time until the derived height fits. For example,
                // a 1:2 picture gives ratio 2; with a height of 1000, outWidth 1080 gives 2160 and
                // shrinks to 500.
                while (true) {
                    outHeight = (int) (outWidth * ratio);
                    if (outHeight <= height)
                        break;
                    outWidth = outWidth - 1;
                }

                // The horizontal margins are equal, and integer division drops an odd pixel.
                // Example: width 1080 and outWidth 500 give 290 on each side.
                right = (width - outWidth) / 2;
                left = right;
                // A picture rotated to any angle other than 0 or 180 is centred vertically.
                // Otherwise it is centred when AppUtils.isPhone is true, and on other devices the
                // top margin takes all the spare height.
                if (editData.rotation != 0 && editData.rotation != 180) {
                    bottom = (height - outHeight) / 2;
                    top = bottom;
                } else {
                    top = AppUtils.isPhone(parent.getContext()) ? (height - outHeight) / 2 : (height - outHeight);
                    bottom = 0;
                }
                // From here, width and height hold the box size used for the layout params.
                height = outHeight;
                width = outWidth;

            } else if (vidWidth > vidHeight) {
                int outHeight;
                if (editData.rotation != 90 && editData.rotation != 270)
                    outHeight = height;
                else {
                    // 旋转后高度不超过可用宽度
                    for (outHeight = height; outHeight > width; outHeight--) {
                    }
                }
                // Example: 1920x1080 has a ratio of about 1.778. With 1080x1500 available,
                // outHeight starts at 1500 (2666 wide) and shrinks to 608, the largest value whose
                // width (1080) fits.
                float ratio = (float) vidWidth / vidHeight;
                int outWidth;
                while (true) {
                    outWidth = (int) (outHeight * ratio);
                    if (outWidth <= width)
                        break;
                    outHeight = outHeight - 1;
                }

                left = (width - outWidth) / 2;
                right = left;

                // Only an edit rotation of exactly 0 uses the phone or bottom rule here, so 180
                // falls into the centring case below.
                if (editData.rotation == 0) {
                    top = AppUtils.isPhone(parent.getContext()) ? (height - outHeight) / 2 : (height - outHeight);
                    bottom = 0;
                } else if (height > outHeight) {
                    top = (height - outHeight) / 2;
                    bottom = top;
                } else {
                    top = 0;
                    bottom = 0;
                }

                height = outHeight;
                width = outWidth;
            } else {
                // left was already initialised to 0, so the square case fills the full width and
                // the available height.
                top = 0;
                right = 0;
                bottom = 0;
            }

            // The params are kept in a field because getPreviewRect reads them later.
            layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.setMargins(left, top, right, bottom);

            // 设置图片布局
            parent.findViewById(ViewIds.preview_image).setLayoutParams(layoutParams);
            parent.findViewById(ViewIds.preview_image).invalidate();

            if (listener != null) {
                // For rotations other than 0 and 180, the rotated view swaps its horizontal and
                // vertical axes, so the offsets are passed in swapped order.
                if (editData.rotation != 0 && editData.rotation != 180) {
                    listener.setPreviewOffset(top, left);
                } else {
                    listener.setPreviewOffset(left, top);
                }
            }
        }
    }

    /**
     * Shows one indicator per active edit and gives each the same share of the controls bar.
     * Inactive indicators get zero width.
     */
    @Override
    protected void updateControls() {

        View v = getView();

        if (v != null) {
            int width = v.findViewById(ViewIds.controls_bar).getWidth();
            ClipEditSettings editData = intentData.editInfo;

            // Starting from 5, adding 1 for rotation and subtracting 1 for each of the five other
            // inactive features leaves exactly the number of active indicators (0 to 6). Example:
            // rotation and crop active gives 5 + 1 - 4 = 2.
            int visible = 5;

            boolean rotation = false;
            if (editData.rotation != 0) {
                visible = visible + 1;
                rotation = true;
            }

            boolean enhance = false;
            BlurSettings blurSettings = editData.blur;
            if (blurSettings != null && blurSettings.enabled) {
                enhance = true;
            } else visible--;

            boolean crop = false;
            CropSettings cropSettings = editData.crop;
            if (cropSettings != null && cropSettings.cropEnabled) {
                crop = true;
            } else visible--;

            boolean size = false;
            if (this.size != null && this.size.fixed) {
                size = true;
            } else visible--;

            boolean background = false;
            if (editData.getBackground() != null && editData.getBackground().backgroundType != 0) {
                background = true;
            } else visible--;

            boolean filter = false;
            EnhanceSettings filterSettings = editData.enhance;
            if (filterSettings != null && filterSettings.applied) {
                filter = true;
            } else visible--;

            // With no active indicators, the bar is hidden but keeps its space, and the division
            // below is never reached with zero.
            if (visible == 0) {
                v.findViewById(ViewIds.controls_bar).setVisibility(View.INVISIBLE);
            } else {
                v.findViewById(ViewIds.controls_bar).setVisibility(View.VISIBLE);

                // The width is truncated. Example: 1080 / 4 = 270 per indicator.
                int size_col = (int) ((float) width / (float) visible);

                int control_width;

                TextView t = (TextView) v.findViewById(ViewIds.crop_text);
                // Inactive indicators get zero width, so the active ones fill the bar. The same
                // pattern repeats for each indicator below.
                if (crop) {
                    control_width = size_col;
                    t.getLayoutParams().width = control_width;
                    ((LinearLayout.LayoutParams) t.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                } else t.getLayoutParams().width = 0;
                t.requestLayout();


                t = (TextView) v.findViewById(ViewIds.ratio_text);
                if (background) {
                    control_width = size_col;
                    t.getLayoutParams().width = control_width;
                    ((LinearLayout.LayoutParams) t.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                } else t.getLayoutParams().width = 0;
                t.requestLayout();


                t = (TextView) v.findViewById(ViewIds.rotation_text);
                if (rotation) {
                    control_width = size_col;
                    t.getLayoutParams().width = control_width;
                    ((LinearLayout.LayoutParams) t.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                } else t.getLayoutParams().width = 0;
                t.requestLayout();

                t = (TextView) v.findViewById(ViewIds.size_text);
                if (size) {
                    control_width = size_col;
                    t.getLayoutParams().width = control_width;
                    ((LinearLayout.LayoutParams) t.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                } else t.getLayoutParams().width = 0;
                t.requestLayout();

                ImageButton b = (ImageButton) v.findViewById(ViewIds.control_button_action);
                if (enhance) {
                    control_width = size_col;
                    b.getLayoutParams().width = control_width;
                    ((LinearLayout.LayoutParams) b.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                } else b.getLayoutParams().width = 0;
                b.requestLayout();

                b = (ImageButton) v.findViewById(ViewIds.control_button_filter);
                if (filter) {
                    control_width = size_col;
                    b.getLayoutParams().width = control_width;
                    ((LinearLayout.LayoutParams) b.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                } else b.getLayoutParams().width = 0;
                b.requestLayout();
            }

            // Requests layout on the whole fragment view so the changed widths and visibility take
            // effect together.
            v.requestLayout();
        }

    }

    /**
     * With readVideo set, the box is recomputed first using the rotation already stored in
     * editInfo. The view is then rotated and the indicator shows the angle, for example "90°". A
     * zero or negative angle clears the text.
     */
    private void applyRotation(boolean readVideo, int rotation) {
        if (getView() != null) {
            if (readVideo)
                layoutImage();
            getView().findViewById(ViewIds.preview_image).setRotation(rotation);
            getView().findViewById(ViewIds.preview_image).requestLayout();

            if (rotation > 0) {
                TextView t = (TextView) getView().findViewById(ViewIds.rotation_text);
                t.setText(String.format("%s°", String.valueOf(rotation)));
            } else {
                TextView t = (TextView) getView().findViewById(ViewIds.rotation_text);
                t.setText("");
            }

            updateControls();
        }
    }

    /**
     * A scaleX of -1 mirrors the image about its pivot, and 1 restores it.
     */
    private void setFlipped(boolean flipped) {
        if (getView() != null) {
            getView().findViewById(ViewIds.preview_image).setScaleX(flipped ? -1 : 1);
            getView().findViewById(ViewIds.preview_image).requestLayout();
        }
    }

    /**
     * Returns null when the fragment has no view.
     */
    public View getImageView() {
        return getView() == null ? null : (ImageView) getView().findViewById(ViewIds.preview_image);
    }
}
