/*
 * Shows a mixed list of header rows and sound rows, with the layout picked by each item's isHeader
 * flag. The playing state is kept on the items. load marks one item as loaded and playing and has
 * the listener load it. The play button toggles only the loaded item. updateItem and release clear
 * the flags when playback stops. Every click calls the listener without a null check, so a
 * listener must be supplied.
 */
package app.editor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.model.ContentInfo;
import app.util.AppUtils;
import media.MediaItem;
import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

/**
 * The sounds of the picker: header rows, and sound rows with a play/pause toggle, the title, the
 * duration and a "use" button. A row click loads the sound for preview; the toggle plays or pauses
 * the loaded one.
 */
public class SoundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int HEADER_VIEW_TYPE = 1;
    private static final int SOUND_VIEW_TYPE = 2;

    private final LayoutInflater inflater;
    private final ArrayList<ContentInfo> items;
    private final SoundClickListener listener;

    /**
     * The sound last loaded for preview; the toggle of any other row loads its own sound first.
     */
    private ContentInfo loadedItem;

    public interface SoundClickListener {
        void onPlayPauseClicked(ContentInfo item);

        void onItemClicked(ContentInfo item);

        void onItemChosen(ContentInfo item);

        void onItemAction(ContentInfo item);
    }

    public SoundListAdapter(Context context, ArrayList<ContentInfo> items, SoundClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        // A null list is replaced with an empty one, so the adapter then shows no rows.
        this.items = items != null ? items : new ArrayList<>();
        this.listener = listener;
    }

    /**
     * The playback of the item stopped (it finished or was paused): its row shows play again.
     */
    public void updateItem(MediaItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Every matching row is cleared, not only the first. loadedItem is kept, so a later
            // tap on that row's toggle resumes it without loading it again.
            if (items.get(i).equals(item)) {
                items.get(i).isPlaying = false;
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Clears the playing state of every row.
     */
    public void release() {
        for (ContentInfo item : items) {
            item.isPlaying = false;
        }
        // With nothing loaded, the next toggle on any row loads that row's sound.
        loadedItem = null;
        notifyDataSetChanged();
    }

    private void load(ContentInfo item) {
        if (loadedItem != null) {
            // Only the latest loaded row may show the pause icon.
            loadedItem.isPlaying = false;
        }
        loadedItem = item;
        // The player starts a loaded sound as soon as it is prepared.
        item.isPlaying = true;
        // The whole list is redrawn because the position of the row loaded before is not stored.
        notifyDataSetChanged();
        listener.onItemClicked(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header flag picks the view type, and onCreateViewHolder picks the layout from that
        // type.
        return items.get(position).isHeader ? HEADER_VIEW_TYPE : SOUND_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW_TYPE) {
            return new HeaderViewHolder(inflater.inflate(LayoutIds.item_section_header, parent, false));
        }
        return new SoundViewHolder(inflater.inflate(LayoutIds.item_audio_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContentInfo item = items.get(position);
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).headerView.setText(item.title);
            // Header rows get no click handlers.
            return;
        }
        SoundViewHolder soundHolder = (SoundViewHolder) holder;
        soundHolder.nameView.setText(item.title);
        soundHolder.detailsView.setText(AppUtils.formatTimeShort(item.duration));
        soundHolder.playButton.setImageResource(item.isPlaying ? DrawableIds.pauseIcon : DrawableIds.playIcon);
        // A row click always loads again, even when the row is already the loaded one.
        soundHolder.itemView.setOnClickListener(v -> load(item));
        soundHolder.playButton.setOnClickListener(v -> {
            // The check is by identity, so only the exact object last passed to load counts as
            // loaded.
            if (item != loadedItem) {
                load(item);
                return;
            }
            // The flag is flipped before the redraw so the icon matches the new state when the
            // listener is told.
            item.isPlaying = !item.isPlaying;
            notifyItemChanged(holder.getBindingAdapterPosition());
            listener.onPlayPauseClicked(item);
        });
        // Choosing a sound does not change the playing flags.
        soundHolder.useButton.setOnClickListener(v -> listener.onItemChosen(item));
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        final TextView headerView;

        HeaderViewHolder(View view) {
            super(view);
            headerView = view.findViewById(ViewIds.txt_section_header);
        }
    }

    private static class SoundViewHolder extends RecyclerView.ViewHolder {
        final ImageView playButton;
        final TextView nameView;
        final TextView detailsView;
        final View useButton;

        SoundViewHolder(View view) {
            super(view);
            // The play/pause toggle is the view with the thumbnail id.
            playButton = view.findViewById(ViewIds.img_thumbnail);
            nameView = view.findViewById(ViewIds.txt_audioName);
            detailsView = view.findViewById(ViewIds.txt_details);
            useButton = view.findViewById(ViewIds.txt_use_audio);
        }
    }
}
