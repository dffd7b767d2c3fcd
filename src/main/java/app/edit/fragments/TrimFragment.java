/*
 * Keeps two sizes: sourceSize, read from the arguments in onCreate, and videoSize, an editable
 * copy built from it once and changed in place by updateSize and applyAspectRatio. The width and
 * height rows open a ResolutionDialog on the child fragment manager, and its result flows into
 * updateSize. The keep-ratio checkbox rescales through applyAspectRatio, and reset returns to the
 * source size. The size text views serve as the working input for both the dialog and the ratio
 * math.
 */
package app.edit.fragments;

import app.brarovio.PendingRunnableFragment;
import app.constants.IntSize;
import app.dialog.ResolutionDialog;
import app.project.model.VideoSize;
import app.util.AppUtils;

import listeners.EditListener;

import res.LayoutIds;
import res.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

/**
 * Edits the output width and height for a video. It works on its own VideoSize, videoSize, and
 * reports each change to the host's EditListener.
 */
public class TrimFragment extends PendingRunnableFragment {

    /**
     * Inflated once and reused; applyAspectRatio reads the size texts from it.
     */
    View rootView;

    private EditListener listener;


    private VideoSize videoSize;
    /**
     * Source dimensions from the arguments; reset, the dialog and the ratio math all start from
     * them.
     */
    private IntSize sourceSize = null;

    /**
     * Mirrors the checkbox and is handed to the dialog; kept in a field so that a reused view is
     * rechecked in bindViews.
     */
    private boolean keepRatio = false;


    /**
     * Runs on every onCreateView, even when the root view is reused, so texts and listeners are
     * set again from videoSize each time.
     */
    private void bindViews(final View root) {

        root.findViewById(ViewIds.btnReset).setOnClickListener(
                view -> onResetClick(view));

        TextView txtWidth = (TextView) root.findViewById(ViewIds.txtWidth);
        TextView txtHeight = (TextView) root.findViewById(ViewIds.txtHeight);

        // The texts show videoSize, not the source, so edits survive a rebuilt view.
        txtWidth.setText(String.valueOf(this.videoSize.width));
        txtHeight.setText(String.valueOf(this.videoSize.height));

        root.findViewById(ViewIds.layoutWidth).setOnClickListener(
                view -> onWidthClick(view));

        root.findViewById(ViewIds.layoutHeight).setOnClickListener(
                view -> onHeightClick(view));


        ((CheckBox) root.findViewById(ViewIds.chkKeepRatio)).setChecked(this.keepRatio);

        ((CheckBox) root.findViewById(ViewIds.chkKeepRatio)).setOnCheckedChangeListener(
                (CompoundButton.OnCheckedChangeListener) (compoundButton, isChecked) -> onCheckChanged(compoundButton, isChecked));
    }

    private void onResetClick(View view) {
        // With a source size, videoSize is replaced by a fresh object, so the host then receives a
        // different instance; without one, the size is only marked not fixed. The size texts are
        // not rewritten here.
        if (this.sourceSize != null) {
            this.videoSize = new VideoSize(this.sourceSize);
        } else {
            this.videoSize.fixed = false;
        }
        if (this.listener != null) {
            this.listener.onVideoSizeChanged(this.videoSize);
        }
    }

    private void onWidthClick(View view) {
        // Both rows open the same dialog; the window root is passed so the dialog setup can read
        // both texts.
        showSizeDialog(view.getRootView());
    }

    private void onHeightClick(View view) {
        showSizeDialog(view.getRootView());
    }

    private void onCheckChanged(CompoundButton compoundButton, boolean isChecked) {
        this.keepRatio = isChecked;
        // Unchecking only stores the flag; checking rescales at once.
        if (isChecked) applyAspectRatio();
    }

    private void updateSize(int width, int height) {

        // The stored size changes, and fixed becomes true, only while a host is attached; the
        // texts below update either way.
        if (this.listener != null) {

            if (!this.videoSize.fixed) {
                this.videoSize.fixed = true;
            }


            this.videoSize.width = width;
            this.videoSize.height = height;

            this.listener.onVideoSizeChanged(this.videoSize);
        }

        View root = getView();

        if (root != null) {

            // update ui

            TextView txtWidth = (TextView) root.findViewById(ViewIds.txtWidth);
            TextView txtHeight = (TextView) root.findViewById(ViewIds.txtHeight);

            txtWidth.setText(String.valueOf(width));
            txtHeight.setText(String.valueOf(height));
        }
    }


