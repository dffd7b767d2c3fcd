/*
 * Lets the user set a trim start and end for a media item in hours, minutes and seconds fields,
 * and reports them in milliseconds to an OnTimeConfirmedListener. newInstance stores the item in
 * the arguments and the listener in a field. initViews splits the item's current trim times into
 * the six fields. applyTrim parses the fields back, checks them against the media length and the
 * base duration, then calls the listener and dismisses. A validation error is shown in an error
 * text view and keeps the dialog open.
 */
package app.dialog;

import model.ResumableRequest;
import app.sticker.StickerModel;

import listeners.OnTimeConfirmedListener;

import app.util.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.concurrent.TimeUnit;

import res.ViewIds;
import res.LayoutIds;
import res.StringIds;

public class VideoTrimDialog extends DialogFragment {

    /**
     * Set only by newInstance.
     */
    private OnTimeConfirmedListener listener = null;

    private void initViews(View view) {
        // Cancel hides the keyboard for the focused field before dismissing, without reporting
        // anything.
        view.findViewById(ViewIds.btn_cancel).setOnClickListener(view1 -> {
            hideKeyboardAndDismiss(view1);
        });
        view.findViewById(ViewIds.btn_ok).setOnClickListener(this::onApplyClick);

        long startTime = 0;
        long endTime = 0;
        StickerModel media = (StickerModel) getArguments().getSerializable("IntentData_Video_salon");
        // With no item in the arguments, the fields keep their layout text.
        if (media == null)
            return;
        startTime = ((ResumableRequest) media).trimStart;
        endTime = ((ResumableRequest) media).trimEnd;
        // An end of 0 means no end was chosen yet. It then defaults to the media duration, capped
        // by the base duration when that is set, minus the overlay's start on the timeline.
        if(endTime==0) {
            if (media.duration > 0) {
                endTime = Math.min(media.duration, media.media.getDuration());
            } else {
                endTime = media.media.getDuration();
            }
            if (media.timeRange.start > 0)
                endTime -= media.timeRange.start;
        }

        long hours, minutes, seconds, left, pos_hours, pos_minutes, pos_seconds;
        float fraction = 0, pos_fraction = 0;

        // Splits milliseconds into parts. For 3723450 ms, hours is 1 and 123450 ms remain, minutes
        // is 2 and 3450 remain, seconds is 3, and the last 450 ms become the fraction 0.45, so the
        // seconds field shows 3.45. A whole number of seconds shows as, for example, 3.0.
        hours = TimeUnit.MILLISECONDS.toHours(startTime);
        left = startTime - TimeUnit.HOURS.toMillis(hours);
        minutes = TimeUnit.MILLISECONDS.toMinutes(left);
        left -= TimeUnit.MINUTES.toMillis(minutes);
        seconds = TimeUnit.MILLISECONDS.toSeconds(left);
        left -= TimeUnit.SECONDS.toMillis(seconds);
        if (left > 0) {
            fraction = (float) (left * 1.0 / 1000);
        }
        ((EditText)view.findViewById(ViewIds.et_start_hours)).setText(String.valueOf(hours));
        ((EditText)view.findViewById(ViewIds.et_start_minutes)).setText(String.valueOf(minutes));
        ((EditText)view.findViewById(ViewIds.et_start_seconds)).setText(String.valueOf(seconds + fraction));

        // Same split for the end time.
        pos_hours = TimeUnit.MILLISECONDS.toHours(endTime);
        left = endTime - TimeUnit.HOURS.toMillis(pos_hours);
        pos_minutes = TimeUnit.MILLISECONDS.toMinutes(left);
        left -= TimeUnit.MINUTES.toMillis(pos_minutes);
        pos_seconds = TimeUnit.MILLISECONDS.toSeconds(left);
        left -= TimeUnit.SECONDS.toMillis(pos_seconds);
        if (left > 0) {
            pos_fraction = (float) (left * 1.0 / 1000);
        }
        ((EditText)view.findViewById(ViewIds.et_end_hours)).setText(String.valueOf(pos_hours));
        ((EditText)view.findViewById(ViewIds.et_end_minutes)).setText(String.valueOf(pos_minutes));
        ((EditText)view.findViewById(ViewIds.et_end_seconds)).setText(String.valueOf(pos_seconds+pos_fraction));
    }

    private void hideKeyboardAndDismiss(View view) {
        AppUtils.hideKeyboard(view.getContext(), view.getRootView().findFocus());
        dismiss();
    }

    private void onApplyClick(View view) {
        // The root view is passed so applyTrim can reach all six fields and the error text.
        applyTrim(view.getRootView());
    }

    public static VideoTrimDialog newInstance(StickerModel media, OnTimeConfirmedListener listener) {
        VideoTrimDialog f = new VideoTrimDialog();
        f.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", media);
        f.setArguments(args);
        return f;
    }

