/*
 * Lets the user place one music track on the base media. newInstance puts the duration and the
 * track into the fragment arguments. onCreateView reads them back, limits the saved range to the
 * duration and sets up a range seek bar that keeps start, end and the label in step. OK writes the
 * fit flag and the adjusted range into the track and reports it. Cancel closes the dialog with
 * nothing changed.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.briderio.videoandimageeditor.components.RangeSeekbar;

import app.edit.callbacks.ActionCallbacks;
import app.listeners.OnRangeSeekbarChangeListener;
import app.project.model.MusicFilter;
import app.util.AppUtils;
import res.LayoutIds;
import res.ViewIds;

/**
 * Edits where one music track plays on the base media: its range within [0, base duration], and
 * whether it repeats to the end. OK writes the range into the track and tells the callbacks.
 */
public class SalonPickerDialogFragment extends DialogFragment {

    /**
     * The callbacks are not in the arguments. After the fragment is recreated this field is null
     * until onAttach sets it from the target fragment, if there is one.
     */
    private ActionCallbacks callbacks;
    private MusicFilter filter;
    private long baseMediaDuration;
    /**
     * Start and end in the same time units as baseMediaDuration and the track's positions.
     */
    private long start, end;

    public static SalonPickerDialogFragment newInstance(long baseMediaDuration, MusicFilter filter, ActionCallbacks callbacks) {
        SalonPickerDialogFragment f = new SalonPickerDialogFragment();
        f.callbacks = callbacks;
        Bundle args = new Bundle();
        args.putLong("baseMediaDuration", baseMediaDuration);
        // This key must match the one read in onCreateView.
        args.putSerializable("IntentData_Video_salon", filter);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used only when newInstance did not already supply callbacks.
        if (callbacks == null && getTargetFragment() instanceof ActionCallbacks) {
            callbacks = (ActionCallbacks) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_salon_picker, container, false);
        filter = (MusicFilter) getArguments().getSerializable("IntentData_Video_salon");
        baseMediaDuration = getArguments().getLong("baseMediaDuration");
        // The base media may have been trimmed since the track was placed.
        start = Math.min(filter.startPosition, baseMediaDuration);
        // For example, a track saved at 30000–90000 on a base of 60000 opens at 30000–60000.
        end = Math.min(filter.endPosition, baseMediaDuration);

        ((TextView) view.findViewById(ViewIds.txt_music_title)).setText(filter.title);
        TextView rangeView = view.findViewById(ViewIds.txt_music_duration);
        rangeView.setText(formatRange());
        RangeSeekbar seekbar = view.findViewById(ViewIds.rsb_music_range);
        // The bar runs from 0 to the base duration, with its thumbs starting at the limited start
        // and end. apply() makes the values take effect.
        seekbar.setMinValue(0).setMaxValue(baseMediaDuration).setMinStartValue(start).setMaxStartValue(end).apply();
        seekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void onLeftValueChanged(View bar, Number left, Number right) {
                // Both thumb callbacks go through onRangeSelected, so start, end and the label are
                // updated in one place.
                onRangeSelected(bar, left, right);
            }

            @Override
            public void onRightValueChanged(View bar, Number right, Number left) {
                // This callback gives right before left, so the two are put back in order when
                // they are forwarded.
                onRangeSelected(bar, left, right);
            }

            @Override
            public void onRangeSelected(View bar, Number min, Number max) {
                start = min.longValue();
                end = max.longValue();
                rangeView.setText(formatRange());
            }
        });
        CheckBox fitView = view.findViewById(ViewIds.cb_fit_video);
        fitView.setChecked(filter.fitToVideo);

        view.findViewById(ViewIds.btn_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(ViewIds.btn_ok).setOnClickListener(v -> {
            // The track plays its source once from start, so it ends no later than start plus the
            // source's duration; a repeated track runs to the end of the base media.
            filter.fitToVideo = fitView.isChecked();
            filter.startPosition = start;
            // Example: start 10000, end 50000, source 20000. Without repeat the end is min(50000,
            // 30000) = 30000. With repeat it is the base duration.
            filter.endPosition = filter.fitToVideo ? baseMediaDuration : Math.min(end, start + filter.sourceDuration);
            filter.musicStartPosition = 0;
            // This is the length of the source that is played. With the numbers above it is
            // min(30000 − 10000, 20000) = 20000, and with repeat on a 60000 base it is min(50000,
            // 20000) = 20000.
            filter.musicEndPosition = Math.min(filter.endPosition - start, filter.sourceDuration);
            if (callbacks != null) {
                callbacks.onFilterUpdated(filter);
            }
            dismiss();
        });
        return view;
    }

    private String formatRange() {
        // The label is built here both when the view is created and after each change to the
        // range.
        return AppUtils.formatTimeShort(start) + "-" + AppUtils.formatTimeShort(end);
    }
}
