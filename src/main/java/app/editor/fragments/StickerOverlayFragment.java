/*
 * Hosts video, image, GIF and text sticker views in a FrameLayout over the edited media and
 * reports their edits to the activity through EditListener, using integer action codes. Models
 * added while no activity is attached are queued and placed once the container has been laid out.
 * selectedModelId tracks the single active sticker, and selectSticker, onStickerRemoved and
 * setStickerSelectable keep it in step with each view's active state. The host's playback, timing
 * and effect changes are broadcast to every sticker view, and getStickerModels collects the
 * updated models back. Text stickers open a TextStyleDialog whose callbacks find the view by model
 * id, apply the change and often notify the host.
 */
package app.editor.fragments;

import app.brarovio.PendingRunnableFragment;
import app.constants.EditFile;
import app.constants.EditorConstants;
import app.dialog.TextStyleDialog;
import app.util.DialogUtils;

import com.briderio.videoandimageeditor.activities.EditMediaActivity;
import com.briderio.videoandimageeditor.components.sticker.AbstractStickerView;
import com.briderio.videoandimageeditor.components.sticker.GifSticker;
import com.briderio.videoandimageeditor.components.sticker.ImageSticker;
import com.briderio.videoandimageeditor.components.sticker.TextSticker;
import com.briderio.videoandimageeditor.components.sticker.VideoSticker;

import model.Animation;
import app.sticker.ImageStickerModel;
import app.sticker.StickerModel;
import app.overlay.OverlayItem;
import media.MediaInfo;
import media.MediaItem;
import listeners.EditListener;
import app.listeners.StickerListener;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;

import fonts.FontLoader;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

public class StickerOverlayFragment extends PendingRunnableFragment implements StickerListener, TextStyleDialog.Listener {

    /**
     * Filled by addStickerView while getActivity() is null; drained and cleared by
     * addPendingStickers.
     */
    private final ArrayList<StickerModel> pendingStickers= new ArrayList<>();
    /**
     * Holds the dialog most recently opened by showTextDialog so that onFontChanged can dismiss
     * it.
     */
    private TextStyleDialog textDialog;
    private boolean stickerSelectable=false;
    /**
     * Model id of the active sticker. selectSticker treats 0 as nothing selected.
     */
    private int selectedModelId=0;
    private FrameLayout stickerContainer;
    /**
     * Starts from the arguments and is replaced by setMode. It is compared with 73 and
     * MODE_ADD_TEXT to pick action codes and activation.
     */
    private int mode;


    /**
     * addStickerView reads the duration under this key and treats -1 as 0.
     */
    public static StickerOverlayFragment newInstance(long duration, int mode) {
        Bundle args = new Bundle();
        args.putLong("durationOfBaseMedia", duration);
        args.putInt("currentSelectedMode", mode);
        StickerOverlayFragment fragment = new StickerOverlayFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_sticker_overlay, container, false);
        // Relies on the arguments set by newInstance being present.
        mode = getArguments().getInt("currentSelectedMode");

        stickerContainer = view.findViewById(ViewIds.sticker_container);

