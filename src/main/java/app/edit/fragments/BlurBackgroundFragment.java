/*
 * Shows a blurred copy of the edit activity's player view as a background, sized as a square from
 * the first preview rect and colored or blurred according to AspectRatioSettings. The host is cast
 * to EditMediaActivity, so it must be one whenever a method reaches those casts with a non-null
 * activity. Layout params that arrive before the view exists are held in pendingParams and applied
 * on the next applyLayout, which runs from onActivityCreated and from refreshLayout. Playback
 * callbacks refresh the blur: starting playback restarts background blurring, and seeking while
 * paused updates the blur once per position change.
 */
package app.edit.fragments;

import media.MediaItem;

import listeners.EditListener;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.briderio.videoandimageeditor.activities.EditMediaActivity;
import com.briderio.videoandimageeditor.components.MediaBlurBgImageView;

import app.project.model.AspectRatioSettings;

import res.LayoutIds;
import res.ViewIds;

public class BlurBackgroundFragment extends app.brarovio.PendingRunnableFragment {

    // layout params set while the view did not exist yet
    private FrameLayout.LayoutParams pendingParams;

    // true when the activity has no preview rects to size the blur view from
    public boolean isEmpty;
    // when true, layout param changes are reported to the host activity
    public boolean notifyHost;
    /**
     * Mirror state; setFlipped touches the view only when this value changes.
     */
    private boolean flipped = false;

    /**
     * With no pending params, sizes the blur view as a centered square whose side is the preview's
     * longer side, using the preview's left offset as both horizontal margins. Example: a 1080x608
     * rect at left 0 gives a 1080x1080 view with zero margins. A square preview matches neither
     * branch and keeps its current params.
     */
    private void applyLayout(View view) {
        if (this.pendingParams == null) {
            isEmpty = true;
            if (getActivity() !=null && ((EditMediaActivity) getActivity()).getPreviewRects(true) != null) {
                isEmpty = false;
            }
            if(!isEmpty) {
                Rect rect = ((EditMediaActivity) getActivity()).getPreviewRects(true)[0];

                int previewWidth = rect.width();
                int previewHeight = rect.height();
                int left = rect.left;

                // square blur view with the longer side of the preview
                FrameLayout.LayoutParams params;
                if (previewWidth > previewHeight) {
                    params = new FrameLayout.LayoutParams(previewWidth, previewWidth);
                    params.gravity = Gravity.CENTER;
                    params.setMargins(left, 0, left, 0);
                    View view1 = view.findViewById(ViewIds.blurBackground);
                    view1.setLayoutParams(params);
                } else if (previewHeight > previewWidth) {
                    params = new FrameLayout.LayoutParams(previewHeight, previewHeight);
                    params.gravity = Gravity.CENTER;
                    params.setMargins(left, 0, left, 0);
                    View view1 = view.findViewById(ViewIds.blurBackground);
                    view1.setLayoutParams(params);
                }
            }
        } else {
            // stored pending params are applied instead of the default layout
            applyLayoutParams(this.pendingParams);
            this.pendingParams = null;
        }
        // Blurring restarts on every layout pass, after the size has been set.
        EditMediaActivity activity = (EditMediaActivity) getActivity();
        if (activity != null) {
            MediaBlurBgImageView imageView = view.findViewById(ViewIds.blurBackground);
            imageView.blurInBackground(activity.getPlayerView());
        }
    }

