/*
 * Feeds a RecyclerView with sticker images named by a list of strings, plus an optional trailing
 * add row. Names that begin with '|' are loaded as files from the text after the prefix, and other
 * names are opened from the stickers asset folder; both are decoded for a size of 50 by 50 pixels.
 * When the highlight index is positive, the constructor and setStickers append it as text to the
 * list itself, and getItemViewType reports the last position as type 1. onCreateViewHolder
 * inflates type 1 as the add row, and every other position is type 2. Taps on a sticker or on the
 * add button reach the listener through the position stored as each view's tag.
 */
package app.sticker;

import app.util.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import res.ViewIds;
import res.LayoutIds;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Holds the caller's list object itself, so the footer entry is appended to the caller's list
     * too.
     */
    private ArrayList stickerNames;
    private boolean hasFooter;
    private class StickerViewHolder extends RecyclerView.ViewHolder{
        View itemView;
        ImageView image;
        StickerViewHolder(View v) {
            super(v);
            itemView = v;
            image = (ImageView) v.findViewById(ViewIds.stickerImage);
        }
    }
    private class AddViewHolder extends RecyclerView.ViewHolder {
        View root;
        Button addButton;
        AddViewHolder(View v) {
            super(v);
            root = v;
            addButton = (Button) v.findViewById(ViewIds.addButton);
        }
    }

    public interface StickerListener
    {
        void onStickerLongPressed(String sticker);
        void onStickerPressed(String sticker);
    }
    private StickerListener listener;

    public StickerAdapter(Context cxt, ArrayList names, int highlightIndex, StickerListener listener) {
        context = cxt;
        stickerNames = names;
        this.listener = listener;
        // Zero or a negative value means no footer; for highlightIndex 3, the list gains the entry
        // "3" and its size grows by one.
        if (highlightIndex > 0) {
            // Append the value as the last (footer) row.
            stickerNames.add(String.valueOf(highlightIndex));
            hasFooter = true;
        }
        else {
            hasFooter = false;
        }
    }

    private Bitmap decodeSampledBitmap(InputStream in, int reqWidth, int reqHeight) {

        // Decode the image size
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first pass reads only the dimensions into options. The stream is then rewound so the
        // second pass can decode pixels from the start, and a failed rewind returns null.
        BitmapFactory.decodeStream(in, null, options);
        try {
            in.reset();
        } catch (IOException e) {
            return null;
        }
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(in, null, options);
    }

    private void onStickerPressed(View v) {
        // The tag holds the position set in onBindViewHolder, so this lookup gets the name bound
        // at that position.
        String sticker = (String)stickerNames.get((int)v.getTag());
        if (listener != null)
            listener.onStickerPressed(sticker);
    }
    private void onStickerLongPressed(View v) {
        // Also serves the add button, whose tag is the footer position, so the listener gets the
        // highlight index as text.
        String sticker = (String)stickerNames.get((int)v.getTag());
        if (listener != null)
            listener.onStickerLongPressed(sticker);
    }
    private Drawable loadAssetDrawable(Context context, String filename) {
        Bitmap bitmap;
        InputStream in = null;
        BitmapDrawable drawable;
        final int reqWidth = 50;
        final int reqHeight = 50;

        // Any failure while opening or decoding returns a null drawable, which leaves the image
        // view empty.
        try {
            in = context.getAssets().open(filename);
            bitmap = decodeSampledBitmap(in, reqWidth, reqHeight);
            drawable = new BitmapDrawable(this.context.getResources(), bitmap);
            return drawable;
        } catch (Exception e) {
            return null;
        }
        finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }
    private Drawable loadFileDrawable(String filename)
    {
        // Load up a sticker drawable from a file.
        final int reqWidth = 50;
        final int reqHeight = 50;
        Bitmap bitmap;

        // Decoding errors are swallowed here, and the method falls through to return null.
        try {
            bitmap = BitmapUtils.decodeUriScaled(Uri.fromFile(new File(filename)), context, reqWidth, reqHeight, 0);
            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
            return drawable;
        } catch (Exception e) {
        }

        return null;
    }

    public void setStickers(ArrayList stickers, int highlightIndex) {
        this.stickerNames = stickers;
        if (highlightIndex > 0) {
            // Append the value as the last (footer) row.
            stickerNames.add(String.valueOf(highlightIndex));
            hasFooter = true;
        }
        else {
            hasFooter = false;
        }
        // Rebinds every row, since both the list and the footer flag may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return stickerNames.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: three names plus a footer give size 4, so position 3 is type 1 and positions 0
        // to 2 are type 2.
        if (hasFooter && position == (stickerNames.size() - 1))
            return 1;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof StickerViewHolder) {
            if (context == null)
                return;
            String stickerName = (String)stickerNames.get(position);
            StickerViewHolder holder = (StickerViewHolder)viewHolder;
            // Matched by exact text. Clearing the listener here matters because a recycled holder
            // may still carry one from an earlier sticker.
            if (stickerName.equals("dummy row"))
            {
                // Spacer row: show an empty spot here.
                holder.itemView.setOnClickListener(null);
                holder.image.setImageDrawable(null);
                return;
            }
            if (stickerName.charAt(0) == '|') {
                // sticker filename starts with a "file prefix" so it is a file sticker.
                holder.image.setImageDrawable(loadFileDrawable(stickerName.substring(1)));
            }
            else {
                holder.image.setImageDrawable(loadAssetDrawable(context, "stickers/" + stickerName));
            }
            // onStickerPressed reads the position back from this tag, so it has to be set before
            // the view can be tapped.
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(v -> onStickerPressed(v));
        }
        else if (viewHolder instanceof StickerAdapter.AddViewHolder) {
            AddViewHolder holder = (AddViewHolder)viewHolder;
            holder.addButton.setTag(position);
            holder.addButton.setOnClickListener(v -> onStickerLongPressed(v));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 makes a sticker row; any other type, which is only ever 1 here, makes the add
        // row.
        if (viewType == 2)
            return new StickerAdapter.StickerViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.stickerItem, parent, false));
        else
            return new StickerAdapter.AddViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.addItem, parent, false));
    }
}
