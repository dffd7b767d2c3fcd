/*
 * Drives a video trim screen by keeping one TrimSettings object in step with a VideoTimelineView's
 * two handles, a row of fixed-length preset labels, step buttons, a zoom-in/zoom-out pair and a
 * trim/cut toggle, and it reports most changes to the hosting EditListener. The media and the
 * settings arrive through the argument bundle built by newInstance and are read back in onCreate.
 * onCreateView inflates the layout once and wires it in bindListeners, after which bindVideo loads
 * the video into the timeline and restores the saved selection. Handle drags and step clicks
 * convert between 0..1 handle fractions and milliseconds, relative to a zoom window in cutStart
 * and cutLength when one is set. In trim mode the start and end positions change, in cut mode the
 * split fields change, and a nonzero startMarker locks the selection to that preset length.
 */
package app.edit.fragments;

import media.MediaItem;

import listeners.EditListener;

import app.util.AppUtils;

import app.constants.EditorConstants;

import app.project.model.TrimSettings;

import app.brarovio.PendingRunnableFragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.briderio.videoandimageeditor.components.VideoTimelineView;

import java.util.ArrayList;

import res.ColorIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

/**
 * Fragment that holds the trim state for one media item; every handler mutates trimFilter in place
 * and then passes it to listener.onFilterChanged.
 */
public class TrimFragment2 extends PendingRunnableFragment {
    /**
     * Media being trimmed; its duration is compared against millisecond constants such as 16_000L
     * and 120_000L, and its path is loaded into the timeline.
     */
    private MediaItem videoInfo;
    /**
     * Host callback set in onAttach and cleared in onDetach, which is why each use checks for
     * null.
     */
    private EditListener listener;

    /**
     * Selection being edited: startPosition and endPosition hold the trim range, the split fields
     * hold the cut range, and startMarker holds a preset length, or 0 for a free selection.
     */
    private TrimSettings trimFilter = null;
    /**
     * Id of the last clicked duration or clear view, which onDurationSelected uses to ignore a
     * repeat click; -1 is View.NO_ID, so the first click on a real view always proceeds.
     */
    private int selectedDurationId = -1;
    /**
     * Layout inflated on the first onCreateView and returned on later calls, so its listeners are
     * bound once and the view state survives view re-creation.
     */
    private View contentView;
    /**
     * Set when refreshView runs before a view exists; onCreateView then runs the refresh and
     * clears the flag.
     */
    private boolean pendingRefresh;
    /**
     * Ids hidden on entering cut mode, kept so that leaving cut mode or clearing restores exactly
     * those views and not ones that were already hidden.
     */
    private ArrayList<Integer> hiddenViews;

    /**
     * Length of the zoom window in milliseconds; 0 means no zoom, and the timeline then spans the
     * whole video.
     */
    private long cutLength = 0;
    /**
     * Start of the zoom window in milliseconds; it only matters while cutLength is nonzero, and it
     * is reset to 0 together with cutLength.
     */
    private long cutStart = 0;

