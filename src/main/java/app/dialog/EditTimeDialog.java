/*
 * Shows and confirms a timing editor for a sticker. onCreateView inflates the layout and calls
 * bindViews, which reads the sticker and volume limit that newInstance stored in the arguments,
 * fills the hour, minute and second fields, and shows or hides the mute, volume, start-time and
 * option controls by sticker type and media. Pressing done runs confirm on the root view, which
 * parses the fields back into milliseconds and checks them against the sticker's duration. It then
 * either shows an error text or calls the listener and dismisses. Just before the listener runs,
 * updateScrollMode copies the scroll option tagged by selectScrollOption into the sticker's
 * animation.
 */
package app.dialog;

import app.constants.EditorConstants;

import app.sticker.StickerModel;
import model.ResumableRequest;
import model.TimeRange;
import model.Animation;

import listeners.OnTimeConfirmedListener;

import app.util.AppUtils;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.concurrent.TimeUnit;

import res.ViewIds;
import res.LayoutIds;
import res.DrawableIds;
import res.StringIds;
import media.MediaInfo;

/**
 * Handles the done and cancel buttons itself through onClick; the scroll options use a separate
 * method reference.
 */
public class EditTimeDialog extends DialogFragment implements View.OnClickListener{
    /**
     * Held only in this field, not in the arguments bundle, so newInstance is the only place it is
     * set; confirm skips the call when it is null but still dismisses.
     */
    private OnTimeConfirmedListener callback;

