/*
 * Lets the user edit an output width and height, optionally keeping the aspect ratio of an
 * original size, and reports the result to a ResolutionListener. newInstance stores the original
 * size, the starting size and the proportional flag as arguments. initViews reads them back, fills
 * both fields and attaches a watcher to each. When scaling proportionally, typing into one field
 * recomputes the other from the original ratio. OK validates the two fields and calls the listener
 * given through setListener.
 */
package app.dialog;

import app.listener.ResolutionListener;

import app.constants.IntSize;
import app.util.AppUtils;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.briderio.videoandimageeditor.components.SingleListenerEditText;

import res.ViewIds;
import res.LayoutIds;

public class ResolutionDialog extends DialogFragment {

    /**
     * Copied from the arguments in initViews; while true, every integer typed into one field
     * rewrites the other.
     */
    private boolean scaleProportionally = false;
    /**
     * Read from the arguments in initViews; its width and height give the ratio the watchers
     * apply.
     */
    private IntSize originalResolution = null;
    /**
     * May stay null, in which case OK only validates and closes.
     */
    private ResolutionListener listener;

    private void initViews(View view) {
        originalResolution = (IntSize)getArguments().getSerializable("originalResolution");
        scaleProportionally = getArguments().getBoolean("scaleProportionally");

        view.findViewById(ViewIds.btn_ok).setOnClickListener(this::onOkClick);
        view.findViewById(ViewIds.btn_cancel).setOnClickListener(this::onCancelClick);

        SingleListenerEditText width = view.findViewById(ViewIds.et_resolution_width);
        SingleListenerEditText height = view.findViewById(ViewIds.et_resolution_height);
        width.clearTextChangedListeners();
        height.clearTextChangedListeners();
        IntSize initialResolution = (IntSize)getArguments().getSerializable("currentResolution");
        width.setText(String.valueOf(initialResolution.width));
        height.setText(String.valueOf(initialResolution.height));

        // Watchers are attached only after both fields get their starting text, so filling them
        // does not trigger a proportional rewrite.
        width.addTextChangedListener(createTextWatcher(width));
        height.addTextChangedListener(createTextWatcher(height));
    }

    private TextWatcher createTextWatcher(EditText editText) {
        return new EditTextWatcher(editText) {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {
                // Text that is not an integer, including an empty field, is ignored and leaves the
                // other field unchanged.
                if (AppUtils.isInteger(charSequence.toString().trim())) {
                    int value = Integer.parseInt(charSequence.toString().trim());
                    SingleListenerEditText second = null;
                    int newValue = 0;
                    if (scaleProportionally) {
                        if (this.editText.getId() == ViewIds.et_resolution_width) {
                            second = this.editText.getRootView().findViewById(ViewIds.et_resolution_height);
                            // Example: with an original of 1920x1080, typing 1280 as the width
                            // gives (float)1280*1080/1920 = 720 for the height; the int cast drops
                            // any fraction.
                            newValue = (int)((float) value * originalResolution.height / originalResolution.width);
                        } else if (this.editText.getId() == ViewIds.et_resolution_height) {
                            second = this.editText.getRootView().findViewById(ViewIds.et_resolution_width);
                            newValue = (int)((float) value * originalResolution.width / originalResolution.height);
                        }
                        if (second != null) {
                            // The partner's watchers are cleared before its text is set and a
                            // fresh one is added afterwards, so this programmatic change does not
                            // feed back into the field being typed in.
                            second.clearTextChangedListeners();
                            second.setText(String.valueOf(newValue));
                            second.addTextChangedListener(createTextWatcher(second));
                        }
                    }

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    private void onOkClick(View view) {
        String width_str, height_str;
        View parentView = view.getRootView();
        width_str = ((EditText)parentView.findViewById(ViewIds.et_resolution_width)).getText().toString().trim();
        height_str = ((EditText)parentView.findViewById(ViewIds.et_resolution_height)).getText().toString().trim();
        // Both fields must hold integers; otherwise the click does nothing and the dialog stays
        // open.
        if (width_str.length() > 0 && height_str.length() > 0 && AppUtils.isInteger(width_str) && AppUtils.isInteger(height_str)) {
            int width, height;
            width = Integer.parseInt(width_str);
            height = Integer.parseInt(height_str);
            // The listener is called only for two positive values, but dismissal follows any pair
            // of integers, so entering 0 closes the dialog without reporting.
            if (width > 0 && height > 0)
                if (listener != null) {
                    listener.onResolutionSelected(width, height);
                }
            dismiss();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public static ResolutionDialog newInstance(IntSize original, IntSize initial, boolean scaleProportionally) {
        ResolutionDialog f = new ResolutionDialog();
        Bundle args = new Bundle();
        args.putSerializable("originalResolution", original);
        args.putSerializable("currentResolution", initial);
        args.putBoolean("scaleProportionally", scaleProportionally);
        f.setArguments(args);
        return f;
    }

    public void setListener(ResolutionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_resolution, container, false);
        initViews(view);

        return view;
    }

    /**
     * Keeps the field a watcher was made for, so onTextChanged can tell width from height by its
     * id.
     */
    private static abstract class EditTextWatcher implements TextWatcher {
        EditText editText;
        EditTextWatcher(EditText editText) {
            this.editText = editText;
        }
    }
}
