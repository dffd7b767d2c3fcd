/*
 * Asks for a width and a height in two text fields and, on OK, passes them as integers to the
 * SizeInputListener given through setListener; cancel only closes. It takes no arguments, so the
 * fields start with whatever the layout provides.
 */
package app.dialog;

import app.listener.SizeInputListener;

import app.util.AppUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import res.ViewIds;
import res.LayoutIds;

public class SizeInputDialog extends DialogFragment {

    /**
     * Null until setListener is called; with no listener, OK still validates and closes.
     */
    private SizeInputListener listener = null;

    private void initViews(View view) {
        view.findViewById(ViewIds.btn_ok).setOnClickListener(this::onOkClick);
        view.findViewById(ViewIds.btn_cancel).setOnClickListener(this::onCancelClick);
    }

    private void onOkClick(View view) {
        String width_str, height_str;
        View parentView = view.getRootView();
        width_str = ((EditText)parentView.findViewById(ViewIds.et_width)).getText().toString().trim();
        height_str = ((EditText)parentView.findViewById(ViewIds.et_height)).getText().toString().trim();
        // Empty or non-integer text in either field leaves the dialog open with nothing reported.
        if (width_str.length() > 0 && height_str.length() > 0 && AppUtils.isInteger(width_str) && AppUtils.isInteger(height_str)) {
            int width, height;
            width = Integer.parseInt(width_str);
            height = Integer.parseInt(height_str);
            // Zero or negative values skip the callback yet still reach the dismiss below.
            if (width > 0 && height > 0)
                if (listener != null) {
                    listener.onSizeEntered(width, height);
                }
            dismiss();
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public void setListener(SizeInputListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_size_input, container, false);
        initViews(view);

        return view;
    }
}
