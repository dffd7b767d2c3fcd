/*
 * Lists the animation choices for a text overlay item passed in the arguments and sends the
 * clicked one to the public listener. Each timed option starts at the item's time-range start and
 * lasts the scroll duration, which is clamped to the range. The item's current animation is moved
 * to the top and passed to the adapter as the selected position. A null item leaves the list
 * without an adapter.
 */
package app.editor.fragments;

import app.adapter.TextOptionAdapter;

import app.constants.EditorConstants;

import app.overlay.OverlayItem;

import model.Animation;
import model.TimeRange;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import res.LayoutIds;
import res.ViewIds;

public class TextOptionFragment extends Fragment {

    public interface OnTextOptionSelectedListener {
        void onOptionSelected(Animation option);
    }

    /**
     * Set by the host; dispatchOption skips it when null.
     */
    public OnTextOptionSelectedListener listener;

    private void setupOptionList(View view) {

        OverlayItem textItem = (OverlayItem) getArguments().getSerializable("IntentData_Video_salon");
        if (textItem != null) {
            // The option duration starts as the item's startTime plus SCROLL_OFFSET.
            long scrollDuration = textItem.startTime + EditorConstants.ScrollModes.SCROLL_OFFSET;
            TimeRange timeRange = textItem.timeRange;
            long timeRangeStart = timeRange.start;
            // Despite its name, this holds the range end; an end of 0 or less turns the clamp
            // below off.
            long duration = timeRange.end;
            // keep the animation within the item's time range
            if (duration > 0 && scrollDuration > duration - timeRangeStart) {
                scrollDuration = duration - timeRangeStart;
            }

            // The scroll-text option is hidden unless the caller passed true.
            boolean showScrollText = getArguments().getBoolean("shouldShowScrollTextOption", false);

            ArrayList<Animation> options = new ArrayList<>();
            // The list order is none, then scroll text when allowed, slide in, fade in, slide out
            // and fade out.
            options.add(new Animation(EditorConstants.ScrollModes.MODE_NONE));

            if (showScrollText) {
                options.add(new Animation(EditorConstants.ScrollModes.MODE_SCROLL_TEXT, timeRangeStart, scrollDuration));
            }

            options.add(new Animation(EditorConstants.ScrollModes.MODE_SLIDE_IN, timeRangeStart, scrollDuration));
            options.add(new Animation(EditorConstants.ScrollModes.MODE_FADE_IN, timeRangeStart, scrollDuration));


            options.add(new Animation(EditorConstants.ScrollModes.MODE_SLIDE_OUT, timeRangeStart, scrollDuration));
            options.add(new Animation(EditorConstants.ScrollModes.MODE_FADE_OUT, timeRangeStart, scrollDuration));


            // move the current animation to the top of the list
            int oldIndex = options.indexOf(textItem.animation);
            // The element is inserted at 0, which shifts the original up by one, and the original
            // is then removed. For example, fade in at 3 gives [fade in, none, scroll, slide in,
            // slide out, fade out], and index 0 is passed as selected. With no match, -1 is
            // passed.
            if (oldIndex != -1) {
                options.add(0, options.get(oldIndex));
                oldIndex++;
                options.remove(oldIndex);
                oldIndex = 0;
            }

            RecyclerView rv = view.findViewById(ViewIds.optionList);
            rv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            rv.setAdapter(new TextOptionAdapter(options, this::dispatchOption, oldIndex));
        }
    }

    private void dispatchOption(Animation option) {
        if (listener != null) {
            listener.onOptionSelected(option);
        }
    }

    /**
     * The item is stored with putSerializable under the key setupOptionList reads back, alongside
     * the scroll-text flag.
     */
    public static TextOptionFragment newInstance(OverlayItem textItem, boolean showScrollText) {
        TextOptionFragment fragment = new TextOptionFragment();
        Bundle args = new Bundle();
        args.putSerializable("IntentData_Video_salon", textItem);
        args.putBoolean("shouldShowScrollTextOption", showScrollText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.textOptionFragment, container, false);
        setupOptionList(view);
        return view;
    }
}