    public static BlurBackgroundFragment newInstance(MediaItem media) {
        BlurBackgroundFragment fragment = new BlurBackgroundFragment();

        Bundle args = new Bundle();
        // The media is stored in the arguments bundle as a Serializable under a fixed key.
        args.putSerializable("IntentData_Video_salon", media);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns null before the view exists; the cast relies on the blur view sitting in a
     * FrameLayout.
     */
    public FrameLayout.LayoutParams getBlurLayoutParams() {
        if(getView() != null) {
            View view = getView().findViewById(ViewIds.blurBackground);
            return (FrameLayout.LayoutParams) view.getLayoutParams();
        }

        return null;
    }

    public void updateBackground(AspectRatioSettings aspectRatioSettings) {
        if(getView() != null) {
            // A non-empty label is treated as a color and takes precedence over the ratio;
            // otherwise a non-empty ratio blurs the player view with the value 20, and with both
            // empty the view is left as it is.
            if (aspectRatioSettings.label != null && aspectRatioSettings.label.length() > 0) {
                MediaBlurBgImageView imageView = getView().findViewById(ViewIds.blurBackground);
                imageView.setColor(aspectRatioSettings.label);
            } else if (aspectRatioSettings.getAspectRatio() != null && aspectRatioSettings.getAspectRatio().length() > 0) {
                EditMediaActivity activity = (EditMediaActivity) getActivity();
                if (activity != null) {
                    MediaBlurBgImageView imageView = getView().findViewById(ViewIds.blurBackground);
                    imageView.applyBlur(20, activity.getPlayerView());
                }
            }
        }
    }

    public void resetBackground() {
        if(getView() != null) {
            MediaBlurBgImageView imageView = getView().findViewById(ViewIds.blurBackground);
            // The values -1 and null passed here are the reset counterpart of applyBlur(20,
            // player) in updateBackground.
            imageView.applyBlur(-1, null);
        }
    }

    public void setFlipped(boolean flipped) {
        if(this.flipped != flipped) {
            this.flipped = flipped;

            if (getView() != null) {
                ((MediaBlurBgImageView) getView().findViewById(ViewIds.blurBackground)).setFlipped(this.flipped);

                // After flipping, the blur is recomputed from the current player frame.
                EditMediaActivity activity = (EditMediaActivity) getActivity();
                if (activity != null) {
                    MediaBlurBgImageView imageView = getView().findViewById(ViewIds.blurBackground);
                    imageView.updateBlur(activity.getPlayerView());
                }
            }
        }
    }


    public void onPlayStateChanged(boolean isPlaying, long timeMillis) {
        // Only calls made while playing restart background blurring; a paused state is handled by
        // onPositionChanged.
        if(getView() == null || !isPlaying) {
            return;
        }

        EditMediaActivity activity = (EditMediaActivity) getActivity();
        if (activity != null) {
            MediaBlurBgImageView imageView = getView().findViewById(ViewIds.blurBackground);
            imageView.blurInBackground(activity.getPlayerView());
        }
    }

    public void onPositionChanged(long timeMillis, boolean isPlaying) {
        // While playback is paused, each position change updates the blur once from the current
        // frame.
        if(getView() == null || isPlaying) {
            return;
        }

        EditMediaActivity activity = (EditMediaActivity) getActivity();
        if (activity != null) {
            MediaBlurBgImageView imageView = getView().findViewById(ViewIds.blurBackground);
            imageView.updateBlur(activity.getPlayerView());
        }
    }

    public void refreshLayout() {
        if(getView() != null) {
            applyLayout(getView());
        }
    }

    public void applyLayoutParams(FrameLayout.LayoutParams layoutParams) {
        View view = getView();

        if (view != null) {
            view.findViewById(ViewIds.blurBackground).setLayoutParams(layoutParams);

            view.findViewById(ViewIds.blurBackground).invalidate();
        } else {
            // Without a view, the params are kept for the next applyLayout.
            this.pendingParams = layoutParams;
        }

        // The host is notified with type 127 whether the params were applied or stored.
        if (this.notifyHost && getActivity() instanceof EditListener) {
            ((EditListener) getActivity()).onLayoutParamsChanged(127, layoutParams);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so getView() is non-null here and the blur
        // view can be sized.
        applyLayout(getView());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        return layoutInflater.inflate(LayoutIds.fragmentBlurBackground, parent, false);
    }
}
