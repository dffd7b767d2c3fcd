package com.briderio.videoandimageeditor.activities;

import app.ads.activity.RewardAdActivity;

import app.brarovio.MediaToolbarFragment;

import app.constants.EditFile;
import app.constants.EditorConstants;
import app.constants.FloatRect;
import app.constants.IntSize;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;

import app.dialog.VideoSizeDialog;

import app.edit.fragments.AdjustFragment;
import app.edit.fragments.AspectRatioFragment;
import app.edit.fragments.BlurBackgroundFragment;
import app.edit.fragments.BlurFragment;
import app.edit.fragments.ClipListFragment;
import app.edit.fragments.CropFragment;
import app.edit.fragments.PlaybackSpeedFragment;
import app.edit.fragments.PlaylistFragment;
import app.edit.fragments.PreviewFragment;
import app.edit.fragments.SalonVideoFragment;
import app.edit.fragments.ToolMenuFragment;
import app.edit.fragments.TrimFragment;
import app.edit.fragments.TrimFragment2;
import app.edit.fragments.TrimFragment3;
import app.edit.fragments.VideoListFragment;

import app.editor.fragments.StickerOverlayFragment;
import app.editor.preview.ImagePreviewFragment;
import app.editor.preview.MediaPreviewFragment;
import app.editor.preview.VideoPreviewFragment;

import app.ffmpeg.FilterGraphBuilder;

import app.overlay.OverlayItem;

import app.project.model.AspectRatioSettings;
import app.project.model.BlurSettings;
import app.project.model.ClipEditSettings;
import app.project.model.CropSettings;
import app.project.model.EnhanceSettings;
import app.project.model.MusicFilter;
import app.project.model.TrimSettings;
import app.project.model.VideoSize;

import app.sticker.StickerModel;

import app.util.AppUtils;
import app.util.PrefsStore;

import listener.PlayerListener;
import listeners.EditListener;

import media.MediaInfo;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.util.ArrayList;

/**
 * The editor: a preview of the selected clip in preview_holder, the tool bar in toolbar_holder,
 * and the fragments of the open tool in tool_holder (controls) and canvas_holder or
 * background_holder (drawn over or under the preview). Every edit is kept in editModel, which the
 * export gets as it is.
 */
