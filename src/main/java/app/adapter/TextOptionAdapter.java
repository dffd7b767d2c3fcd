/*
 * Lists Animation options by their mode text and keeps a single selected index, set first by the
 * constructor. A tap moves the highlight by redrawing only the old row and the new row, then
 * passes the tapped Animation to the listener.
 */
package app.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.editor.fragments.TextOptionFragment;
import model.Animation;

/**
 * The text animations, one row each, named by their mode. A tap marks the row and reports its
 * animation.
 */
public class TextOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<Animation> options;
    private final TextOptionFragment.OnTextOptionSelectedListener listener;
    /**
     * The selected index. At -1, or at any index with no row, nothing is highlighted.
     */
    private int selectedPosition;

    public TextOptionAdapter(ArrayList<Animation> options, TextOptionFragment.OnTextOptionSelectedListener listener, int selectedPosition) {
        this.options = options;
        this.listener = listener;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(16f);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        row.setText(options.get(position).mode);
        // The highlight comes from selectedPosition at bind time, so notifyItemChanged on a row is
        // enough to update it.
        boolean selected = position == selectedPosition;
        row.setBackgroundColor(selected ? Color.DKGRAY : Color.WHITE);
        row.setTextColor(selected ? Color.WHITE : Color.BLACK);
        row.setOnClickListener(v -> {
            // The position is taken when the tap happens, because a captured bind position can be
            // out of date. NO_POSITION, during a pending layout, ignores the tap.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            int previous = selectedPosition;
            selectedPosition = clicked;
            // A negative previous index has no row to redraw. For example, if the adapter starts
            // at -1, the first tap redraws only the row that was tapped.
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(clicked);
            if (listener != null) {
                listener.onOptionSelected(options.get(clicked));
            }
        });
    }

    @Override
    public int getItemCount() {
        return options.size();
    }
}
