package app.editor.adapters;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import media.MediaItem;

/**
 * Base of the media list adapters: the context the rows are drawn with and the list of video and
 * image rows.
 */
public abstract class BaseMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context context;
    protected ArrayList<MediaItem> mediaList;
}
