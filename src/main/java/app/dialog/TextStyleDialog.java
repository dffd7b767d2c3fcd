/*
 * Lets the user edit an overlay item's text and style in a full-screen dialog with no dimming.
 * Typed text passes through a single watcher that normalizes it, reports it to the listener and
 * writes it into the item. The toolbar buttons open one tool panel at a time (color, font, opacity
 * or shadow) inside a shared container. Each panel calls back here, and the callback changes the
 * item's style, updates the preview and then notifies the listener. Button state lives in view
 * tags ("selected"/"unselected", "shown"/"hidden"), which the click handlers branch on. A
 * keyboard-height callback sizes the panel container once and decides whether the preview text is
 * shown.
 */
package app.dialog;

import app.constants.EditorConstants;
import app.editor.fragments.ColorPickerFragment;
import app.editor.fragments.FontPickerFragment;
import app.editor.fragments.OpacityFragment;
import app.editor.fragments.TextOptionFragment;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.PrefsStore;

import model.Animation;
import app.overlay.OverlayItem;
import text.TextStyle;

import fonts.FontLoader;
import ui.ViewUtil;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

public class TextStyleDialog extends DialogFragment
            implements ColorPickerFragment.OnColorSelectedListener,
                        FontPickerFragment.OnFontSelectedListener,
                        OpacityFragment.OnOpacityChangedListener,
                        TextOptionFragment.OnTextOptionSelectedListener{

    /**
     * Set only in newInstance and cleared in onDetach. It is not written to the saved bundle, so
     * after the system recreates the dialog it stays null and every callback behind a null check
     * is skipped.
     */
    private Listener listener;
    /**
     * The overlay being edited. Style callbacks change its TextStyle in place before notifying the
     * listener, and onSaveInstanceState stores it under the same key that newInstance uses.
     */
    private OverlayItem item;
    /**
     * Built lazily by getTextWatcher so that every add and remove call refers to one instance;
     * removing a different instance would leave the attached watcher in place.
     */
    private TextWatcher textWatcher;
    private TextView previewText;
    private EditText editText;
    /**
     * Each panel is created on its first show and reused afterwards, so it keeps the values it was
     * built with. The color panel is the exception: it gets its selected color refreshed on every
     * show.
     */
    private ColorPickerFragment colorPanel;
    private FontPickerFragment fontPanel;
    private OpacityFragment opacityPanel;

    private TextOptionFragment shadowPanel;
    /**
     * Set by updatePreviewSize from the item's bottom offset. Every preview update in the dialog
     * checks it first, so a hidden preview is never restyled.
     */
    private boolean previewVisible = true;
    /**
     * Assigned in openKeyboardPanel, after that method's delay, and handed to the shadow panel
     * when that panel is first created.
     */
    private boolean rtl = false;

    /**
     * TextWatcher which will monitor text changes and notify item
     */
    private TextWatcher getTextWatcher(){
        // Created on first use and cached, so repeated add/remove pairs in setEditorText and
        // updatePreviewSize always act on the same watcher.
        if(textWatcher == null){
            textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Do nothing
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    // Do nothing
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String text = editable.toString();
                    // The item and preview change only while a listener is attached; with a null
                    // listener, edits stay in the field alone.
                    if(listener != null){
                        // Strips a leading bar: "|abc" becomes "abc", while a lone "|" and an
                        // empty field both become "|". This means the listener and item never
                        // receive an empty string.
                        if(text.startsWith("|")){
                            if(text.length() > 1){
                                text = text.substring(1);
                            } else {
                                text = "|";
                            }
                        } else if(text.length() == 0){
                            text = "|";
                        }
                        // Update model
                        listener.onTextChanged(item.id, text);
                        // The listener is notified first, then the item's text is replaced with
                        // the same normalized value.
                        item.setText(text);
                        // Update preview if available
                        if(previewVisible){
                            previewText.setText(text);
                        }
                    }
                }
            };
        }
        return textWatcher;
    }

    /**
     * Create new instance of the dialog
     */
    public static TextStyleDialog newInstance(OverlayItem model, Listener listener) {
        // The listener is stored directly on the instance, while the item goes into the arguments
        // under the key that onCreate, onViewCreated and onSaveInstanceState also use.
        TextStyleDialog dialog = new TextStyleDialog();
        dialog.listener = listener;
        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", model);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the item written by onSaveInstanceState; onViewCreated then replaces it from
        // the arguments whenever arguments exist.
        if (savedInstanceState != null) {
            item = (OverlayItem) savedInstanceState.getSerializable("IntentData_Video_salon");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.dialog_text_style, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar and makes the window background transparent, so only the inflated
        // layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if(window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // The size is applied in onStart, once the dialog window exists, to stretch it to
                // full screen; a dim amount of zero leaves the content behind it undimmed.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                WindowManager.LayoutParams params = window.getAttributes();
                window.setDimAmount(0f);
                window.setAttributes(params);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Everything below dereferences item, so the dialog needs either arguments or a
            // restored item at this point.
            item = (OverlayItem) bundle.getSerializable("IntentData_Video_salon");
        }

        // The editor and preview views are kept in fields because the watcher, panel callbacks and
        // layout helpers all update them later.
        editText = view.findViewById(ViewIds.textInput);
        previewText = view.findViewById(ViewIds.textPreview);

        // Show previous text
        setEditorText(item.getText());

        view.findViewById(ViewIds.btnDone).setOnClickListener(
                v -> onDoneClick(v));
        view.findViewById(ViewIds.btnClose).setOnClickListener(
                v -> onCloseClick(v));

        // Fires on keyboard changes with the height the keyboard covers; that height decides how
        // tall the tool panels are and whether the preview fits.
        ViewUtil.setKeyboardVisibilityListener(view,
                new ViewUtil.KeyboardHeightListener() {
            @Override
            public void onKeyboardChanged(boolean visible, int overlayHeight) {
                // Skips calls that arrive after the view is gone and those with no positive
                // height, such as the keyboard closing.
                if(getView() == null || overlayHeight <= 0)
                {
                    return;
                }
                // The tag on the panel container marks the height as applied, so only the first
                // positive keyboard height sizes it and later changes are ignored.
                if(getView().findViewById(ViewIds.colorPagerLayout).getTag() != null){
                    return; // We have already handled this
                }
                // Keep track of overlay height
                getView().findViewById(ViewIds.colorPagerLayout).setTag("heightAssigned");
                // The panel container takes the keyboard's height, so a tool panel opened in place
                // of the keyboard fills the same area.
                getView().findViewById(ViewIds.colorPagerLayout).getLayoutParams().height = overlayHeight;

                // Store current overlay height in tag so the layout listener can read it
                View previewContainer = getView().findViewById(ViewIds.containerPreview);
                // The height is kept in a view tag because the layout listener below reads it back
                // from the view rather than from this callback.
                previewContainer.setTag(overlayHeight);

                // Example: with a keyboard height of 800 and a toolbar of 120, updatePreviewSize
                // receives 920.
                int previewContainerHeight =
                        getView().findViewById(ViewIds.containerToolbar).getHeight();

                // If already measured, set the size
                if(previewContainerHeight > 0) {
                    updatePreviewSize(overlayHeight + previewContainerHeight);
                } else {
                    // Register a listener to get updated dimensions
                    previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    View previewContainer =
                                            getView().findViewById(ViewIds.containerPreview);
                                    int overlayHeight = (Integer) previewContainer.getTag();
                                    // The listener removes itself on its first call, so the
                                    // preview size is computed only once.
                                    previewContainer.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                    updatePreviewSize(overlayHeight +
                                            getView().findViewById(ViewIds.containerToolbar).getHeight());
                                }
                            });
                }
            }
        });

        // Styling controls
        // Show/hide keyboard
        view.findViewById(ViewIds.btnToggleKeyboard).setOnClickListener(
                v -> onToggleKeyboardClick(v));

        // Apply the shadow layer click if shadow layer adjustment is available.
        if(item.duration > 0L) {
            // The shadow button works only for items with a positive duration. Otherwise it is
            // hidden, and the hint check below, which tests its visibility, then keeps the
            // indicator off as well.
            view.findViewById(ViewIds.btnShadow).setOnClickListener(
                    v -> onShadowClick(v));
        } else {
            view.findViewById(ViewIds.btnShadow).setVisibility(View.GONE);
        }

        view.findViewById(ViewIds.btnTextColor).setOnClickListener(
                v -> onTextColorClick(v));
        view.findViewById(ViewIds.btnBackgroundColor).setOnClickListener(
                v -> onBackgroundColorClick(v));
        view.findViewById(ViewIds.btnTextSizeUp).setOnClickListener(
                v -> onSizeUpClick(v));
        view.findViewById(ViewIds.btnTextSizeDown).setOnClickListener(
                v -> onSizeDownClick(v));
        view.findViewById(ViewIds.btnTextFont).setOnClickListener(
                v -> onFontClick(v));
        view.findViewById(ViewIds.btnOpacity).setOnClickListener(
                v -> onOpacityClick(v));

        // The keyboard opens 200 ms later through the button's message queue. openKeyboardPanel
        // checks getView again because the dialog may already be gone by then.
        view.findViewById(ViewIds.btnToggleKeyboard).postDelayed(
                () -> openKeyboardPanel(), 200L);

        // Check if we can show the shadow indicator
        if(((Integer)PrefsStore.getValue(
                "PreferenceTotalVideosConverted", 0)).intValue() > 0) {
            // The hint shows only when the stored counter is above zero, the hint has not been
            // seen and the shadow button is visible.
            if(!(Boolean)PrefsStore.getValue(EditorConstants.PrefKeys.SHADOW_HINT_SEEN, Boolean.FALSE) &&
                    view.findViewById(ViewIds.btnShadow).getVisibility() == View.VISIBLE){
                view.findViewById(ViewIds.shadowHintIndicator).setVisibility(View.VISIBLE);
            }
        } else {
            // No videos converted yet, so the hint is marked as seen
            PrefsStore.putValue(EditorConstants.PrefKeys.SHADOW_HINT_SEEN, Boolean.TRUE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outstate){
        super.onSaveInstanceState(outstate);
        // Saved under the same key the arguments use, so onCreate can read it back after
        // recreation.
        outstate.putSerializable("IntentData_Video_salon", item);
    }

    /**
     * Handle detaching from listener on detach.
     */
    @Override
    public void onDetach() {
        // Cleared before super.onDetach so that panel callbacks arriving afterwards skip the
        // listener.
        listener = null;
        super.onDetach();
    }

    /**
     * Show the preview if the item's offset lies within the covered height
     * (overlay height plus toolbar height).
     */
    private void updatePreviewSize(int totalSize){
        // With a total of 920, an offset of 500 shows the preview; an offset of 0, or of 920 or
        // more, hides it.
        int offset = item.bottomOffset;
        if(offset > 0 && offset < totalSize) {
            previewVisible = true;

            // Update the useful properties
            previewText.setVisibility(View.VISIBLE);
            TextStyle style = item.getStyle();

            // Update preview
            Typeface typeface = FontLoader.getTypeface(
                    previewText.getContext(), style.getFontName());
            previewText.setTypeface(typeface);
            previewText.setTextSize(style.getTextSize());
            previewText.setTextColor(style.getTextColor());
            previewText.setBackgroundColor(style.getBackgroundColor());
            // Maps the 0–255 alpha to the view's 0–1 range; for example, 128 becomes about 0.50.
            previewText.setAlpha((float)(1d * style.getAlpha() / 255d));
            previewText.setText(item.getText());

            // Reset the editor text without notifying the text watcher
            editText.removeTextChangedListener(getTextWatcher());
            setEditorText(item.getText());
        } else {
            previewVisible = false;
            previewText.setVisibility(View.GONE);
        }
    }

    /**
     * Set the editor text while moving cursor to end of text
     */
    private void setEditorText(String text){
        // setText runs right away, while the cursor move and watcher attachment are posted. Text
        // set here is therefore not reported, and only later user edits reach afterTextChanged.
        editText.setText(text);
        editText.post(() -> moveCursorToEnd());
    }

    /**
     * Move the cursor to end of text and set text change listener
     */
    private void moveCursorToEnd(){
        if(editText != null) {
            // Placing both selection ends at the text length puts the caret after the last
            // character; for "Hello" it lands at 5.
            Selection.setSelection(editText.getText(), editText.length());
            editText.addTextChangedListener(getTextWatcher());
        }
    }

    /**
     * Handle done button click
     */
    private void onDoneClick(View view){
        if(listener != null){
            // The item, with every edit already applied, goes to the listener before the keyboard
            // is hidden and the dialog dismissed.
            listener.onEditFinished(item);
        }
        setKeyboardVisible(false);
        dismiss();
    }

    /**
     * Handle close button click
     */
    private void onCloseClick(View view){

        // Follows the same steps as the done button: the edited item is reported, the keyboard is
        // hidden and the dialog closes.
        if(listener != null){
            listener.onEditFinished(item);
        }
        setKeyboardVisible(false);
        dismiss();
    }

    /**
     * Open the keyboard panel and store whether the current locale
     * is supported.
     */
    private void openKeyboardPanel(){
        if(getView() != null) {
            setKeyboardVisible(true);
            // Each time the keyboard panel opens, the result of isSupportedLanguage is kept in rtl
            // and also written to preferences.
            rtl = AppUtils.isSupportedLanguage(getView().getContext());
            PrefsStore.putValue(
                    "PrefrenceIsCurrentLocaleValidForDrawTextFilter", rtl);
        }
    }

    /**
     * Handle keyboard visibility change on button click
     */
    private void onToggleKeyboardClick(View v){
        // The tag is written by setKeyboardVisible. When it is "hidden", every panel is closed
        // with the controls re-anchored at the bottom before the keyboard is shown.
        if(v.getTag().equals("hidden")){

            setColorPanelVisible(true); // This method will adjust layout if needed
            setFontPanelVisible(false, true);
            setOpacityPanelVisible(false, true);
            setShadowPanelVisible(false, true);

            if(previewVisible) {
                previewText.setVisibility(View.VISIBLE);
            }
            setKeyboardVisible(true);
        } else if(v.getTag().equals("shown")){
            // When it is "shown", the keyboard and preview are hidden and no panel is opened, so
            // the controls keep their current anchoring.
            setKeyboardVisible(false);
            previewText.setVisibility(View.GONE);
        }
    }

    /**
     * Handle shadow toggle click
     */
    private void onShadowClick(View v){
        // A selected shadow button closes its panel and re-anchors the controls at the bottom.
        if(v.getTag().equals("selected")){
            setShadowPanelVisible(false, true);
        } else if(v.getTag().equals("unselected")){
            // The other panels close without re-anchoring because the shadow panel takes the
            // container immediately afterwards.
            setColorPanelVisible(false);
            setOpacityPanelVisible(false, false);
            setFontPanelVisible(false, false);
            setShadowPanelVisible(true, false);
            v.getRootView().findViewById(ViewIds.shadowHintIndicator)
                    .setVisibility(View.GONE);
            // Opening the shadow panel counts as seeing the hint, so the indicator is hidden and
            // the seen flag is stored.
            PrefsStore.putValue(EditorConstants.PrefKeys.SHADOW_HINT_SEEN, Boolean.TRUE);
        }
    }

    /**
     * Handle text color click
     */
    private void onTextColorClick(View v){
        // Clicking the active text-color button closes the color panel, because
        // setColorPanelVisible always hides it. An inactive button switches the panel into
        // text-color mode.
        if(v.getTag().equals("selected")){
            setColorPanelVisible(true);
        } else if(v.getTag().equals("unselected")){
            setFontPanelVisible(false, false);
            setOpacityPanelVisible(false, false);
            setShadowPanelVisible(false, false);
            showColorPanel(true, false, false);
        }
    }

    /**
     * Handle background color click
     */
    private void onBackgroundColorClick(View v){
        // Works like the text-color button, except that the panel opens in background mode (change
        // set to true).
        if(v.getTag().equals("selected")){
            setColorPanelVisible(true);
        } else if(v.getTag().equals("unselected")){
            setFontPanelVisible(false, false);
            setOpacityPanelVisible(false, false);
            setShadowPanelVisible(false, false);
            showColorPanel(true, false, true);
        }
    }

    /**
     * Increase size of text
     */
    private void onSizeUpClick(View v){
        // The size is read before the listener call, and the preview shows that value plus one
        // without reading the style again.
        float size = item.getStyle().getTextSize();
        if(listener != null){
            listener.onTextSizeIncreased(item.id);
        }
        if(previewVisible) {
            previewText.setTextSize(size + 1);
        }
    }

    /**
     * Decrease size of text
     */
    private void onSizeDownClick(View v){
        float size = item.getStyle().getTextSize();
        if(listener != null){
            listener.onTextSizeDecreased(item.id);
        }
        if(previewVisible) {
            // Example: at size 1.0, 1.0 − 1 is below 0.01, so the preview keeps its size even
            // though the listener was still called.
            if (size - 1 >= 0.01f) {
                previewText.setTextSize(size - 1);
            }
        }
    }

    /**
     * Handle text font click
     */
    private void onFontClick(View v){
        // A selected font button closes its panel with the layout re-anchored; an unselected one
        // closes the other panels without re-anchoring and opens the font picker.
        if(v.getTag().equals("selected")){
            setFontPanelVisible(false, true);
        } else if(v.getTag().equals("unselected")){
            setColorPanelVisible(false);
            setOpacityPanelVisible(false, false);
            setShadowPanelVisible(false, false);
            setFontPanelVisible(true, false);
        }
    }

    /**
     * Handle opacity click
     */
    private void onOpacityClick(View v){
        // Follows the same open/close pattern as the font button, but for the opacity panel.
        if(v.getTag().equals("selected")){
            setOpacityPanelVisible(false, true);
        } else if(v.getTag().equals("unselected")){
            setColorPanelVisible(false);
            setFontPanelVisible(false, false);
            setShadowPanelVisible(false, false);
            setOpacityPanelVisible(true, false);
        }
    }

    /**
     * Update color panel visibility. The panel edits the text color or, when
     * change is set, the background color. The fragment is reused once created.
     */
    private void showColorPanel(boolean visible, boolean rethemeBackgroundColor, boolean change){
        if(getView() != null) {
            if (visible) {
                setKeyboardVisible(false);
                // Auto adjust the controls position and visibility
                adjustPreviewLayout(false, getView());

                // Which color is currently active. Show color for initial state.
                String color = "";
                // Only the low 24 bits are formatted, so the alpha is dropped: 0xFF336699 becomes
                // "#336699".
                if(!change){
                    // Set the text color
                    color = String.format("#%06X",
                            (0xFFFFFF & item.getStyle().getTextColor()));
                } else {
                    // Set the background color
                    int rgb = item.getStyle().getBackgroundColor();
                    // A transparent background (Color.TRANSPARENT, which is 0) leaves the color as
                    // an empty string for the picker.
                    if(rgb != Color.TRANSPARENT) {
                        color = String.format("#%06X", (0xFFFFFF & rgb));
                    }
                }

                // The first show builds the panel with the color and mode; later shows reuse it
                // and only update its selected color and mode.
                if(colorPanel == null) {
                    colorPanel = ColorPickerFragment.newInstance(color, change);
                    colorPanel.listener = this;
                } else {
                    colorPanel.setSelectedColor(color, change);
                }

                FragmentTransaction transaction = getChildFragmentManager()
                        .beginTransaction();
                // Replace swaps out whatever panel currently sits in the shared container, so only
                // one tool panel is ever shown.
                transaction.replace(ViewIds.colorPagerLayout, colorPanel, ColorPickerFragment.class.getName());
                transaction.commit();
                // In each mode exactly one of the two color buttons is tagged "selected". The
                // click handlers read these tags to decide between closing and switching.
                getView().findViewById(ViewIds.btnBackgroundColor)
                        .setTag(change ? "selected" : "unselected");
                ((ImageButton)getView().findViewById(ViewIds.btnBackgroundColor))
                        .setImageResource(change?
                                DrawableIds.ic_format_color_24dp_selected :
                                DrawableIds.ic_format_color_24dp);

                getView().findViewById(ViewIds.btnTextColor)
                        .setTag(!change ? "selected" : "unselected");
                ((ImageButton)getView().findViewById(ViewIds.btnTextColor))
                        .setImageResource(!change ?
                                DrawableIds.ic_format_letter_color_24dp_selected :
                                DrawableIds.ic_format_letter_color_24dp);

            } else {
                // The panel is removed only if it was ever created.
                if(colorPanel != null){
                    FragmentTransaction transaction = getChildFragmentManager()
                            .beginTransaction();
                    transaction.remove(colorPanel);
                    transaction.commit();
                }

                // Re-anchoring hides the container and preview and pins the controls to the
                // bottom. Callers pass false when another panel is about to take the container.
                if(rethemeBackgroundColor) {
                    // Auto adjust the controls position and visibility
                    adjustPreviewLayout(true, getView());
                }

                // Update toggle button views
                if(getView().findViewById(ViewIds.btnBackgroundColor).getTag().equals("selected")){
                    // Tags and icons are reset only on a button that is currently selected.
                    getView().findViewById(ViewIds.btnBackgroundColor).setTag("unselected");
                    ((ImageButton)getView().findViewById(ViewIds.btnBackgroundColor))
                            .setImageResource(DrawableIds.ic_format_color_24dp);
                }
                if(getView().findViewById(ViewIds.btnTextColor).getTag().equals("selected")) {
                    getView().findViewById(ViewIds.btnTextColor).setTag("unselected");
                    ((ImageButton)getView().findViewById(ViewIds.btnTextColor))
                            .setImageResource(DrawableIds.ic_format_letter_color_24dp);
                }
            }
        }
    }

    /**
     * Hide the color panel; the flag tells whether the layout is adjusted
     */
    private void setColorPanelVisible(boolean visible){
        // Never shows the panel; showing always goes through showColorPanel directly with a mode
        // flag.
        showColorPanel(false, visible, false);
    }

    /**
     * Set font panel visibility. The fragment is reused once created.
     */
    private void setFontPanelVisible(boolean visible, boolean rethemeBackgroundColor){
        if(getView() != null) {
            if (visible) {
                // Auto adjust the controls position and visibility
                setKeyboardVisible(false);
                adjustPreviewLayout(false, getView());

                // Built once with the font name and cache state from the first open; later opens
                // reuse it unchanged.
                if (fontPanel == null) {
                    // Check if cache is empty
                    boolean cacheEmpty = AppUtils2.isCacheEmpty();

                    // Create a new font picker
                    fontPanel = FontPickerFragment.newInstance(
                            item.getStyle().getFontName(), cacheEmpty);
                    fontPanel.listener = this;
                }
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // Uses the same container as every other panel, so it replaces any panel already
                // open.
                transaction.replace(ViewIds.colorPagerLayout, fontPanel, FontPickerFragment.class.getName());
                transaction.commit();
                if(previewVisible) {
                    previewText.setVisibility(View.VISIBLE);
                }
                // The "selected" tag makes the next font click close this panel.
                getView().findViewById(ViewIds.btnTextFont).setTag("selected");
                ((ImageButton)getView().findViewById(ViewIds.btnTextFont)).setImageResource(DrawableIds.ic_format_font_24dp_selected);
            } else {
                if(fontPanel != null){
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(fontPanel);
                    transaction.commit();
                }
                if(rethemeBackgroundColor) {
                    // Auto adjust the controls position and visibility
                    adjustPreviewLayout(true, getView());
                }
                getView().findViewById(ViewIds.btnTextFont).setTag("unselected");
                ((ImageButton)getView().findViewById(ViewIds.btnTextFont)).setImageResource(DrawableIds.ic_format_font_24dp);
            }
        }
    }

    /**
     * Adjust the controls layout based on whether a tool panel is shown or not.
     */
    private void adjustPreviewLayout(boolean limitHeight, View rootView){
        // The controls container's layout params are changed in place, switching its anchor
        // between the parent bottom and the top of the panel container.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)rootView
                .findViewById(ViewIds.containerControls).getLayoutParams();
        // When no panel is shown, the preview and panel container are hidden and the controls are
        // pinned to the bottom.
        if(limitHeight){
            previewText.setVisibility(View.GONE);
            rootView.findViewById(ViewIds.colorPagerLayout).setVisibility(View.GONE);

            // Now it will be anchored to bottom as the panel is not visible
            params.removeRule(RelativeLayout.ABOVE);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        } else {
            // When a panel is shown, the container becomes visible and the controls sit above it;
            // the preview is shown again only if updatePreviewSize allowed it.
            if(previewVisible){
                previewText.setVisibility(View.VISIBLE);
            }
            rootView.findViewById(ViewIds.colorPagerLayout).setVisibility(View.VISIBLE);

            // Now it will be anchored above the panel container
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ABOVE, ViewIds.colorPagerLayout);
        }
    }

    /**
     * Set shadow panel visibility. The panel is created for the current item.
     */
    private void setShadowPanelVisible(boolean visible, boolean rethemeBackgroundColor){
        if(getView() != null) {
            if (visible) {
                // Auto adjust the controls position and visibility
                setKeyboardVisible(false);
                adjustPreviewLayout(false, getView());

                // Built with the item and the rtl value from the first open. If that happens
                // before openKeyboardPanel has run, rtl is still false.
                if (shadowPanel == null) {
                    // Create a new option picker
                    shadowPanel = TextOptionFragment.newInstance(item, rtl);
                    shadowPanel.listener = this;
                }
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(ViewIds.colorPagerLayout, shadowPanel, FontPickerFragment.class.getName());
                transaction.commit();

                // Selected and unselected states are shown with up and down arrow icons.
                getView().findViewById(ViewIds.btnShadow).setTag("selected");
                ((ImageButton)getView().findViewById(ViewIds.btnShadow)).setImageResource(DrawableIds.ic_keyboard_arrow_up_24dp);
            } else {
                if (shadowPanel != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(shadowPanel);
                    transaction.commit();
                }
                if (rethemeBackgroundColor) {
                    // Auto adjust the controls position and visibility
                    adjustPreviewLayout(true, getView());
                }
                getView().findViewById(ViewIds.btnShadow).setTag("unselected");
                ((ImageButton)getView().findViewById(ViewIds.btnShadow)).setImageResource(DrawableIds.ic_keyboard_arrow_down_24dp);
            }
        }
    }

    /**
     * Set opacity panel visibility
     */
    private void setOpacityPanelVisible(boolean visible, boolean rethemeBackgroundColor){
        if(getView() != null) {
            if (visible) {
                // Auto adjust the controls position and visibility
                setKeyboardVisible(false);
                adjustPreviewLayout(false, getView());

                // Built with the item's alpha from the first open; later opens reuse the panel as
                // it is.
                if (opacityPanel == null) {
                    opacityPanel = OpacityFragment.newInstance(item.getStyle().getAlpha());
                    opacityPanel.listener = this;
                }

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(ViewIds.colorPagerLayout, opacityPanel, OpacityFragment.class.getName());
                transaction.commit();

                getView().findViewById(ViewIds.btnOpacity).setTag("selected");
                ((ImageButton)getView().findViewById(ViewIds.btnOpacity)).setImageResource(DrawableIds.ic_opacity_24dp_selected);
            } else {
                if (opacityPanel != null) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    transaction.remove(opacityPanel);
                    transaction.commit();
                }

                if (rethemeBackgroundColor) {
                    // Auto adjust the controls position and visibility
                    adjustPreviewLayout(true, getView());
                }

                getView().findViewById(ViewIds.btnOpacity).setTag("unselected");
                ((ImageButton)getView().findViewById(ViewIds.btnOpacity)).setImageResource(DrawableIds.ic_opacity_24dp);
            }
        }
    }

    /**
     * Set the keyboard visibility
     */
    private void setKeyboardVisible(boolean visible){
        if(getView() != null) {
            if (visible) {
                // Show keyboard for the edit field
                adjustPreviewLayout(true, getView());
                if(previewVisible) {
                    previewText.setVisibility(View.VISIBLE);
                }
                ViewUtil.showKeyboard(getView().getContext(), editText);
                // The tag records keyboard state for onToggleKeyboardClick to branch on.
                getView().findViewById(ViewIds.btnToggleKeyboard).setTag("shown");
                ((ImageButton) getView().findViewById(ViewIds.btnToggleKeyboard)).setImageResource(DrawableIds.ic_keyboard_hide_24dp);
            } else {
                AppUtils.hideKeyboard(getView().getContext(), editText);
                getView().findViewById(ViewIds.btnToggleKeyboard).setTag("hidden");
                ((ImageButton) getView().findViewById(ViewIds.btnToggleKeyboard)).setImageResource(DrawableIds.ic_keyboard_show_24dp);
            }
        }
    }

    @Override
    public void onFontSelected(Typeface typeface, String fontIdentifier) {
        // Update model with new font if not an action item
        if(!fontIdentifier.equals("watch_video") &&
                !fontIdentifier.equals("add_more_fonts")) {

            // The two action identifiers skip the model and preview update, but they are still
            // forwarded to the listener below.
            item.getStyle().setFontName(fontIdentifier);
            // Update typeface
            if(previewVisible) {
                previewText.setTypeface(typeface);
            }
        }
        if(listener != null){
            listener.onFontChanged(item.id, typeface, fontIdentifier);
        }
    }

    @Override
    public void onColorSelected(String colorCode, boolean changeBackground) {
        // Update model and preview
        if(changeBackground) {
            // Color.parseColor throws IllegalArgumentException for a code it cannot parse. The
            // model changes before the listener is told.
            item.getStyle().setBackgroundColor(
                    Color.parseColor(colorCode));
            if(previewVisible) {
                previewText.setBackgroundColor(item.getStyle().getBackgroundColor());
            }
        } else {
            item.getStyle().setTextColor(
                    Color.parseColor(colorCode));
            if(previewVisible) {
                previewText.setTextColor(item.getStyle().getTextColor());
            }
        }
        if(listener != null){
            listener.onColorChanged(item.id, colorCode, changeBackground);
        }
    }

    @Override
    public void onOptionSelected(Animation option) {
        // The item's animation is replaced directly, then the listener receives the same option.
        item.animation = option;
        if(listener != null){
            listener.onEffectChanged(item.id, option);
        }
    }

    @Override
    public void dismiss() {
        // Only passes the call on to the parent implementation.
        super.dismiss();
    }

    @Override
    public void onOpacityChanged(int opacity) {
        // The value is stored as given, while the preview maps 0–255 to 0–1; for example, 255
        // becomes 1.0.
        item.getStyle().setAlpha(opacity);
        if(previewVisible) {
            previewText.setAlpha((float) (1d * opacity / 255d));
        }
        if(listener != null){
            listener.onOpacityChanged(item.id, opacity);
        }
    }

    /**
     * Methods implemented by activities for interaction events from
     * this dialog.
     */
    public interface Listener {

        /**
         * Every callback names the item by its id except onEditFinished, which receives the whole
         * item.
         */
        void onTextChanged(int id, String text);
        void onTextSizeIncreased(int id);
        void onTextSizeDecreased(int id);
        void onColorChanged(int id, String colorCode, boolean background);
        void onEffectChanged(int id, Animation animation);
        void onFontChanged(int id, Typeface font, String fontIdentifier);
        void onOpacityChanged(int id, int opacity);
        void onEditFinished(OverlayItem model);
    }
}
