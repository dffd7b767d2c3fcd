/*
 * Shows the colors from ColorRepository in a horizontal RecyclerView, highlights the one that
 * matches the color stored in the fragment arguments, and passes each pick to the public listener
 * along with the fill flag. newInstance writes the arguments, and onCreateView reads them through
 * setupColorList. setSelectedColor later updates both the arguments and the adapter's highlighted
 * position.
 */
package app.editor.fragments;

import app.adapter.ColorAdapter;

import app.overlay.ColorItem;

import app.helpers.ColorRepository;

import res.LayoutIds;
import res.ViewIds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class ColorPickerFragment extends Fragment {

    /**
     * Compared with ColorItem.color using exact equals, so the string must match the repository's
     * format character for character.
     */
    private String selectedColor;
    private boolean isFillColor;
    /**
     * Assigned by the host after the fragment is created; picks made while it is null are dropped.
     */
    public OnColorSelectedListener listener;


    /**
     * If no item matches, selectedIndex stays -1. If several match, each one is flagged and the
     * adapter gets the index of the last match.
     */
    private void setupColorList(View view) {
        ArrayList<ColorItem> colorList = ColorRepository.getColors();

        isFillColor = getArguments() != null && getArguments().getBoolean("isFillColor", false);
        // With no "selectedColor" argument, a non-fill picker starts at "#000000" and a fill
        // picker starts at an empty string.
        selectedColor = getArguments() != null && getArguments().containsKey("selectedColor")
                ? getArguments().getString("selectedColor") :
                (!isFillColor ? "#000000" : "");

        int selectedIndex = -1;

        for (int i = 0; i < colorList.size(); i++) {
            ColorItem color = colorList.get(i);
            if (color.color.equals(selectedColor)) {
                color.selected = true;
                selectedIndex = i;
            }
        }

        RecyclerView rv = view.findViewById(ViewIds.color_list);
        rv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // isFillColor is read when the pick happens, so a later setSelectedColor call changes the
        // flag that is reported.
        rv.setAdapter(new ColorAdapter(colorList, selectedIndex, new ColorAdapter.ColorAdapterListener() {
            @Override
            public void onColorPicked(String color) {
                if(listener!=null)
                {
                    listener.onColorSelected(color, isFillColor);
                }
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.fragment_color_picker, container, false);

        setupColorList(view);

        return view;
    }

    public static ColorPickerFragment newInstance(String selectedColor, boolean isFillColor) {
        ColorPickerFragment fragment = new ColorPickerFragment();
        Bundle args = new Bundle();
        args.putBoolean("isFillColor", isFillColor);
        // An empty color leaves the key out, so setupColorList falls back to its default for the
        // picker kind.
        if(selectedColor.length()>0) {
            args.putString("selectedColor", selectedColor);
        }
        fragment.setArguments(args);
        return fragment;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(String color, boolean isFillColor);
    }

    /**
     * Writing to the arguments lets a recreated view read the new values. If a view exists, the
     * index is recomputed over a fresh repository list and handed to the adapter, or -1 when no
     * color matches.
     */
    public void setSelectedColor(String color,boolean isFillColor) {
        this.selectedColor = color;
        this.isFillColor = isFillColor;
        if (getArguments() != null) {
            getArguments().putBoolean("isFillColor", isFillColor);
            getArguments().putString("selectedColor", color);
        }

        if (getView() != null) {
            RecyclerView rv = getView().findViewById(ViewIds.color_list);
            if (rv.getAdapter() != null && rv.getAdapter() instanceof ColorAdapter) {

                ArrayList<ColorItem> colorList = ColorRepository.getColors();
                int selectedIndex = -1;
                for (int i = 0; i < colorList.size(); i++) {
                    if (colorList.get(i).color.equals(color)) {
                        selectedIndex = i;
                    }
                }
                ((ColorAdapter) rv.getAdapter()).setSelectedPosition(selectedIndex);
            }
        }
    }
}