    /*
     * Apply trim function, collecting values and calling back OnTimeConfirmedListener.onTimeConfirmed(start, end)
     */
    private void applyTrim(View view) {
        if (view == null) return;

        long hours = 0, minutes = 0, seconds = 0, start_pos = 0, end_pos = 0;
        long pos_hours = 0, pos_minutes = 0, pos_seconds = 0;

        String hours_str = ((EditText)view.findViewById(ViewIds.et_start_hours)).getText().toString().trim();
        String minutes_str = ((EditText)view.findViewById(ViewIds.et_start_minutes)).getText().toString().trim();
        String seconds_str = ((EditText)view.findViewById(ViewIds.et_start_seconds)).getText().toString().trim();
        String pos_hours_str = ((EditText)view.findViewById(ViewIds.et_end_hours)).getText().toString().trim();
        String pos_minutes_str = ((EditText)view.findViewById(ViewIds.et_end_minutes)).getText().toString().trim();
        String pos_seconds_str = ((EditText)view.findViewById(ViewIds.et_end_seconds)).getText().toString().trim();


        // The item is read again from the arguments; without one both limits are 0, which turns
        // off the duration checks below.
        ResumableRequest media = (ResumableRequest) getArguments().getSerializable("IntentData_Video_salon");
        long maxDuration = media != null ? media.duration : 0;
        long totalDuration = media != null ? media.media.getDuration() : 0;


        // Fields that fail to parse count as 0, so a blank hours field simply means no hours.
        if (AppUtils.isInteger(hours_str))
            hours = Integer.parseInt(hours_str);
        if (AppUtils.isInteger(minutes_str))
            minutes = Integer.parseInt(minutes_str);
        if (AppUtils.isDouble(seconds_str)) {
            // With a decimal point, the whole part becomes seconds and the digits after it become
            // milliseconds added straight to start_pos: "3.5" gives 3 s plus (long)(0.5f*1000) =
            // 500 ms.
            if (seconds_str.split("\\.").length > 1) {
                String[] seconds_parts = seconds_str.split("\\.");
                if (seconds_parts[0].length() > 0) {
                    seconds = Integer.parseInt(seconds_parts[0]);
                }
                if (seconds_parts[1].length() > 0) {
                    // fractional part of the seconds, converted to milliseconds
                    seconds_str = "." + seconds_parts[1];
                    seconds_str = String.valueOf((long)(Float.parseFloat(seconds_str)*1000));
                    start_pos += TimeUnit.MILLISECONDS.toMillis(Long.parseLong(seconds_str));
                }
            } else
                seconds = (long)Float.parseFloat(seconds_str);
        }

        // Any fractional milliseconds are already in start_pos, so the whole units are added on
        // top of them.
        start_pos += TimeUnit.HOURS.toMillis(hours);
        start_pos += TimeUnit.MINUTES.toMillis(minutes);
        start_pos += TimeUnit.SECONDS.toMillis(seconds);

        if (AppUtils.isInteger(pos_hours_str))
            pos_hours = Integer.parseInt(pos_hours_str);
        if (AppUtils.isInteger(pos_minutes_str))
            pos_minutes = Integer.parseInt(pos_minutes_str);
        // Same parsing for the end fields.
        if (AppUtils.isDouble(pos_seconds_str)) {
            if (pos_seconds_str.split("\\.").length > 1) {
                String[] pos_seconds_parts = pos_seconds_str.split("\\.");
                if (pos_seconds_parts[0].length() > 0) {
                    pos_seconds = Integer.parseInt(pos_seconds_parts[0]);
                }
                if (pos_seconds_parts[1].length() > 0) {
                    pos_seconds_str = "." + pos_seconds_parts[1];
                    pos_seconds_str = String.valueOf((long)(Float.parseFloat(pos_seconds_str)*1000));
                    end_pos += TimeUnit.MILLISECONDS.toMillis((long)Float.parseFloat(pos_seconds_str));
                }
            } else
                pos_seconds = (long)Float.parseFloat(pos_seconds_str);
        }

        end_pos += TimeUnit.HOURS.toMillis(pos_hours);
        end_pos += TimeUnit.MINUTES.toMillis(pos_minutes);
        end_pos += TimeUnit.SECONDS.toMillis(pos_seconds);

        //snap the ending time to the total video's length when it is within 500 ms of it
        if (Math.abs(end_pos - totalDuration) < 500) {
            // For a 60000 ms media, an end typed as 59.6 s (59600 ms) becomes 60000; when
            // totalDuration is 0, any end under 500 ms becomes 0.
            end_pos = totalDuration;
        }

        // Checked first, so reversed times are reported even when both times also exceed the media
        // length.
        if (start_pos > end_pos) {
            view.findViewById(ViewIds.tv_error).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(ViewIds.tv_error)).setText(StringIds.error_start_after_end);
        } else if ((totalDuration > 0 && (start_pos > totalDuration || end_pos > totalDuration))) { //Selected time is longer than media duration
            view.findViewById(ViewIds.tv_error).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(ViewIds.tv_error)).setText(String.format(AppUtils.getUsLocale(), getString(StringIds.error_exceeds_duration), AppUtils.formatTimeShort(totalDuration)));
        } else {
            //check for max length exceeding
            if (maxDuration > 0) {//max length should be considered
                // Caps the length one millisecond under the base duration minus the overlay's start. With
                // max 30000, offset 2000 and start 5000, the end becomes 32999.
                if ((end_pos - start_pos) >= maxDuration - media.timeRange.start) {
                    end_pos = start_pos + (maxDuration - media.timeRange.start) - 1;
                }
                // Both branches report and dismiss the same way; only the length cap above
                // differs. With no listener, the values are dropped but the dialog still closes.
                if (listener != null) {
                    listener.onTimeConfirmed(start_pos, end_pos);
                    // The keyboard is hidden only when a listener was notified.
                    AppUtils.hideKeyboard(view.getContext(), view.findFocus());
                }
                dismiss();
            } else {
                if (listener != null) {
                    listener.onTimeConfirmed(start_pos, end_pos);
                    AppUtils.hideKeyboard(view.getContext(), view.findFocus());
                }
                dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_video_trim, container, false);
        initViews(view);
        return view;
    }
}
