/*
 * Adjusts music and video volume with two seek bars and a fade-music checkbox, forwarding each
 * change to a SalonEventListener as it happens. newInstance stores the starting values and the
 * shared maximum in the arguments and the listener in a field. initViews applies the values and
 * wires the controls. OK reports the current bar and checkbox values through onVolumeConfirmed,
 * while cancel reports the starting values read back from the arguments.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;

import app.edit.callbacks.SalonEventListener;

import res.ViewIds;
import res.LayoutIds;

public class VolumeDialog extends DialogFragment {

    /**
     * Set only in newInstance; every callback checks it for null first.
     */
    private SalonEventListener listener = null;

    /**
     * Each seek bar's maximum is set before its progress, so a starting value above the default
     * maximum of 100 is not clipped.
     */
    private void initViews(View view) {
        ((SeekBar)view.findViewById(ViewIds.sb_music_volume)).setMax(getArguments().getInt("maximumVolume"));
        ((SeekBar)view.findViewById(ViewIds.sb_video_volume)).setMax(getArguments().getInt("maximumVolume"));
        ((SeekBar)view.findViewById(ViewIds.sb_music_volume)).setProgress(getArguments().getInt("musicVolume"));
        ((SeekBar)view.findViewById(ViewIds.sb_video_volume)).setProgress(getArguments().getInt("videoVolume"));
        ((SeekBar)view.findViewById(ViewIds.sb_music_volume)).setOnSeekBarChangeListener(createSeekBarListener());
        ((SeekBar)view.findViewById(ViewIds.sb_video_volume)).setOnSeekBarChangeListener(createSeekBarListener());


        ((CheckBox)view.findViewById(ViewIds.cb_fade_music)).setChecked(getArguments().getBoolean("fadeMusic"));

        ((CheckBox)view.findViewById(ViewIds.cb_fade_music)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Fade changes go to the listener at once, apart from the final confirmation.
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null) {
                    listener.onFadeMusicChanged(b);
                }

            }
        });

        view.findViewById(ViewIds.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Values are passed video first, then music, the same order OK uses.
                    listener.onVolumeConfirmed(getArguments().getInt("videoVolume"),
                            getArguments().getInt("musicVolume"),
                            getArguments().getBoolean("fadeMusic"));
                }
                dismiss();
            }
        });

        view.findViewById(ViewIds.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The values are read from the controls through the root view, since the view
                // given to this click handler is the button itself.
                int musicVolume = ((SeekBar)view.getRootView().findViewById(ViewIds.sb_music_volume)).getProgress();
                int videoVolume = ((SeekBar)view.getRootView().findViewById(ViewIds.sb_video_volume)).getProgress();
                boolean fadeMusic = ((CheckBox) view.getRootView().findViewById(ViewIds.cb_fade_music)).isChecked();
                if (listener != null) {
                    listener.onVolumeConfirmed(videoVolume, musicVolume, fadeMusic);
                }
                dismiss();
            }
        });

    }

    public static VolumeDialog newInstance(int videoVolume, int musicVolume, int maximumVolume, boolean fadeMusic, SalonEventListener listener) {
        VolumeDialog f = new VolumeDialog();
        f.listener = listener;

        Bundle args = new Bundle();
        args.putInt("videoVolume", videoVolume);
        args.putInt("musicVolume", musicVolume);
        args.putInt("maximumVolume", maximumVolume);
        args.putBoolean("fadeMusic", fadeMusic);
        f.setArguments(args);
        return f;
    }

    private SeekBar.OnSeekBarChangeListener createSeekBarListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded; the setProgress calls in initViews report
                // fromUser as false and so send nothing.
                if (fromUser) {
                    if (listener != null) {
                        // One listener type serves both bars and tells them apart by id.
                        if (seekBar.getId() == ViewIds.sb_music_volume) {
                            listener.onMusicVolumeChanged(progress);
                        } else if (seekBar.getId() == ViewIds.sb_video_volume) {
                            listener.onVideoVolumeChanged(progress);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_volume, container, false);
        initViews(view);
        return view;
    }
}
