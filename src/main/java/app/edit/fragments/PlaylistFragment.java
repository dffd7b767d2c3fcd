/*
 * Shows the sticker models of a VisualFilterList, passed in through the arguments, as a vertical
 * list backed by StickerFilterAdapter, with add, delete, download and share buttons beneath it.
 * Every adapter event and button press goes to the host activity, which must implement
 * EditListener, through a dispatch call carrying this fragment, a numeric code and the affected
 * model or null. The host in turn calls the public methods to add, remove, update, scroll to or
 * redraw items. The adapter and list exist only once the view is built, so most public methods do
 * nothing before that, while openItem needs the view.
 */
package app.edit.fragments;

import app.brarovio.PendingRunnableFragment;
import app.config.AppConfig;
import res.LayoutIds;
import res.ViewIds;
import app.constants.EditorConstants;
import listeners.EditListener;
import app.editor.adapters.StickerFilterAdapter;
import app.sticker.ImageStickerModel;
import app.sticker.StickerModel;
import media.MediaInfo;
import app.project.model.VisualFilterList;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A simple {@link PendingRunnableFragment} subclass.
 * Use the {@link PlaylistFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PlaylistFragment extends PendingRunnableFragment {
    /**
     * Set on attach from the host; every dispatch below checks it for null first.
     */
    private EditListener listener;
    /**
     * Created in setupViews, so it stays null until the first view is built; the public methods
     * guard on that.
     */
    private StickerFilterAdapter adapter;
    /**
     * Read from the arguments in setupViews; openItem creates new models from it.
     */
    private VisualFilterList playlist;

    public PlaylistFragment() {
        // Required empty public constructor
    }

    /**
     * Both values go into the arguments bundle under the keys setupViews reads back, so the
     * fragment must be built here rather than through the empty constructor, or getArguments() is
     * null there.
     */
    public static PlaylistFragment newInstance(VisualFilterList mediaInfoList, int videoType) {
        PlaylistFragment fragment = new PlaylistFragment();
        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", mediaInfoList);
        args.putInt(EditorConstants.MEDIA_TYPE_EXTRA, videoType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement EditListener fails here at attach time rather than on the
        // first button press.
        if (context instanceof EditListener) {
            listener = (EditListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Same check for the Activity-based attach path, so the listener is set whichever overload
        // the framework calls.
        super.onAttach(activity);
        if (activity instanceof EditListener) {
            listener = (EditListener) activity;
        } else {
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragmentPlaylist, container, false);
        setupViews(view);
        return view;
    }

    /**
     * Prepares the view and variables
     *
     * @param view
     */
    private void setupViews(View view) {

        // Both values must be in the arguments as newInstance stores them; the list is used as is
        // by the adapter and later by openItem.
        this.playlist = (VisualFilterList) getArguments().getSerializable("IntentData_Video_salon");
        final int videoType = getArguments().getInt(EditorConstants.MEDIA_TYPE_EXTRA);

        // The three adapter callbacks turn list gestures into dispatches: a range selection, a tap
        // and a drag each send their own code with the touched model.
        adapter = new StickerFilterAdapter(view.getContext(), playlist, videoType, new StickerFilterAdapter.StickerEventListener() {
            @Override
            public void onRangeSelected(StickerModel model, long startOffset, long endOffset) {
                if (listener != null) {
                    listener.dispatch(PlaylistFragment.this, 102, model);
                }
            }

            @Override
            public void onItemClicked(StickerModel model) {
                if (listener != null) {
                    listener.dispatch(PlaylistFragment.this, 104, model);
                }
            }

            @Override
            public void onRangeDragged(StickerModel model, long position) {
                // The drag position is written into the model's startTime before dispatching, so
                // the host reads the new start from the model itself.
                model.startTime = position;
                if (listener != null) {
                    listener.dispatch(PlaylistFragment.this, 103, model);
                }
            }
        });
        RecyclerView rview = (RecyclerView) view.findViewById(ViewIds.playlistRecycler);
        // Vertical and not reversed, so rows follow the adapter's item order from top to bottom.
        rview.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        rview.setAdapter(adapter);


        view.findViewById(ViewIds.addButton).setOnClickListener(this::onAddClick);
        view.findViewById(ViewIds.deleteButton).setOnClickListener(this::onDeleteClick);
        view.findViewById(ViewIds.downloadButton).setOnClickListener(this::onDownloadClick);

        // Sharing is offered only for the REQUEST_CODE_H media type or when
        // AppConfig.allFeaturesEnabled is set; otherwise the button is removed from the layout,
        // not just hidden.
        if (videoType == EditorConstants.REQUEST_CODE_H || AppConfig.allFeaturesEnabled) {
            view.findViewById(ViewIds.shareButton).setOnClickListener(this::onShareClick);
        } else {
            view.findViewById(ViewIds.shareButton).setVisibility(View.GONE);
        }

        // Starts with the main bottom bar visible and the list anchored above it.
        updateBottomBar(view, true);
    }

    private void onAddClick(View view) {
        if (listener != null) {
            listener.dispatch(this, 105, null);
        }
    }

    private void onDeleteClick(View view) {
        if (listener != null) {
            listener.dispatch(this, 106, null);
        }
    }

    private void onDownloadClick(View view) {
        if (listener != null) {
            listener.dispatch(this, 108, null);
        }
    }

    private void onShareClick(View view) {
        if (listener != null) {
            listener.dispatch(this, 107, null);
        }
    }

    /**
     * Shows one of the two bars and re-anchors the recycler above whichever is visible, so the
     * list does not run under it. The recycler's layout params must be RelativeLayout params or
     * the cast throws; a null view does nothing.
     */
    private void updateBottomBar(View view, boolean isTrue) {
        if (view != null) {
            View altbar = view.findViewById(ViewIds.altBar);
            View bottomBar = view.findViewById(ViewIds.bottomBar);
            RelativeLayout.LayoutParams plist = (RelativeLayout.LayoutParams) view.findViewById(ViewIds.playlistRecycler).getLayoutParams();
            if (isTrue) {
                bottomBar.setVisibility(View.VISIBLE);
                altbar.setVisibility(View.GONE);
                plist.removeRule(RelativeLayout.ABOVE);
                plist.addRule(RelativeLayout.ABOVE, bottomBar.getId());
            } else {
                bottomBar.setVisibility(View.GONE);
                altbar.setVisibility(View.VISIBLE);
                plist.removeRule(RelativeLayout.ABOVE);
                plist.addRule(RelativeLayout.ABOVE, altbar.getId());
            }
        }
    }

    public void refreshList() {
        // Rebinds every row, but only while the view exists and the adapter has been built.
        if (getView() != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void addItem(StickerModel component) {
        if (adapter != null) {
            // The model goes to the adapter's updateItem, not the addItem that openItem uses.
            adapter.updateItem(component);
        }
    }

    public void removeItem(StickerModel component) {
        if (adapter != null) {
            adapter.removeItem(component);
        }
    }


    public void scrollToItem(StickerModel component) {
        if (adapter != null) {
            // A negative index means the adapter does not hold the model, so nothing scrolls; the
            // view lookup also needs the view to still exist.
            int position = adapter.indexOfItem(component);
            if (position > -1 && getView() != null) {
                RecyclerView rview = (RecyclerView) getView().findViewById(ViewIds.playlistRecycler);
                rview.scrollToPosition(position);
            }
        }
    }

    public void openItem(MediaInfo info, int type) {
        // The playlist makes the new model for the given type; media and type are then filled in.
        // The playlist and adapter are used without null checks, so this must only be called after
        // the view is built.
        ImageStickerModel model = playlist.createFilter(type);
        model.media = info;
        model.type = type;
        if (type == EditorConstants.AD_TYPE_BANNER_ALT) {
            // For AD_TYPE_BANNER_ALT the media's duration replaces the model's only when positive;
            // a zero or negative duration keeps whatever createFilter set, and other types never
            // take it.
            if (info.duration > 0) {
                model.duration = info.duration;
            }
        }
        // The list is updated before the host is notified with the new model.
        adapter.addItem(model);

        if (listener != null) {
            listener.dispatch(this, 101, model);
        }
    }

    public void updateItem(StickerModel component) {
        if (adapter != null) {
            // Passes the model to the adapter's updateOverlayTimes; like the other item methods it
            // does nothing before the view is built.
            adapter.updateOverlayTimes(component);
        }
    }

}
