/*
 * Lists the stickers of a VisualFilterList with a StickerFilterAdapter and reports adapter events
 * and button taps to the host's EditListener as numbered onItemEvent calls. New items come only
 * from an EmojiPickerDialogFragment. A recent-emoji pick creates an image sticker from the list,
 * adds it to the adapter and reports it, while a drawable pick is forwarded as onValueChanged and
 * adds nothing. setupList rebuilds the adapter from the arguments on each onCreateView, and the
 * public methods let the host refresh, scroll, remove items and dismiss the last dialog.
 */
package app.edit.fragments;

import app.brarovio.PendingRunnableFragment;
import app.constants.EditorConstants;
import app.dialog.EmojiPickerDialogFragment;
import app.editor.adapters.StickerFilterAdapter;
import media.MediaInfo;
import app.project.model.VisualFilterList;
import app.sticker.ImageStickerModel;
import app.sticker.StickerModel;

import listeners.EditListener;

import res.LayoutIds;
import res.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VideoListFragment extends PendingRunnableFragment {

    private VisualFilterList videoList;
    private StickerFilterAdapter videoAdapter;


    /**
     * Holds only the latest dialog from showDialog; dismissDialog acts on that one.
     */
    private EmojiPickerDialogFragment progressDialog;

    private EditListener listener;


    /**
     * Passed unchanged to every EmojiPickerDialogFragment.newInstance call.
     */
    private int mode = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentStickerList, container, false);

        setupList(view);

        return view;
    }

    private void setupList(View view) {

        Bundle args = getArguments();

        // Requires the arguments from newInstance.
        this.videoList = (VisualFilterList) args.getSerializable("IntentData_Video_salon");

        int mediaType = args.getInt(EditorConstants.MEDIA_TYPE_EXTRA);

        this.videoAdapter = new StickerFilterAdapter(view.getContext(), videoList, mediaType,
                new StickerFilterAdapter.StickerEventListener() {

                    @Override
                    public void onRangeSelected(StickerModel item, long startTime, long endTime) {
                        if(listener != null) {
                            listener.onItemEvent(VideoListFragment.this, 94, item);
                        }
                    }

                    @Override
                    public void onItemClicked(StickerModel sticker) {
                        if(listener != null) {
                            listener.onItemEvent(VideoListFragment.this, 97, sticker);
                        }
                    }

                    @Override
                    public void onRangeDragged(StickerModel item, long start) {

                        // The dragged start is written to the item before the host sees it with
                        // code 95.
                        item.startTime = start;
                        if(listener != null) {
                            listener.onItemEvent(VideoListFragment.this, 95, item);
                        }
                    }
                });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerStickers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(this.videoAdapter);

        // btnDone sends code 98 with no item; btnAddSticker opens the picker.
        view.findViewById(ViewIds.btnDone).setOnClickListener(
                clickedView -> onAddClick(clickedView));

        view.findViewById(ViewIds.btnAddSticker).setOnClickListener(
                clickedView -> onRefreshClick(clickedView));

        // An empty list opens the picker as soon as the view is built, and again each time the
        // view is rebuilt while the list is still empty; a null list does not open it.
        if(this.videoList.visualFilters != null
                && this.videoList.visualFilters.size() == 0) {

            showDialog(mode);
        }
    }

    private void onAddClick(View v){

        if(listener != null) {
            listener.onItemEvent(this, 98, null);
        }
    }

    private void onRefreshClick(View v){
        showDialog(mode);
    }





    /**
     * The list and the media type travel in the arguments that setupList reads.
     */
    public static VideoListFragment newInstance(VisualFilterList filterList, int mediaType) {

        VideoListFragment fragment = new VideoListFragment();

        Bundle args = new Bundle();

        args.putSerializable("IntentData_Video_salon", filterList);
        args.putInt(EditorConstants.MEDIA_TYPE_EXTRA, mediaType);

        fragment.setArguments(args);

        return fragment;
    }




    public VideoListFragment() {




    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Throws unless the host implements EditListener.
        if (activity instanceof EditListener) {
            this.listener = (EditListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);

        if (context instanceof EditListener) {
            this.listener = (EditListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }






    /*
     * SHOW EDIT VISUAL DIALOG
     */
    private void showDialog(int mode) {

        // Each call replaces the stored reference, so an earlier dialog can no longer be dismissed
        // through dismissDialog.
        progressDialog = EmojiPickerDialogFragment.newInstance(
                mode,
                new EmojiPickerDialogFragment.OnEmojiSelectedListener() {

                    @Override
                    public void onRecentEmojiAdded(String unicode) {

                        // add visual filter
                        ImageStickerModel filter = videoList.createFilter(EditorConstants.REQUEST_CODE_H);

                        // Marks the sticker as coming from assets and sets its type before
                        // MediaInfo is built from the picked unicode and that type, so media
                        // receives the type just set.
                        filter.fromAssets = true;

                        filter.type = EditorConstants.REQUEST_CODE_H;

                        filter.media = new MediaInfo(unicode, filter.type);

                        // Added to the adapter before the host is told with code 93, so the row
                        // exists when the host reacts.
                        videoAdapter.addItem(filter);


                        if(listener != null) {
                            listener.onItemEvent(VideoListFragment.this, 93, filter);
                        }
                    }

                    @Override
                    public void onEmojiPicked(int drawableId) {

                        // Only the drawable id is forwarded; no sticker is created for this pick.
                        if(listener != null) {
                            listener.onValueChanged(VideoListFragment.this, drawableId);
                        }
                    }
                });

        // Shown on the child fragment manager, tagged with the dialog's class name.
        progressDialog.show(getChildFragmentManager(),
                EmojiPickerDialogFragment.class.getName());
    }



    /**
     * Redraws only when a view exists and the adapter has been built.
     */
    public void refreshList() {
        if (getView() != null) {
            if (this.videoAdapter != null) {
                this.videoAdapter.notifyDataSetChanged();
            }
        }
    }


    public void dismissDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    public void removeItem(StickerModel item) {
        // Expects the adapter built in onCreateView.
        this.videoAdapter.removeItem(item);
    }


    public void scrollToItem(StickerModel item) {

        if (this.videoAdapter != null) {
            // A position of -1 means the item is not in the adapter, and no scroll happens.
            int pos = this.videoAdapter.indexOfItem(item);
            if (pos > -1 && getView() != null) {
                ((RecyclerView) getView().findViewById(ViewIds.recyclerStickers)).scrollToPosition(pos);
            }
        }
    }
}
