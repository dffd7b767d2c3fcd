/*
 * Base preview fragment for one media clip. newInstance picks the video or image subclass by media
 * type and passes the MediaUnit and the type as arguments; onCreate reads them back and gives the
 * unit new ClipEditSettings. The host must implement EditListener, or attaching throws. Edit
 * callbacks copy incoming settings into intentData.editInfo and pass an indicator update to
 * runWhenAttached; each update ends in updateControls, which subclasses override. onViewReady runs
 * once, after the first global layout of the view.
 */
package app.editor.preview;

import app.brarovio.PendingRunnableFragment;

import app.constants.EditorConstants;
import app.constants.IntSize;
import app.constants.MediaUnit;

import app.project.model.AspectRatioSettings;
import app.project.model.BlurSettings;
import app.project.model.ClipEditSettings;
import app.project.model.CropSettings;
import app.project.model.EnhanceSettings;
import app.project.model.TrimSettings;
import app.project.model.VideoSize;

import app.util.AppUtils;

import media.MediaInfo;

import listeners.EditListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;
import res.StringIds;

/**
 * 预览编辑中的单一媒体片段。
 * 根据片段参数显示编辑后的媒体。
 */

public class MediaPreviewFragment extends PendingRunnableFragment {

    protected int mediaType;
    protected EditListener listener;
    /**
     * Starts at a 0x0 size. onSizeChanged copies new values into this same object, and the
     * subclass reads its fixed flag.
     */
    protected VideoSize size = new VideoSize(new IntSize(0, 0));
    /**
     * Package-private, so subclasses share it. setData replaces it, and onCreate restores it from
     * the arguments.
     */
    MediaUnit intentData;
    /**
     * Last layout params set by a subclass layout pass. It is null until one runs.
     */
    FrameLayout.LayoutParams layoutParams;
    boolean visible;

