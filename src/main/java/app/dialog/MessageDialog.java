/*
 * Shows a title and message passed as arguments, with one button that opens a store details page
 * for a given package and one that only closes. newInstance packs the three strings into the
 * fragment's arguments. onCreateView inflates the layout and hands it to initViews, which reads
 * the strings back, so the dialog must be created through newInstance rather than the bare
 * constructor.
 */
package app.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import res.ViewIds;
import res.LayoutIds;

public class MessageDialog extends DialogFragment {

    private void initViews(View view) {
        ((TextView)view.findViewById(ViewIds.tv_title)).setText(getArguments().getString("title"));
        ((TextView)view.findViewById(ViewIds.tv_message)).setText(getArguments().getString("message"));
        view.findViewById(ViewIds.btn_open_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the launch is attempted, so it closes even when
                // no activity can handle the intent.
                dismiss();
                try {
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getArguments().getString("share_app_package_name"))));
                } catch (ActivityNotFoundException e) {
                    // No app handles the market scheme on this device.
                }
            }
        });
        view.findViewById(ViewIds.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * The strings go into the arguments Bundle rather than fields, so the fragment framework can
     * hand them back when it recreates the dialog.
     */
    public static MessageDialog newInstance(final String title, final String message, final String share_app_package_name) {
        Bundle args = new Bundle();
        MessageDialog f = new MessageDialog();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("share_app_package_name", share_app_package_name);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.dialog_message, container, false);
        initViews(view);
        return view;
    }
}
