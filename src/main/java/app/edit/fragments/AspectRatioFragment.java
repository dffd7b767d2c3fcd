/*
 * Presents a panel of fixed aspect-ratio labels, a custom-size dialog, and a background section
 * with a horizontal color list and an image button, and turns each choice into a change to one
 * AspectRatioSettings instance that is passed to the host's EditListener.applyAspectRatio. The
 * host activity must implement EditListener, which onAttach enforces, and onDetach drops it, so
 * every callback checks it for null. applySettings pushes external settings into the UI; when the
 * view does not exist yet, it sets settingsPending so that setupViews replays the settings once
 * onCreateView has inflated the layout. selectedTextId tracks the single highlighted ratio label,
 * so each new highlight first turns the previous label back to black.
 */
package app.edit.fragments;

import app.dialog.SizeInputDialog;

import listeners.EditListener;

import app.adapter.ColorAdapter;

import app.helpers.ColorRepository;

import app.project.model.AspectRatioSettings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briderio.videoandimageeditor.activities.EditMediaActivity;

import java.util.ArrayList;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

    /**
     * The fragment is its own click listener, so onClick dispatches every button of the layout by
     * view id and falls back to the view tag for the fixed ratio labels.
     */
    public class AspectRatioFragment extends app.brarovio.PendingRunnableFragment implements View.OnClickListener {

        /**
         * Inflated once and reused. applySettings reads this field rather than getView() so that
         * the replay from setupViews still finds the views; that replay runs inside onCreateView,
         * before the fragment's view is set.
         */
        View contentView;
        /**
         * The single settings object that every UI handler mutates and hands to the listener.
         * onCreate creates it only when it is still null, and applySettings copies into it when it
         * exists instead of replacing it.
         */
        private AspectRatioSettings settings = null;
        /**
         * True when applySettings ran without a view; setupViews then reapplies the stored
         * settings after inflation.
         */
        private boolean settingsPending = false;
        private EditListener listener;
        /**
         * View id of the highlighted ratio label, or 0 when there is none. A value of 0 also marks
         * that no ratio has been picked yet, which makes onClick and onRatioPicked reveal the
         * reset button and the background tab on the first pick.
         */
        private int selectedTextId;

        private void setupRatioList(View view) {
            RecyclerView mFontList = view.findViewById(ViewIds.colorList);

            // The adapter check makes a reused view keep its existing adapter instead of getting a
            // second one.
            if(mFontList.getAdapter() == null) {
                ArrayList dataSet = ColorRepository.getColors();

                mFontList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                mFontList.setAdapter(new ColorAdapter(dataSet, -1, false,
                        new ColorAdapter.ColorAdapterListener() {
                    @Override
                    public void onColorPicked(String value) {
                        // Picking a color while the background type is 125 switches the type to
                        // 124 and shows the off image on the background button.
                        if (settings.backgroundType == 125) {
                            // wir sind zu Color gewechselt.
                            if (contentView != null) {
                                ((ImageButton) contentView.findViewById(ViewIds.backgroundImageButton)).setImageResource(DrawableIds.backgroundImageOff);
                            }
                            settings.backgroundType = 124;
                        }

                        // The listener is called only when the color string differs from
                        // settings.label, so tapping the same color twice triggers one apply with
                        // type 124.
                        if (settings.label == null || !settings.label.equals(value)) {
                            settings.label = value;

                            if (listener != null) {
                                listener.applyAspectRatio(true, settings, 124);
                            }
                        }
                    }
                }));
            }
        }

        private void bindClickListeners(View view) {
            // The custom entry opens a dialog in onClick, while the fixed labels are recognised
            // there only by their non-null tag, whose string becomes the ratio.
            view.findViewById(ViewIds.customRatio).setOnClickListener(this);
            view.findViewById(ViewIds.ratio1x1).setOnClickListener(this);
            view.findViewById(ViewIds.ratio4x5).setOnClickListener(this);
            view.findViewById(ViewIds.ratio16x9).setOnClickListener(this);
            view.findViewById(ViewIds.ratio9x16).setOnClickListener(this);
            view.findViewById(ViewIds.ratio3x4).setOnClickListener(this);
            view.findViewById(ViewIds.ratio4x3).setOnClickListener(this);
            view.findViewById(ViewIds.ratio2x3).setOnClickListener(this);
            view.findViewById(ViewIds.ratio3x2).setOnClickListener(this);
            view.findViewById(ViewIds.ratio2x1).setOnClickListener(this);
            view.findViewById(ViewIds.ratio1x2).setOnClickListener(this); // 1:2
        }

        // this is done when the view is actually created (see OnCreateView)
        private void setupViews(View view) {
            view.findViewById(ViewIds.resetButton).setOnClickListener(this);
            view.findViewById(ViewIds.ratioTab).setOnClickListener(this);
            view.findViewById(ViewIds.backgroundTab).setOnClickListener(this);

            bindClickListeners(view);
            setupRatioList(view);

            view.findViewById(ViewIds.backgroundImageButton).setOnClickListener(this);

            // The replay comes last, after all listeners and the color list exist, because
            // applySettings looks up these same views by id and restores the highlight on them.
            if (this.settingsPending && this.settings != null){
                this.applySettings(this.settings);
            }
        }

        /**
         * Handles a size from the custom dialog. The ratio is stored as "w:h" (for example 7 and 5
         * give "7:5") and sent with type 126, and the previous ratio is kept so it can be put back
         * when there is no view.
         */
        private void onRatioPicked(int w, int h) {
            String aspectRatio = settings.getAspectRatio();

            // Type 0 is the no-ratio state that reset writes, so picking a ratio moves it to 125.
            if (settings.backgroundType == 0) {
                settings.backgroundType = 125;
            }
            settings.setAspectRatio(w + ":" + h);
            boolean hit = false;
            if(listener != null){
                hit = listener.applyAspectRatio(true, settings, 126);
            }

            View view = getView();
            if(view != null) {
                // A previous highlight is cleared; with none, this is the first pick, so the
                // background tab is revealed and the type is set to 125, and the reset button is
                // shown only if hasFewClips allows it.
                if (selectedTextId != 0) {
                    TextView textView = view.findViewById(selectedTextId);
                    textView.setTextColor(Color.parseColor("#000000"));
                } else {
                    if (hasFewClips()) {
                        view.findViewById(ViewIds.resetButton).setVisibility(View.VISIBLE);
                    }
                    settings.backgroundType = 125;
                    view.findViewById(ViewIds.backgroundTab).setVisibility(View.VISIBLE);
                }

                // Only a true result from the listener moves the highlight to the custom label; a
                // ratio like "7:5" has no fixed label of its own.
                if(hit) {
                    selectedTextId = ViewIds.customRatio;
                    ((TextView) view.findViewById(ViewIds.customRatio))
                            .setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.highlight));
                }
            } else {
                settings.setAspectRatio(aspectRatio);
            }
        }

        public static AspectRatioFragment newInstance() {
            return new AspectRatioFragment();
        }

        /**
         * If the view is not created yet, we have to set 'needsRefresh' to true (refresh when view object is created).
         *
         * @param view An already created view from Create-method (1st time display)
         */
        private void markNeedsRefresh(View view) {
            boolean refresh = view == null && getView() == null;
            if (refresh) {
                needsRefresh = true;
            }
        }

        private boolean needsRefresh;

        /**
         * @return True if the host is not an EditMediaActivity or it has fewer than two clips, otherwise false.
         */
        public boolean hasFewClips() {
            // This check gates the reset button: the button is only shown, and onClick only
            // resets, when the host is not an EditMediaActivity or it has fewer than two clips.
            return !(getActivity() instanceof EditMediaActivity) || ((EditMediaActivity) getActivity()).getClips().size() < 2;
        }

        /**
         * Applies the given settings to the UI, e.g. highlights the correct aspect ratio and background type.
         *
         * @param mediaSettings The settings to apply. If null, nothing appears to be highlighted.
         */
        public void applySettings(AspectRatioSettings mediaSettings) {
            // Fields are copied into this fragment's own instance rather than keeping the
            // argument. null resets the settings to defaults.
            if (mediaSettings != null) {
                if(settings == null) {
                    this.settings = new AspectRatioSettings();
                }

                mediaSettings.copyTo(this.settings);
            } else {
                this.settings = new AspectRatioSettings();
            }

            View view = contentView;
            if(view != null) {
                // Un-highlights the previous choice; the one highlighted below replaces it.
                if (selectedTextId != 0) {
                    TextView textView = view.findViewById(this.selectedTextId);
                    textView.setTextColor(Color.parseColor("#000000"));
                    this.selectedTextId = 0;
                }

                // Null settings or type 0 mean no ratio is chosen, so only the ratio panel stays
                // visible and the reset, tab and background views are hidden.
                if (mediaSettings == null || mediaSettings.backgroundType == 0) {
                    view.findViewById(ViewIds.resetButton).setVisibility(View.GONE);
                    view.findViewById(ViewIds.backgroundTab).setVisibility(View.GONE);
                    view.findViewById(ViewIds.backgroundSection).setVisibility(View.GONE);
                    view.findViewById(ViewIds.ratioPanel).setVisibility(View.VISIBLE);
                    view.findViewById(ViewIds.backgroundPanel).setVisibility(View.GONE);
                } else {

                    if (hasFewClips()) {
                        view.findViewById(ViewIds.resetButton).setVisibility(View.VISIBLE);
                    }
                    if(view.findViewById(ViewIds.backgroundTab).getVisibility() != View.VISIBLE) {
                        view.findViewById(ViewIds.backgroundTab).setVisibility(View.VISIBLE);
                    }

                    // Type 125 shows the on image and type 124 the off image; any other non-zero
                    // type leaves the button image unchanged.
                    if (mediaSettings.backgroundType == 125) {
                        ((ImageButton) this.contentView.findViewById(ViewIds.backgroundImageButton)).setImageResource(DrawableIds.backgroundImageOn);
                    } else if (mediaSettings.backgroundType == 124) {
                        ((ImageButton) this.contentView.findViewById(ViewIds.backgroundImageButton)).setImageResource(DrawableIds.backgroundImageOff);
                    }

                    TextView textView;
                    // Each known ratio string highlights its own label, and any other string, such
                    // as "7:5" from the custom dialog, falls through to the custom label.
                    switch (mediaSettings.getAspectRatio()) {
                        case "1:1":
                            textView = this.contentView.findViewById(ViewIds.ratio1x1);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "2:3":
                            textView = this.contentView.findViewById(ViewIds.ratio2x3);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "3:4":
                            textView = this.contentView.findViewById(ViewIds.ratio3x4);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "4:5":
                            textView = this.contentView.findViewById(ViewIds.ratio4x5);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "3:2":
                            textView = this.contentView.findViewById(ViewIds.ratio3x2);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "16:9":
                            textView = this.contentView.findViewById(ViewIds.ratio16x9);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "9:16":
                            textView = this.contentView.findViewById(ViewIds.ratio9x16);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "2:1":
                            textView = this.contentView.findViewById(ViewIds.ratio2x1);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "4:3":
                            textView = this.contentView.findViewById(ViewIds.ratio4x3);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        case "1:2":
                            textView = this.contentView.findViewById(ViewIds.ratio1x2);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                        default:
                            textView = this.contentView.findViewById(ViewIds.customRatio);
                            textView.setTextColor(ContextCompat.getColor(this.contentView.getContext(), ColorIds.highlight));

                            break;
                    }
                    // The highlighted ratio is the shown choice, which a ratio or the reset pressed next replaces.
                    this.selectedTextId = textView.getId();

                    this.settingsPending = false;
                }
            } else {
                // Without a view, the copied settings wait in the settings field until setupViews
                // replays them.
                this.settingsPending = true;
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // A host that does not implement EditListener fails at attach time, so listener is
            // null only after onDetach.
            if (context instanceof EditListener) {
                listener = (EditListener) context;
            } else {
                throw new RuntimeException(context.toString()
                        + " must implement OnFragmentInteractionListener");
            }
        }

        @Override
        public void onClick(View view) {
            // Views are looked up from the window root of the clicked view rather than from
            // contentView.
            View root = view.getRootView();
            // The ratio and background tabs only swap the visibility of the two panels and their
            // sections and change no settings.
            if (view.getId() == ViewIds.ratioTab) {
                root.findViewById(ViewIds.ratioPanel).setVisibility(View.VISIBLE);
                root.findViewById(ViewIds.backgroundPanel).setVisibility(View.GONE);
                root.findViewById(ViewIds.backgroundSection).setVisibility(View.GONE);
                root.findViewById(ViewIds.ratioSection).setVisibility(View.VISIBLE);
            } else if (view.getId() == ViewIds.backgroundTab) {
                root.findViewById(ViewIds.ratioPanel).setVisibility(View.GONE);
                root.findViewById(ViewIds.backgroundPanel).setVisibility(View.VISIBLE);
                root.findViewById(ViewIds.backgroundSection).setVisibility(View.VISIBLE);
                root.findViewById(ViewIds.ratioSection).setVisibility(View.GONE);
            } else if (view.getId() == ViewIds.resetButton) {
                // The button hides itself even when hasFewClips is false; in that case no settings
                // change and the listener is not called.
                view.setVisibility(View.GONE);
                if (hasFewClips()) {
                    // Reset clears the ratio and color and sets type 0, the state that
                    // applySettings treats as no ratio, and then reports it with type -1.
                    settings.setAspectRatio("");
                    settings.label = "";

                    settings.backgroundType = 0;
                    if (selectedTextId != 0) {
                        TextView textView = root.findViewById(selectedTextId);
                        textView.setTextColor(Color.parseColor("#000000"));
                        selectedTextId = 0;
                    }

                    root.findViewById(ViewIds.backgroundTab).setVisibility(View.GONE);
                    root.findViewById(ViewIds.backgroundSection).setVisibility(View.GONE);
                    root.findViewById(ViewIds.ratioPanel).setVisibility(View.VISIBLE);
                    root.findViewById(ViewIds.backgroundPanel).setVisibility(View.GONE);

                    ((ImageButton) contentView.findViewById(ViewIds.backgroundImageButton)).setImageResource(DrawableIds.backgroundImageOn);

                    root.findViewById(ViewIds.ratioSection).setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.applyAspectRatio(true, settings, -1);
                    }
                }
            } else if (view.getId() == ViewIds.backgroundImageButton) {
                ((ImageButton) view).setImageResource(DrawableIds.backgroundImageOn);
                // Choosing the image background clears any color selection in the list; the
                // listener is told only when the type actually changes to 125, with an empty
                // label.
                RecyclerView mFontList = root.findViewById(ViewIds.colorList);
                if(mFontList.getAdapter() != null) {
                    ((ColorAdapter) mFontList.getAdapter()).clearSelection();
                }

                if (settings.backgroundType != 125) {
                    settings.label = "";
                    settings.backgroundType = 125;
                    if (listener != null) {
                        listener.applyAspectRatio(true, settings, 125);
                    }
                }
            } else if (view.getId() == ViewIds.customRatio) {
                // custom aspect ratio, entered in a pop-up
                SizeInputDialog dialog = new SizeInputDialog();
                // The dialog's result arrives later through onRatioPicked, not in this method.
                dialog.setListener((w, h) -> onRatioPicked(w, h));
                dialog.show(getChildFragmentManager(), SizeInputDialog.class.getName());
            } else if (view.getTag() != null) {
                // The old ratio and type are saved so that a rejected change can be rolled back
                // together with the UI that the first pick revealed. Example: with nothing chosen,
                // tapping 16:9 sets type 125 and shows the reset button and the tab; if
                // applyAspectRatio returns false, the ratio and type go back to their old values
                // and both views are hidden again.
                String aspectRatio = settings.getAspectRatio();
                int backgroundType = settings.backgroundType;
                if (selectedTextId == 0) {
                    if (hasFewClips()) {
                        root.findViewById(ViewIds.resetButton).setVisibility(View.VISIBLE);
                    }

                    settings.backgroundType = 125;
                    root.findViewById(ViewIds.backgroundTab).setVisibility(View.VISIBLE);
                }

                // Tapping the ratio that is already active skips the listener and only re-applies
                // the highlight.
                if (settings.getAspectRatio() == null || !settings.getAspectRatio().equals(view.getTag().toString())) {
                    settings.setAspectRatio(view.getTag().toString());
                    if (listener != null) {
                        boolean result = listener.applyAspectRatio(true, settings, 126);
                        if (!result) {
                            settings.setAspectRatio(aspectRatio);
                            if (selectedTextId == 0) {
                                settings.backgroundType = backgroundType;
                                root.findViewById(ViewIds.resetButton).setVisibility(View.GONE);
                                root.findViewById(ViewIds.backgroundTab).setVisibility(View.GONE);
                            }
                            return;
                        }
                    }
                }

                // The previous label is reset to black before the tapped label takes the
                // highlight, so at most one ratio label is highlighted.
                if (selectedTextId != 0) {
                    TextView textView = root.findViewById(selectedTextId);
                    textView.setTextColor(Color.parseColor("#000000"));
                }

                selectedTextId = view.getId();

                if (settings.backgroundType == 0) {
                    settings.backgroundType = 125;
                }

                TextView textView = (TextView) view;
                textView.setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.highlight));
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The settings are created only when null, so settings that applySettings set up
            // before onCreate are kept.
            if(settings == null) {
                this.settings = new AspectRatioSettings();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // The layout is inflated only once; later calls return the same view, with its
            // listeners, adapter and highlight state already in place.
            if(contentView == null) {
                contentView = inflater.inflate(LayoutIds.fragmentAspectRatio, container, false);
                setupViews(contentView);
            }

            // needsRefresh is cleared after each view creation, so the flag acts at most once per
            // set.
            if (this.needsRefresh) {
                markNeedsRefresh(contentView);
                this.needsRefresh = false;
            }

            return contentView;
        }

        @Override
        public void onDetach() {
            super.onDetach();
            // Because the listener is dropped here, every applyAspectRatio call checks it for
            // null.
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