    /**
     * The argument key used here must match the key read in onCreate and rewritten by setData, or
     * the unit is lost on recreation.
     */
    public static MediaPreviewFragment newInstance(MediaUnit mediaInstance, int mediaType) {
        MediaPreviewFragment fragment;
        if (mediaType == EditorConstants.AD_TYPE_BANNER_ALT)
            fragment = new VideoPreviewFragment();
        else
            fragment = new ImagePreviewFragment();
        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", mediaInstance);
        args.putInt("mediaType", mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Hook called once, after the first global layout, when the view has its final size.
     */
    protected void onViewReady(View v) {
    }

    public Rect getPreviewRect(int rotation) {
        return null;
    }

    public Rect[] getCropRects(boolean full) {
        return null;
    }

    /**
     * The settings are copied into the existing background object at once, even when detached.
     * Only the view update waits for runWhenAttached.
     */
    public void onPositionChanged(AspectRatioSettings background) {
        background.copyTo(intentData.editInfo.getBackground());
        runWhenAttached(() -> updatePosition(background));
    }

    public void onOverlayChanged(TrimSettings settings, int type) {
    }

    public void onSeek(long pos) {
    }

    public void onProgress(long progress) {
    }

    /**
     * Seeks to whichever blur endpoint changed. Example: stored 1000..5000 and new 2000..5000 seek
     * to 2000, while a new end of 6000 seeks to 6000. An unchanged range, a disabled blur or a
     * null argument leaves seek at -1, meaning no seek.
     */
    public void onMediaChanged(BlurSettings data) {
        long seek = -1;
        ClipEditSettings editData = intentData.editInfo;

        BlurSettings blur = editData.blur;
        if (data != null && blur != null) {
            // 模糊区间变化时跳转到变化的端点
            if (blur.enabled) {
                if (blur.endTime == data.endTime) {
                    if (blur.startTime != data.startTime)
                        seek = data.startTime;
                } else
                    seek = data.endTime;
            }

            data.copyTo(blur);
        }

        // seek is reassigned above, so the lambda needs this effectively final copy.
        long seekPos = seek;
        runWhenAttached(() -> updatePlayback(editData, seekPos));
    }

    /**
     * Null data skips the copy but still runs updateText, which then clears the crop text.
     */
    public void onTextChanged(CropSettings data) {
        if (data != null) {
            data.copyTo(intentData.editInfo.crop);
        }
        runWhenAttached(() -> updateText(data));
    }

    public void onFilterChanged(EnhanceSettings data) {
        if (data != null) {
            data.copyTo(intentData.editInfo.enhance);
        }
        runWhenAttached(this::updateButtons);
    }

    /**
     * Stores the flag in editInfo.reversed.
     */
    public void setAudioEnabled(boolean audioEnabled) {
        intentData.editInfo.reversed = audioEnabled;
    }

    /**
     * Any edit settings the incoming unit carries are replaced with fresh ones built from its
     * media. The arguments are updated so that a recreated fragment restores this new unit.
     */
    public void setData(MediaUnit data) {
        intentData = data;
        intentData.editInfo = new ClipEditSettings(intentData.media);
        if (getArguments() != null) {
            getArguments().putSerializable("IntentData_Video_salon", data);
        }

        View v = getView();
        if (v != null) {
            resetViews(v);
        }
    }

    public void setReady(boolean visible) {
        this.visible = visible;
    }

    /**
     * Acts only when the inflated layout contains done_button.
     */
    public void enableDone() {
        View v = getView();
        if (v != null && v.findViewById(ViewIds.done_button) != null) {
            v.findViewById(ViewIds.done_button).setEnabled(true);
            v.findViewById(ViewIds.done_button).setAlpha(1.0f);
        }
    }

    public void onMediaInfo(MediaInfo data) {
    }

    /**
     * Stores the value in editInfo.speed.
     */
    public void setVolume(float volume) {
        intentData.editInfo.speed = volume;
    }

    /**
     * Copies the values into this.size, which the subclass's updateControls reads. The text uses
     * the argument itself.
     */
    public void onSizeChanged(VideoSize size) {
        size.copyTo(this.size);
        runWhenAttached(() -> updateSize(size));
    }

    public void setRotation(int rotation, boolean readVideo) {
        intentData.editInfo.rotation = rotation;
    }

    public void updateLayout() {
    }

    protected void resetViews(View v) {
    }

    /**
     * Both attach overloads require the host to implement EditListener and throw otherwise.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EditListener) {
            listener = (EditListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditListener) {
            listener = (EditListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Each creation rebuilds editInfo from the media, so settings inside the serialized unit are
     * not carried over.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            intentData = (MediaUnit) getArguments().getSerializable("IntentData_Video_salon");
            mediaType = getArguments().getInt("mediaType");
            if (intentData != null)
                intentData.editInfo = new ClipEditSettings(intentData.media);
        }
    }

    /**
     * The layout is chosen by the same type constant that newInstance uses to pick the subclass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int resource;
        if (mediaType == EditorConstants.AD_TYPE_BANNER_ALT)
            resource = LayoutIds.fragment_video_preview;
        else
            resource = LayoutIds.fragment_image_preview;

        return inflater.inflate(resource, container, false);
    }

    /**
     * Clearing the listener makes the subclass's null checks skip listener calls after detach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The one-shot layout listener delays onViewReady until the root view has been measured,
     * because before that its width and height are zero.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getViewTreeObserver().isAlive()) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                MediaPreviewFragment.this.onViewReady(view);
            }
        });
    }

    public void layoutPreview(int width, int height, int top, int left, int bottom, int right) {
    }

    /**
     * backgroundType 0 means no background, which clears the text. Otherwise the ratio is shown
     * with a US locale, for example "16:9".
     */
    private void updatePosition(AspectRatioSettings back) {
        if (getView() != null) {
            if (intentData.editInfo.getBackground() != null && intentData.editInfo.getBackground().backgroundType != 0) {
                TextView t = (TextView) getView().findViewById(ViewIds.ratio_text);
                t.setText(String.format(AppUtils.getUsLocale(), "%d:%d", back.getRatioWidth(), back.getRatioHeight()));
            } else {
                TextView t = (TextView) getView().findViewById(ViewIds.ratio_text);
                t.setText("");
            }

            updateControls();
        }
    }

    /**
     * Seeks only when a blur endpoint changed, then shows the solid or normal blur icon.
     * updateControls runs even without a view because the subclass checks for the view itself.
     */
    private void updatePlayback(ClipEditSettings editData, long seekPos) {
        if (getView() != null) {
            if (editData.blur != null && editData.blur.enabled) {

                if (seekPos != -1)
                    onSeek(seekPos);

                if (editData.blur.blurSolid)
                    ((ImageButton) getView().findViewById(ViewIds.control_button_action)).setImageResource(DrawableIds.ic_blur_solid);
                else
                    ((ImageButton) getView().findViewById(ViewIds.control_button_action)).setImageResource(DrawableIds.ic_blur);
            }
        }

        updateControls();
    }

    /**
     * When crop is enabled but has no aspect ratio, the existing text is left unchanged.
     */
    private void updateText(CropSettings data) {
        if (getView() != null) {
            if (data != null && data.cropEnabled) {
                if (data.cropRect.getAspectRatio() != null) {
                    ((TextView) getView().findViewById(ViewIds.crop_text)).setText((data.cropRect.getAspectRatio() != null) ?
                            String.format(getString(StringIds.crop_ratio_format), data.cropRect.getAspectRatio().x, data.cropRect.getAspectRatio().y) : "");
                }
            } else {
                ((TextView) getView().findViewById(ViewIds.crop_text)).setText("");
            }
            updateControls();
        }
    }

    /**
     * Only sets the applied icon. Clearing it is left to resetViews.
     */
    private void updateButtons() {
        if (getView() != null) {
            if (intentData.editInfo.enhance != null && intentData.editInfo.enhance.applied) {
                ((ImageButton) getView().findViewById(ViewIds.control_button_filter)).setImageResource(DrawableIds.ic_filter_applied);
            }
        }
        updateControls();
    }

    /**
     * The text shows the passed size, for example "1920x1080", only while this.size is fixed.
     */
    private void updateSize(VideoSize size) {
        if (getView() != null) {
            if (this.size != null && this.size.fixed) {
                ((TextView) getView().findViewById(ViewIds.size_text)).setText(String.format(AppUtils.getUsLocale(), "%dx%d", size.toSize().width, size.toSize().height));
            } else {
                ((TextView) getView().findViewById(ViewIds.size_text)).setText("");
            }
            updateControls();
        }
    }

    protected void updateControls() {
    }

    /** Runs the action on the main thread of the host activity, if the fragment still has one. */
    protected void runOnUiThread(Runnable action) {
        if (getActivity() != null)
            getActivity().runOnUiThread(action);
    }
}
