/*
 * Shows a scrolling list of text overlay items taken from a TextFilterList and turns list actions
 * into numbered onClipEvent calls on the host, which must implement EditListener. newInstance
 * stores the list and the media type in the arguments. On each onCreateView, setupList reads them
 * back, builds a TextFilterAdapter over the list and wires the two buttons. The host then drives
 * that adapter through the public update, remove, scroll and refresh methods, which share
 * clipAdapter with the adapter callbacks.
 */
package app.edit.fragments;

import app.adapter.TextFilterAdapter;
import app.brarovio.PendingRunnableFragment;
import app.constants.EditorConstants;
import app.overlay.OverlayItem;
import app.project.model.TextFilterList;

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

public class ClipListFragment extends PendingRunnableFragment {

    /**
     * Read from the arguments in setupList; new rows are created from it and then added to the
     * adapter.
     */
    private TextFilterList clipList;
    /**
     * Rebuilt on every onCreateView and null until the first view exists, which is why refreshList
     * and scrollToItem check it.
     */
    private TextFilterAdapter clipAdapter;

    /**
     * Every use is null-checked, so callbacks still run when no host is set.
     */
    private EditListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragmentTextList, container, false);

        setupList(view);

        return view;
    }

    private void setupList(View view) {

        Bundle args = getArguments();

        // Requires the arguments written by newInstance; the key must match the one used there.
        this.clipList = (TextFilterList) args.getSerializable("IntentData_Video_salon");

        int mediaType = args.getInt(EditorConstants.MEDIA_TYPE_EXTRA);

        this.clipAdapter = new TextFilterAdapter(clipList, mediaType,
                new TextFilterAdapter.TextFilterListener() {

                    @Override
                    public void onEndTimeChanged(OverlayItem component, long endTime) {

                        // The new end time is written to the item before the host hears of it with
                        // code 114, so the host reads the updated value from component.
                        component.endTime = endTime;
                        if(listener != null) {
                            listener.onClipEvent(ClipListFragment.this, 114, component);
                        }
                    }

                    @Override
                    public void onRangeChanged(OverlayItem item, long start, long end) {

                        // Only the item is passed on with code 113; start and end are not stored
                        // here.
                        if(listener != null) {
                            listener.onClipEvent(ClipListFragment.this, 113, item);
                        }
                    }

                    @Override
                    public void onItemClicked(OverlayItem item) {

                        if(listener != null) {
                            listener.onClipEvent(ClipListFragment.this, 120, item);
                        }
                    }

                });

        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.recyclerTexts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(this.clipAdapter);

        // btnDone calls onAddClick, which only sends code 121 with no item; btnAddText calls
        // onRefreshClick, which creates a new item.
        view.findViewById(ViewIds.btnDone).setOnClickListener(
                clickedView -> onAddClick(clickedView));

        view.findViewById(ViewIds.btnAddText).setOnClickListener(
                clickedView -> onRefreshClick(clickedView));

        // Whenever the view is built while textFilters is an empty list, one item is created,
        // shown and reported with code 112, as onRefreshClick does; a null list skips this.
        if(this.clipList.textFilters != null
                && this.clipList.textFilters.size() == 0) {

            OverlayItem textFilter = this.clipList.createTextFilter();
            this.clipAdapter.addComponent(textFilter);

            if(this.listener != null) {
                this.listener.onClipEvent(this, 112, textFilter);
            }
        }
    }


    private void onAddClick(View v){

        // The item is null, so the host gets only the event code 121.
        if(listener != null) {
            listener.onClipEvent(this, 121, null);
        }
    }

    private void onRefreshClick(View v){

        // Order matters: the item is created from the list, added to the adapter, then reported
        // with 112, so its row exists before the host reacts.
        OverlayItem textFilter = this.clipList.createTextFilter();

        this.clipAdapter.addComponent(textFilter);


        if(this.listener != null) {
            this.listener.onClipEvent(this, 112, textFilter);
        }
    }


    /**
     * Supplies the arguments setupList reads; a fragment made with the bare constructor has none.
     */
    public static ClipListFragment newInstance(TextFilterList clipList, int mediaType) {

        ClipListFragment fragment = new ClipListFragment();

        Bundle args = new Bundle();

        args.putSerializable("IntentData_Video_salon", clipList);
        args.putInt(EditorConstants.MEDIA_TYPE_EXTRA, mediaType);

        fragment.setArguments(args);

        return fragment;
    }

    public ClipListFragment() {


    }


    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Throws when the host does not implement EditListener, so the fragment cannot attach to
        // any other host.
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

    /**
     * Redraws all rows only while a view exists and the adapter has been built; otherwise it does
     * nothing.
     */
    public void refreshList() {
        if (getView() != null) {
            if (this.clipAdapter != null) {
                this.clipAdapter.notifyDataSetChanged();
            }
        }
    }

    public void insertItem(OverlayItem item) {

        // Passes the item's current text to the adapter's setText2 and expects the adapter built
        // in onCreateView.
        this.clipAdapter.setText2(item, item.getText());
    }

    public void updateItemDuration(OverlayItem item) {

        // Passes the colour hex of the item's style to the adapter's setColor.
        this.clipAdapter.setColor(item, item.getStyle().getColorHex());
    }

    public void removeItem(OverlayItem item) {
        this.clipAdapter.removeComponent(item);
    }


    public void scrollToItem(OverlayItem item) {

        if (this.clipAdapter != null) {
            // A position of -1 means the adapter does not hold the item, and no scroll happens;
            // the RecyclerView is looked up again from the current view.
            int pos = this.clipAdapter.indexOfComponent(item);
            if (pos > -1 && getView() != null) {
                ((RecyclerView) getView().findViewById(ViewIds.recyclerTexts)).scrollToPosition(pos);
            }
        }
    }

    public void updateItemRate(OverlayItem item) {

        // Sends the font name from the item's style to setFont.
        this.clipAdapter.setFont(item, item.getStyle().getFontName());
    }

    public void updateItemVolume(OverlayItem item) {

        // Sends the alpha from the item's style to setAlpha2.
        this.clipAdapter.setAlpha2(item, item.getStyle().getAlpha());
    }

}
