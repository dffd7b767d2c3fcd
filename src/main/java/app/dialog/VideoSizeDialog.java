/*
 * Asks for a numeric size and one of two radio options, then reports a scaled value and the option
 * to the host activity as a PlayerListener. onAttach binds the host as the listener and rejects
 * hosts that do not implement it, and onDetach clears it. bindViews pre-checks a radio button from
 * a stored preference, makes the two buttons exclusive, and wires Cancel and Confirm. Confirm
 * validates the text, calls onVideoSizeConfirmed, hides the keyboard and dismisses.
 */
package app.dialog;

import app.util.AppUtils;
import app.util.PrefsStore;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import listener.PlayerListener;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

public class VideoSizeDialog extends DialogFragment
{
    private PlayerListener listener;

    public VideoSizeDialog()
    { }

    @Override
    public void onAttach(final Context context)
    {
        super.onAttach(context);
        // Failing fast here means that, while the dialog is attached, the listener is always a
        // host that implements PlayerListener.
        if (context instanceof PlayerListener)
        {
            this.listener = (PlayerListener)context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The title feature must be requested before the dialog's content is set, which is why
        // this happens ahead of inflation.
        if (this.getDialog().getWindow() != null)
        {
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        final View view = inflater.inflate(LayoutIds.dialog_video_size, container, false);
        this.bindViews(view);
        return view;
    }

    private void bindViews(final View view)
    {
        // A stored value of 624 checks the first option and 623 checks the second; any other
        // value, including the default 0, leaves the layout's initial check states.
        if((Integer) PrefsStore.getValue("PreferenceConfirmVideoSize", 0) == 624) {

            ((RadioButton) view.findViewById(ViewIds.radio_first_option)).setChecked(true);
            ((RadioButton) view.findViewById(ViewIds.radio_second_option)).setChecked(false);

        }
        else if((Integer) PrefsStore.getValue("PreferenceConfirmVideoSize", 0) == 623) {

            ((RadioButton) view.findViewById(ViewIds.radio_first_option)).setChecked(false);
            ((RadioButton) view.findViewById(ViewIds.radio_second_option)).setChecked(true);

        }
        // Each listener unchecks the other button when its own becomes checked, which keeps the
        // two options exclusive. This does not loop back, because the listeners act only when
        // isChecked is true.
        final RadioButton btn1 = (RadioButton)view.findViewById(ViewIds.radio_first_option);
        btn1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                if (isChecked)
                {
                    ((RadioButton)buttonView.getRootView().findViewById(ViewIds.radio_second_option)).setChecked(false);
                }
            }
        });
        final RadioButton btn2 = (RadioButton)view.findViewById(ViewIds.radio_second_option);
        btn2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
            {
                if (isChecked)
                {
                    ((RadioButton)buttonView.getRootView().findViewById(ViewIds.radio_first_option)).setChecked(false);
                }
            }
        });
        view.findViewById(ViewIds.button_cancel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                VideoSizeDialog.this.dismiss();
            }
        });
        view.findViewById(ViewIds.button_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The text is trimmed, so input made only of spaces counts as empty.
                final String text = ((EditText)v.getRootView().findViewById(ViewIds.edit_size)).getText().toString().trim();

                if(text.length() == 0)
                {
                    ((EditText)v.getRootView().findViewById(ViewIds.edit_size)).setError(getString(StringIds.error_empty_value));
                }
                else
                {
                    // Float.parseFloat runs inside the listener call's arguments. For text like
                    // "abc", the NumberFormatException skips hiding the keyboard and dismissing,
                    // and the catch shows the invalid-number error with the dialog still open.
                    try
                    {
                        ((EditText)v.getRootView().findViewById(ViewIds.edit_size)).setError(null);
                        if (VideoSizeDialog.this.listener != null)
                        {
                            // Example: input "2" gives 2 × 7812.5 = 15625.0. The second argument
                            // is true whenever the first option is not checked, including when
                            // neither option is.
                            VideoSizeDialog.this.listener.onVideoSizeConfirmed((float) (Float.parseFloat(text) * 7812.5), !((RadioButton) v.getRootView().findViewById(ViewIds.radio_first_option)).isChecked());
                        }
                        AppUtils.hideKeyboard(v.getContext(), v.getRootView().findViewById(ViewIds.edit_size));
                        VideoSizeDialog.this.dismiss();
                    }
                    catch (NumberFormatException nfe)
                    {
                        ((EditText)v.getRootView().findViewById(ViewIds.edit_size)).setError(getString(StringIds.error_invalid_number));
                    }
                }
            }
        });
    }

    /**
     * Clearing the listener drops the reference to the host once the dialog is detached.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        this.listener = null;
    }

    /**
     * Applies the same PlayerListener check as the Context overload, for the Activity form of the
     * callback.
     */
    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof PlayerListener)
        {
            this.listener = (PlayerListener)activity;
        }
        else
        {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
