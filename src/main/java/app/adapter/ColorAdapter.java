/*
 * Shows preset colours as round 40dp swatches and keeps one selected index. Each bind copies that
 * index into the item's selected flag, so the flag only shows what was last drawn. A tap reads the
 * row's current position, stores it as the selection, redraws every row so the old ring goes away,
 * and then passes that item's colour string to the listener.
 */
package app.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.overlay.ColorItem;

/**
 * A row of colour swatches. The selected one gets a ring; a tap selects a swatch and reports its
 * "#RRGGBB" text.
 */
public class ColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ColorAdapterListener {
        void onColorPicked(String color);
    }

    /**
     * The caller's list is kept as it is, and a bind writes the selected flag back into its items.
     */
    private final ArrayList<ColorItem> colors;
    private final ColorAdapterListener listener;
    /**
     * Any index that matches no row, such as -1, leaves every swatch with the thin grey ring.
     */
    private int selectedPosition;

    public ColorAdapter(ArrayList<ColorItem> colors, int selectedPosition, ColorAdapterListener listener) {
        this.colors = colors;
        this.selectedPosition = selectedPosition;
        this.listener = listener;
    }

    /**
     * The flag is passed as false by its one caller, which then gets the plain list above.
     */
    public ColorAdapter(ArrayList<ColorItem> colors, int selectedPosition, boolean flag, ColorAdapterListener listener) {
        this(colors, selectedPosition, listener);
    }

    /** -1 selects none. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The whole list is redrawn because the row that was selected before is not remembered.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        setSelectedPosition(-1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Turns 40dp into pixels. On a screen with density 3.0 that is 120 px, and the margin on
        // each side is 120 / 8 = 15 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, parent.getResources().getDisplayMetrics());
        View swatch = new View(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        swatch.setLayoutParams(params);
        // The holder class is abstract, so an empty anonymous subclass wraps the bare swatch view.
        return new RecyclerView.ViewHolder(swatch) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorItem item = colors.get(position);
        item.selected = position == selectedPosition;
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, so each item
        // needs a colour string in a form it accepts.
        shape.setColor(Color.parseColor(item.color));
        // The ring: white for the chosen swatch, grey around the others so white stays visible.
        shape.setStroke(item.selected ? 8 : 2, item.selected ? Color.WHITE : Color.GRAY);
        holder.itemView.setBackground(shape);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the tap happens, not taken from the bind, because rows can
            // move after they are bound. NO_POSITION means a layout is still pending, and then the
            // tap is ignored.
            int clicked = holder.getAdapterPosition();
            if (clicked != RecyclerView.NO_POSITION) {
                setSelectedPosition(clicked);
                if (listener != null) {
                    listener.onColorPicked(colors.get(clicked).color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