    /**
     * Everything after the button wiring depends on the sticker found in the arguments; with no
     * sticker the fields stay as the layout defines them and the scroll options get no click
     * handlers.
     */
    private void bindViews(View view) {
        view.findViewById(ViewIds.button_cancel).setOnClickListener(this);
        view.findViewById(ViewIds.button_done).setOnClickListener(this);
        StickerModel sticker = (StickerModel) getArguments().getSerializable("IntentData_Video_salon");
        if (sticker != null) {
            TimeRange timeRange = sticker.timeRange;
            // The start of the range is split into units by subtracting each whole unit in turn,
            // e.g. 3,723,250 ms gives 1 hour, then 123,250 left gives 2 minutes, then 3,250 left
            // gives 3 seconds with 250 ms over.
            long totalDuration = timeRange.start;
            long hours = 0, minutes = 0, seconds = 0;
            hours = TimeUnit.MILLISECONDS.toHours(totalDuration);
            totalDuration = totalDuration - TimeUnit.HOURS.toMillis(hours);
            minutes = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
            totalDuration = totalDuration - TimeUnit.MINUTES.toMillis(
                minutes);

            seconds = TimeUnit.MILLISECONDS.toSeconds(totalDuration);
            totalDuration = totalDuration - TimeUnit.SECONDS.toMillis(
                seconds);

            // Leftover milliseconds become a fraction of a second, so the seconds field shows 3 +
            // 0.25, written as "3.25", and confirm splits that text back on the dot.
            float millisFloat = 0;
            if (totalDuration > 0) {
                millisFloat = (float) ((double) totalDuration * 1.0 / 1000.0);
            }

            ((EditText)view.findViewById(ViewIds.edit_hours))
                .setText(String.valueOf(hours));
            ((EditText)view.findViewById(ViewIds.edit_minutes))
                .setText(String.valueOf(minutes));
            ((EditText)view.findViewById(ViewIds.edit_seconds))
                .setText(String.valueOf(seconds + millisFloat));

            // Only a ResumableRequest carries a mute flag; any other sticker counts as unmuted.
            boolean isMuted = false;
            if (sticker instanceof ResumableRequest) {
                isMuted = ((ResumableRequest) sticker).muted ? true : false;
            }

            // Mute and volume controls are hidden for the REQUEST_CODE_H and REQUEST_CODE_K types
            // and for any MediaInfo without audio; media of other classes keeps them.
            if (sticker.type == EditorConstants.REQUEST_CODE_H
                || sticker.type == EditorConstants.REQUEST_CODE_K
                || (sticker.media instanceof MediaInfo && !((MediaInfo) sticker.media).hasAudio)) {
                view.findViewById(ViewIds.checkbox_mute).setVisibility(View.GONE);
                view.findViewById(ViewIds.layout_volume).setVisibility(View.GONE);
                // A positive sticker duration means there is a range to edit, so the start fields
                // are filled from the range end; otherwise the whole start-time section is removed
                // and its title kept invisible so it still takes space.
                if (sticker.duration > 0) {
                    ((TextView) view.findViewById(ViewIds.text_start_time_title))
                        .setText(getString(StringIds.title_start_time_alt));
                    setTimeFields(view, sticker, timeRange);
                }
                else {
                    view.findViewById(ViewIds.layout_start_time).setVisibility(View.GONE);
                    view.findViewById(ViewIds.layout_start_time_label).setVisibility(View.GONE);
                    view.findViewById(ViewIds.text_start_time_title).setVisibility(View.INVISIBLE);
                }
            }
            else {
                // REQUEST_CODE_I shows the extra layout with the start fields but hides mute,
                // fit-to-screen and the options; all other types hide the container that holds the
                // scroll options.
                if (sticker.type == EditorConstants.REQUEST_CODE_I) {
                    view.findViewById(ViewIds.checkbox_mute).setVisibility(View.GONE);
                    ((TextView) view.findViewById(ViewIds.text_time_title))
                            .setText(getString(StringIds.title_time));

                    view.findViewById(ViewIds.layout_extra).setVisibility(View.VISIBLE);
                    view.findViewById(ViewIds.checkbox_fit_to_screen).setVisibility(View.GONE);
                    view.findViewById(ViewIds.layout_options).setVisibility(View.GONE);

                    ((TextView) view.findViewById(ViewIds.text_start_time_title))
                            .setText(getString(StringIds.title_start_time));
                    setTimeFields(view, sticker, timeRange);
                } else {
                    ((LinearLayout)view.findViewById(ViewIds.layout_time_options).getParent())
                        .setVisibility(View.GONE);
                }

                // A limit of 0 or less, including a missing argument, which reads as 0, hides the
                // volume section entirely.
                int maximumVolume = getArguments().getInt("maximumVolume");
                if (maximumVolume > 0) {
                    int currentVolume = 0;
                    if (sticker instanceof ResumableRequest) {
                        currentVolume = ((ResumableRequest) sticker).volume;
                    }
                    ((SeekBar) view.findViewById(ViewIds.seek_volume))
                        .setMax(maximumVolume * 2);
                    // A stored volume of 0 without mute is treated as the default and placed at
                    // the midpoint. With a limit of 50 the bar runs 0 to 100 and sits at 50, which
                    // confirm reports back as 0.
                    if (currentVolume == 0 && !isMuted) {
                        ((SeekBar) view.findViewById(ViewIds.seek_volume))
                            .setProgress(maximumVolume);
                    } else {
                        ((SeekBar) view.findViewById(ViewIds.seek_volume))
                            .setProgress(currentVolume);
                    }
                    ((SeekBar) view.findViewById(ViewIds.seek_volume))
                        .setOnSeekBarChangeListener(
                            new SeekBar.OnSeekBarChangeListener() {
                                @Override
                                public void onProgressChanged(SeekBar seekBar,
                                                              int value,
                                                              boolean fromUser) {
                                    // fromUser filters out programmatic setProgress calls such as
                                    // the mute reset below, and the getView check covers callbacks
                                    // that arrive after the view is gone.
                                    if (fromUser && getView() != null) {
                                        Drawable iconDrawable;
                                        // Dragging to 0 shows the off icon and ticks mute; any
                                        // other value shows the on icon and clears mute, so the
                                        // checkbox follows the bar.
                                        if (value == 0) {
                                            iconDrawable = getResources()
                                                .getDrawable(DrawableIds.ic_volume_off);
                                        } else {
                                            iconDrawable = getResources()
                                                .getDrawable(
                                                    DrawableIds.ic_volume_on);
                                        }
                                        ((ImageView) getView().findViewById(
                                            ViewIds.image_volume))
                                            .setImageDrawable(
                                                iconDrawable);
                                        ((CheckBox) getView().findViewById(
                                            ViewIds.checkbox_mute))
                                            .setChecked(value == 0);
                                    }
                                }

                                @Override
                                public void onStartTrackingTouch(
                                    SeekBar seekBar) {}

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {}
                            });
                } else {
                    view.findViewById(ViewIds.layout_volume).setVisibility(View.GONE);
                }
            }
            ((CheckBox) view.findViewById(ViewIds.checkbox_mute)).setChecked(isMuted);
            if (isMuted) {
                ((SeekBar) view.findViewById(ViewIds.seek_volume)).setProgress(0);
                Drawable iconDrawable = getResources().getDrawable(
                    DrawableIds.ic_volume_off);
                ((ImageView) view.findViewById(ViewIds.image_volume))
                    .setImageDrawable(iconDrawable);
            }
            ((CheckBox) view.findViewById(ViewIds.checkbox_fit_to_screen))
                .setChecked(!sticker.fitToScreenDisabled);

            // A level of 0 leaves the bar at the layout's initial progress.
            if (sticker.level != 0) {
                ((SeekBar) view.findViewById(ViewIds.seek_level))
                    .setProgress(sticker.level);
            }
            view.findViewById(ViewIds.layout_extra_setting).setVisibility(View.GONE);
            // Each scroll option marks itself as the one updateScrollMode reads.
            ViewGroup options = view.findViewById(ViewIds.layout_time_options);
            for (int i = 0; i < options.getChildCount(); i++) {
                options.getChildAt(i).setOnClickListener(this::selectScrollOption);
            }
        }
    }

