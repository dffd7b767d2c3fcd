/*
 * Only declares callbacks; where a method takes src, the reporting fragment passes itself. The
 * calls cover three groups: overlay and sticker events with an int code, per-tool settings objects
 * (blur, crop, aspect ratio, enhance, trim, speed, video size, music), and playback and clip
 * navigation with positions as longs.
 */
package listeners;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.constants.MediaUnit;
import app.overlay.OverlayItem;
import app.project.model.AspectRatioSettings;
import app.project.model.BlurSettings;
import app.project.model.CropSettings;
import app.project.model.EnhanceSettings;
import app.project.model.MusicFilter;
import app.project.model.TrimSettings;
import app.project.model.VideoSize;
import app.sticker.StickerModel;
import media.MediaInfo;

/**
 * What the editor's fragments report to the editor activity that hosts them.
 */
public interface EditListener {

    void onOverlayChanged(Fragment src, int code, OverlayItem item);

    void onOverlayAction(Fragment src, int code, StickerModel model);

    void dispatch(Fragment src, int code, StickerModel model);

    void dispatch(int code, MusicFilter filter);

    void onClipEvent(Fragment src, int code, OverlayItem item);

    void onItemEvent(Fragment src, int code, StickerModel item);

    void onValueChanged(Fragment src, int drawableId);

    void onMusicStateChanged(boolean playing, MusicFilter filter);

    void onBlurFilterChanged(BlurSettings settings);

    void onLayoutParamsChanged(int code, FrameLayout.LayoutParams params);

    void onSpeedChanged(float speed);

    /**
     * Unlike most setting callbacks here, which return nothing, this one returns a boolean to the
     * caller.
     */
    boolean applyAspectRatio(boolean apply, AspectRatioSettings settings, int code);

    void onVideoSizeChanged(VideoSize size);

    void onFilterChanged(TrimSettings settings, int mode);

    void onEffectChanged(boolean apply, EnhanceSettings settings);

    void onCropSettingsChanged(CropSettings settings);

    void onToolSelected(int toolId);

    /**
     * Returns a MediaUnit after the load attempt; success tells the outcome.
     */
    MediaUnit onImageLoaded(MediaUnit unit, boolean success);

    void setPreviewOffset(int first, int second);

    /** The clip at the position (or the next one), or null when there is none. */
    MediaUnit findClip(long position, boolean next, boolean select);

    void onPlaybackProgress(long absolutePosition);

    /**
     * Gives an absolute position and a position within the media, plus whether playback resumes
     * after seeking.
     */
    void onPositionChanged(long absolutePosition, long mediaPosition, boolean resumeAfterSeek);

    MediaUnit onMediaLoaded(MediaUnit unit, boolean loaded);

    void onClipCompleted(boolean lastItem, MediaInfo media);

    void onPlayStateChanged(boolean playing, long position);

    void openTool(int toolId);

    /**
     * next picks the direction, and the boolean result reports the outcome of the switch.
     */
    boolean switchClip(boolean next);

    void onPreviewMarginsChanged(int first, int second);
}
