/*
 * Edits two stored preferences, an optional size confirmation and a speed choice, each kept as an
 * integer code in PrefsStore. initViews reads the current codes to set the checkbox and radio
 * buttons. onCheckChanged shows the size options only while the checkbox is checked and unchecks
 * one size option when the other is checked. onOkClick writes the codes back and closes. The
 * argument from newInstance can hide the size section, in which case its preference is neither
 * shown nor written.
 */
package app.dialog;

import app.util.PrefsStore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import res.ViewIds;
import res.LayoutIds;

public class VideoSettingsDialog extends DialogFragment {

    /**
     * Set while one size option unchecks the other, so the callback that this change triggers does
     * not start a second round.
     */
    private boolean updating = false;

    private void initViews(View view) {
        view.findViewById(ViewIds.btn_cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(ViewIds.btn_ok).setOnClickListener(this::onOkClick);

        boolean showVideoQualitySettings = false;
        // With no arguments the flag stays false and the size section is hidden; with arguments
        // lacking the key it defaults to true.
        if (getArguments() != null)
            showVideoQualitySettings = getArguments().getBoolean("showSizeQualitySettings", true);

        if (!showVideoQualitySettings) {
            view.findViewById(ViewIds.layout_video_size_section).setVisibility(View.GONE);
            view.findViewById(ViewIds.cb_confirm_video_size).setVisibility(View.GONE);
        } else {
            // A stored code above 0 means the confirmation is on, and the code itself picks which
            // size option starts checked; 0 means off.
            if ((Integer)PrefsStore.getValue("PreferenceConfirmVideoSize", 0) > 0) {
                ((CheckBox) view.findViewById(ViewIds.cb_confirm_video_size)).setChecked(true);
                view.findViewById(ViewIds.group_video_size_options).setVisibility(View.VISIBLE);
                ((RadioButton) view.findViewById(ViewIds.rb_video_size_624)).setOnCheckedChangeListener(createCheckListener());
                ((RadioButton) view.findViewById(ViewIds.rb_video_size_623)).setOnCheckedChangeListener(createCheckListener());
                // Any other positive code leaves both size options as the layout set them.
                if ((Integer)PrefsStore.getValue("PreferenceConfirmVideoSize", 0) == 624) {
                    ((RadioButton) view.findViewById(ViewIds.rb_video_size_624)).setChecked(true);
                    ((RadioButton) view.findViewById(ViewIds.rb_video_size_623)).setChecked(false);
                } else if ((Integer)PrefsStore.getValue("PreferenceConfirmVideoSize", 0) == 623) {
                    ((RadioButton) view.findViewById(ViewIds.rb_video_size_624)).setChecked(false);
                    ((RadioButton) view.findViewById(ViewIds.rb_video_size_623)).setChecked(true);
                }
            } else
                ((CheckBox) view.findViewById(ViewIds.cb_confirm_video_size)).setChecked(false);

            ((CheckBox) view.findViewById(ViewIds.cb_confirm_video_size)).setOnCheckedChangeListener(createCheckListener());
        }

        // Defaults to 618 when nothing is stored; a stored code other than the five handled here
        // leaves the speed buttons as laid out.
        int videoSelectedSpeed = (Integer)PrefsStore.getValue("PreferenceVideoSelectedSpeed", 618);
        if (videoSelectedSpeed == 618) {
            ((RadioButton) view.findViewById(ViewIds.rb_speed_618)).setChecked(true);
        } else if (videoSelectedSpeed == 622) {
            ((RadioButton) view.findViewById(ViewIds.rb_speed_622)).setChecked(true);
        }  else if (videoSelectedSpeed == 619) {
            ((RadioButton) view.findViewById(ViewIds.rb_speed_619)).setChecked(true);
        } else if (videoSelectedSpeed == 620) {
            ((RadioButton) view.findViewById(ViewIds.rb_speed_620)).setChecked(true);
        }  else if (videoSelectedSpeed == 621) {
            ((RadioButton) view.findViewById(ViewIds.rb_speed_621)).setChecked(true);
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onOkClick(View view) {
        boolean showVideoQualitySettings = false;
        if (getArguments() != null) {
            showVideoQualitySettings = getArguments().getBoolean("showSizeQualitySettings", true);
        }

        if (showVideoQualitySettings) {
            if (((CheckBox) view.getRootView().findViewById(ViewIds.cb_confirm_video_size)).isChecked()) {
                // With the confirmation on, 624 is saved only when that option is checked and 623
                // otherwise, even if neither option is checked.
                if (((RadioButton) view.getRootView().findViewById(ViewIds.rb_video_size_624)).isChecked())
                    PrefsStore.putValue("PreferenceConfirmVideoSize", 624);
                else
                    PrefsStore.putValue("PreferenceConfirmVideoSize", 623);
            } else {
                PrefsStore.putValue("PreferenceConfirmVideoSize", 0);
            }
        }
        // Only the first checked speed option in this order is saved; if none is checked, the
        // stored code is left as it was.
        if (((RadioButton) view.getRootView().findViewById(ViewIds.rb_speed_618)).isChecked()) {
            PrefsStore.putValue("PreferenceVideoSelectedSpeed", 618);
        } else if (((RadioButton) view.getRootView().findViewById(ViewIds.rb_speed_622)).isChecked()){
            PrefsStore.putValue("PreferenceVideoSelectedSpeed", 622);
        } else if (((RadioButton) view.getRootView().findViewById(ViewIds.rb_speed_619)).isChecked()) {
            PrefsStore.putValue("PreferenceVideoSelectedSpeed", 619);
        } else if (((RadioButton) view.getRootView().findViewById(ViewIds.rb_speed_620)).isChecked()) {
            PrefsStore.putValue("PreferenceVideoSelectedSpeed", 620);
        } else if (((RadioButton) view.getRootView().findViewById(ViewIds.rb_speed_621)).isChecked()) {
            PrefsStore.putValue("PreferenceVideoSelectedSpeed", 621);
        }
        dismiss();
    }

    private void onCheckChanged(CompoundButton buttonView, boolean isChecked) {
        View parentView = buttonView.getRootView();
        // Listeners on the size options are attached again each time the checkbox becomes checked,
        // replacing the earlier ones.
        if (buttonView.getId() == ViewIds.cb_confirm_video_size) {
            if (isChecked) {
                parentView.findViewById(ViewIds.group_video_size_options).setVisibility(View.VISIBLE);
                ((RadioButton) parentView.findViewById(ViewIds.rb_video_size_624)).setOnCheckedChangeListener(createCheckListener());
                ((RadioButton) parentView.findViewById(ViewIds.rb_video_size_623)).setOnCheckedChangeListener(createCheckListener());
            } else
                parentView.findViewById(ViewIds.group_video_size_options).setVisibility(View.GONE);
        } else if (buttonView.getId() == ViewIds.rb_video_size_624) {
            // the flag skips the callback caused by unchecking the other option
            if (!updating) {
                // Trace: checking 624 lands here with the flag clear and sets it. Unchecking 623
                // then calls this method for 623, which finds the flag set, clears it and returns.
                // Control comes back here and clears the flag again.
                updating = true;
                ((RadioButton) parentView.findViewById(ViewIds.rb_video_size_623)).setChecked(false);
                updating = false;
            } else {
                updating = false;
            }
        } else if (buttonView.getId() == ViewIds.rb_video_size_623) {
            if (!updating) {
                updating = true;
                ((RadioButton) parentView.findViewById(ViewIds.rb_video_size_624)).setChecked(false);
                updating = false;
            } else {
                updating = false;
            }
        }
    }

    public static VideoSettingsDialog newInstance(boolean showSizeQualitySettings) {
        Bundle args = new Bundle();
        args.putBoolean("showSizeQualitySettings", showSizeQualitySettings);
        VideoSettingsDialog f = new VideoSettingsDialog();
        f.setArguments(args);
        return f;
    }

    /**
     * Every checkbox and radio listener funnels into onCheckChanged, which tells the buttons apart
     * by id.
     */
    private CompoundButton.OnCheckedChangeListener createCheckListener() {
        return (buttonView, isChecked) -> {
            onCheckChanged(buttonView, isChecked);
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_video_settings, container, false);
        initViews(view);

        return view;
    }
}