    /**
     * Restores the handles, the preset highlight and the buttons from trimFilter; bindVideo calls
     * it after the timeline has its delegate.
     */
    private void updateTrimUi(View rootView) {
        // A selection counts as partial when the filter is active and it either starts after 0 or
        // ends at a positive position other than the full duration; an end of 0 means no end was
        // saved.
        boolean performPart = false;
        if (trimFilter != null && trimFilter.active) {
            if (trimFilter.startPosition != 0 || (trimFilter.endPosition > 0 && trimFilter.endPosition != videoInfo.duration)) {
                performPart = true;
            }
        }
        // performClick runs onDurationSelected through the listener bound in bindListeners, so it
        // also zeroes startMarker and fires onFilterChanged, unless None was already the last
        // selected view.
        if (!performPart) {
            // Nothing to restore; just ensure "None" is selected.
            rootView.findViewById(ViewIds.durationNone).performClick();
            return;
        }
        // Converts the millisecond positions to handle fractions of the whole video; for a 60000
        // ms video with 15000..45000 selected, left is 0.25 and right is 0.75.
        float rightProgress = (float) ((trimFilter.endPosition * 1.0) / videoInfo.duration);
        float leftProgress = (float) ((trimFilter.startPosition * 1.0) / videoInfo.duration);
        ((VideoTimelineView) rootView.findViewById(ViewIds.timelineView)).setHandlesVisible(true);
        ((VideoTimelineView) rootView.findViewById(ViewIds.timelineView)).setLeftProgress(leftProgress);
        ((VideoTimelineView) rootView.findViewById(ViewIds.timelineView)).setRightProgress(rightProgress);
        // Highlight the currently-selected preset so the user can see that it was restored.
        if (trimFilter.startMarker == 120_000L) {
            ((TextView) rootView.findViewById(ViewIds.duration120)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        } else if (trimFilter.startMarker == 90_000L) {
            ((TextView) rootView.findViewById(ViewIds.duration90)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        } else if (trimFilter.startMarker == 75_000L) {
            ((TextView) rootView.findViewById(ViewIds.duration75)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        } else if (trimFilter.startMarker == 60_000L) {
            ((TextView) rootView.findViewById(ViewIds.duration60)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        } else if (trimFilter.startMarker == 45_000L) {
            ((TextView) rootView.findViewById(ViewIds.duration45)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        } else if (trimFilter.startMarker == 35_000L) {
            ((TextView) rootView.findViewById(ViewIds.duration35)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        } else if (trimFilter.startMarker == 25_000L) {
            ((TextView) rootView.findViewById(ViewIds.duration25)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        } else if (trimFilter.startMarker == 15_000L) {
            ((TextView) rootView.findViewById(ViewIds.duration15)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        } else {
            // Any other value means a selection without preset -> treat as "None"
            ((TextView) rootView.findViewById(ViewIds.durationNone)).setTextColor(ContextCompat.getColor(rootView.getContext(), ColorIds.selectedDuration));
        }
        // The Clear button is shown for any restored partial selection.
        rootView.findViewById(ViewIds.clearTrim).setVisibility(View.VISIBLE);
        // The zoom-in button, which setConfirmVisible controls, is offered only for a free
        // selection that does not cover the whole video, because a preset fixes the length.
        if (trimFilter.startMarker <= 0 && (rightProgress != 1.0f || leftProgress != 0.0f)) {
            setConfirmVisible(rootView, true);
        } else {
            setConfirmVisible(rootView, false);
        }

    }

    /**
     * Wires every button and sets preset visibility from the video length; it runs on first
     * inflation and again from refreshView, and it does nothing while videoInfo is null.
     */
    private void bindListeners(View rootView) {
        if (videoInfo != null) {


            // Both zoom buttons share onTrimAction, which tells them apart by id.
            rootView.findViewById(ViewIds.zoomIn).setOnClickListener(createTrimListener());
            rootView.findViewById(ViewIds.zoomOut).setOnClickListener(createTrimListener());
            rootView.findViewById(ViewIds.trimCutToggle).setOnClickListener(createCutListener());

            // Videos shorter than 16000 ms get no presets at all: only None and Clear receive
            // listeners, and startMarker is forced to 0 so that no fixed length carries over from
            // saved settings.
            if (videoInfo.duration < 16_000L) {
                rootView.findViewById(ViewIds.durationNone).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.clearTrim).setOnClickListener(createDurationListener());
                trimFilter.startMarker = 0;


                rootView.findViewById(ViewIds.duration120).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.duration90).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.duration75).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.duration60).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.duration45).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.duration35).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.duration25).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.duration15).setVisibility(View.GONE);
            } else {
                // For longer videos all presets are first made visible and wired, then the ones
                // longer than the video are hidden below; the 15 s preset stays because this
                // branch already needs at least 16000 ms.
                rootView.findViewById(ViewIds.duration120).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.duration90).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.duration75).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.duration60).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.duration45).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.duration35).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.duration25).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.duration15).setVisibility(View.VISIBLE);

                rootView.findViewById(ViewIds.duration120).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.duration90).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.duration75).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.duration60).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.duration45).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.duration35).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.duration25).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.duration15).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.durationNone).setOnClickListener(createDurationListener());
                rootView.findViewById(ViewIds.clearTrim).setOnClickListener(createDurationListener());

                // A preset is hidden when the video is shorter than it; a 70000 ms video keeps 60
                // and below and hides 75, 90 and 120.
                if (videoInfo.duration < 120_000L) {
                    rootView.findViewById(ViewIds.duration120).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.duration120).setVisibility(View.VISIBLE);
                }
                if (videoInfo.duration < 90_000L) {
                    rootView.findViewById(ViewIds.duration90).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.duration90).setVisibility(View.VISIBLE);
                }
                if (videoInfo.duration < 75_000L) {
                    rootView.findViewById(ViewIds.duration75).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.duration75).setVisibility(View.VISIBLE);
                }
                if (videoInfo.duration < 60_000L) {
                    rootView.findViewById(ViewIds.duration60).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.duration60).setVisibility(View.VISIBLE);
                }
                if (videoInfo.duration < 45_000L) {
                    rootView.findViewById(ViewIds.duration45).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.duration45).setVisibility(View.VISIBLE);
                }
                if (videoInfo.duration < 35_000L) {
                    rootView.findViewById(ViewIds.duration35).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.duration35).setVisibility(View.VISIBLE);
                }
                if (videoInfo.duration < 25_000L) {
                    rootView.findViewById(ViewIds.duration25).setVisibility(View.GONE);
                } else {
                    rootView.findViewById(ViewIds.duration25).setVisibility(View.VISIBLE);
                }
            }

            // Both step buttons share onSeekClicked, which branches on the view id.
            rootView.findViewById(ViewIds.stepBackward).setOnClickListener(createSeekListener());

            rootView.findViewById(ViewIds.stepForward).setOnClickListener(createSeekListener());

            // An end of 0 means no selection was saved, so the range defaults to the whole video,
            // with start at 0 and end at the full duration.
            if (trimFilter.endPosition == 0) {
                trimFilter.startPosition = 0;
                trimFilter.endPosition = videoInfo.duration;
            }
        }
    }

    /**
     * Maps a handle fraction to milliseconds. While zoomed in trim mode the fraction is of the
     * window: cutStart 10000, cutLength 20000 and progress 0.5 give 20000. Otherwise it is of the
     * whole video, so 0.5 of 60000 gives 30000. Once split ranges exist the window is ignored,
     * since cut mode shows the full video.
     */
    private long positionToMillis(float progress) {
        if (cutLength != 0L && !trimFilter.hasSplitRanges()) {
            return cutStart + Math.round(cutLength * progress);
        }
        return Math.round(videoInfo.duration * progress);
    }

    /**
     * Nudges the selection by 500 ms per click. In trim mode backward moves the start earlier and
     * forward moves the end later. Once that edge reaches the window limit, the opposite edge
     * moves toward it instead, as long as at least 5000 ms remain. Afterwards the handles are
     * redrawn and the listener is notified.
     */
    private void onSeekClicked(View view) {
        // Upper limit for the end: the zoom window's end while zoomed without split ranges,
        // otherwise the full duration.
        long bound = (!trimFilter.hasSplitRanges() && cutLength != 0L)
                ? (cutStart + cutLength) : videoInfo.duration;
        if (view.getId() == ViewIds.stepBackward) {
            // In cut mode backward first pulls splitEnd earlier while it stays above 1000 ms, then
            // pulls splitResume earlier while the gap to splitEnd exceeds 500 ms.
            if (trimFilter.hasSplitRanges()) {
                if (trimFilter.splitEnd > 1_000L) {
                    trimFilter.splitEnd -= 500;
                } else if (trimFilter.splitResume - trimFilter.splitEnd > 500L) {
                    trimFilter.splitResume -= 500;
                }
            } else {
                boolean allowEndDecrement = false;
                // The start snaps to cutStart, which is 0 when not zoomed, when it is 500 ms or
                // less away rather than stepping past it; for example, a start of 10300 with
                // cutStart 10000 becomes 10000.
                if (trimFilter.startPosition - cutStart > 500) {
                    trimFilter.startPosition -= 500;
                } else {
                    trimFilter.startPosition = cutStart;
                    allowEndDecrement = true;
                }
                // With a preset, the end is re-pinned to start plus the preset length when the
                // current end leaves room; with marker 15000, start 9500 and end 25000, 25000 -
                // 15000 = 10000 is at least 10000, so the end becomes 24500.
                if (trimFilter.startMarker > 0) {
                    if (trimFilter.endPosition - trimFilter.startMarker >= trimFilter.startPosition + 500) {
                        trimFilter.endPosition = trimFilter.startPosition + trimFilter.startMarker;
                    }
                }
                // Shrinking from the end is allowed only when the start is pinned at the window
                // start and at least 5000 ms remain; zoom-in is re-enabled only without a preset.
                if (allowEndDecrement && trimFilter.endPosition >= trimFilter.startPosition + 5_000) {
                    trimFilter.endPosition -= 500;
                    if (trimFilter.startMarker == 0) {
                        view.getRootView().findViewById(ViewIds.zoomIn).setEnabled(true);
                    }
                }
            }
        } else if (view.getId() == ViewIds.stepForward) {
            // In cut mode forward first advances splitResume while more than 1000 ms remain before
            // splitEndResume, then advances splitEnd while it stays more than 500 ms before
            // splitResume.
            if (trimFilter.hasSplitRanges()) {
                if (trimFilter.splitEndResume - trimFilter.splitResume > 1_000L) {
                    trimFilter.splitResume += 500;
                } else if (trimFilter.splitResume - trimFilter.splitEnd > 500L) {
                    trimFilter.splitEnd += 500;
                }
            } else {
                boolean allowStartIncrement = false;
                // The end steps by 500 unless it is within 500 of bound, where it snaps to bound;
                // with bound 60000, an end of 59800 becomes 60000.
                if (trimFilter.endPosition < bound - 500L) {
                    trimFilter.endPosition += 500;
                } else {
                    trimFilter.endPosition = bound;
                    allowStartIncrement = true;
                }
                // With a preset, the start follows the end at the fixed length and is floored at
                // 0.
                if (trimFilter.startMarker > 0) {
                    if (trimFilter.endPosition - trimFilter.startMarker >= 0L) {
                        trimFilter.startPosition = trimFilter.endPosition - trimFilter.startMarker;
                    } else {
                        trimFilter.startPosition = 0;
                    }
                }
                // Mirror of the backward case: the start moves later only after the end has hit
                // bound and 5000 ms or more remain.
                if (allowStartIncrement && trimFilter.endPosition >= 5_000L + trimFilter.startPosition) {
                    trimFilter.startPosition += 500;
                    if (trimFilter.startMarker == 0) {
                        view.getRootView().findViewById(ViewIds.zoomIn).setEnabled(true);
                    }
                }
            }
        }
        float progressRight;
        float progressLeft;
        // Split positions are fractions of the full duration, because bound equals the full
        // duration whenever split ranges exist.
        if (trimFilter.hasSplitRanges()) {
            progressRight = (float) (trimFilter.splitResume / (bound * 1.0f));
            progressLeft = (float) (trimFilter.splitEnd / (bound * 1.0f));
        } else {
            // Trim fractions are relative to the visible window from cutStart to bound; with
            // cutStart 10000, bound 30000 and an end of 25000, the right fraction is 0.75.
            progressRight = (float) ((trimFilter.endPosition - cutStart) / ((bound - cutStart) * 1.0f));
            progressLeft = (float) ((trimFilter.startPosition - cutStart) / ((bound - cutStart) * 1.0f));
        }

        ((VideoTimelineView) view.getRootView()
                .findViewById(ViewIds.timelineView))
                .setLeftProgress(progressLeft);
        ((VideoTimelineView) view.getRootView()
                .findViewById(ViewIds.timelineView))
                .setRightProgress(progressRight);
        // Code 0 marks an ordinary range change, while the toggle sends MODE_CHANGED.
        if (listener != null) {
            listener.onFilterChanged(trimFilter, 0);
        }
    }

    /**
     * Switches between trim and cut mode, reading the toggle's tag, "trim" or "cut", as the
     * current state, so the toggle needs one of these tags before its first click.
     */
    private void onCutToggled(View view) {
        View rootView = view.getRootView();
        VideoTimelineView timeline = rootView.findViewById(ViewIds.timelineView);
        if (view.getTag().equals("trim")) {
            trimFilter.mode = EditorConstants.PermissionCodes.CUT;
            // Entering cut mode without existing split ranges seeds split points at a quarter and
            // three quarters of the duration; for 40000 ms that gives splitEnd 10000, splitResume
            // 30000 and splitEndResume 40000.
            if (!trimFilter.hasSplitRanges()) {
                trimFilter.splitStart = 0;
                trimFilter.splitEnd = (long) (videoInfo.duration * 0.25);
                trimFilter.splitResume = (long) (videoInfo.duration * 0.75);
                trimFilter.splitEndResume = videoInfo.duration;
            }
            view.setTag("cut");
            ((TextView) view).setText(StringIds.cutModeLabel);
            // Created lazily on the first switch to cut mode and reused afterwards.
            if (hiddenViews == null) {
                hiddenViews = new ArrayList<>();
            }
            // Each control is hidden and recorded only if it is currently visible, so a later
            // restore leaves hidden any presets that were already gone because the video is short
            // or the timeline is zoomed.
            if (rootView.findViewById(ViewIds.durationNone).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.durationNone).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.durationNone);
            }
            if (rootView.findViewById(ViewIds.zoomIn).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.zoomIn).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.zoomIn);
            }
            if (rootView.findViewById(ViewIds.zoomOut).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.zoomOut).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.zoomOut);
            }

            if (rootView.findViewById(ViewIds.duration15).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.duration15).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.duration15);
            }
            if (rootView.findViewById(ViewIds.duration25).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.duration25).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.duration25);
            }
            if (rootView.findViewById(ViewIds.duration35).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.duration35).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.duration35);
            }
            if (rootView.findViewById(ViewIds.duration45).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.duration45).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.duration45);
            }
            if (rootView.findViewById(ViewIds.duration60).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.duration60).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.duration60);
            }
            if (rootView.findViewById(ViewIds.duration75).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.duration75).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.duration75);
            }
            if (rootView.findViewById(ViewIds.duration90).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.duration90).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.duration90);
            }
            if (rootView.findViewById(ViewIds.duration120).getVisibility() == View.VISIBLE) {
                rootView.findViewById(ViewIds.duration120).setVisibility(View.GONE);
                hiddenViews.add(ViewIds.duration120);
            }
            // In cut mode the timeline shows the whole video even while a zoom window exists,
            // which matches positionToMillis ignoring the window once split ranges exist.
            timeline.setMode(EditorConstants.PermissionCodes.CUT);
            if (cutLength != 0L) {
                timeline.setTimeRange(0, videoInfo.duration, false);
            }
        } else if (view.getTag().equals("cut")) {
            trimFilter.mode = EditorConstants.PermissionCodes.TRIM;
            view.setTag("trim");
            ((TextView) view).setText(StringIds.trimModeLabel);
            if (hiddenViews != null) {
                for (Integer integer : hiddenViews) {
                    rootView.findViewById(integer).setVisibility(View.VISIBLE);
                }
                hiddenViews.clear();
            }
            // Returning to trim mode narrows the timeline to the zoom window again if one was set.
            timeline.setMode(EditorConstants.PermissionCodes.TRIM);
            if (cutLength != 0L) {
                timeline.setTimeRange(cutStart, cutStart + cutLength, false);
            }
        }
        // MODE_CHANGED tells the listener that the mode flipped rather than the range.
        if (listener != null) {
            listener.onFilterChanged(trimFilter, EditorConstants.PermissionCodes.MODE_CHANGED);
        }

    }

    /**
     * Handles clicks on the presets, None and Clear. A preset sets startMarker to its length and
     * highlights itself, None starts a free selection, and Clear resets everything. A preset
     * selection is then fitted into the video and the listener is notified.
     */
    private void onDurationSelected(View view) {
        // A repeated click on the same view is ignored, including a second Clear in a row and the
        // performClick from updateTrimUi when None is already selected.
        if (view.getId() == selectedDurationId) {
            return;
        }
        // Recorded before acting, so that an identical click that follows is dropped.
        selectedDurationId = view.getId();
        // All labels are unhighlighted first, so only the new choice ends up highlighted.
        resetDurationColors(view);
        if (view.getId() == ViewIds.duration120) {
            trimFilter.startMarker = 120_000L;
            ((TextView) view.getRootView().findViewById(ViewIds.duration120)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
        } else if (view.getId() == ViewIds.duration90) {
            trimFilter.startMarker = 90_000L;
            ((TextView) view.getRootView().findViewById(ViewIds.duration90)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
        } else if (view.getId() == ViewIds.duration75) {
            trimFilter.startMarker = 75_000L;
            ((TextView) view.getRootView().findViewById(ViewIds.duration75)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
        } else if (view.getId() == ViewIds.duration60) {
            trimFilter.startMarker = 60_000L;
            ((TextView) view.getRootView().findViewById(ViewIds.duration60)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
        } else if (view.getId() == ViewIds.duration45) {
            trimFilter.startMarker = 45_000L;
            ((TextView) view.getRootView().findViewById(ViewIds.duration45)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
        } else if (view.getId() == ViewIds.duration35) {
            trimFilter.startMarker = 35_000L;
            ((TextView) view.getRootView().findViewById(ViewIds.duration35)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
        } else if (view.getId() == ViewIds.duration25) {
            trimFilter.startMarker = 25_000L;
            ((TextView) view.getRootView().findViewById(ViewIds.duration25)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
        } else if (view.getId() == ViewIds.duration15) {
            trimFilter.startMarker = 15_000L;
            ((TextView) view.getRootView().findViewById(ViewIds.duration15)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
        } else if (view.getId() == ViewIds.durationNone) {
            // None means no fixed length, so the two handles move independently afterwards.
            trimFilter.startMarker = 0L;
            ((TextView) view.getRootView().findViewById(ViewIds.durationNone)).setTextColor(ContextCompat.getColor(view.getContext(), ColorIds.selectedDuration));
            VideoTimelineView timelineView = view.getRootView().findViewById(ViewIds.timelineView);
            // With no stored positions, start and end are taken from where the handles sit; a
            // 60000 ms video with handles at 0.1 and 0.9 gives 6000 and 54000.
            if (trimFilter.startPosition == 0 && trimFilter.endPosition == 0) {
                trimFilter.startPosition = (long) (videoInfo.duration * timelineView.getLeftProgress());
                trimFilter.endPosition = (long) (videoInfo.duration * timelineView.getRightProgress());
            }
            // A free selection can be zoomed, so zoom-in is shown, and it is enabled only when the
            // handles do not cover the whole video.
            setConfirmVisible(view.getRootView(), true);

            if (timelineView.getLeftProgress() == 0.0f && timelineView.getRightProgress() == 1.0f) {
                view.getRootView().findViewById(ViewIds.zoomIn).setEnabled(false);

            } else {
                view.getRootView().findViewById(ViewIds.zoomIn).setEnabled(true);

            }
        }
        // Clear wipes every selection field, leaves cut mode and drops any zoom; presets and None
        // instead turn the filter on in the else branch.
        if (view.getId() == ViewIds.clearTrim) {
            // An inactive filter with all fields at zero reads as no selection, which is how
            // updateTrimUi treats it.
            trimFilter.active = false;
            trimFilter.startMarker = 0;
            trimFilter.startPosition = 0;
            trimFilter.endPosition = 0;
            trimFilter.splitStart = 0;
            trimFilter.splitEnd = 0;
            trimFilter.splitResume = 0;
            trimFilter.splitEndResume = 0;
            trimFilter.mode = EditorConstants.PermissionCodes.TRIM;
            View rootView = view.getRootView();
            // Views hidden on entering cut mode are restored here too, because clearing also
            // leaves cut mode.
            if (hiddenViews != null) {
                for (Integer integer : hiddenViews) {
                    rootView.findViewById(integer).setVisibility(View.VISIBLE);
                }
                hiddenViews.clear();
            }
            View toggle = rootView.findViewById(ViewIds.trimCutToggle);
            toggle.setTag("trim");
            ((TextView) toggle).setText(StringIds.trimModeLabel);
            // The Clear button hides itself, and a later preset or None click shows it again.
            view.setVisibility(View.GONE);
            VideoTimelineView timelineView = rootView.findViewById(ViewIds.timelineView);
            timelineView.setMode(EditorConstants.PermissionCodes.TRIM);
            timelineView.setHandlesVisible(false);
            timelineView.resetProgress();
            // Without a zoom, the handles are also placed at the full range explicitly.
            if (cutLength == 0) {
                timelineView.setLeftProgress(0.0f);
                timelineView.setRightProgress(1.0f);
            } else {
                // With a zoom, clearing removes the window, disables zoom-in, hides zoom-out and
                // shows the presets again as far as the video length allows.
                cutLength = 0;
                cutStart = 0;
                view.getRootView().findViewById(ViewIds.zoomIn).setEnabled(false);
                view.getRootView().findViewById(ViewIds.zoomOut).setVisibility(View.GONE);
                setTrimButtonsVisible(view.getRootView(), true);
            }
            // The timeline is widened back to the whole video on every clear.
            timelineView.setTimeRange(0, videoInfo.duration, true);
        } else {
            // A preset or None marks the selection active and shows Clear and the handles.
            trimFilter.active = true;
            view.getRootView().findViewById(ViewIds.clearTrim).setVisibility(View.VISIBLE);
            ((VideoTimelineView) view.getRootView().findViewById(ViewIds.timelineView)).setHandlesVisible(true);
        }
        // With a preset, the selection is fitted to that length: it keeps the start and shortens
        // the end if the range is longer; keeps the start if start plus length fits in the video;
        // else keeps the end and moves the start back; else uses 0 to the length. With duration
        // 60000 and marker 15000, start 10000 and end 50000 give an end of 25000; start 50000 and
        // end 55000 give a start of 40000.
        if (trimFilter.startMarker > 0) {
            // Recalculate the selection if a preset is active.
            if (trimFilter.startPosition + trimFilter.startMarker < trimFilter.endPosition) {
                trimFilter.endPosition = trimFilter.startPosition + trimFilter.startMarker;
            } else if (trimFilter.startPosition + trimFilter.startMarker < videoInfo.duration) {
                trimFilter.endPosition = trimFilter.startPosition + trimFilter.startMarker;
            } else if (trimFilter.endPosition - trimFilter.startMarker > 0L) {
                trimFilter.startPosition = trimFilter.endPosition - trimFilter.startMarker;
            } else {
                trimFilter.startPosition = 0;
                trimFilter.endPosition = trimFilter.startMarker;
            }
            // The handles are drawn as fractions of the full duration.
            VideoTimelineView timelineView = view.getRootView().findViewById(ViewIds.timelineView);
            timelineView.setLeftProgress((float) trimFilter.startPosition / (videoInfo.duration));
            timelineView.setRightProgress((float) trimFilter.endPosition / (videoInfo.duration));
            // A preset has a fixed length, so zoom-in is hidden.
            setConfirmVisible(view.getRootView(), false);
        }

        if (listener != null) {
            listener.onFilterChanged(trimFilter, 0);
        }
    }

    /**
     * Bundle keys for the media item and the initial trim settings, which onCreate reads back.
     */
    private static final String ARG_MEDIA = "IntentData_Video_salon";
    private static final String ARG_TRIM_SETTINGS = "trimFilter";

    /**
     * Builds the fragment with its media and stores a new TrimSettings filled through copyTo
     * instead of the caller's instance; when the input is null, the new default object is stored
     * as is.
     */
    public static TrimFragment2 newInstance(MediaItem media, TrimSettings trimFilter) {
        TrimFragment2 fragment = new TrimFragment2();
        Bundle args = new Bundle();
        args.putSerializable(ARG_MEDIA, media);
        TrimSettings clone = new TrimSettings();
        if (trimFilter != null) {
            trimFilter.copyTo(clone);
        }
        args.putSerializable(ARG_TRIM_SETTINGS, clone);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Factories for click listeners that route to the handlers in this fragment; each call creates
     * a new lambda bound to this instance.
     */
    private View.OnClickListener createSeekListener() {
        return view -> onSeekClicked(view);
    }

    private View.OnClickListener createCutListener() {
        return view -> onCutToggled(view);
    }

    private View.OnClickListener createDurationListener() {
        return view -> onDurationSelected(view);
    }

    private View.OnClickListener createTrimListener() {
        return view -> onTrimAction(view);
    }

    /**
     * Returns all nine duration labels to black before one is highlighted.
     */
    private void resetDurationColors(View view) {
        ((TextView) view.getRootView().findViewById(ViewIds.durationNone)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.duration15)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.duration25)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.duration35)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.duration45)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.duration60)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.duration75)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.duration90)).setTextColor(Color.parseColor("#000000"));
        ((TextView) view.getRootView().findViewById(ViewIds.duration120)).setTextColor(Color.parseColor("#000000"));
    }

    /**
     * Rebuilds the screen for the current media: it clears the highlights and the Clear button,
     * drops the timeline frames, rewires the buttons through bindListeners and hides the handles
     * for videos of 16000 ms or more until a choice is made. When no view is available, the work
     * is deferred by setting pendingRefresh.
     */
    private void refreshView(View rootView) {
        if (rootView == null) rootView = getView();

        if (rootView != null) {
            resetDurationColors(rootView);
            rootView.findViewById(ViewIds.clearTrim).setVisibility(View.GONE);
            // A deferred refresh clears the frames instead of releasing the timeline.
            if (pendingRefresh) {
                ((VideoTimelineView) rootView.findViewById(ViewIds.timelineView)).clearFrames();
            } else {
                // resetTimeline releases the timeline only when getView is not null.
                resetTimeline();
            }
            bindListeners(rootView);
            if (videoInfo.duration >= 16_000L) {
                ((VideoTimelineView) rootView.findViewById(ViewIds.timelineView)).setHandlesVisible(false);
            }
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * Handles both zoom buttons: zoom-in turns the current handle range into the new window, and
     * zoom-out returns to the whole video.
     */
    private void onTrimAction(View source) {
        VideoTimelineView timelineView = source.getRootView().findViewById(ViewIds.timelineView);
        // Zoom-out resets the window and the selection to the full video, hides itself, disables
        // zoom-in, brings back the presets and notifies the listener.
        if (source.getId() == ViewIds.zoomOut) {
            timelineView.setTimeRange(0, videoInfo.duration, true);
            cutLength = 0;
            cutStart = 0;
            source.setVisibility(View.GONE);
            source.getRootView().findViewById(ViewIds.zoomIn).setEnabled(false);
            setTrimButtonsVisible(source.getRootView(), true);
            trimFilter.startPosition = 0;
            trimFilter.endPosition = videoInfo.duration;
            if (listener != null) {
                listener.onFilterChanged(trimFilter, 0);
            }
        } else if (source.getId() == ViewIds.zoomIn) {
            // Disabled right after use; the handle callbacks and the step buttons enable it again.
            source.setEnabled(false);

            // The base that the handle fractions apply to is the current window length, or the
            // full duration when not zoomed.
            long originalLength = cutLength;
            if (cutLength == 0) {
                originalLength = videoInfo.duration;
            }

            // New window bounds nest inside the current window: cutStart 0, a 60000 ms video and
            // handles at 0.25 and 0.5 give 15000 to 30000, a length of 15000. Zooming again
            // applies the fractions to that 15000 ms span starting at 15000.
            long newCutStart = Math.round(cutStart + originalLength * (timelineView.getLeftProgress()));
            long newCutEnd = Math.round(cutStart + originalLength * (timelineView.getRightProgress()));
            long newCutLength = newCutEnd - newCutStart;

            // A window of 1000 ms or less is refused with a toast, and the current window stays as
            // it is.
            if (newCutLength > 1000) {
                // On the first zoom the presets are hidden and zoom-out is shown; further zooms
                // leave them as they are.
                if (source.getRootView().findViewById(ViewIds.zoomOut).getVisibility() == View.GONE) {
                    setTrimButtonsVisible(source.getRootView(), false);
                    source.getRootView().findViewById(ViewIds.zoomOut).setVisibility(View.VISIBLE);
                }
                // The window is stored before the timeline is narrowed, so later handle moves map
                // into it through positionToMillis.
                cutLength = newCutLength;
                cutStart = newCutStart;
                timelineView.setTimeRange(cutStart, cutStart + cutLength, true);
            } else {
                AppUtils.showToast(getString(StringIds.selectionTooShort), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Shows or hides the presets, but a preset stays hidden when the video is shorter than its
     * threshold; the 15 s preset needs 16000 ms, the same limit bindListeners uses.
     */
    private void setTrimButtonsVisible(View rootView, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        rootView.findViewById(ViewIds.duration15).setVisibility(videoInfo.duration >= 16_000L ? visibility : View.GONE);
        rootView.findViewById(ViewIds.duration25).setVisibility(videoInfo.duration >= 25_000L ? visibility : View.GONE);
        rootView.findViewById(ViewIds.duration35).setVisibility(videoInfo.duration >= 35_000L ? visibility : View.GONE);
        rootView.findViewById(ViewIds.duration45).setVisibility(videoInfo.duration >= 45_000L ? visibility : View.GONE);
        rootView.findViewById(ViewIds.duration60).setVisibility(videoInfo.duration >= 60_000L ? visibility : View.GONE);
        rootView.findViewById(ViewIds.duration75).setVisibility(videoInfo.duration >= 75_000L ? visibility : View.GONE);
        rootView.findViewById(ViewIds.duration90).setVisibility(videoInfo.duration >= 90_000L ? visibility : View.GONE);
        rootView.findViewById(ViewIds.duration120).setVisibility(videoInfo.duration >= 120_000L ? visibility : View.GONE);
    }

    /**
     * The confirm control is the zoom-in button; this method changes only its visibility, and
     * callers set whether it is enabled.
     */
    private void setConfirmVisible(View rootView, boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        rootView.findViewById(ViewIds.zoomIn).setVisibility(visibility);
    }

    /**
     * Releases the timeline when a view exists and does nothing before the view is created.
     */
    public void resetTimeline() {
        if (getView() != null)
            ((VideoTimelineView) getView().findViewById(ViewIds.timelineView)).release();
    }

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment; the
     * arguments come from the bundle set by newInstance.
     */
    public TrimFragment2() {
    }

    /**
     * Loads the video into the timeline, installs the handle callbacks and then restores the saved
     * selection; it does nothing while the view does not exist, so it has to run after
     * onCreateView.
     */
    public void bindVideo(MediaItem videoInfo) {
        View rootView = getView();
        if (rootView != null) {
            ((VideoTimelineView) rootView.findViewById(ViewIds.timelineView)).setVideoPath(videoInfo.path);
            ((VideoTimelineView) rootView.findViewById(ViewIds.timelineView)).setDelegate(new VideoTimelineView.TimelineListener() {
                // Right handle moved: in trim mode it sets the end, in cut mode it sets
                // splitResume, and either way the listener is then notified.
                @Override
                public void onRightProgressChanged(float progress) {
                    if (trimFilter.mode == EditorConstants.PermissionCodes.TRIM) {
                        trimFilter.endPosition = positionToMillis(progress);
                        // With a preset, the left handle is dragged along to keep the fixed
                        // length, floored at 0; marker 15000 and an end of 40000 give a start of
                        // 25000.
                        if (trimFilter.startMarker > 0) {
                            float end = trimFilter.endPosition;
                            if (end - trimFilter.startMarker >= 0) {
                                trimFilter.startPosition = (long) (end - trimFilter.startMarker);
                            } else {
                                trimFilter.startPosition = 0;
                            }
                            // The left handle is drawn at that clamped start as a fraction of the
                            // full duration.
                            float widthL = end - trimFilter.startMarker >= 0 ? end - trimFilter.startMarker : 0;
                            ((VideoTimelineView) getView().findViewById(ViewIds.timelineView)).setLeftProgress(widthL / (TrimFragment2.this.videoInfo.duration * 1.0f));
                        } else {
                            // Without a preset, pulling the right handle off the end shows and
                            // enables zoom-in; moving it back to the end disables zoom-in only if
                            // the left handle is also at the start.
                            if (progress < 1.0f) {
                                setConfirmVisible(getView(), true);
                                getView().findViewById(ViewIds.zoomIn).setEnabled(true);
                            } else {
                                if (((VideoTimelineView) getView().findViewById(ViewIds.timelineView)).getLeftProgress() == 0.0f) {
                                    getView().findViewById(ViewIds.zoomIn).setEnabled(false);
                                }
                            }
                        }
                    } else {
                        trimFilter.splitResume = positionToMillis(progress);
                    }
                    if (listener != null) {
                        listener.onFilterChanged(trimFilter, 0);
                    }
                }

                // Left handle moved: this mirrors the right handle and drives the start in trim
                // mode or splitEnd in cut mode.
                @Override
                public void onLeftProgressChanged(float progress) {
                    if (trimFilter.mode == EditorConstants.PermissionCodes.TRIM) {
                        trimFilter.startPosition = positionToMillis(progress);
                        if (trimFilter.startMarker > 0) {
                            float start = trimFilter.startPosition;
                            long videoDuration = TrimFragment2.this.videoInfo.duration;
                            // With a preset, the end follows at start plus the preset length,
                            // capped at the duration; duration 60000, marker 15000 and a start of
                            // 50000 give an end of 60000.
                            if (trimFilter.startMarker + start <= videoDuration) {
                                trimFilter.endPosition = (long) (trimFilter.startMarker + start);
                            } else {
                                trimFilter.endPosition = videoDuration;
                            }
                            // The right handle is drawn at the capped end as a fraction of the
                            // full duration, which is 1.0 in that example.
                            float widthR = trimFilter.startMarker + start <= videoDuration ? start + trimFilter.startMarker : videoDuration;
                            ((VideoTimelineView) getView().findViewById(ViewIds.timelineView)).setRightProgress(widthR / videoDuration);
                        } else {
                            // Zoom-in availability mirrors the right-handle case.
                            if (progress > 0.0f) {
                                setConfirmVisible(getView(), true);
                                getView().findViewById(ViewIds.zoomIn).setEnabled(true);
                            } else {
                                if (((VideoTimelineView) getView().findViewById(ViewIds.timelineView)).getRightProgress() == 1.0f) {
                                    getView().findViewById(ViewIds.zoomIn).setEnabled(false);
                                }
                            }
                        }
                    } else {
                        trimFilter.splitEnd = positionToMillis(progress);
                    }
                    if (listener != null) {
                        listener.onFilterChanged(trimFilter, 0);
                    }
                }
            });
            // Labels are cleared before updateTrimUi highlights the restored preset.
            resetDurationColors(rootView);
            updateTrimUi(rootView);
        }
    }


    /**
     * Both attach overloads require the host to implement EditListener and throw otherwise, so a
     * fragment placed in any other host fails at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditListener) {
            listener = (EditListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Restores the media and the settings from the arguments; trimFilter gets a fresh default when
     * the bundle lacks it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoInfo = (MediaItem) getArguments().getSerializable(ARG_MEDIA);
            if (getArguments().containsKey(ARG_TRIM_SETTINGS))
                trimFilter = (TrimSettings) getArguments().getSerializable(ARG_TRIM_SETTINGS);

            if (trimFilter == null)
                trimFilter = new TrimSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (contentView == null) {
            // Inflated and bound only once; later calls return the same view, so changes made on
            // it survive.
            contentView = inflater.inflate(LayoutIds.fragmentTrim, container, false);
            bindListeners(contentView);
        }

        // A refresh requested while no view existed runs now on the cached view.
        if (pendingRefresh) {
            refreshView(contentView);
            pendingRefresh = false;
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        // Uses the cached view to free the timeline, since getView may already be null at this
        // point.
        if (contentView != null)
            ((VideoTimelineView) contentView.findViewById(ViewIds.timelineView)).release();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that no callback reaches a detached host.
        listener = null;
    }

    /**
     * Activity-based overload with the same check; if both overloads run, they assign the same
     * host.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EditListener) {
            listener = (EditListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
}