    /**
     * Marks exactly one child of the clicked option's parent as selected, both through the tag
     * string updateScrollMode compares and through the selected state used for display.
     */
    private void selectScrollOption(View option) {
        ViewGroup options = (ViewGroup) option.getParent();
        for (int i = 0; i < options.getChildCount(); i++) {
            View child = options.getChildAt(i);
            child.setTag(child == option ? "selected" : "unselected");
            child.setSelected(child == option);
        }
    }

    /**
     * The sticker must be Serializable to go into the bundle, and the two keys here are the ones
     * bindViews and confirm read back.
     */
    public static EditTimeDialog newInstance(StickerModel sticker,
                                             int maximumVolume,
                                             OnTimeConfirmedListener callback) {
        EditTimeDialog dialogFragment = new EditTimeDialog();
        dialogFragment.callback = callback;
        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", sticker);
        args.putInt("maximumVolume", maximumVolume);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Reads the first set of fields as one value and, for most types, the start fields as a
     * second; it then validates them against the sticker duration. It keeps the dialog open with
     * an error text or reports the values and dismisses.
     */
    private void confirm(View view) {
        if (view == null) {
            return;
        }
        long durationInMillis = 0, millis = 0, seconds = 0,
            minutes = 0, hours = 0;
        String hoursStr = ((EditText) view.findViewById(ViewIds.edit_hours))
            .getText().toString().trim();
        String minutesStr = ((EditText) view.findViewById(ViewIds.edit_minutes))
            .getText().toString().trim();
        String secondsStr = ((EditText) view.findViewById(ViewIds.edit_seconds))
            .getText().toString().trim();
        String startHoursStr = ((EditText) view.findViewById(ViewIds.edit_start_hours))
            .getText().toString().trim();
        String startMinutesStr = ((EditText) view.findViewById(ViewIds.edit_start_minutes))
            .getText().toString().trim();
        String startSecondsStr = ((EditText) view.findViewById(ViewIds.edit_start_seconds))
            .getText().toString().trim();
        // Text that AppUtils.isInteger rejects, including empty text, counts as 0.
        hours = AppUtils.isInteger(hoursStr) ? Integer.parseInt(hoursStr) : 0;
        minutes = AppUtils.isInteger(minutesStr)
            ? Integer.parseInt(minutesStr) : 0;
        // Seconds may carry a fraction. "3.25" splits into "3" and "25", giving 3 s and
        // (long)(0.25 * 1000) = 250 ms, and ".5" gives 0 s and 500 ms. Text without a dot is
        // parsed as a float and truncated.
        if (AppUtils.isDouble(secondsStr)) {
            if (secondsStr.split("\\.").length > 1) {
                String[] array = secondsStr.split("\\.");
                seconds = array[0].length() > 0 ? Integer.parseInt(array[0]) : 0;
                millis = array[1].length() > 0
                    ? (long) ((Float.parseFloat("." + array[1])) * 1000) : 0;
            } else {
                seconds = (long) Float.parseFloat(secondsStr);
            }
        }
        durationInMillis = TimeUnit.HOURS.toMillis(hours) + TimeUnit.MINUTES
            .toMillis(minutes) + TimeUnit.SECONDS.toMillis(seconds) + millis;

        // The value reported as volume comes from the level bar, not the volume bar; the volume
        // bar is read separately further down.
        int volume = ((SeekBar) view.findViewById(ViewIds.seek_level)).getProgress();

        StickerModel sticker = (StickerModel) getArguments().getSerializable(
            "IntentData_Video_salon");
        // sticker.duration is still used unchanged in the first validation test below, so a
        // sub-second duration there is seen as both 0 and positive.
        long stickerDuration = sticker.duration;
        // Durations below one second are treated as no limit
        if (stickerDuration < 1000L) {
            stickerDuration = 0;
        }

        // AD_TYPE_BANNER_ALT and REQUEST_CODE_I take the later branches, where the entered value
        // is added to the media duration. Every other type reads explicit start fields and reports
        // the first value with that start time.
        if (sticker.type != EditorConstants.AD_TYPE_BANNER_ALT && sticker.type != EditorConstants.REQUEST_CODE_I) {
            // The shared variables still hold the first set of fields, so they are cleared before
            // the start fields are parsed into them.
            hours = 0;
            minutes = 0;
            seconds = 0;
            millis = 0;
            hours = AppUtils.isInteger(startHoursStr)
                ? Integer.parseInt(startHoursStr) : 0;
            minutes = AppUtils.isInteger(startMinutesStr)
                ? Integer.parseInt(startMinutesStr) : 0;
            if (AppUtils.isDouble(startSecondsStr)) {
                if (startSecondsStr.split("\\.").length > 1) {
                    String[] array = startSecondsStr.split("\\.");
                    seconds = array[0].length() > 0 ?
                        Integer.parseInt(array[0]) : 0;
                    millis = array[1].length() > 0 ?
                        (long) ((Float.parseFloat("." + array[1])) * 1000) : 0;
                } else {
                    seconds = (long) Float.parseFloat(startSecondsStr);
                }
            }

            long startTimeInMillis = TimeUnit.HOURS.toMillis(hours) +
                TimeUnit.MINUTES.toMillis(minutes) +
                TimeUnit.SECONDS.toMillis(seconds) + millis;
            // A start within half a second of the duration snaps to it, e.g. duration 10,000 and
            // start 9,700 differ by 300, so start becomes 10,000.
            if (stickerDuration > 0 && Math.abs(startTimeInMillis - stickerDuration) < 500L) {
                startTimeInMillis = stickerDuration;
            }

            // This message appears when all three tests hold. The first value must exceed the
            // start, and the start must lie before a nonzero duration or the duration must count
            // as none. Then either the first value is below the duration or, when there is no
            // limit, the raw duration is positive. Duration 10,000, start 2,000 and value 5,000
            // take this branch.
            if (durationInMillis > startTimeInMillis
                && (stickerDuration == 0 || startTimeInMillis < stickerDuration)
                && (stickerDuration == 0 ? sticker.duration > 0 : durationInMillis < stickerDuration)) {
                view.findViewById(ViewIds.text_error)
                    .setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(
                    ViewIds.text_error)).setText(StringIds.error_invalid_range);
            } else if (stickerDuration > 0 &&
                (startTimeInMillis > stickerDuration
                    || durationInMillis > stickerDuration)) {
                // The limit is formatted with AppUtils.formatTimeShort and a US locale, so the
                // message text does not depend on the device's number format.
                view.findViewById(ViewIds.text_error).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.text_error)).setText(
                    String.format(AppUtils.getUsLocale(),
                                     getString(StringIds.error_exceeds_duration),
                                     AppUtils.formatTimeShort(stickerDuration)));
            } else {
                // When no listener is set, the scroll mode is not written and the keyboard is not
                // hidden, but the dialog still closes.
                if (callback != null) {
                    boolean fitToScreen = ((CheckBox) view.findViewById(
                        ViewIds.checkbox_fit_to_screen)).isChecked();
                    // This branch already excludes AD_TYPE_BANNER_ALT, so the expression is false
                    // here.
                    boolean isMuted =
                        sticker.type == EditorConstants.AD_TYPE_BANNER_ALT && ((CheckBox) view.findViewById(
                            ViewIds.checkbox_mute)).isChecked();
                    // Runs before the listener so that the animation passed to it already reflects
                    // the chosen scroll option.
                    updateScrollMode(view, sticker);
                    // This path always passes 0 as the sixth argument; the volume-bar reading is
                    // sent only from the path further down.
                    callback.onTimeConfirmed(
                        durationInMillis, startTimeInMillis, fitToScreen,
                        isMuted, volume, 0, sticker.animation);
                    AppUtils.hideKeyboard(view.getContext(),
                                          view.findFocus());
                }
                dismiss();
            }
        }
        else if (stickerDuration > 0 && durationInMillis > stickerDuration) {
            // For AD_TYPE_BANNER_ALT and REQUEST_CODE_I the only check is that the entered value
            // does not exceed a nonzero limit.
            view.findViewById(ViewIds.text_error).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(
                    ViewIds.text_error)).setText(
                    String.format(AppUtils.getUsLocale(),
                            getString(StringIds.error_exceeds_duration),
                            AppUtils.formatTimeShort(stickerDuration)));
        }
        else {
            // The end time is the media duration plus the entered value, capped at the limit.
            // Media of 4,000 with an entered 3,000 gives 7,000, or 6,000 when the limit is 6,000.
            long endTimeInMillis = sticker.media.getDuration();

            // Clamp the end time to the media duration
            if (stickerDuration > 0 && (durationInMillis + endTimeInMillis) >= stickerDuration) {
                endTimeInMillis = stickerDuration;
            }
            else {
                endTimeInMillis += durationInMillis;
            }

            if (callback != null) {
                boolean fitToScreen = false;
                boolean isMuted = false;
                // Only AD_TYPE_BANNER_ALT reads the main fit-to-screen and mute checkboxes. Other
                // types read the alternate fit-to-screen checkbox and always report unmuted.
                if (sticker.type == EditorConstants.AD_TYPE_BANNER_ALT) {
                    fitToScreen = ((CheckBox) view.findViewById(ViewIds.checkbox_fit_to_screen))
                            .isChecked();
                    isMuted = ((CheckBox) view.findViewById(ViewIds.checkbox_mute))
                            .isChecked();
                }
                else {
                    fitToScreen =
                            ((CheckBox) view.findViewById(ViewIds.checkbox_fit_to_screen_alt))
                                    .isChecked();
                }

                // With a limit of 50 the bar's maximum is 100, so a reading of exactly 50 is
                // reported as 0 and any other value is reported as is.
                SeekBar volumeSeekBar = (SeekBar) view.findViewById(ViewIds.seek_volume);
                int currentVolume = volumeSeekBar.getProgress();

                // The midpoint is the default volume and is reported as 0
                if (currentVolume == volumeSeekBar.getMax() / 2) {
                    currentVolume = 0;
                }

                updateScrollMode(view, sticker);
                callback.onTimeConfirmed(
                    durationInMillis, endTimeInMillis, fitToScreen,
                    isMuted, volume, currentVolume, sticker.animation);
                AppUtils.hideKeyboard(view.getContext(), view.findFocus());
            }
            dismiss();
        }
    }

    /**
     * Does nothing for stickers with no positive duration. The options are checked in a fixed
     * order and the first tagged "selected" wins, since selectScrollOption tags only one at a
     * time.
     */
    private void updateScrollMode(View view, StickerModel sticker) {
        if (sticker.duration > 0) {
            String scrollMode = null;
            if (view.findViewById(ViewIds.option_left_to_right).getTag().equals("selected")) {
                scrollMode = EditorConstants.ScrollModes.LEFT_TO_RIGHT;
            } else if (view.findViewById(ViewIds.option_right_to_left).getTag().equals(
                "selected")) {
                scrollMode = EditorConstants.ScrollModes.RIGHT_TO_LEFT;
            } else if (view.findViewById(ViewIds.option_top_to_bottom).getTag().equals(
                "selected")) {
                scrollMode = EditorConstants.ScrollModes.TOP_TO_BOTTOM;
            } else if (view.findViewById(ViewIds.option_bottom_to_top).getTag().equals(
                "selected")) {
                scrollMode = EditorConstants.ScrollModes.BOTTOM_TO_TOP;
            } else if (view.findViewById(ViewIds.option_none).getTag().equals(
                "selected")) {
                scrollMode = EditorConstants.ScrollModes.NONE;
            }
            if (scrollMode != null) {
                // Choosing NONE with no animation creates nothing. With an existing animation the
                // mode is replaced and its offset reset to 0, even when the mode is NONE.
                if (sticker.animation == null) {
                    if (!scrollMode.equals(EditorConstants.ScrollModes.NONE)) {
                        sticker.animation = new Animation(scrollMode, 0L, EditorConstants.ScrollModes.DEFAULT_STYLE);
                    }
                } else {
                    sticker.animation.mode = (scrollMode);
                    sticker.animation.offset = 0L;
                }
            } // If scrollMode is null, preserve previous scroll mode
        }
    }

    /**
     * Fills the start fields, despite their names, from the range end, using the same unit split
     * and fractional seconds as bindViews.
     */
    private void setTimeFields(View view, StickerModel sticker, TimeRange timeRange) {

        // An end of 0 means no stored end, so the sticker's full duration is shown instead.
        long totalDuration = timeRange.end == 0 ? sticker.duration : timeRange.end;
        long hours = 0, minutes = 0, seconds = 0;

        hours = TimeUnit.MILLISECONDS.toHours(totalDuration);
        totalDuration = totalDuration - TimeUnit.HOURS.toMillis(hours);
        minutes = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
        totalDuration = totalDuration - TimeUnit.MINUTES.toMillis(
            minutes);

        seconds = TimeUnit.MILLISECONDS.toSeconds(totalDuration);
        totalDuration = totalDuration - TimeUnit.SECONDS.toMillis(seconds);

        float millisFloat = 0;
        if (totalDuration > 0) {
            millisFloat = (float) ((double) totalDuration * 1.0 / 1000.0);
        }

        ((EditText)view.findViewById(ViewIds.edit_start_hours))
                .setText(String.valueOf(hours));
        ((EditText)view.findViewById(ViewIds.edit_start_minutes))
                .setText(String.valueOf(minutes));
        ((EditText)view.findViewById(ViewIds.edit_start_seconds))
                .setText(String.valueOf(seconds + millisFloat));
    }

    /**
     * confirm receives the root view because the fields it reads are siblings of the button, not
     * children of it.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.button_done) {
            confirm(view.getRootView());
        } else if (view.getId() == ViewIds.button_cancel) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment attaches the returned view itself;
        // bindViews must run before returning so the fields are filled when the dialog first
        // appears.
        View rootView = inflater.inflate(LayoutIds.dialog_edit_time, container, false);
        bindViews(rootView);
        return rootView;
    }
}
