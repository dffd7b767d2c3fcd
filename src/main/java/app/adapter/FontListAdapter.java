package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.editor.fragments.FontPickerFragment;
import fonts.FontLoader;
import model.FontItem;
import res.StringIds;

/**
 * The font list of the text style panel: each row shows its name in its own typeface. A tap marks
 * the row and reports its typeface and name. The "watch_video" row is an action (unlock more
 * fonts), not a font: a tap reports it with no typeface and does not mark it.
 */
public class FontListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<FontItem> fonts;
    private final FontPickerFragment.OnFontSelectedListener listener;
    private int selectedPosition;

    public FontListAdapter(ArrayList<FontItem> fonts, int selectedPosition, FontPickerFragment.OnFontSelectedListener listener) {
        this.fonts = fonts;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    public void addFonts(Context context, ArrayList<FontItem> items) {
        for (FontItem item : items) {
            addFont(context, item);
        }
    }

    /** Added after the fonts, ahead of the "watch_video" row when there is one. */
    public void addFont(Context context, FontItem item) {
        int index = fonts.size();
        if (index > 0 && isAction(fonts.get(index - 1))) {
            index--;
        }
        fonts.add(index, item);
        if (selectedPosition >= index) {
            selectedPosition++;
        }
        notifyItemInserted(index);
    }

    private static boolean isAction(FontItem item) {
        return "watch_video".equals(item.name);
    }

    /** A picked file is read from its path; the others by name through FontLoader. */
    private static Typeface loadTypeface(Context context, FontItem item) {
        if (item.path != null) {
            try {
                return Typeface.createFromFile(item.path);
            } catch (RuntimeException e) {
                return null;
            }
        }
        return FontLoader.getTypeface(context, item.name);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(18f);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontItem item = fonts.get(position);
        TextView row = (TextView) holder.itemView;
        item.selected = position == selectedPosition;
        if (isAction(item)) {
            row.setText(StringIds.font_watch_video);
            row.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            row.setText(item.name);
            Typeface typeface = loadTypeface(row.getContext(), item);
            row.setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
        }
        // The chosen font: white on a dark band; the others dark on white.
        row.setBackgroundColor(item.selected ? Color.DKGRAY : Color.WHITE);
        row.setTextColor(item.selected ? Color.WHITE : Color.BLACK);
        row.setOnClickListener(v -> onRowClick(holder.getAdapterPosition(), row.getContext()));
    }

    private void onRowClick(int position, Context context) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        FontItem item = fonts.get(position);
        Typeface typeface = null;
        if (!isAction(item)) {
            int previous = selectedPosition;
            selectedPosition = position;
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(position);
            typeface = loadTypeface(context, item);
        }
        if (listener != null) {
            listener.onFontSelected(typeface, item.name);
        }
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