        // Stickers added before layout are placed once the container has a size
        if (stickerContainer.getWidth() == 0) {
            stickerContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener unregisters itself, so the pending stickers are added only on
                    // the first layout pass.
                    if (stickerContainer.getViewTreeObserver().isAlive()) {
                        stickerContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    addPendingStickers();
                }
            });
        } else {
            addPendingStickers();
        }
        return view;
    }

    /**
     * The activity check comes first, so addStickerView never queues back into the list being
     * iterated here. The list is cleared only after every queued model has been added; without an
     * activity it stays queued.
     */
    private void addPendingStickers(){
        EditMediaActivity editActivity = ((EditMediaActivity) getActivity());
        if(editActivity!=null && pendingStickers!=null && pendingStickers.size()>0)
        {
            for (StickerModel sticker : pendingStickers) {
                {
                    addStickerView(sticker,false);
                }
            }

            pendingStickers.clear();
        }
    }

    private EditListener getStickerHost() {
        return (EditListener) getActivity();
    }

    @Override
    public void onStickerSelected(int stickerId) {
        // Returns the sticker's child index, or -1 when no view has that id.
        int selectedIndex=selectSticker(stickerId);
        if(selectedIndex!=-1) {
            View v=stickerContainer.getChildAt(selectedIndex);
            boolean isText= v instanceof TextSticker;
            if (getActivity() instanceof EditListener) {
                EditListener host= getStickerHost();
                if (host != null) {
                    // A text sticker is reported with onOverlayChanged code 120. An asset image in
                    // mode 73 goes to onOverlayAction with 97, and every other sticker goes with
                    // 104.
                    if(isText)
                    {
                        host.onOverlayChanged(this, 120, (OverlayItem) (((TextSticker) v).stickerModel));
                    }
                    else if(v instanceof ImageSticker && ((ImageStickerModel)((ImageSticker) v).stickerModel).fromAssets&&mode==73)
                    {
                        host.onOverlayAction(this, 97,((AbstractStickerView) v).stickerModel);
                    }
                    else{
                        host.onOverlayAction(this, 104,((AbstractStickerView) v).stickerModel);
                    }
                }

            }
        }


    }

    /**
     * Linear scan that returns the first child with that model id, or -1.
     */
    private int indexOfModel(int modelId) {
        for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
            View v= stickerContainer.getChildAt(i);
            if (v instanceof AbstractStickerView &&((AbstractStickerView) v).getModelId() == modelId) {
                return i;
            }
        }

        return -1;
    }

    private boolean hasContainer() {
        return stickerContainer != null;
    }

    /**
     * Like the other text callbacks below, this finds the first TextSticker with the id, applies
     * the change and stops. Size changes are not reported to the host.
     */
    @Override
    public void onTextSizeDecreased(int stickerId) {
        for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
            View v= stickerContainer.getChildAt(i);
            if (v instanceof TextSticker && ((AbstractStickerView) v).getModelId() == stickerId) {
               ((TextSticker)v).shrinkText();
               break;
            }
        }
    }

    @Override
    public void onOpacityChanged(int stickerId,int finalOpacity) {
        for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
            View v= stickerContainer.getChildAt(i);
            if (v instanceof TextSticker && ((AbstractStickerView) v).getModelId() == stickerId) {
                ((TextSticker) v).setOpacity(finalOpacity);
                EditListener host = getStickerHost();
                if (host != null) {
                    host.onOverlayChanged(this, 118,(OverlayItem)((TextSticker) v).stickerModel);
                }
                break;
            }
        }
    }

    @Override
    public void onEffectChanged(int stickerId, Animation mode) {

        for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
            View v= stickerContainer.getChildAt(i);
            if (v instanceof TextSticker && ((AbstractStickerView) v).getModelId() == stickerId) {
                ((TextSticker)v).applyMode(mode);
                break;
            }
        }
    }

    @Override
    public void onColorChanged(int stickerId,String color,boolean isStrokeColor) {
        for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
            View v= stickerContainer.getChildAt(i);
            if (v instanceof TextSticker && ((AbstractStickerView) v).getModelId() == stickerId) {
                ((TextSticker) v).applyColor(color,isStrokeColor);
                EditListener host= getStickerHost();
                if(host!=null)
                {
                    host.onOverlayChanged(this,117,(OverlayItem)((TextSticker) v).stickerModel);
                }
                break;
            }
        }
    }

    @Override
    public void onTextSizeIncreased(int stickerId) {
        for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
            View v= stickerContainer.getChildAt(i);
            if (v instanceof TextSticker && ((AbstractStickerView) v).getModelId() == stickerId) {
                ((TextSticker)v).enlargeText();
                break;
            }
        }
    }

    @Override
    public void onTextChanged(int stickerId,String text) {
        for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
            View v= stickerContainer.getChildAt(i);
            if (v instanceof TextSticker && ((AbstractStickerView) v).getModelId() == stickerId) {
                ((TextSticker) v).updateText(text);
                EditListener host= getStickerHost();
                if(host!=null)
                {
                    host.onOverlayChanged(this,115,(OverlayItem)((TextSticker) v).stickerModel);
                }
                break;
            }
        }
    }

    /**
     * bottomOffset is the controls height minus the sticker's top; for example, controls 300 and
     * top 120 give 180. If no view matches, the model is left unchanged and the dialog still
     * opens.
     */
    private void showTextDialog(StickerModel sticker){
        int bottomPadding=0;
        if(getActivity() instanceof EditMediaActivity)
        {
            bottomPadding=((EditMediaActivity)getActivity()).getControlsHeight();
        }
        OverlayItem text=(OverlayItem)sticker;
        for (int i = 0, n = stickerContainer.getChildCount(); i < n; i++) {
            View v = stickerContainer.getChildAt(i);
            if (v instanceof TextSticker && ((TextSticker) v).getModelId() == text.id) {
                text.bottomOffset = bottomPadding -
                        (((TextSticker) v).getTopPosition());
                if(getActivity() instanceof EditMediaActivity)
                {
                    text.timelinePosition = ((EditMediaActivity)getActivity()).getTimelinePosition();
                }
                break;
            }
        }
        textDialog = TextStyleDialog.newInstance(text,this);
        textDialog.show(getChildFragmentManager(),StickerOverlayFragment.class.getName());
    }

    @Override
    public void onFontChanged(int stickerId,Typeface newFont, String fontName) {
        // Two font names act as commands rather than fonts. For "watch_video", the dialog is
        // dismissed and every sticker is paused with time -1 only when onToolAction returns true.
        if (fontName.equals("watch_video")) {
            if(getActivity() instanceof EditMediaActivity &&((EditMediaActivity)getActivity()).onToolAction(this,EditorConstants.MEDIA_TYPE_TEXT))
            {
                if(textDialog!=null)
                {
                    textDialog.dismiss();
                }
                setStickerPlayback(false,-1);

            }
        }
        else if (fontName.equals("add_more_fonts")) {
            if(getActivity() instanceof EditMediaActivity)
            {
                DialogUtils.showMessageDialog(getContext(), getString(StringIds.add_more_fonts_title),
                        getString(StringIds.add_more_fonts_message),getString(StringIds.add_more_fonts_button));
            }
        } else {
            // An ordinary font is applied to the matching text view and reported with code 116.
            for (int i = 0, n = stickerContainer.getChildCount(); i < n; i++) {
                View v = stickerContainer.getChildAt(i);
                if (v instanceof TextSticker && ((TextSticker) v).getModelId() == stickerId) {
                    ((TextSticker)v).applyFont(newFont,fontName);
                    EditListener host= getStickerHost();
                    if(host!=null)
                    {
                        host.onOverlayChanged(this,116,(OverlayItem)((TextSticker) v).stickerModel);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onStickerCreated(StickerModel stickerModel) {
        // Only text models are reported (code 119), after which the style dialog opens straight
        // away.
        if(stickerModel.type==EditorConstants.MEDIA_TYPE_TEXT) {
            EditListener host=getStickerHost();
            if(host!=null)
            {
                host.onOverlayChanged(this,119,(OverlayItem)stickerModel);
            }
            showTextDialog(stickerModel);
        }

    }

    @Override
    public void onEditFinished(OverlayItem stickerModel) {

        // A text that is null, empty, or just "|" after trimming is removed; for example "  |  "
        // trims to "|" and is removed. Otherwise the view is resized to fit its text.
        if(stickerModel.getText()==null||stickerModel.getText().length()==0 || stickerModel.getText().trim().equals("|")) {
            onStickerRemoved(stickerModel);
            return;
        }
        for (int i = 0, n = stickerContainer.getChildCount(); i < n; i++) {
            View v = stickerContainer.getChildAt(i);
            if (v instanceof TextSticker && ((AbstractStickerView) v).getModelId() == stickerModel.id) {
                ((TextSticker) v).fitBoundsToText();
                break;
            }
        }
    }

    @Override
    public boolean isInteractive() {
        return stickerSelectable;
    }

    /**
     * A click on an active text sticker's button opens its style dialog.
     */
    @Override
    public void onStickerClick(StickerModel stickerModel) {
        showTextDialog(stickerModel);
    }

    /**
     * The host is notified before the view is removed, with 111 for text, 92 for asset images and
     * 100 for any other sticker.
     */
    @Override
    public void onStickerRemoved(StickerModel stickerModel) {

            boolean removedItemIsOverlay=false;
            if (stickerModel instanceof ImageStickerModel && ((ImageStickerModel) stickerModel).fromAssets) {
                removedItemIsOverlay=true;
            }
            boolean isTextSticker=false;
            if (stickerModel instanceof OverlayItem) {
                isTextSticker=true;
            }
             if (getActivity() instanceof EditListener) {
                 if(isTextSticker)
                 {
                     ((EditListener)getActivity()).onOverlayChanged(this, 111, (OverlayItem) stickerModel);
                 }
                 else {
                    if (removedItemIsOverlay) {
                        ((EditListener) getActivity()).onOverlayAction(this, 92, stickerModel);
                    } else {
                        ((EditListener) getActivity()).onOverlayAction(this, 100, stickerModel);
                    }
                 }
            }
            // After removal, the scan runs from the last child, which a FrameLayout draws on top.
            // A removed text activates the topmost remaining text, and a removed non-text
            // activates the topmost non-text with the same asset flag. For example, removing an
            // asset image skips text and non-asset images.
            int index = indexOfModel(stickerModel.id);
            if (index != -1) {
                stickerContainer.removeViewAt(index);

                if (stickerContainer.getChildCount() > 0) {

                    // Activate the topmost remaining sticker of the same kind
                    for (int i = stickerContainer.getChildCount() - 1; i >= 0; i--) {
                        StickerModel m = ((AbstractStickerView) stickerContainer.getChildAt(i)).stickerModel;
                        boolean itemIsOverlay=false;
                        if (m instanceof ImageStickerModel && ((ImageStickerModel) m).fromAssets) {
                            itemIsOverlay=true;
                        }

                        if((removedItemIsOverlay == itemIsOverlay && !(m instanceof OverlayItem) && !isTextSticker)||
                                (m instanceof OverlayItem && isTextSticker)) {
                            AbstractStickerView v = ((AbstractStickerView) stickerContainer.getChildAt(i));
                            selectedModelId= v.getModelId();
                            v.setActive(true);
                            return;
                        }
                    }
                    // Reached when no remaining sticker is of the same kind, so nothing stays
                    // selected.
                    selectedModelId=0;
                }
            }
    }

    /**
     * Copies only the model's time range onto the matching view.
     */
    public void updateStickerSize(StickerModel stickerModel) {
        for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
            View v= stickerContainer.getChildAt(i);
            if (v instanceof AbstractStickerView &&((AbstractStickerView) v).getModelId() == stickerModel.id) {
                ((AbstractStickerView) v).setTimeRange(stickerModel.timeRange.start,stickerModel.timeRange.end);
                break;
            }
        }
    }

    /**
     * This and the three broadcast methods below do nothing until onCreateView has set the
     * container, and each one reaches every sticker view.
     */
    public void applyEffect(MediaItem media) {
        if (hasContainer()) {
            for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
                View v= stickerContainer.getChildAt(i);
                if (v instanceof AbstractStickerView) {
                    (( AbstractStickerView) v).onModelChanged(media);
                }
            }
        }
    }

    public void setStickersTiming(long base, boolean baseChanged) {
        if (hasContainer()) {
            for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
                View v= stickerContainer.getChildAt(i);
                if (v instanceof AbstractStickerView) {
                    (( AbstractStickerView) v).onPositionChanged(base, baseChanged);
                }
            }
        }
    }

    /**
     * onFontChanged and addStickerView call this with false and -1 to pause every sticker.
     */
    public void setStickerPlayback(boolean isPlaying, long currentPlayTime) {
        if (hasContainer()) {

            for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
                View v= stickerContainer.getChildAt(i);
                if (v instanceof AbstractStickerView) {
                    (( AbstractStickerView) v).onTimeRangeChanged(isPlaying, currentPlayTime);
                }
            }
        }
    }

    public void stopStickers() {
        if (hasContainer()) {
            for (int i=0,n = stickerContainer.getChildCount(); i < n; i++) {
                View v= stickerContainer.getChildAt(i);
                if (v instanceof AbstractStickerView) {
                    (( AbstractStickerView)v).onEditMode();
                }
            }
        }
    }

    /**
     * For a new id, this deactivates the previous sticker, records the id even if no view has it,
     * and then opens the dialog for a text sticker or activates any other kind. Passing the
     * current id only returns its index.
     */
    public int selectSticker(int id) {
        if (selectedModelId != id) {
            if (selectedModelId != 0) {
                int position = indexOfModel(selectedModelId);
                if (position != -1) {
                    ((AbstractStickerView) stickerContainer.getChildAt(position)).setActive(false);
                }
            }
            selectedModelId =id;

            int position = indexOfModel(id);

            if (position != -1) {
                if(stickerContainer.getChildAt(position) instanceof TextSticker)
                {
                    showTextDialog(((TextSticker) stickerContainer.getChildAt(position)).stickerModel);
                }
                else {
                    ((AbstractStickerView) stickerContainer.getChildAt(position)).setActive(true);
                }
            }

            return position;
        }

        return indexOfModel(selectedModelId);
    }

    /**
     * Only later addStickerView calls read the new duration; stickers already placed keep theirs.
     */
    public void setBaseDuration(long duration) {
        if(getArguments()!=null)
        {
            getArguments().putLong("durationOfBaseMedia", duration);
        }
    }

    /**
     * Turning selection on deactivates the current sticker and resets the id to 0. Turning it off
     * leaves the current selection as it is.
     */
    public void setStickerSelectable(boolean selectable) {
        if(selectable && stickerContainer!=null) {
            int previouslySelectedStickerIndex= indexOfModel(selectedModelId);
            if(stickerContainer.getChildCount()>0
                    && previouslySelectedStickerIndex!=-1 && stickerContainer.getChildAt(previouslySelectedStickerIndex)  instanceof
                    AbstractStickerView) {
                AbstractStickerView sticker = ((AbstractStickerView) stickerContainer.getChildAt(previouslySelectedStickerIndex));
                selectedModelId = 0;
                sticker.setActive(false);
            }
        }
        this.stickerSelectable =selectable;
    }

    /**
     * Each branch calls setActive(false), so after the loop no sticker in the container is active,
     * whatever the mode.
     */
    public void setMode(int currentSelectedMode) {
        mode=currentSelectedMode;
        if(  stickerContainer!=null) {
            for(int i = 0; i< stickerContainer.getChildCount(); i++){
                View v=stickerContainer.getChildAt(i);
                if(v instanceof TextSticker && mode!= EditorConstants.MODE_ADD_TEXT){
                    ((TextSticker)v).setActive(false);

                }
                else if(v instanceof ImageSticker && ((ImageStickerModel)((ImageSticker) v).stickerModel).fromAssets &&
                        mode!=73){
                    ((ImageSticker)v).setActive(false);
                }
                else{
                    ((AbstractStickerView)v).setActive(false);
                }
            }

        }
    }

    /**
     * Each view builds its model with the given offset, and null results are skipped. Returns null
     * before the container exists and an empty list when there are no stickers.
     */
    public ArrayList getStickerModels(int offset) {
        if (stickerContainer != null) {
            ArrayList<StickerModel> stickerModels = new ArrayList<>();
            for(int i = 0; i< stickerContainer.getChildCount(); i++){
                View v=stickerContainer.getChildAt(i);
                if(v instanceof AbstractStickerView) {
                    StickerModel model=((AbstractStickerView)v).updateModel(offset);
                    if(model!=null)
                        stickerModels.add(model);
                }
            }
            return stickerModels;
        }
        return null;
    }

    /**
     * Clears the shared FontLoader cache.
     */
    public void releaseResources() {
        FontLoader.clearCache();
    }

    /**
     * Without an activity the model is queued for addPendingStickers. A base duration of -1
     * becomes 0, and any non-zero duration pauses the current stickers first. Types other than the
     * four below add no view.
     */
    public void addStickerView(StickerModel stickerModel, boolean activate) {

        if (getActivity()==null) {
            pendingStickers.add(stickerModel);
            return;

        }
        MediaItem media = stickerModel.media;
        int mediaId = media.mediaType;
        long durationOfBaseMedia = getArguments().getLong("durationOfBaseMedia");
        long duration = durationOfBaseMedia==-1 ? 0 :durationOfBaseMedia;
        if(duration!=0)
        {
            setStickerPlayback(false,-1);
        }


        AbstractStickerView abstractStickerView = null;
        if (mediaId == EditorConstants.AD_TYPE_BANNER_ALT) {
            MediaInfo info = (MediaInfo) media;
            VideoSticker videoSticker = new VideoSticker(getActivity());
            videoSticker.selectable = activate;
            // Caps the clip at the base length; for example, base 10000 and clip 15000 give 10000,
            // and base 0 keeps the clip's full 15000.
            long maxTime = duration > 0 && info.getDuration() > duration ? duration : info.getDuration();
            videoSticker.initSticker(info.path, info.width, info.height, info.rotation, info.getDuration(), info.hasAudio, duration, 0, maxTime, this);
            videoSticker.setModelId(stickerModel.id);
            abstractStickerView = videoSticker;
        }
        else if(mediaId==EditorConstants.MEDIA_TYPE_IMAGE || mediaId==EditorConstants.MEDIA_TYPE_GIF){
            MediaInfo info = (MediaInfo) media;
            boolean isGif=false;
            // A GIF type is treated as a GIF only when the path has a .gif extension, compared
            // without regard to case.
            if(mediaId==EditorConstants.MEDIA_TYPE_GIF){
                EditFile f = new EditFile(info.path);
                if (f.getExtension().equalsIgnoreCase("gif")) {
                    isGif = true;
                }
            }

            // Files without a .gif extension are shown as still images
            if (mediaId==EditorConstants.MEDIA_TYPE_IMAGE || !isGif) {
                abstractStickerView = new ImageSticker(getActivity());
                abstractStickerView.selectable = activate;
                // Stores the raw argument, so -1 is kept here rather than the value converted to
                // 0.
                stickerModel.duration = durationOfBaseMedia;
                ((ImageSticker)abstractStickerView).setupSticker(
                        (ImageStickerModel) stickerModel,this);
            } else {
                abstractStickerView = new GifSticker(getActivity());
                abstractStickerView.selectable = activate;
                ((GifSticker)abstractStickerView).setupSticker(info.path,info.width,info.height,info.rotation, 0, duration, this);
                abstractStickerView.setModelId(stickerModel.id);
            }
        }
        else if(mediaId==EditorConstants.MEDIA_TYPE_TEXT) {
            abstractStickerView = new TextSticker(getActivity());
            abstractStickerView.selectable = activate;
            ((TextSticker)abstractStickerView).bindSticker((OverlayItem)stickerModel,this);
            abstractStickerView.setModelId(stickerModel.id);
        }

        if (abstractStickerView  != null) {
            // Every sticker fills the container and is added last, which places it on top of the
            // others.
            abstractStickerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            abstractStickerView.setISticker(this);
            stickerContainer.addView(abstractStickerView);
            if(activate)
            {
                // For a text sticker, selecting it opens the style dialog rather than activating
                // the view.
                selectSticker(abstractStickerView.getModelId());
            }
        }
    }

    public int getMode(){
        return mode;
    }

    public int getSelectedModelId(){
        return selectedModelId;
    }

    /**
     * Forwards the model to the host with code 110; nothing happens if the activity is not an
     * EditListener.
     */
    public void requestStickerEdit(StickerModel stickerModel) {
        if(getActivity() instanceof EditListener)
        {
            ((EditListener)getActivity()).onOverlayAction(this, 110,stickerModel);
        }
    }

    /**
     * Forwards the model to the host with code 109 under the same EditListener check.
     */
    public void requestStickerCopy(StickerModel stickerModel) {
        if(getActivity() instanceof EditListener)
        {
            ((EditListener)getActivity()).onOverlayAction(this, 109,stickerModel);
        }
    }
}