    /**
     * Puts the source size in the arguments under the key that onCreate reads, and onCreate needs
     * it.
     */
    public static TrimFragment newInstance(IntSize size) {

        TrimFragment fragment = new TrimFragment();

        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", size);
        fragment.setArguments(args);

        return fragment;
    }

    public TrimFragment() {


    }

    private void applyAspectRatio() {

        // Needs a view, and width wins. Example: a width of 1280 with a 1920x1080 source gives a
        // height of (int)(1280f*1080/1920) = 720. With no valid width, a height of 480 gives
        // (int)(480f*1920/1080) = 853, truncated. Text that is not an integer counts as 0.
        if (getView() != null) {

            TextView txtWidth = (TextView) rootView.findViewById(ViewIds.txtWidth);

            TextView txtHeight = (TextView) rootView.findViewById(ViewIds.txtHeight);

            int currentWidth = 0;
            int currentHeight = 0;

            if (AppUtils.isInteger(txtWidth.getText().toString().trim())) {
                currentWidth = Integer.parseInt(txtWidth.getText().toString().trim());
            }

            if (AppUtils.isInteger(txtHeight.getText().toString().trim())) {
                currentHeight = Integer.parseInt(txtHeight.getText().toString().trim());
            }

            int newWidth = 0;
            int newHeight = 0;

            if (currentWidth > 0) {
                newWidth = currentWidth;
                newHeight = (int) (((float) currentWidth) * sourceSize.height / sourceSize.width);
            } else if (currentHeight > 0) {
                newHeight = currentHeight;
                newWidth = (int) (((float) currentHeight) * sourceSize.width / sourceSize.height);
            }

            // If both texts are empty or zero, no size comes out and nothing changes.
            if (newWidth > 0 && newHeight > 0) {

                txtWidth.setText(String.valueOf(newWidth));
                txtHeight.setText(String.valueOf(newHeight));


                // As in updateSize, videoSize is edited only while a host is attached.
                if (this.listener != null) {

                    if (!this.videoSize.fixed) {
                        this.videoSize.fixed = true;
                    }

                    this.videoSize.width = newWidth;
                    this.videoSize.height = newHeight;

                    this.listener.onVideoSizeChanged(this.videoSize);
                }
            }
        }
    }

    /*
     * SHOW CUSTOM DIALOG
     */
    private void showSizeDialog(View view) {

        // Starts from the source size; each text that parses as an integer then replaces its
        // dimension, so the dialog opens on the values shown.
        IntSize initSize = new IntSize(this.sourceSize.width, this.sourceSize.height);

        String widthStr = ((TextView) view.findViewById(ViewIds.txtWidth)).getText().toString().trim();
        String heightStr = ((TextView) view.findViewById(ViewIds.txtHeight)).getText().toString().trim();

        if (AppUtils.isInteger(widthStr)) {
            initSize.width = Integer.parseInt(widthStr);
        }

        if (AppUtils.isInteger(heightStr)) {
            initSize.height = Integer.parseInt(heightStr);
        }

        // Create the prompt dialog
        ResolutionDialog dataPromptDialog = ResolutionDialog.newInstance(this.sourceSize, initSize, this.keepRatio);

        // The dialog's result goes to updateSize, which stores it and refreshes the texts.
        dataPromptDialog.setListener(
                (width, height) -> updateSize(width, height));

        dataPromptDialog.show(getChildFragmentManager(),
                ResolutionDialog.class.getName());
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
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Requires the arguments set by newInstance. videoSize is built only once, so edits survive
        // a second onCreate on this instance.
        this.sourceSize = (IntSize) args.getSerializable("IntentData_Video_salon");

        if (this.videoSize == null) {
            this.videoSize = new VideoSize(this.sourceSize);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates only on the first call; later calls return the same view.
        if (this.rootView == null) {

            this.rootView = inflater.inflate(LayoutIds.fragmentVideoSize, container, false);
        }

        bindViews(this.rootView);

        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that updateSize and applyAspectRatio stop editing videoSize once the fragment
        // is detached.
        this.listener = null;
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
