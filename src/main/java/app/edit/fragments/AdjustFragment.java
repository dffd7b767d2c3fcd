/*
 * Drives one shared slider that edits four image adjustments (lightness, warmth, saturation,
 * vignette) held in an EnhanceSettings, and reports each change to the host through
 * EditListener.onEffectChanged. Tapping an option label makes it the selected control, resizes the
 * slider to that option's range and loads its stored value. Dragging then converts the progress
 * into a gain field and stores the raw progress beside it. applySliderValue sets a value from code
 * and reuses the click path. The disable button hides the panel and marks the settings not
 * applied, and initView resets everything, deferring until a view exists.
 */
package app.edit.fragments;

import listeners.EditListener;
import adjust.AdjustType;
import app.brarovio.PendingRunnableFragment;
import app.project.model.EnhanceSettings;
import app.util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

public class AdjustFragment extends PendingRunnableFragment implements View.OnClickListener{
    /**
     * rootView is inflated once and kept, so later onCreateView calls reuse it; settings is the
     * live object handed to the listener on every change.
     */
    View rootView;public EnhanceSettings settings;
    private EditListener listener;
    /**
     * Set when initView runs before a view exists; onCreateView then performs the reset and clears
     * it.
     */
    private boolean pendingReset;
    /**
     * Holds the view id of the active option label, or -1 when none is selected; the drag handler
     * and onClick both branch on it.
     */
    private int selectedControl = -1;
    /**
     * Registers this fragment as the click handler for the disable button and all four option
     * labels, and attaches the slider listener. It runs on every onCreateView, even when rootView
     * is reused, replacing the listeners each time.
     */
    private void bindControls(View rootView){
        rootView.findViewById(ViewIds.disableButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.lightnessOption).setOnClickListener(this);
        rootView.findViewById(ViewIds.warmthOption).setOnClickListener(this);
        rootView.findViewById(ViewIds.saturationOption).setOnClickListener(this);
        rootView.findViewById(ViewIds.vignetteOption).setOnClickListener(this);

        SeekBar seekBar = rootView.findViewById(ViewIds.adjustSeekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write settings; the setProgress calls in onClick report fromUser
                // false, so loading an option's stored value does not recompute its gain.
                if(fromUser) {
                    if (getView() != null) {
                        TextView mTextPV = (TextView) getView().findViewById(ViewIds.adjustValueText);
                        mTextPV.setText(String.format(AppUtils.getUsLocale(), "%d%%", seekBar.getProgress()));
                    }


                    // With no option selected (-1) none of these branches runs, but the label
                    // still updates and the listener is still notified.
                    if (selectedControl == ViewIds.saturationOption)
                    {
                        // Saturation range 0..100 maps to 0.0..2.0, e.g. progress 50 gives
                        // blueGain 1.0.
                        settings.blueGain = (float) ((progress * 2.0f / 100.0));
                        settings.saturation = seekBar.getProgress();
                    }else if(selectedControl == ViewIds.warmthOption)
                    {
                        // Warmth range 0..250 maps to 0.0..2.5, e.g. progress 100 gives greenGain
                        // 1.0.
                        settings.greenGain = (float)(progress / 100.0);
                        settings.warmth = seekBar.getProgress();
                    } else if(selectedControl == ViewIds.lightnessOption)
                    {
                        // Lightness range 0..100 maps to -2.5..2.5, e.g. 50 gives redGain 0.0 and
                        // 20 gives -1.5.
                        settings.redGain = (float) ((progress * 5.0f / 100.0f) - 2.5);
                        settings.lightness = seekBar.getProgress();
                    }

                    else if(selectedControl == ViewIds.vignetteOption)
                    { if((float)seekBar.getProgress()<=75) {
                        // Vignette range 0..150 is split at 75: below it the slope is 2/150, so 75
                        // gives 1.0; above it progress/75 also gives 1.0 at 75 and reaches 2.0 at
                        // 150, so the two halves meet without a jump.
                        settings.alphaGain = (float) ((progress * (2.0) / 150.0));
                    }else{
                        settings.alphaGain = (float) ((progress ) / 75.0);

                    }

                        // The raw progress is kept so that selecting this option again restores
                        // the slider position.
                        settings.vignette = seekBar.getProgress();
                    }
                    if(listener != null){
                        listener.onEffectChanged(true , settings);
                    }

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }
    /**
     * Only the settings go into the arguments, under the key onCreate reads back; PreviewFragment
     * reads the same key.
     */
    public static AdjustFragment newInstance( EnhanceSettings settings) {
        AdjustFragment mapFragment = new AdjustFragment();
        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", settings);
        mapFragment.setArguments(args);
        return mapFragment;
    }
    public  boolean hasListener(){
        return this.listener !=null;
    }
    /**
     * Sets one adjustment from code: type picks the option, progress is the raw value in that
     * option's range, and -2 instead runs the disable button's click. The gain uses the same
     * formulas as the drag handler, then performClick on the option runs onClick, which selects
     * it, sets the slider's max and progress from the stored value and notifies the listener; this
     * method then notifies once more. Nothing happens while rootView is null.
     */
    public void applySliderValue(int type,int progress){
        //-2 means disable
        if(this.rootView != null) {
            if (progress == -2) {
                this.rootView.findViewById(ViewIds.disableButton).performClick();
            } else {
               ((TextView) this.rootView.findViewById(ViewIds.adjustValueText)).
                        setText(String.format(AppUtils.getUsLocale(), "%d%%", progress));
                // A type matching none of these only updates the label and notifies the listener.
                if (type == AdjustType.WARMTH) {
                    settings.greenGain = (float) (progress / 100.0);
                    settings.warmth = progress;
                    rootView.findViewById(ViewIds.warmthOption).performClick();
                } else if (type == AdjustType.LIGHTNESS) {
                    settings.redGain = (float) (progress * 5.0f / 100.0f - 2.5);
                    settings.lightness = progress;
                    rootView.findViewById(ViewIds.lightnessOption).performClick();
                } else if (type == AdjustType.SATURATION) {
                    settings.blueGain = (float) (progress * 2.0f / 100.0);
                    settings.saturation = progress;
                    rootView.findViewById(ViewIds.saturationOption).performClick();
                } else if (type == AdjustType.VIGNETTE) {
                    if (progress <= 75) {
                        settings.alphaGain = (float) (progress * (2.0) / 150.0);
                    } else {
                        settings.alphaGain = (float) (progress / 75.0);
                    }
                    settings.vignette = progress;
                    rootView.findViewById(ViewIds.vignetteOption).performClick();
                }
            }

            if(listener !=null){
                listener.onEffectChanged(true , settings);
            }
        }
    }
    /**
     * Paints all four option labels black, found through the root view of the given view; onClick
     * calls it first and then colors the chosen label.
     */
    public void resetLabelColors(View view){
        if(view !=null) {
            ((TextView) view.getRootView().findViewById(ViewIds.lightnessOption)).setTextColor(Color.parseColor("#000000"));
            ((TextView) view.getRootView().findViewById(ViewIds.warmthOption)).setTextColor(Color.parseColor("#000000"));
            ((TextView) view.getRootView().findViewById(ViewIds.saturationOption)).setTextColor(Color.parseColor("#000000"));
            ((TextView) view.getRootView().findViewById(ViewIds.vignetteOption)).setTextColor(Color.parseColor("#000000"));
        }
    }
    /**
     * Replaces settings with a new default EnhanceSettings object, so earlier references to the
     * old object no longer follow this fragment, clears the selection and hides the panel and
     * disable button. A null parentView falls back to getView(); if that is null too, the reset
     * waits in pendingReset until onCreateView.
     */
    public void initView(View parentView){
        if(parentView == null){
            parentView = getView();
        }
        if(parentView != null) {
            this.settings = new EnhanceSettings();
            this.selectedControl = -1;
            parentView.findViewById(ViewIds.adjustPanel).setVisibility(View.GONE);
            parentView.findViewById(ViewIds.disableButton).setVisibility(View.GONE);
        }else{
            pendingReset = true;
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement EditListener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof EditListener) {
            listener = (EditListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onClick(View view) {
        resetLabelColors(view);
        View parent = view.getRootView();
        // Disable keeps the stored values but marks the settings not applied and clears the
        // selection, so the next option tap saves no slider progress into a previous option.
        if(view.getId() == ViewIds.disableButton){//disable
            parent.findViewById(ViewIds.adjustPanel).setVisibility(View.GONE);
            parent.findViewById(ViewIds.disableButton).setVisibility(View.GONE);
            this.selectedControl = -1;
            settings.applied = false;
            if(listener != null) {
                listener.onEffectChanged(true, settings);
            }

        }else {
            parent.findViewById(ViewIds.adjustPanel).setVisibility(View.VISIBLE);
            parent.findViewById(ViewIds.disableButton).setVisibility(View.VISIBLE);
            settings.applied = true;
            // When switching options the slider still shows the previous option's value, so it is
            // saved into that option's raw field before the slider is reloaded.
            if(selectedControl == view.getId()) {
                // Same option: its stored value is already current.
            }else if(selectedControl== ViewIds.warmthOption) {
                settings.warmth = ((SeekBar) parent.findViewById(ViewIds.adjustSeekBar)).getProgress();
            }else if(selectedControl== ViewIds.vignetteOption) {
                 settings.vignette = ((SeekBar) parent.findViewById(ViewIds.adjustSeekBar)).getProgress();
            }else if(selectedControl== ViewIds.lightnessOption) {
                settings.lightness = ((SeekBar) parent.findViewById(ViewIds.adjustSeekBar)).getProgress();
            }else if(selectedControl== ViewIds.saturationOption) {
                settings.saturation = ((SeekBar) parent.findViewById(ViewIds.adjustSeekBar)).getProgress();
            }

            // Assigned only after the save above, which branches on the old value.
            selectedControl = view.getId();

            ((TextView) view).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedOption));
            // setMax runs before setProgress so a stored value above the old max is not clamped:
            // switching from saturation (max 100) to warmth holding 200 would otherwise leave the
            // slider at 100.
            if(view.getId() == ViewIds.warmthOption) {

                ((SeekBar) view.getRootView().findViewById(ViewIds.adjustSeekBar)).setMax(250);
                ((SeekBar) view.getRootView().findViewById(ViewIds.adjustSeekBar)).setProgress( settings.warmth);
                ((TextView) view.getRootView().findViewById(ViewIds.adjustValueText)).
                        setText(String.format(AppUtils.getUsLocale(), "%d%%",settings.warmth ));
            }else if(view.getId() == ViewIds.saturationOption) {

                ((SeekBar) view.getRootView().findViewById(ViewIds.adjustSeekBar)).setMax(100);
                ((SeekBar) view.getRootView().findViewById(ViewIds.adjustSeekBar)).setProgress( settings.saturation);
                ((TextView) view.getRootView().findViewById(ViewIds.adjustValueText)).
                        setText(String.format(AppUtils.getUsLocale(), "%d%%",settings.saturation ));
            }
            else if(view.getId() == ViewIds.lightnessOption) {
                ((SeekBar) view.getRootView().findViewById(ViewIds.adjustSeekBar)).setMax(100);
                ((SeekBar) view.getRootView().findViewById(ViewIds.adjustSeekBar)).setProgress( settings.lightness);
                ((TextView) view.getRootView().findViewById(ViewIds.adjustValueText)).
                        setText(String.format(AppUtils.getUsLocale(), "%d%%",settings.lightness ));
                }
             else if(view.getId() == ViewIds.vignetteOption) {

                ((SeekBar) view.getRootView().findViewById(ViewIds.adjustSeekBar)).setMax(150);
                ((SeekBar) view.getRootView().findViewById(ViewIds.adjustSeekBar)).setProgress( settings.vignette);
                ((TextView) view.getRootView().findViewById(ViewIds.adjustValueText)).
                        setText(String.format(AppUtils.getUsLocale(), "%d%%", settings.vignette));
            }
            // The adjust is applied again, as the preview shows it.
            if(listener != null) {
                listener.onEffectChanged(true, settings);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if( this.settings == null){
            this.settings = new EnhanceSettings();
        }
        // getArguments() is used without a check, so the fragment must be created through
        // newInstance; the argument's values go to copyTo with this fragment's own object as
        // target instead of the argument being adopted.
        EnhanceSettings settings = (EnhanceSettings)getArguments().getSerializable("IntentData_Video_salon");
        if(settings != null) {
            settings.copyTo(this.settings);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragmentAdjust, container, false);
        }
        bindControls(rootView);
        // Runs the reset that initView deferred, now that the views exist.
        if(pendingReset){
            this.initView(rootView);
            pendingReset = false;
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes every later notification be skipped by the null checks.
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same host rule as the Context overload.
        if (activity instanceof EditListener) {
            listener = (EditListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    +  " must implement OnFragmentInteractionListener");
        }
    }
}
