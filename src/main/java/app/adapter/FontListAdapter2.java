/*
 * Lists font files, each with a check box, and keeps the checked state on each FontItem. A bind
 * copies item.selected into the box, and the box's listener writes changes back into that item.
 * Because of this, getSelectedItems only has to scan the list.
 */
package app.adapter;

import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.FontItem;

/**
 * The font files found on the device, one check box each (name, with the path below it); any
 * number may be checked.
 */
public class FontListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<FontItem> fonts;

    public FontListAdapter2(ArrayList<FontItem> fonts) {
        this.fonts = fonts;
    }

    public ArrayList<FontItem> getSelectedItems() {
        // Builds a new list in list order, which is empty when nothing is checked.
        ArrayList<FontItem> selected = new ArrayList<>();
        for (FontItem item : fonts) {
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox row = new CheckBox(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, parent.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(row) { };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontItem item = fonts.get(position);
        CheckBox row = (CheckBox) holder.itemView;
        // The listener is cleared before setChecked. Otherwise a recycled box would call the
        // listener of the row it showed before and write this row's state into the wrong item.
        row.setOnCheckedChangeListener(null);
        row.setText(item.name + "\n" + item.path);
        row.setChecked(item.selected);
        row.setOnCheckedChangeListener((button, checked) -> item.selected = checked);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }
}
