/*
 * Offers fixed playback speeds of 0.5, 0.75, 1.5, 2, 3 and 4 plus a reset to 1.0, highlights the
 * chosen button in the accent colour and reports each change through the host's onSpeedChanged.
 * playbackSpeed and selectedButtonId are the shared state. bindSpeedButtons paints the view from
 * playbackSpeed, while onSpeedSelected, reached by taps or by selectSpeed's performClick, updates
 * both fields and notifies the host. The speed lives in a field rather than in the arguments, so
 * onSaveInstanceState and onCreateView carry it across recreation, and the inflated root view is
 * cached and reused.
 */
package app.edit.fragments;

import app.brarovio.PendingRunnableFragment;

import listeners.EditListener;

import res.ColorIds;
import res.LayoutIds;
import res.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class PlaybackSpeedFragment extends PendingRunnableFragment {

    /**
     * Inflated once and reused by later onCreateView calls; selectSpeed does nothing while it is
     * null.
     */
    View rootView;


    private EditListener listener;




    /**
     * Set by newInstance or restored from the saved state; 1.0 is the reset value, and no speed
     * button is highlighted for it.
     */
    private float playbackSpeed;

    /**
     * Id of the button chosen last; onSpeedSelected ignores taps on it, so re-picking that button
     * never notifies the host. -1 means none has been chosen yet.
     */
    private int selectedButtonId = -1;

    /**
     * Set when applySpeedToView finds no view; onCreateView then applies the speed and clears the
     * flag.
     */
    private boolean pendingUpdate;



    private void bindSpeedButtons(final View view) {

        // Every button, reset included, gets its own listener that routes to onSpeedSelected.
        view.findViewById(ViewIds.btnReset).setOnClickListener(createSpeedClickListener());
        view.findViewById(ViewIds.btnSpeed050).setOnClickListener(createSpeedClickListener());
        view.findViewById(ViewIds.btnSpeed075).setOnClickListener(createSpeedClickListener());
        view.findViewById(ViewIds.btnSpeed150).setOnClickListener(createSpeedClickListener());

        view.findViewById(ViewIds.btnSpeed200).setOnClickListener(createSpeedClickListener());
        view.findViewById(ViewIds.btnSpeed300).setOnClickListener(createSpeedClickListener());

        view.findViewById(ViewIds.btnSpeed400).setOnClickListener(createSpeedClickListener());

        // All six speed labels are turned black first, so only the button picked below carries the
        // accent.
        resetButtonColors(view);

        // Exact float comparisons; each listed speed is exactly representable in binary floating
        // point, so a value from newInstance or the saved state matches its button.
        if (playbackSpeed != 1.0f) {

            view.findViewById(ViewIds.btnReset).setVisibility(View.VISIBLE);


            if (playbackSpeed == 4.0f) {
                selectedButtonId = ViewIds.btnSpeed400;
            } else if (playbackSpeed == 3.0f) {
                selectedButtonId = ViewIds.btnSpeed300;
            } else if (playbackSpeed == 2.0f) {
                selectedButtonId = ViewIds.btnSpeed200;
            } else if (playbackSpeed == 1.5f) {
                selectedButtonId = ViewIds.btnSpeed150;
            } else if (playbackSpeed == 0.75f) {
                selectedButtonId = ViewIds.btnSpeed075;
            } else if (playbackSpeed == 0.5f) {
                selectedButtonId = ViewIds.btnSpeed050;
            }

            ((TextView) view.findViewById(selectedButtonId)).setTextColor(ContextCompat.getColor(
                    view.getContext(), ColorIds.colorAccent));
        }
    }

    private void onSpeedSelected(View view) {

        // A repeated tap on the selected button falls through with no change and no callback.
        if (view.getId() != selectedButtonId) {

            selectedButtonId = view.getId();

            // Clears the highlights across the window root before the chosen label is coloured.
            resetButtonColors(view);

            if (view.getId() == ViewIds.btnSpeed400) {

                playbackSpeed = 4.0f;
                ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed400)).setTextColor(
                        ContextCompat.getColor(view.getContext(), ColorIds.colorAccent));

            } else if (view.getId() == ViewIds.btnSpeed300) {

                playbackSpeed = 3.0f;
                ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed300)).setTextColor(
                        ContextCompat.getColor(view.getContext(), ColorIds.colorAccent));

            } else if (view.getId() == ViewIds.btnSpeed200) {

                playbackSpeed = 2.0f;
                ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed200)).setTextColor(
                        ContextCompat.getColor(view.getContext(), ColorIds.colorAccent));

            } else if (view.getId() == ViewIds.btnSpeed150) {

                playbackSpeed = 1.5f;
                ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed150)).setTextColor(
                        ContextCompat.getColor(view.getContext(), ColorIds.colorAccent));

            } else if (view.getId() == ViewIds.btnSpeed075) {

                playbackSpeed = 0.75f;
                ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed075)).setTextColor(
                        ContextCompat.getColor(view.getContext(), ColorIds.colorAccent));

            } else if (view.getId() == ViewIds.btnSpeed050) {

                playbackSpeed = 0.5f;
                ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed050)).setTextColor(
                        ContextCompat.getColor(view.getContext(), ColorIds.colorAccent));
            }

            // Reset restores 1.0 and hides itself, and any other button shows reset again.
            // Example: tapping the 2x button sets 2.0, accents that label, shows reset and sends
            // 2.0 to the host.
            if (view.getId() == ViewIds.btnReset) {

                playbackSpeed = 1.0f;
                view.setVisibility(View.GONE);

            } else {
                ((View) view.getRootView().findViewById(ViewIds.btnReset)).setVisibility(View.VISIBLE);
            }

            // Skipped when no host is attached.
            if (this.listener != null) {
                this.listener.onSpeedChanged(playbackSpeed);
            }
        }
    }

    /**
     * The speed goes straight into the field, not the arguments, so it survives recreation only
     * through onSaveInstanceState.
     */
    public static PlaybackSpeedFragment newInstance(float speed) {

        PlaybackSpeedFragment fragment = new PlaybackSpeedFragment();

        fragment.playbackSpeed = speed;

        return fragment;
    }

    public PlaybackSpeedFragment() {

    }

    private View.OnClickListener createSpeedClickListener() {

        // Returns a new lambda on each call; each one forwards the clicked view to
        // onSpeedSelected.
        return view -> onSpeedSelected(view);
    }

    /**
     * Leaves the reset button's colour alone. Labels are found from the window root, so any view
     * in the hierarchy works as the argument.
     */
    private void resetButtonColors(View view) {

        ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed050)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed075)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed150)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed200)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed300)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.btnSpeed400)).setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Repaints the view from playbackSpeed. It clears the highlights and hides reset, then
     * bindSpeedButtons rebinds the listeners and, for any speed other than 1.0, shows reset and
     * the matching highlight.
     */
    private void applySpeedToView(View view) {

        // A null argument falls back to the fragment's current view; if that is also null, the
        // repaint is deferred.
        if (view == null) {

            view = getView();
        }

        if (view != null) {

            resetButtonColors(view);
            view.findViewById(ViewIds.btnReset).setVisibility(View.GONE);

            bindSpeedButtons(view);

        } else {
            this.pendingUpdate = true;
        }
    }






    /**
     * True from onAttach until onDetach clears the listener.
     */
    public boolean isAttached() {
        return (this.listener != null);
    }


    /**
     * Simulates a tap, so the highlight, the reset visibility and the host callback all go through
     * onSpeedSelected. A speed without a button matches no branch and is ignored, and re-selecting
     * the button chosen last sends no callback.
     */
    public void selectSpeed(float speed) {

        if (this.rootView != null) {

            if (speed == 1.0f) {
                this.rootView.findViewById(ViewIds.btnReset).performClick();

            } else if (speed == 4.0f) {
                this.rootView.findViewById(ViewIds.btnSpeed400).performClick();

            } else if (speed == 3.0f) {
                this.rootView.findViewById(ViewIds.btnSpeed300).performClick();

            } else if (speed == 2.0f) {
                this.rootView.findViewById(ViewIds.btnSpeed200).performClick();

            } else if (speed == 1.5) {
                // The float speed is widened to double here; 1.5, 0.75 and 0.5 are exact in both
                // types, so these comparisons still match.
                this.rootView.findViewById(ViewIds.btnSpeed150).performClick();

            } else if (speed == 0.75) {
                this.rootView.findViewById(ViewIds.btnSpeed075).performClick();

            } else if (speed == 0.5) {
                this.rootView.findViewById(ViewIds.btnSpeed050).performClick();
            }
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        // Throws unless the host implements EditListener.
        if (context instanceof EditListener) {
            this.listener = (EditListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // A saved speed overrides the field, which holds the default 0 when the system recreates
        // the fragment through the empty constructor.
        if (savedInstanceState != null
                && savedInstanceState.containsKey("playbackSpeed")) {

            this.playbackSpeed = savedInstanceState.getFloat("playbackSpeed");
        }

        // Buttons are bound only when the view is first inflated; a reused root keeps its
        // listeners and colours.
        if (this.rootView == null) {

            this.rootView = inflater.inflate(LayoutIds.fragmentPlaybackSpeed, container, false);

            bindSpeedButtons(this.rootView);
        }

        // Applies a deferred repaint, then clears the flag.
        if (this.pendingUpdate) {
            applySpeedToView(this.rootView);
            this.pendingUpdate = false;
        }

        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that isAttached turns false and no callbacks reach a detached host.
        this.listener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);



        // Saved under the key that onCreateView reads back.
        outState.putFloat("playbackSpeed", this.playbackSpeed);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        if (activity instanceof EditListener) {
            this.listener = (EditListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

}