public class EditMediaActivity extends RewardAdActivity implements EditListener, PlayerListener {
    protected MediaPreviewFragment timelineFragment;
    protected MediaUnitsEdit editModel;
    /** Position of the clip shown in the preview, in editModel.units. */
    protected int selectedIndex;
    /** The canvas fragments of the open tool; null when their tool is closed. */
    protected BlurBackgroundFragment cropFragment;
    protected CropFragment rotationFragment;
    protected BlurFragment effectFragment;
    protected PreviewFragment adjustFragment;
    private StickerOverlayFragment stickerFragment;
    /** The controls of the open tool. */
    private Fragment toolFragment;
    /** Absolute timeline position of the playhead, in ms. */
    private long position;
    /** The aspect ratio's frame on the preview, where the clip lies; null without a ratio. */
    private Rect ratioFrame;
    /** The canvas's own frame and the clip's picture, on the preview, as they were while it had no items. */
    private Rect canvasArea, canvasPicture;
    /** The output's frame in the canvas's own pixels, as the canvas lies now. */
    private RectF canvasFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_edit_media);
        editModel = new MediaUnitsEdit();
        editModel.index = getIntent().getIntExtra(EditorConstants.MEDIA_TYPE_EXTRA, EditorConstants.AD_TYPE_BANNER_ALT);
        // The item picked before the editor opened; the tablet editor is started without one and
        // picks it in its drawer.
        if (getIntent().getSerializableExtra("IntentData_Video_salon") instanceof MediaInfo) {
            openMedia((MediaInfo) getIntent().getSerializableExtra("IntentData_Video_salon"));
        }
        findViewById(ViewIds.preview_holder).addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> {
            if (b - t != oldB - oldT) {
                // Posted: the preview sets up its views only once this layout pass is over.
                v.post(() -> onPreviewHeightChanged(r - l, b - t));
            }
        });
        // The colour adjust's filtered half shows while its settings are applied, as its Disable
        // button does: Disable hides it, an option chosen again shows it.
        findViewById(ViewIds.tool_holder).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (adjustFragment != null && adjustFragment.getView() != null) {
                adjustFragment.getView().setVisibility(findViewById(ViewIds.disableButton).getVisibility() == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            }
        });
        initEditor();
    }

    /**
     * The clip gets its units once the preview has loaded it (onMediaLoaded / onImageLoaded).
     * For a video, outWidth and outHeight hold the music stream's current and maximum volume.
     */
    private void openMedia(MediaInfo media) {
        if (editModel.index == EditorConstants.AD_TYPE_BANNER_ALT) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                editModel.outWidth = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                editModel.outHeight = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        }
        MediaUnit unit = new MediaUnit();
        unit.media = media;
        unit.editInfo = new ClipEditSettings(media);
        unit.index = 1;
        timelineFragment = MediaPreviewFragment.newInstance(unit, editModel.index);
        getSupportFragmentManager().beginTransaction()
                .add(ViewIds.preview_holder, timelineFragment, MediaPreviewFragment.class.getName())
                .add(ViewIds.toolbar_holder, MediaToolbarFragment.newInstance(editModel.index), MediaToolbarFragment.class.getName())
                .commit();
    }

    protected void initEditor() {
        // Only the tablet layout has a back button (its drawer toggle).
        if (findViewById(ViewIds.back_button) != null) {
            findViewById(ViewIds.back_button).setOnClickListener(this::onBackClicked);
        }
        findViewById(ViewIds.rotate_clip).setOnClickListener(v -> rotateClip());
        findViewById(ViewIds.mirror_clip).setOnClickListener(v -> mirrorClip());
        findViewById(ViewIds.resize_clip).setOnClickListener(v -> openResize());
        loadRewardedAd();
    }

    protected void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        // Leaving the editor: the music tool's players are let go.
        if (toolFragment instanceof SalonVideoFragment) {
            ((SalonVideoFragment) toolFragment).releasePlayer();
        }
        super.onDestroy();
    }

    /** The preview moved inside its holder: the canvas fragments follow it. */
    public void adjustPreviewPadding(int padding) {
        updatePreviewLayout();
        placeCanvas();
        // The crop and blur windows are laid out again on the moved frame.
        MediaUnit unit = getSelectedUnit();
        if (rotationFragment != null && unit != null) {
            CropSettings crop = new CropSettings();
            unit.editInfo.crop.copyTo(crop);
            crop.cropRect.boundingRect = toPreviewPixels(crop.cropRect.boundingRect);
            rotationFragment.setCropData(unit.media, crop, unit.editInfo.rotation);
        }
        if (effectFragment != null && unit != null) {
            unit.editInfo.blur.blurMask = toPreviewPixels(unit.editInfo.blur.blurRectangle);
            effectFragment.refreshBlurOverlay();
        }
    }

    public void onPreviewHeightChanged(int width, int height) {
        if (timelineFragment != null) {
            timelineFragment.updateLayout();
        }
    }

    protected void updatePreviewLayout() {
        if (cropFragment != null) {
            cropFragment.refreshLayout();
        }
    }

    /** Removes the fragments of the open tool; the preview and the tool bar stay. */
    protected void removeAllFragments() {
        // Leaving a tool: the places, sizes and angles of the items on the canvas, on the output's
        // frame, go into their models for the export, and the canvas stays, untouchable, with its
        // items. Leaving the text tool drops a caption left without text, as its dialog's Done does. A
        // video or GIF overlay keeps its own model on the canvas, which takes its list item's place
        // (same id). The export scales texts, stickers and overlays from the size of that frame; the
        // texts' frame is kept with its sides the other way round, as renderTextOverlays reads it. A
        // new project (the tablet's drawer) has no lists yet.
        if (stickerFragment != null && stickerFragment.getView() != null && editModel.text != null) {
            for (Object text : toolFragment instanceof ClipListFragment ? editModel.text.textFilters.toArray() : new Object[0]) {
                stickerFragment.onEditFinished((OverlayItem) text);
            }
            editModel.text.displayWidth = editModel.sticker.displayHeight = editModel.overlay.displayHeight = Math.round(canvasFrame.height());
            editModel.text.displayHeight = editModel.sticker.displayWidth = editModel.overlay.displayWidth = Math.round(canvasFrame.width());
            ArrayList<StickerModel> overlays = editModel.overlay.visualFilters;
            for (Object model : stickerFragment.getStickerModels(0)) {
                ((StickerModel) model).position.width -= Math.round(canvasFrame.left);
                ((StickerModel) model).position.height -= Math.round(canvasFrame.top);
                for (int i = 0; i < overlays.size(); i++) {
                    if (overlays.get(i).id == ((StickerModel) model).id) overlays.set(i, (StickerModel) model);
                }
            }
            stickerFragment.setStickerSelectable(true);
        }
        // The music tool's players go with it, and with them an effect's muting of the clip.
        if (toolFragment instanceof SalonVideoFragment) {
            ((SalonVideoFragment) toolFragment).releasePlayer();
            timelineFragment.setReady(editModel.muted);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : new Fragment[]{toolFragment, cropFragment, rotationFragment, effectFragment, adjustFragment}) {
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
        toolFragment = null;
        cropFragment = null;
        rotationFragment = null;
        effectFragment = null;
        adjustFragment = null;
        findViewById(ViewIds.rotate_panel).setVisibility(View.GONE);
        placeCanvas();
    }

    /**
     * Texts, stickers and overlays lie on one canvas, made when one of their tools first opens and
     * kept as the tools open and close, so that each item keeps its place, angle and time. A tool
     * switches it to its mode and lets its items be touched. Returns the canvas when it is new.
     */
    private Fragment openCanvas(int mode) {
        if (stickerFragment == null) {
            return stickerFragment = StickerOverlayFragment.newInstance(getStickerDuration(), mode);
        }
        stickerFragment.setBaseDuration(getStickerDuration());
        stickerFragment.setMode(mode);
        stickerFragment.setStickerSelectable(false);
        return null;
    }

    protected void updateToolbarState(int toolId, boolean enabled) {
        if (getToolbar() != null) {
            getToolbar().setToolEnabled(toolId, enabled);
        }
    }

    private MediaToolbarFragment getToolbar() {
        return (MediaToolbarFragment) getSupportFragmentManager().findFragmentByTag(MediaToolbarFragment.class.getName());
    }

    @SuppressWarnings("unchecked")
    public ArrayList<MediaUnit> getClips() {
        return (ArrayList<MediaUnit>) editModel.units;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private MediaUnit getSelectedUnit() {
        return getClips().isEmpty() ? null : getClips().get(selectedIndex);
    }

    public Rect[] getPreviewRects(boolean full) {
        return timelineFragment == null ? null : timelineFragment.getCropRects(full);
    }

    public View getPlayerView() {
        if (timelineFragment instanceof VideoPreviewFragment) {
            return ((VideoPreviewFragment) timelineFragment).getVideoView();
        }
        return timelineFragment instanceof ImagePreviewFragment ? ((ImagePreviewFragment) timelineFragment).getImageView() : null;
    }

    public int getControlsHeight() {
        return findViewById(ViewIds.tool_holder).getHeight() + findViewById(ViewIds.toolbar_holder).getHeight();
    }

    public long getTimelinePosition() {
        return position;
    }

    public long getPlaybackPosition() {
        return position;
    }

    /** The crop window moved (CropFragment): kept on the selected clip. */
    public void applyCropState(IntSize outputSize, IntSize inputSize, RectF cropRect) {
        CropSettings crop = getSelectedUnit().editInfo.crop;
        crop.cropEnabled = true;
        crop.cropRect.boundingRect = toClipPixels(cropRect);
        timelineFragment.onTextChanged(crop);
    }

    /** The blur area moved (BlurFragment): kept on the selected clip, scaled from the preview to its pixels. */
    public void setCropRect(RectF rect) {
        getSelectedUnit().editInfo.blur.blurRectangle = toClipPixels(rect);
    }

    /**
     * The crop and blur windows and the colour adjust's before/after preview lie over the clip's
     * frame, texts, stickers and overlays over the output's frame (with an aspect ratio, the ratio's
     * frame, bars included): their holder takes its place and size.
     */
    private void placeCanvas() {
        Rect[] frame = getPreviewRects(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (frame != null && (rotationFragment != null || effectFragment != null || adjustFragment != null || stickerFragment != null)) {
            Rect picture = new Rect(frame[1].left, frame[1].top, frame[1].left + frame[0].width(), frame[1].top + frame[0].height()), area = picture;
            if (ratioFrame != null && rotationFragment == null && effectFragment == null && adjustFragment == null) {
                area = ratioFrame;
            }
            // a clip turned a quarter shows its frame turned about its centre
            if (area == picture && getSelectedUnit() != null && getSelectedUnit().editInfo.rotation % 180 != 0) {
                area = new Rect(picture.centerX() - picture.height() / 2, picture.centerY() - picture.width() / 2,
                        picture.centerX() + picture.height() / 2, picture.centerY() + picture.width() / 2);
            }
            params = new FrameLayout.LayoutParams(area.width(), area.height());
            params.setMargins(area.left, area.top, 0, 0);
            if (stickerFragment != null) {
                placeItems(picture, ratioFrame != null ? ratioFrame : area, area);
            }
        }
        findViewById(ViewIds.canvas_holder).setLayoutParams(params);
    }

    /**
     * Texts, stickers and overlays keep their place and size on the clip's picture: once the canvas
     * has items, it keeps its own size and is scaled and moved over the holder to follow the picture.
     * Until then, and until it is first placed once laid out with its tool (the text tool's first
     * caption comes before that), it is the holder's area.
     */
    private void placeItems(Rect picture, Rect output, Rect holder) {
        ViewGroup canvas = (ViewGroup) stickerFragment.getView();
        if (canvas == null || canvas.getChildCount() == 0 || canvas.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
            canvasArea = holder;
            canvasPicture = picture;
        }
        float scale = (float) picture.width() / canvasPicture.width();
        float left = picture.left - (canvasPicture.left - canvasArea.left) * scale, top = picture.top - (canvasPicture.top - canvasArea.top) * scale;
        canvasFrame = new RectF((output.left - left) / scale, (output.top - top) / scale, (output.right - left) / scale, (output.bottom - top) / scale);
        if (canvas != null) {
            canvas.setLayoutParams(new FrameLayout.LayoutParams(canvasArea.width(), canvasArea.height()));
            canvas.setPivotX(0);
            canvas.setPivotY(0);
            canvas.setScaleX(scale);
            canvas.setScaleY(scale);
            canvas.setTranslationX(left - holder.left);
            canvas.setTranslationY(top - holder.top);
        }
    }

    /**
     * With an aspect ratio the clip is laid out inside the ratio's frame, as the export pads it,
     * and that frame fits the preview area. Returns the frame, or null when the clip has no ratio.
     */
    private Rect layoutRatioFrame() {
        MediaUnit unit = getSelectedUnit();
        Rect[] area = getPreviewRects(true);
        if (unit == null || area == null || unit.editInfo.getBackground() == null || unit.editInfo.getBackground().backgroundType == 0) {
            return null;
        }
        AspectRatioSettings background = unit.editInfo.getBackground();
        boolean turned = unit.media.rotation == 90 || unit.media.rotation == 270;
        int width = turned ? unit.media.height : unit.media.width, height = turned ? unit.media.width : unit.media.height;
        // the frame holds the picture as the editor turns it; the player is turned about its centre
        boolean quarter = unit.editInfo.rotation % 180 != 0;
        FilterGraphBuilder output = new FilterGraphBuilder(quarter ? height : width, quarter ? width : height, "", background.getAspectRatio(), background.getCustomRatioText());
        float scale = Math.min((float) area[0].width() / output.scaledWidth, (float) area[0].height() / output.scaledHeight);
        int left = (int) (area[0].width() - output.scaledWidth * scale) / 2, top = (int) (area[0].height() - output.scaledHeight * scale) / 2;
        timelineFragment.layoutPreview((int) (width * scale), (int) (height * scale), top + (int) ((output.scaledHeight - height) * scale / 2),
                left + (int) ((output.scaledWidth - width) * scale / 2), 0, 0);
        return new Rect(left, top, left + (int) (output.scaledWidth * scale), top + (int) (output.scaledHeight * scale));
    }

    /** A rectangle on the preview frame (turned as the clip is), in the selected clip's pixels (what the export crops or blurs). */
    private FloatRect toClipPixels(RectF rect) {
        Rect preview = getPreviewRects(false)[0];
        MediaUnit unit = getSelectedUnit();
        boolean turned = unit.editInfo.rotation % 180 != 0;
        float scaleX = turned ? (float) unit.media.height / preview.height() : (float) unit.media.width / preview.width();
        float scaleY = turned ? (float) unit.media.width / preview.width() : (float) unit.media.height / preview.height();
        return new FloatRect(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY);
    }

    /** A rectangle in the selected clip's pixels, on the preview frame as it is now; null stays null. */
    private FloatRect toPreviewPixels(FloatRect rect) {
        if (rect == null) {
            return null;
        }
        Rect preview = getPreviewRects(false)[0];
        MediaUnit unit = getSelectedUnit();
        boolean turned = unit.editInfo.rotation % 180 != 0;
        float scaleX = turned ? (float) preview.height() / unit.media.height : (float) preview.width() / unit.media.width;
        float scaleY = turned ? (float) preview.width() / unit.media.width : (float) preview.height() / unit.media.height;
        return new FloatRect(rect.left * scaleX, rect.top * scaleY, rect.right * scaleX, rect.bottom * scaleY);
    }

    /** The font pack (MEDIA_TYPE_TEXT) is downloaded after an ad; true when an ad was shown. */
    public boolean onToolAction(Fragment source, int code) {
        return showAd(code);
    }

    @Override
    protected void setDownloadInProgress(boolean isDownloading) {
        findViewById(ViewIds.download_progress).setVisibility(isDownloading ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDownloadSuccess() {
        if (toolFragment instanceof VideoListFragment) {
            ((VideoListFragment) toolFragment).refreshList();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A clip picked for "add" (tool 65) is loaded into the preview, which then adds it.
        if (requestCode == 65 && resultCode == RESULT_OK && data != null && data.hasExtra("IntentData_Video_salon")) {
            removeAllFragments();
            timelineFragment.onMediaInfo((MediaInfo) data.getSerializableExtra("IntentData_Video_salon"));
        }
        // A picture, video or GIF picked for the overlay list (its "add", 105) goes over the preview.
        if (requestCode == 105 && resultCode == RESULT_OK && data != null && toolFragment instanceof PlaylistFragment) {
            MediaInfo media = (MediaInfo) data.getSerializableExtra("IntentData_Video_salon");
            // a video's sound and size are read from the file, as the preview reads its clips'
            if (media.mediaType == EditorConstants.MEDIA_TYPE_VIDEO) {
                AppUtils.readVideoMetadata(media);
            }
            ((PlaylistFragment) toolFragment).openItem(media, media.mediaType);
        }
    }

    @Override
    public void onToolSelected(int code) {
        MediaUnit unit = getSelectedUnit();
        if (unit == null && code != EditorConstants.ACTION_CANCEL) {
            return;
        }
        // The ACTION_* codes are not constants, so no switch.
        if (code == 65) {
            getToolbar().resetBackground(ViewIds.addButton);
            startActivityForResult(new Intent(this, MediaGalleryActivity.class)
                    .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, editModel.index), 65);
        } else if (code == 66) {
            removeAllFragments();
            findViewById(ViewIds.rotate_panel).setVisibility(View.VISIBLE);
        } else if (code == 67) {
            if (editModel.index == EditorConstants.AD_TYPE_BANNER_ALT && (Integer) PrefsStore.getValue("PreferenceConfirmVideoSize", 0) > 0) {
                new VideoSizeDialog().show(getSupportFragmentManager(), VideoSizeDialog.class.getName());
            } else {
                startExport();
            }
        } else if (code == EditorConstants.ACTION_MUTE) {
            editModel.toggleMute();
            timelineFragment.setReady(editModel.muted);
            // Cleared, so that the next click on mute gets through the tool bar again.
            getToolbar().resetBackground(ViewIds.muteButton);
        } else if (code == EditorConstants.ACTION_CANCEL) {
            finish();
        } else if (code == EditorConstants.ACTION_MENU) {
            showClipMenu();
        } else {
            openToolFragments(code, unit);
        }
    }

    /** The tools that edit the selected clip or the overlays: controls plus, for some, a canvas. */
    private void openToolFragments(int code, MediaUnit unit) {
        removeAllFragments();
        ClipEditSettings edit = unit.editInfo;
        int canvasHolder = ViewIds.canvas_holder;
        Fragment canvas = null;
        if (code == 68) {
            TrimFragment3 blurControls = TrimFragment3.newInstance(unit.media, editModel.index, edit.blur);
            // The time range's timeline gets the clip once the fragment's view exists.
            blurControls.runWhenAttached(() -> blurControls.setVideo(unit.media));
            toolFragment = blurControls;
            canvas = effectFragment = BlurFragment.newInstance(edit.blur, edit.rotation, edit.reversed, unit.media.rotation);
        } else if (code == 69) {
            toolFragment = ClipListFragment.newInstance(editModel.text, editModel.index);
            canvas = openCanvas(EditorConstants.MODE_ADD_TEXT);
        } else if (code == 70 || code == 71) {
            toolFragment = SalonVideoFragment.newInstance(editModel.musicFilter, position, editModel.outWidth);
        } else if (code == 72) {
            toolFragment = PlaybackSpeedFragment.newInstance(edit.speed);
        } else if (code == 73) {
            TrimFragment2 trimFragment = TrimFragment2.newInstance(unit.media, edit.trim);
            // The timeline gets the clip once the fragment's view exists.
            trimFragment.runWhenAttached(() -> trimFragment.bindVideo(unit.media));
            toolFragment = trimFragment;
        } else if (code == 81) {
            toolFragment = ToolMenuFragment.newInstance(edit.crop, editModel.index == EditorConstants.AD_TYPE_BANNER_ALT);
            canvas = rotationFragment = CropFragment.newInstance(unit.media, toPreviewPixels(edit.crop.cropRect.boundingRect), edit.rotation);
        } else if (code == EditorConstants.ACTION_FILTER) {
            toolFragment = AdjustFragment.newInstance(edit.enhance);
            canvas = adjustFragment = PreviewFragment.newInstance(edit.enhance, edit.rotation, edit.reversed, editModel.index);
        } else if (code == EditorConstants.ACTION_EDITOR) {
            AspectRatioFragment aspectRatioFragment = AspectRatioFragment.newInstance();
            aspectRatioFragment.applySettings(edit.getBackground());
            toolFragment = aspectRatioFragment;
            canvas = cropFragment = BlurBackgroundFragment.newInstance(unit.media);
            canvasHolder = ViewIds.background_holder;
        } else if (code == EditorConstants.ACTION_STICKER) {
            toolFragment = VideoListFragment.newInstance(editModel.sticker, editModel.index);
            canvas = openCanvas(73);
        } else if (code == EditorConstants.ACTION_OVERLAY) {
            toolFragment = PlaylistFragment.newInstance(editModel.overlay, editModel.index);
            canvas = openCanvas(81);
        } else {
            return;
        }
        // The canvas goes first: the text tool hands it its first caption as the tool's view is made.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (canvas != null) {
            transaction.add(canvasHolder, canvas, canvas.getClass().getName());
        }
        transaction.add(ViewIds.tool_holder, toolFragment, toolFragment.getClass().getName()).commit();
        placeCanvas();
    }

    /** Overlays on an image have no timeline. */
    private long getStickerDuration() {
        return editModel.index == EditorConstants.AD_TYPE_BANNER_ALT ? editModel.getTotalDuration() : -1;
    }

    /** Closes the open tool, as its done button asks. */
    private void closeTool() {
        removeAllFragments();
        getToolbar().clearSelection();
    }

    private void rotateClip() {
        ClipEditSettings edit = getSelectedUnit().editInfo;
        // The crop and blur windows, in the shown picture's pixels, turn with it a quarter clockwise.
        float height = edit.rotation % 180 == 0 ? getSelectedUnit().media.height : getSelectedUnit().media.width;
        for (FloatRect rect : new FloatRect[]{edit.crop.cropRect.boundingRect, edit.blur.blurRectangle}) {
            if (rect != null) {
                float left = rect.left, top = rect.top;
                rect.left = height - rect.bottom;
                rect.top = left;
                rect.bottom = rect.right;
                rect.right = height - top;
            }
        }
        edit.rotate90();
        // An output size set before turns with the picture, unless a ratio keeps the frame's shape.
        if (editModel.resize != null && editModel.resize.fixed && edit.getBackground().backgroundType == 0) {
            int width = editModel.resize.width;
            editModel.resize.width = editModel.resize.height;
            editModel.resize.height = width;
            onVideoSizeChanged(editModel.resize);
        }
        timelineFragment.setRotation(edit.rotation, true);
    }

    /** The output size of the project (TrimFragment), from the selected clip's size, or with an aspect ratio its frame's. */
    private void openResize() {
        removeAllFragments();
        toolFragment = TrimFragment.newInstance(outputFrame());
        getSupportFragmentManager().beginTransaction()
                .add(ViewIds.tool_holder, toolFragment, TrimFragment.class.getName())
                .commit();
    }

    /** The selected clip's size as the file and the editor turn it, or with an aspect ratio its frame's. */
    private IntSize outputFrame() {
        MediaInfo media = getSelectedUnit().media;
        AspectRatioSettings background = getSelectedUnit().editInfo.getBackground();
        boolean turned = (media.rotation + getSelectedUnit().editInfo.rotation) % 180 != 0;
        IntSize size = turned ? new IntSize(media.height, media.width) : new IntSize(media.width, media.height);
        if (background != null && background.backgroundType != 0) {
            FilterGraphBuilder output = new FilterGraphBuilder(size.width, size.height, "", background.getAspectRatio(), background.getCustomRatioText());
            size = new IntSize(output.scaledWidth, output.scaledHeight);
        }
        return size;
    }

    private void mirrorClip() {
        ClipEditSettings edit = getSelectedUnit().editInfo;
        edit.toggleReversed();
        // The crop and blur windows flip with the picture: left to right, or top to bottom on a clip turned a quarter.
        MediaInfo media = getSelectedUnit().media;
        for (FloatRect rect : new FloatRect[]{edit.crop.cropRect.boundingRect, edit.blur.blurRectangle}) {
            if (rect != null && edit.rotation % 180 == 0) {
                float left = rect.left;
                rect.left = media.width - rect.right;
                rect.right = media.width - left;
            } else if (rect != null) {
                float top = rect.top;
                rect.top = media.width - rect.bottom;
                rect.bottom = media.width - top;
            }
        }
        timelineFragment.setAudioEnabled(edit.reversed);
    }

    /** The clips by file name: a tap shows that clip, delete removes the shown one. */
    private void showClipMenu() {
        ArrayList<MediaUnit> clips = getClips();
        String[] names = new String[clips.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = new File(clips.get(i).media.path).getName();
        }
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(names, selectedIndex, (dialog, which) -> {
                    dialog.dismiss();
                    selectClip(which);
                })
                .setNegativeButton(StringIds.buttonDelete, (dialog, which) -> removeClip())
                .show();
    }

    /** The last clip stays: the editor always shows one. */
    private void removeClip() {
        if (getClips().size() > 1) {
            editModel.removeUnit(selectedIndex);
            selectClip(Math.min(selectedIndex, getClips().size() - 1));
            getToolbar().updateSecondaryButton();
        }
    }

    private void selectClip(int index) {
        closeTool();
        selectedIndex = index;
        if (timelineFragment instanceof VideoPreviewFragment) {
            ((VideoPreviewFragment) timelineFragment).onSwitchClip(getClips().get(index));
        }
    }

    private void startExport() {
        closeTool();
        EditFile source = new EditFile(getClips().get(0).media.path);
        source.ensurePrefixedName();
        editModel.label = new File(AppUtils.getDirectoryForType(editModel.index), source.getFileName()).getAbsolutePath();
        editModel.copyAudio = false;
        startActivity(new Intent().setClassName(this, "com.briderio.videoandimageeditor.activities.MediaProcessingActivity")
                .putExtra("IntentData_Video_salon", editModel));
    }

    @Override
    public void onVideoSizeConfirmed(float size, boolean keepSize) {
        editModel.size = size;
        editModel.keepSize = keepSize;
        startExport();
    }

    /**
     * relative: the clip after the selected one, null after the last; otherwise the clip that
     * covers the absolute timeline position. select makes it the selected clip, and closes a tool
     * of the clip it leaves, as Prev / Next do.
     */
    @Override
    public MediaUnit findClip(long timelinePosition, boolean relative, boolean select) {
        ArrayList<MediaUnit> clips = getClips();
        int index = relative ? selectedIndex + 1 : -1;
        long end = 0;
        for (int i = 0; !relative && index < 0 && i < clips.size(); i++) {
            end += clips.get(i).getDuration();
            if (timelinePosition < end) {
                index = i;
            }
        }
        if (index < 0 || index >= clips.size()) {
            return null;
        }
        if (select && index != selectedIndex && (toolFragment instanceof TrimFragment2 || toolFragment instanceof PlaybackSpeedFragment
                || cropFragment != null || rotationFragment != null || effectFragment != null || adjustFragment != null)) {
            closeTool();
        }
        if (select) {
            selectedIndex = index;
        }
        return clips.get(index);
    }

    @Override
    public boolean switchClip(boolean next) {
        int index = selectedIndex + (next ? 1 : -1);
        if (index < 0 || index >= getClips().size()) {
            return false;
        }
        selectClip(index);
        return true;
    }

    /**
     * A clip of the project is matched by its index and selected; a clip the preview loaded for
     * the first time (the opened or an added one) is added to the project with the next index.
     * A player error (null) leaves nothing to save or add to.
     */
    @Override
    public MediaUnit onMediaLoaded(MediaUnit unit, boolean loaded) {
        if (unit == null) {
            updateToolbarState(67, false);
            updateToolbarState(65, false);
            updateToolbarState(EditorConstants.ACTION_MUTE, false);
            return null;
        }
        ArrayList<MediaUnit> clips = getClips();
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).index == unit.index) {
                selectedIndex = i;
                return clips.get(i);
            }
        }
        // A new project (the tablet's drawer opens another item) starts on a new canvas.
        if (clips.isEmpty() && stickerFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(stickerFragment).commit();
            stickerFragment = null;
        }
        MediaUnit clip = new MediaUnit();
        unit.copyTo(clip);
        clip.index = editModel.nextUnitIndex();
        editModel.addUnit(clip);
        selectedIndex = clips.size() - 1;
        if (getToolbar() != null) {
            getToolbar().updateSecondaryButton();
        }
        return clip;
    }

    @Override
    public MediaUnit onImageLoaded(MediaUnit unit, boolean success) {
        return onMediaLoaded(unit, success);
    }

    @Override
    public void onPlaybackProgress(long absolutePosition) {
        position = absolutePosition;
        // the music tool's tracks start and stop at this playhead
        if (toolFragment instanceof SalonVideoFragment) {
            ((SalonVideoFragment) toolFragment).seekTo(absolutePosition);
        }
        // the overlays show in their time range, scrolling ones where they are at that time
        if (stickerFragment != null) {
            stickerFragment.setStickersTiming(absolutePosition, false);
        }
        // the blur tool's overlay shows the blur where the player is inside the blur's range
        if (effectFragment != null) {
            effectFragment.updateMediaView(true);
        }
    }

    @Override
    public void onPositionChanged(long absolutePosition, long mediaPosition, boolean resumeAfterSeek) {
        position = absolutePosition;
        if (toolFragment instanceof SalonVideoFragment) {
            ((SalonVideoFragment) toolFragment).updateDuration(absolutePosition);
        }
        if (stickerFragment != null) {
            stickerFragment.setStickersTiming(absolutePosition, false);
        }
        if (cropFragment != null) {
            cropFragment.onPositionChanged(mediaPosition, resumeAfterSeek);
        }
    }

    @Override
    public void onPlayStateChanged(boolean playing, long mediaPosition) {
        if (toolFragment instanceof SalonVideoFragment && playing) {
            ((SalonVideoFragment) toolFragment).resumePlayback();
        } else if (toolFragment instanceof SalonVideoFragment) {
            ((SalonVideoFragment) toolFragment).suspendPlayback();
        }
        if (cropFragment != null) {
            cropFragment.onPlayStateChanged(playing, mediaPosition);
        }
        if (stickerFragment != null) {
            stickerFragment.setStickerPlayback(playing, position);
        }
    }

    @Override
    public void onClipCompleted(boolean lastClip, MediaInfo media) {
        // The preview goes on to the next clip itself (findClip).
    }

    /** The preview's mode button (REQUEST_CODE_F): the clip list. */
    @Override
    public void openTool(int code) {
        showClipMenu();
    }

    @Override
    public void onPreviewMarginsChanged(int x, int y) {
        ratioFrame = layoutRatioFrame();
        adjustPreviewPadding(y);
    }

    @Override
    public void setPreviewOffset(int x, int y) {
        ratioFrame = layoutRatioFrame();
        // The image's new frame is read from its laid-out view: after the layout pass.
        findViewById(ViewIds.preview_holder).post(() -> adjustPreviewPadding(y));
    }

    @Override
    public void onFilterChanged(TrimSettings trim, int moveState) {
        trim.copyTo(getSelectedUnit().editInfo.trim);
        editModel.updateDurations();
        timelineFragment.onOverlayChanged(trim, moveState);
    }

    @Override
    public void onBlurFilterChanged(BlurSettings blur) {
        BlurSettings edited = getSelectedUnit().editInfo.blur;
        blur.copyTo(edited);
        // The area the blur tool laid out is the one exported until it is moved.
        if (edited.blurRectangle == null && edited.blurMask != null) {
            edited.blurRectangle = toClipPixels(new RectF(edited.blurMask.left, edited.blurMask.top, edited.blurMask.right, edited.blurMask.bottom));
        }
        timelineFragment.onMediaChanged(blur);
        if (effectFragment != null) {
            effectFragment.setBlurFilter(blur);
        }
    }

    @Override
    public void onVideoSizeChanged(VideoSize size) {
        editModel.resize = size;
        timelineFragment.onSizeChanged(size);
    }

    @Override
    public void onSpeedChanged(float speed) {
        getSelectedUnit().editInfo.speed = speed;
        timelineFragment.setVolume(speed);
    }

    @Override
    public void onEffectChanged(boolean apply, EnhanceSettings enhance) {
        enhance.copyTo(getSelectedUnit().editInfo.enhance);
        timelineFragment.onFilterChanged(enhance);
        if (adjustFragment != null) {
            adjustFragment.copySettingsTo(enhance);
        }
    }

    @Override
    public void onCropSettingsChanged(CropSettings crop) {
        crop.copyTo(getSelectedUnit().editInfo.crop);
        timelineFragment.onTextChanged(crop);
        if (rotationFragment != null) {
            rotationFragment.applyAspectRatio(crop);
        }
    }

    /** 124 colour, 125 picture and 126 ratio backgrounds, -1 reset. */
    @Override
    public boolean applyAspectRatio(boolean apply, AspectRatioSettings background, int code) {
        timelineFragment.onPositionChanged(background);
        background.copyTo(getSelectedUnit().editInfo.getBackground());
        // The clip is laid out again, in the ratio's frame or without one.
        timelineFragment.updateLayout();
        // An output size set before keeps its width and takes the shape of the new frame.
        if (editModel.resize != null && editModel.resize.fixed) {
            IntSize frame = outputFrame();
            editModel.resize.height = editModel.resize.width * frame.height / frame.width;
            onVideoSizeChanged(editModel.resize);
        }
        if (cropFragment != null) {
            if (code == -1) {
                cropFragment.resetBackground();
            } else {
                cropFragment.updateBackground(background);
            }
        }
        return true;
    }

    @Override
    public void onLayoutParamsChanged(int code, FrameLayout.LayoutParams layoutParams) {
        // The background keeps its own layout; nothing else is laid out from it.
    }

    /** Text list (ClipListFragment): 112 added, 113 / 114 time range, 120 clicked, 121 done. */
    @Override
    public void onClipEvent(Fragment source, int code, OverlayItem item) {
        if (code == 112 && stickerFragment != null) {
            stickerFragment.addStickerView(item, true);
        } else if ((code == 113 || code == 114) && stickerFragment != null) {
            stickerFragment.updateStickerSize(item);
        } else if (code == 120 && stickerFragment != null) {
            stickerFragment.selectSticker(item.id);
        } else if (code == 121) {
            closeTool();
        }
    }

    /** Sticker list (VideoListFragment): 93 added, 94 / 95 time range, 97 clicked, 98 done. */
    @Override
    public void onItemEvent(Fragment source, int code, StickerModel item) {
        if (code == 93 && stickerFragment != null) {
            stickerFragment.addStickerView(item, true);
        } else if ((code == 94 || code == 95) && stickerFragment != null) {
            stickerFragment.updateStickerSize(item);
        } else if (code == 97 && stickerFragment != null) {
            stickerFragment.selectSticker(item.id);
        } else if (code == 98) {
            closeTool();
        }
    }

    /** A sticker pack chosen to download: it comes after an ad. */
    @Override
    public void onValueChanged(Fragment source, int groupId) {
        showAd(groupId);
    }

    /**
     * Media overlays (PlaylistFragment): 101 opened, 102 / 103 time range, 104 clicked, 105 add
     * (picked in the gallery's chooser), 106 delete the selected one, as its own remove control does.
     */
    @Override
    public void dispatch(Fragment source, int code, StickerModel item) {
        if (code == 101 && stickerFragment != null) {
            stickerFragment.addStickerView(item, true);
        } else if ((code == 102 || code == 103) && stickerFragment != null) {
            stickerFragment.updateStickerSize(item);
        } else if (code == 104 && stickerFragment != null) {
            stickerFragment.selectSticker(item.id);
        } else if (code == 105) {
            startActivityForResult(new Intent(this, MediaGalleryActivity.class)
                    .putExtra(EditorConstants.MEDIA_TYPE_EXTRA, 93), 105);
        } else if (code == 106 && stickerFragment != null) {
            for (StickerModel overlay : editModel.overlay.visualFilters) {
                if (overlay.id == stickerFragment.getSelectedModelId()) {
                    stickerFragment.onStickerRemoved(overlay);
                    break;
                }
            }
        }
    }

    /** Music (SalonVideoFragment): 138 done. */
    @Override
    public void dispatch(int code, MusicFilter filter) {
        if (code == 138) {
            closeTool();
        }
    }

    @Override
    public void onOverlayChanged(Fragment source, int code, OverlayItem item) {
        // The text items live in editModel.text, which the sticker canvas edits in place; the
        // text list shows the change (111 removed, 115 text, 116 font, 117 colour, 118 opacity).
        if (!(toolFragment instanceof ClipListFragment)) {
            return;
        }
        ClipListFragment list = (ClipListFragment) toolFragment;
        if (code == 111) {
            list.removeItem(item);
        } else if (code == 115) {
            list.insertItem(item);
        } else if (code == 116) {
            list.updateItemRate(item);
        } else if (code == 117) {
            list.updateItemDuration(item);
        } else if (code == 118) {
            list.updateItemVolume(item);
        } else if (code == 120) {
            list.scrollToItem(item);
        }
    }

    @Override
    public void onOverlayAction(Fragment source, int code, StickerModel item) {
        // The stickers live in editModel.sticker, which the sticker canvas edits in place. A video
        // overlay keeps its own model: its list item takes its timing (110) and trim (109). A tap on
        // the canvas (104 overlay, 97 sticker) scrolls the list to the item, as 120 does for texts.
        if (toolFragment instanceof PlaylistFragment) {
            if (code == 110) {
                ((PlaylistFragment) toolFragment).addItem(item);
            } else if (code == 109) {
                ((PlaylistFragment) toolFragment).updateItem(item);
            } else if (code == 92 || code == 100) {
                ((PlaylistFragment) toolFragment).removeItem(item);
            } else if (code == 104) {
                ((PlaylistFragment) toolFragment).scrollToItem(item);
            }
        } else if (toolFragment instanceof VideoListFragment && (code == 92 || code == 100)) {
            ((VideoListFragment) toolFragment).removeItem(item);
        } else if (toolFragment instanceof VideoListFragment && code == 97) {
            ((VideoListFragment) toolFragment).scrollToItem(item);
        }
    }

    /**
     * The music tool's players report a track that starts or stops, and on a seek the muting track
     * there (or one of id -1 when none is): the clip's own sound is muted while a muting track
     * (a sound effect) plays, as the export mutes it over that track's range.
     */
    @Override
    public void onMusicStateChanged(boolean playing, MusicFilter filter) {
        if (timelineFragment != null && (filter.muteVideo || filter.id == -1)) {
            timelineFragment.setReady(editModel.muted || playing && filter.muteVideo);
        }
    }
}
