/*
 * Shows an opacity seek bar that starts at the "selectedOpacity" argument, or 255 without one. It
 * reports only changes the user makes by touch to the public listener.
 */
package app.editor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import res.ViewIds;
import res.LayoutIds;

public class OpacityFragment extends Fragment {

    public interface OnOpacityChangedListener {
        void onOpacityChanged(int value);
    }

    /**
     * Set by the host and may stay null; changes are then dropped.
     */
    public OnOpacityChangedListener listener;

    private void setupOpacitySlider(View view) {
        int opacity;
        Bundle args;
        // Without arguments or the key, the slider starts at 255, the same default that getInt
        // uses.
        if (getArguments() != null && getArguments().containsKey("selectedOpacity")) {
            args = getArguments();
            opacity = args.getInt("selectedOpacity", 255);
        } else {
            opacity = 255;
        }

        ((SeekBar) view.findViewById(ViewIds.opacitySeekBar)).setProgress(opacity);
        ((SeekBar) view.findViewById(ViewIds.opacitySeekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean userTouched) {
                // Changes from setProgress have userTouched false, so only the user's drags reach
                // the listener.
                if (userTouched && listener != null) {
                    listener.onOpacityChanged(value);
                }
            }
        });
    }

    /**
     * The value is kept in the arguments, which setupOpacitySlider reads when the view is created.
     */
    public static OpacityFragment newInstance(int selectedOpacity) {
        OpacityFragment fragment = new OpacityFragment();
        Bundle args = new Bundle();
        args.putInt("selectedOpacity", selectedOpacity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.opacityFragment, container, false);
        setupOpacitySlider(view);
        return view;
    }
}
