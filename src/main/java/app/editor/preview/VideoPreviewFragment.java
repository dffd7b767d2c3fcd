package app.editor.preview;

import app.util.AppUtils;
import app.util.AppUtils2;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briderio.videoandimageeditor.VideoEditorApplication;
import com.briderio.videoandimageeditor.activities.EditMediaActivity;
import com.briderio.videoandimageeditor.components.DottedSeekBar;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import app.player.listener.CompletionListener;
import app.player.listener.ErrorListener;
import app.player.listener.PreparedListener;
import app.player.listener.SeekCompletionListener;

import app.constants.EditorConstants;
import app.constants.MediaUnit;
import res.DrawableIds;
import res.StringIds;
import res.ViewIds;
import media.MediaInfo;
import app.project.model.ClipEditSettings;
import app.project.model.TrimSettings;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Preview fragment for video clips. Handles video playback via ExoMedia, shows the
 * edit info bar, trim and split handling during playback, clip navigation,
 * and seek-bar-driven scrubbing with multi-clip support.
 */
public class VideoPreviewFragment extends MediaPreviewFragment implements PreparedListener, CompletionListener, ErrorListener, SeekCompletionListener {

    /** VideoView from the ExoMedia library */
    private VideoView videoView;
    /** Position to restore when the media loads */
    private long positionBeforePause;
    /** If set to true, playback resumes when loaded */
    private boolean wasPlayingBeforePause;

    /** If video was playing, start playback when loaded */
    private boolean playAfterLoad;
    /** Cumulative time before the current video playing */
    private long mediaOffset;
    /** Starts playback once the pending seek completes */
    private boolean resumeAfterSeek = false;
    /** Seek position to apply once the newly loaded clip is prepared */
    private int pendingSeekPosition = 0;
    /** Media to load instead of the current clip */
    private MediaInfo pendingMedia;

    /**
     * Runnable callback for playing video. When trimming and a pause-split is active,
     * and when the playhead goes over the split's end position, jumps the video
     * to the resume position. Also starts playing the next clip if the end position
     * of trimming is reached.
     */
    private final Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            if (getView() == null)
                return;

            long offset = 0;
            MediaUnit unit = intentData;
            TrimSettings trim = unit.editInfo.trim;
            if (trim != null) {
                if (trim.isTrimOpen(unit.media.duration))
                    offset = trim.startPosition;
                else if (trim.hasSplitRanges() && trim.splitResume <= videoView.getCurrentPosition())
                    offset = trim.splitResume - trim.splitEnd;
            }

            // The timeline skips trimmed and split-out time. Example: mediaOffset 10000, split end
            // 4000, split resume 6000 and player at 7000 give offset 2000 and absolute 15000, so
            // the skipped 2000 ms never show on the seek bar.
            long absolutePosition = mediaOffset + videoView.getCurrentPosition() - offset;
            ((SeekBar)getView().findViewById(ViewIds.seekBar)).setProgress((int) absolutePosition);
            ((TextView)getView().findViewById(ViewIds.positionText)).setText(AppUtils.formatTimeShort(absolutePosition));
            if (videoView.isPlaying()) {
                TrimSettings info = unit.editInfo.trim;
                // Keep polling while inside the active range
                if (!info.active || info.isActiveAt(videoView.getCurrentPosition())) {
                    // Polls every 100 ms. Polling stops once the position leaves the active range
                    // or isPlaying() is false.
                    getView().postDelayed(progressUpdater, 100);
                }
                else if (info.isTrimOpen(intentData.media.duration)) {
                    // Play next media item, unless it's the last clip.
                    MediaUnit nextUnit = listener.findClip(-1, true, true);
                    // If no other clips follow, go back to start of trim and pause
                    if (nextUnit == null) {
                        videoView.pause();
                        videoView.seekTo(info.startPosition);
                        getView().findViewById(ViewIds.playButton).performClick();
                    }
                    else {
                        // intentData must hold the next clip before refreshTimeline and
                        // setVideoPath read it.
                        nextUnit.copyTo(intentData);
                        positionBeforePause = 0;
                        wasPlayingBeforePause = false;
                        // Passing true leaves the seek bar to progressUpdater and skips the seek
                        // bar reset.
                        refreshTimeline(true);
                        if (info.endPosition > 0)
                            playAfterLoad = mediaOffset - info.startPosition > 100;
                        else
                            playAfterLoad = mediaOffset > 0;
                        videoView.stopPlayback();
                        videoView.setVideoPath(intentData.media.path);
                    }
                }
                else if (videoView.getCurrentPosition() > info.splitEnd) {
                    videoView.seekTo(info.splitResume);
                }
            }

            if (listener != null)
                listener.onPlaybackProgress(absolutePosition);

        }
    };
    /** Needs to update layout if layout params changed */
    private boolean layoutDirty = true;

    /**
     * Notifies the listener about any change in the progress of the media.
     */
    private void notifyProgressListener() {
        if (listener != null) {
            MediaUnit unit = intentData;
            long trimStart = 0;
            TrimSettings trim = unit.editInfo.trim;
            // Only an active, open trim shifts the position; splits are not subtracted here.
            if (trim != null && trim.active && trim.isTrimOpen(unit.media.duration))
                trimStart = trim.startPosition;
            long mediaPosition = videoView.getCurrentPosition() - trimStart;
            long absolutePosition = mediaOffset + videoView.getCurrentPosition() - trimStart;
            listener.onPositionChanged(absolutePosition, mediaPosition, resumeAfterSeek);
        }
    }

    /**
     * Resets and updates the views.
     * @param rootView The view to update visuals that show information
     */
    @Override
    protected void resetViews(View rootView) {
        ((SeekBar)rootView.findViewById(ViewIds.seekBar)).setProgress(0);
        ((TextView)rootView.findViewById(ViewIds.positionText)).setText("00:00");
        rootView.findViewById(ViewIds.playButton).setTag(getString(StringIds.play));
        ((Button)rootView.findViewById(ViewIds.playButton)).setCompoundDrawablesWithIntrinsicBounds(DrawableIds.playIcon, 0, 0, 0);
        rootView.findViewById(ViewIds.videoView).setRotation(0);
        rootView.findViewById(ViewIds.videoView).requestLayout();
        ((TextView)rootView.findViewById(ViewIds.trimLabel)).setText("");
        ((TextView)rootView.findViewById(ViewIds.crop_text)).setText("");
        ((TextView)rootView.findViewById(ViewIds.rotateLabel)).setText("");
        ((TextView)rootView.findViewById(ViewIds.ratio_text)).setText("");
        ((TextView)rootView.findViewById(ViewIds.size_text)).setText("");
        ((ImageButton)rootView.findViewById(ViewIds.muteButton)).setImageResource(0);
        ((ImageButton)rootView.findViewById(ViewIds.control_button_action)).setImageResource(0);
        ((ImageButton)rootView.findViewById(ViewIds.control_button_filter)).setImageResource(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Keys must match those written in onSaveInstanceState.
            positionBeforePause = savedInstanceState.getLong("videoPositionBeforePause");
            wasPlayingBeforePause = savedInstanceState.getBoolean("wasPlayingBeforePause");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null) {
            positionBeforePause = videoView.getCurrentPosition();
            // Captured before the call below so the saved state reflects playback before leaving.
            wasPlayingBeforePause = videoView.isPlaying();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A restore is needed only if playback was running or the position moved off 0.
        if ((wasPlayingBeforePause || positionBeforePause > 0) && getView() != null && videoView != null) {
            videoView.seekTo(positionBeforePause);
            ((SeekBar) getView().findViewById(ViewIds.seekBar)).setProgress((int) (mediaOffset + videoView.getCurrentPosition()));
            ((TextView) getView().findViewById(ViewIds.positionText)).setText(AppUtils.formatTimeShort(mediaOffset + positionBeforePause));
            // The tag must read play so performClick takes the play branch and sets up the button
            // and polling.
            getView().findViewById(ViewIds.playButton).setTag(getString(StringIds.play));
            if (wasPlayingBeforePause) {
                videoView.start();
                getView().findViewById(ViewIds.playButton).performClick();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("videoPositionBeforePause", positionBeforePause);
        outState.putBoolean("wasPlayingBeforePause", wasPlayingBeforePause);
    }

    /**
     * Called when the video is prepared and ready for playback.
     * Registers the loaded clip with the listener, applies its trim start,
     * mirroring and speed, restores pending positions and resumes playback if needed.
     */
    @Override
    public void onPrepared() {

        boolean loaded = true;
        ArrayList<MediaUnit> data = null;
        // Evaluated before onMediaLoaded can change the clip list, so the controls refresh
        // reflects the state at prepare time.
        boolean hasNext = listener != null && listener.findClip(-1, true, false) != null;

        if (visible)
            videoView.setVolume(0);
        else
            videoView.setVolume(1);

        if (listener != null) {
            MediaUnit unit = new MediaUnit();
            // Media from onMediaInfo replaces the clip and gets fresh edit settings; otherwise the
            // current clip is used with its edits.
            if (pendingMedia != null) {
                unit.media = pendingMedia.copy();
                unit.editInfo = new ClipEditSettings(unit.media);
            }
            else {
                intentData.copyTo(unit);
            }
            data = ((EditMediaActivity)listener).getClips();
            int clipIndex = -1;
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    // Clips are matched by their index field, not by list position.
                    if (data.get(i).index == unit.index) {
                        clipIndex = i;
                        break;
                    }
                }
            }

            if (clipIndex == -1) {
                // The player's duration is taken only for clips not yet in the project. It
                // replaces a zero duration, or a stored one that differs while the player reports
                // a positive value.
                if (unit.media.duration == 0 || (unit.media.duration != videoView.getDuration() && videoView.getDuration() > 0)) {
                    long duration = videoView.getDuration();
                    unit.media.duration = duration;
                }

                // A metadata failure marks the load as failed and keeps intentData untouched, but
                // the unit is still handed to onMediaLoaded.
                try {
                    if (!unit.media.metadataLoaded)
                        AppUtils.readVideoMetadata(unit.media);
                } catch (Exception ex) {
                    loaded = false;
                }

                if (loaded) {
                    if (intentData != null)
                        unit.copyTo(intentData);
                }
            }
            if (!unit.media.metadataLoaded)
                AppUtils2.logMessage("Loaded=false loaded=" + loaded);
            // The listener may return a different unit; everything below uses the returned one.
            unit = listener.onMediaLoaded(unit, loaded);

            refreshTimeline(false);

            TrimSettings trim = unit.editInfo.trim;
            // A clip with an open trim always starts at its trim start when it loads.
            if (trim != null && trim.isTrimOpen(unit.media.duration))
                videoView.seekTo(trim.startPosition);

            // A scale of -1 flips the view horizontally; this is reset to 1 on every load so a
            // previous clip's flip does not carry over.
            videoView.setScaleX(unit.editInfo.reversed ? -1 : 1);
            float speed = unit.editInfo.speed;
            // At speed 1 the player is touched only if its speed differs, which avoids a redundant
            // call on every load.
            if (speed == 1) {
                if (videoView.getPlaybackSpeed() != 1)
                    videoView.setPlaybackSpeed(1);
            }
            else
                videoView.setPlaybackSpeed(speed);

            unit.copyTo(intentData);
            updateLayout();

            if (hasNext)
                updateControls();
        }

        // Both restores run in order, so a non-zero pendingSeekPosition wins over
        // positionBeforePause. Zero means nothing is pending in both fields, which is why each is
        // reset after use.
        if (positionBeforePause != 0) {
            videoView.seekTo(positionBeforePause);
            positionBeforePause = 0;
        }
        if (pendingSeekPosition != 0) {
            videoView.seekTo(pendingSeekPosition);
            pendingSeekPosition = 0;
        }
        pendingMedia = null;

        // Both flags are cleared before starting, so a later prepare of another clip does not
        // start playback again by itself.
        if (wasPlayingBeforePause || playAfterLoad) {
            wasPlayingBeforePause = false;
            playAfterLoad = false;
            videoView.start();
            runOnUiThread(progressUpdater);
        }
        else if (getView() != null) {
            getView().findViewById(ViewIds.playButton).setTag(getString(StringIds.play));
            ((Button)getView().findViewById(ViewIds.playButton)).setCompoundDrawablesWithIntrinsicBounds(DrawableIds.playIcon, 0, 0, 0);
        }
    }

    /**
     * Called when a media item has finished playing. If it's the last item,
     * it pauses. If it isn't, it starts playing the next one.
     */
    @Override
    public void onPlaybackCompleted() {
        if (getView() == null)
            return;
        EditMediaActivity editMediaActivity = (EditMediaActivity) getActivity();
        if (editMediaActivity == null)
            return;

        int mediaCount = editMediaActivity.getClips().size();
        int index = editMediaActivity.getSelectedIndex();
        boolean lastItem = mediaCount == index + 1;

        if (listener == null)
            return;

        // Polling stops before the next clip is loaded so progressUpdater cannot read the outgoing
        // clip's position.
        if (getView() != null)
            getView().removeCallbacks(progressUpdater);
        listener.onClipCompleted(lastItem, intentData.media);
        // Play next media item, unless it's the last clip.
        MediaUnit unit = listener.findClip(-1, true, true);
        TrimSettings trim = intentData.editInfo.trim;
        if (unit != null) {
            unit.copyTo(intentData);
            positionBeforePause = 0;
            wasPlayingBeforePause = false;
            refreshTimeline(true);
            if (trim != null && trim.active && trim.isTrimOpen(intentData.media.duration))
                playAfterLoad = !(mediaOffset - trim.startPosition <= 100);
            else
                playAfterLoad = !(mediaOffset <= 0);
        }
        // If this is the last item, pause playback, and update progress and position.
        else {
            // The last clip rewinds to its trim start, or to 0. A 0 stored here is skipped by
            // onPrepared, which treats 0 as nothing pending.
            int position = 0;
            if (trim.isTrimOpen(intentData.media.duration))
                position = (int) trim.startPosition;
            positionBeforePause = position;
            ((SeekBar) getView().findViewById(ViewIds.seekBar)).setProgress(position);
            ((TextView) getView().findViewById(ViewIds.positionText)).setText(AppUtils.formatTimeShort(position));
        }

        // Setting the tag to pause makes performClick take the pause branch of onPlayPauseClick.
        // The button then shows play and the progress callbacks are removed.
        if (!playAfterLoad) {
            getView().findViewById(ViewIds.playButton).setTag(getString(StringIds.pause));
            // Click so the button state changes to match play state
            getView().findViewById(ViewIds.playButton).performClick();
        }

        // Runs for both branches: it loads the next clip, or reloads the last one so onPrepared
        // applies the rewind position.
        videoView.stopPlayback();
        videoView.setVideoPath(intentData.media.path);
    }

    /** Pauses playback and opens the editing mode */
    private View.OnClickListener onModeClickListener = v -> {

        if (videoView.isPlaying()) {
            videoView.pause();
            if (listener != null)
                listener.onPlayStateChanged(false, videoView.getCurrentPosition());
        }

        if (listener != null) {
            ArrayList<MediaUnit> clips = ((EditMediaActivity) getActivity()).getClips();
            // The tool opens only when the project has clips.
            if (clips != null && clips.size() > 0)
                listener.openTool(EditorConstants.REQUEST_CODE_F);
        }

    };

    /** Switches to the previous clip */
    private View.OnClickListener onPrevClickListener = v -> {
        if (listener != null) {
            // A failed switch disables this button; the opposite button is re-enabled on every
            // click.
            if (!listener.switchClip(false)) {
                v.setEnabled(false);
                v.setAlpha(0.3f);
            }
            v.getRootView().findViewById(ViewIds.nextButton).setEnabled(true);
            v.getRootView().findViewById(ViewIds.nextButton).setAlpha(1.0f);
        }
    };

    /**
     * Switches to the next clip.
     */
    private View.OnClickListener onNextClickListener = v -> {
        if (listener != null) {
            if (!listener.switchClip(true)) {
                v.setEnabled(false);
                v.setAlpha(0.3f);
            }
            v.getRootView().findViewById(ViewIds.prevButton).setEnabled(true);
            v.getRootView().findViewById(ViewIds.prevButton).setAlpha(1.0f);
        }
    };

    /** Mirrors the video when true */
    private void setMirrored(boolean mirror) {
        if (getView() != null)
            videoView.setScaleX(mirror ? -1 : 1);
    }

    /** Toggles playback and the play button state */
    private void onPlayPauseClick(View view) {
        ArrayList<MediaUnit> clips = ((EditMediaActivity)getActivity()).getClips();

        if (clips != null && clips.size() > 0) {
            // The button's tag string is the only play state kept here. It must be play or pause,
            // or the click does nothing.
            if (view.getTag().toString().equals(getString(StringIds.play))) {
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(DrawableIds.pauseIcon, 0, 0, 0);
                TrimSettings trim = intentData.editInfo.trim;
                if (trim.active) {
                    // If video is at the end, seek to start first
                    if (trim.endPosition > 0) {
                        long end = trim.endPosition;
                        // At or past the trim end, playback waits for the seek. resumeAfterSeek
                        // makes onReadyForPlayback call startPlaybackLoop, and the tag stays play
                        // until then.
                        if (end <= videoView.getCurrentPosition()) {
                            resumeAfterSeek = true;
                            videoView.seekTo(trim.startPosition);
                        }
                        else {
                            startPlaybackLoop(view);
                        }
                    }
                    else {
                        startPlaybackLoop(view);
                    }
                }
                else {
                    startPlaybackLoop(view);
                }
                if (listener != null)
                    listener.onPlayStateChanged(true, videoView.getCurrentPosition());
            }
            // If pausing
            else if (view.getTag().toString().equals(getString(StringIds.pause))) {
                ((Button) view).setCompoundDrawablesWithIntrinsicBounds(DrawableIds.playIcon, 0, 0, 0);
                videoView.pause();
                view.setTag(getString(StringIds.play));
                if (getView() != null)
                    getView().removeCallbacks(progressUpdater);
                if (listener != null)
                    listener.onPlayStateChanged(false, videoView.getCurrentPosition());
            }
        }
    }

    /** Seeks video on SeekBar scrub */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            ArrayList<MediaUnit> clips = ((EditMediaActivity) getActivity()).getClips();

            // If there is at least one clip, and progress change is from the user, process it
            if (clips != null && clips.size() > 0 && fromUser) {
                handleSeekBarChange(seekBar, progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Nothing is done when tracking starts
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Nothing is done when tracking stops
        }
    };


    /**
     * Handles a progress change by the user, modifies the SeekBar UI according to
     * the seek change. If the seek occurs in another media item, it moves to it.
     * @param seekBar The SeekBar, to be used to update the text in the UI
     * @param progress The progress change value from onProgressChanged
     */
    private void handleSeekBarChange(SeekBar seekBar, int progress) {

        // Inclusive range check. Example: with clips of 10000 and 8000 ms and the second one
        // selected, any progress from 10000 to 18000 stays in this clip; anything else loads
        // another clip.
        if (progress <= mediaOffset + intentData.getDuration() && progress >= mediaOffset) {

            int progress2 = progress - (int) mediaOffset;
            // If the playhead is in a split
            TrimSettings info = intentData.editInfo.trim;
            if (info.active) {
                if (info.hasSplitRanges()) {
                    // If the playhead is greater than split resume
                    if (progress2 > info.splitEnd) {
                        // Skips the removed split range. Example: mediaOffset 0, split end 4000,
                        // split resume 6000 and progress 5000 give a clip position of 7000.
                        progress2 += (info.splitResume - info.splitEnd);
                    }
                }
                else {
                    // Trimmed clips map timeline 0 to the trim start. Example: mediaOffset 10000,
                    // trim start 2000 and progress 13000 give a clip position of 5000.
                    progress2 += info.startPosition;
                }
            }

            // If playing, pause first
            if (videoView.isPlaying()) {
                videoView.pause();
                seekBar.getRootView().findViewById(ViewIds.playButton).performClick();
            }
            // Cleared so this seek's completion does not restart playback.
            resumeAfterSeek = false;
            videoView.seekTo(progress2);
            // Update the current position text
            progress = (int) (mediaOffset + progress2 - info.startPosition);
            ((TextView) seekBar.getRootView().findViewById(ViewIds.positionText)).setText(AppUtils.formatTimeShort(progress));
        }
        // Load the clip at that position, and set its seek position to progress
        else {

            // Progress is an absolute timeline position here; the listener resolves which clip
            // covers it.
            MediaUnit unit = listener.findClip(progress, false, true);
            // If another clip is available
            if (unit != null) {
                unit.copyTo(intentData);
                refreshTimeline(true);
                // Relative to the new mediaOffset, so refreshTimeline must run first. Example:
                // clips of 10000 and 8000 ms and progress 12000 give 2000. A result of 0 is
                // ignored by onPrepared, so landing on a clip's first millisecond applies no seek.
                pendingSeekPosition = progress - (int) mediaOffset;
                TrimSettings newTrim = intentData.editInfo.trim;
                if (newTrim != null && newTrim.active && !newTrim.hasSplitRanges())
                    pendingSeekPosition += (int) newTrim.startPosition;
                // Update the current position text
                ((TextView) seekBar.getRootView().findViewById(ViewIds.positionText)).setText(AppUtils.formatTimeShort(progress));
                // A scrub into another clip always leaves it paused after it loads.
                playAfterLoad = false;
                positionBeforePause = 0;
                wasPlayingBeforePause = false;
                videoView.setVideoPath(intentData.media.path);
            }
        }

    }

    /**
     * This is to be called to start playing the video. It starts the
     * video loop and modifies the view and the view button.
     * @param view The view to set the video to the "pause" state in
     */
    private void startPlaybackLoop(View view) {
        videoView.start();
        view.setTag(getString(StringIds.pause));
        // Posted so the first update runs after the current click finishes.
        view.post(progressUpdater);
    }

    /**
     * Set up the video view, for example set listeners for preparation
     */
    private void setupVideoView(View view) {

        try {
            videoView = view.findViewById(ViewIds.videoView);

            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnSeekCompletionListener(this);
            videoView.setOnErrorListener(this);
            videoView.setMeasureBasedOnAspectRatioEnabled(false);

            // Media from onMediaInfo takes priority; an empty or null clip path loads nothing.
            if (pendingMedia != null)
                videoView.setVideoPath(pendingMedia.path);
            else if (intentData != null && intentData.media != null && intentData.media.path != null && intentData.media.path.length() > 0)
                videoView.setVideoPath(intentData.media.path);
        }
        catch (Exception ex) {
            if (intentData == null)
                AppUtils2.logMessage("current_loaded_media is null: In setupVideoView");
            else if (intentData.media != null && intentData.media.path != null) {
                AppUtils2.logMessage(intentData.media.path);
                AppUtils2.logMessage(intentData.toString());
            }
            AppUtils2.logException(ex);
            AppUtils.showToast(getString(StringIds.videoLoadError), Toast.LENGTH_LONG);
        }
    }

    /**
     * Logs the playback error and reports the failed load to the listener.
     */
    @Override
    public boolean onPlaybackError(Exception e) {
        AppUtils2.logMessage("onError in EditVideoPreview:" + e.getMessage());
        if (listener != null)
            listener.onMediaLoaded(null, false);
        // Returning false leaves the error unhandled here.
        return false;
    }

    /**
     * Called when the listener updates the trim or split of the selected video.
     * Updates the trim label, seeks the video to the changed border and stores the settings.
     * @param info The selected media item trim section
     * @param moveState How the trim was changed
     */
    @Override
    public void onOverlayChanged(final TrimSettings info, final int moveState) {
        runOnUiThread(() -> {

            ClipEditSettings editInfo = intentData.editInfo;
            // Only trims that are active and actually cut something, by splits or by an open
            // range, update the label and may seek.
            if (getView() != null && info.active && (info.hasSplitRanges() || info.isTrimOpen(intentData.media.duration))) {

                // -1 means no seek is needed.
                long position = -1;
                if (info.hasSplitRanges()) {
                    if (moveState == EditorConstants.PermissionCodes.STATE_DRAG) {
                        // If split border is dragged over the video position,
                        // seek video
                        long pos = videoView.getCurrentPosition();
                        // While dragging, a seek happens only when the playhead falls inside the
                        // removed split range, and it jumps to the split end.
                        if (pos > info.splitEnd && pos < info.splitResume)
                            position = info.splitEnd;
                    }
                    else if (editInfo.trim.splitEnd != info.splitEnd)
                        position = info.splitEnd;
                    else if (editInfo.trim.splitResume != info.splitResume)
                        position = info.splitResume;

                    ((TextView)getView().findViewById(ViewIds.trimLabel)).setText(String.format("%s %s",
                            ((position != -1) ? AppUtils.formatTimeShort(position) : ""), String.format(getString(StringIds.durationFormat),
                                    AppUtils.formatTime(info.getLength(), true))));
                }
                else {
                    if (moveState == EditorConstants.PermissionCodes.STATE_DRAG) {
                        // If trim border is dragged over the video position,
                        // seek video
                        long pos = videoView.getCurrentPosition();
                        // While dragging a trim border, a playhead left outside start to end moves
                        // back to the start.
                        if (pos > info.endPosition || pos < info.startPosition)
                            position = info.startPosition;
                    }
                    else if (editInfo.trim.startPosition != info.startPosition)
                        position = info.startPosition;
                    else if (editInfo.trim.endPosition != info.endPosition)
                        position = info.endPosition;

                    ((TextView)getView().findViewById(ViewIds.trimLabel)).setText(String.format("%s - %s %s",
                            AppUtils.formatTimeShort(info.startPosition), AppUtils.formatTimeShort(info.endPosition),
                            String.format(getString(StringIds.durationFormat), AppUtils.formatTimeShort(info.getLength()))));
                }

                if (position != -1) {
                    // Pause first through the button so its state and the listener follow.
                    // resumeAfterSeek is then cleared so the seek leaves playback paused.
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        getView().findViewById(ViewIds.playButton).performClick();
                    }
                    if (videoView.getCurrentPosition() != position) {
                        resumeAfterSeek = false;
                        videoView.seekTo(position);
                    }
                }
            }

            // Runs even when the checks above failed, so the stored trim always follows the
            // overlay.
            info.copyTo(editInfo.trim);
            updateControls();

            refreshTimeline(false);

        });
    }

    /**
     * Seeks the current visible clip to a certain progress.
     * progress parameter is an absolute position in the timeline, not the position
     * inside the clip.
     * @param progress The new progress to seek to
     */
    private void seekToProgress(long progress) {
        if (getView() != null)
            handleSeekBarChange((SeekBar) getView().findViewById(ViewIds.seekBar), (int) progress);
    }

    @Override
    public void onSeek(long position) {
        // The position is relative to the clip; adding mediaOffset makes it absolute. Example:
        // 3000 in a clip at offset 10000 seeks to 13000.
        onProgress(position + mediaOffset);
    }

    /** Seeks to an absolute position in the timeline */
    @Override
    public void onProgress(long progress) {
        super.onProgress(progress);
        runOnUiThread(() -> seekToProgress(progress));
    }

    @Override
    protected void updateControls() {
        if (getView() == null)
            return;

        // count ends equal to the number of entries shown. Eight entries start counted and are
        // dropped when unset, and rotation is added when set.
        int width = getView().findViewById(ViewIds.infoBar).getWidth();
        ClipEditSettings editInfo = intentData.editInfo;
        // Start from all entries and drop the ones that are not set
        int count = 8;
        boolean hasRotate = false;
        boolean hasTrim = false;
        boolean hasCrop = false;
        boolean hasSize = false;
        boolean hasBlur = false;
        boolean hasBackground = false;
        boolean hasMute = false;
        boolean hasSpeed = false;
        boolean hasEnhance = false;

        if (editInfo.rotation != 0) {
            hasRotate = true;
            count++;
        }
        if (editInfo.crop != null && editInfo.crop.cropEnabled)
            hasCrop = true;
        else
            count--;
        if (editInfo.trim.active)
            hasTrim = true;
        else
            count--;
        if (size != null && size.fixed)
            hasSize = true;
        else
            count--;
        if (editInfo.blur != null && editInfo.blur.enabled)
            hasBlur = true;
        else
            count--;
        if (editInfo.getBackground() != null && editInfo.getBackground().backgroundType != 0)
            hasBackground = true;
        else
            count--;
        if (visible)
            hasMute = true;
        else
            count--;
        if (editInfo.speed != 1)
            hasSpeed = true;
        else
            count--;
        if (editInfo.enhance != null && editInfo.enhance.applied)
            hasEnhance = true;
        else
            count--;

        // INVISIBLE keeps the bar's space, so the video layout does not shift when all entries
        // clear.
        if (count == 0)
            getView().findViewById(ViewIds.infoBar).setVisibility(View.INVISIBLE);
        else {
            getView().findViewById(ViewIds.infoBar).setVisibility(View.VISIBLE);

            // Shown entries share the bar width evenly. Example: 900 px and 3 entries give 300 px
            // each; hidden entries get width 0.
            int leftWidth = (int)((float)width / count);

            TextView cropLabel = getView().findViewById(ViewIds.crop_text);
            if (hasCrop) {
                cropLabel.getLayoutParams().width = leftWidth;
                ((LinearLayout.LayoutParams) cropLabel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            else {
                cropLabel.setText("");
                cropLabel.getLayoutParams().width = 0;
            }
            cropLabel.requestLayout();

            TextView sectionLabel = getView().findViewById(ViewIds.trimLabel);
            if (hasTrim) {
                sectionLabel.getLayoutParams().width = leftWidth;
                ((LinearLayout.LayoutParams) sectionLabel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
                if (editInfo.trim.hasSplitRanges())
                    sectionLabel.setText(String.format(getString(StringIds.durationFormat),
                            AppUtils.formatTime(editInfo.trim.getLength(), true)));
                else
                    sectionLabel.setText(String.format("%s - %s",
                            AppUtils.formatTime(editInfo.trim.startPosition, true),
                            AppUtils.formatTime(editInfo.trim.endPosition, true)));
            }
            else {
                sectionLabel.setText("");
                sectionLabel.getLayoutParams().width = 0;
            }
            sectionLabel.requestLayout();

            TextView rotateLabel = getView().findViewById(ViewIds.rotateLabel);
            if (hasRotate) {
                rotateLabel.getLayoutParams().width = leftWidth;
                ((LinearLayout.LayoutParams) rotateLabel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            else {
                rotateLabel.setText("");
                rotateLabel.getLayoutParams().width = 0;
            }
            rotateLabel.requestLayout();

            TextView sizeLabel = getView().findViewById(ViewIds.size_text);
            if (hasSize) {
                sizeLabel.getLayoutParams().width = leftWidth;
                ((LinearLayout.LayoutParams) sizeLabel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            else {
                sizeLabel.setText("");
                sizeLabel.getLayoutParams().width = 0;
            }
            sizeLabel.requestLayout();

            TextView backgroundLabel = getView().findViewById(ViewIds.ratio_text);
            if (hasBackground) {
                backgroundLabel.getLayoutParams().width = leftWidth;
                ((LinearLayout.LayoutParams) backgroundLabel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            else {
                backgroundLabel.setText("");
                backgroundLabel.getLayoutParams().width = 0;
            }
            backgroundLabel.requestLayout();

            ImageButton blurButton = getView().findViewById(ViewIds.control_button_action);
            if (hasBlur) {
                blurButton.getLayoutParams().width = leftWidth;
                ((LinearLayout.LayoutParams) blurButton.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            else {
                blurButton.setImageDrawable(null);
                blurButton.getLayoutParams().width = 0;
            }
            blurButton.requestLayout();

            ImageButton muteButton = getView().findViewById(ViewIds.muteButton);
            if (hasMute) {
                muteButton.getLayoutParams().width = leftWidth;
                ((LinearLayout.LayoutParams) muteButton.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            else {
                muteButton.setImageDrawable(null);
                muteButton.getLayoutParams().width = 0;
            }
            muteButton.requestLayout();

            TextView speedLabel = getView().findViewById(ViewIds.speedLabel);
            if (hasSpeed) {
                speedLabel.getLayoutParams().width = leftWidth;
                ((LinearLayout.LayoutParams) speedLabel.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            else {
                speedLabel.setText("");
                speedLabel.getLayoutParams().width = 0;
            }
            speedLabel.requestLayout();

            ImageButton enhanceButton = getView().findViewById(ViewIds.control_button_filter);
            if (hasEnhance) {
                enhanceButton.getLayoutParams().width = leftWidth;
                enhanceButton.setImageResource(DrawableIds.enhanceIcon);
                ((LinearLayout.LayoutParams) enhanceButton.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
            }
            else {
                enhanceButton.setImageDrawable(null);
                enhanceButton.getLayoutParams().width = 0;
            }
            enhanceButton.requestLayout();

        }
        getView().requestLayout();
    }

    @Override
    public void updateLayout() {
        layoutDirty = true;
        updateVideoLayout();
    }

    /**
     * Fits the video view inside the preview by the video size and rotation,
     * centering it horizontally.
     */
    private void updateVideoLayout() {

        View outerView = getView();
        ClipEditSettings editInfo = intentData.editInfo;

        // layoutPreview clears the flag, so its explicit layout survives until updateLayout marks
        // it dirty again.
        if (outerView == null || !layoutDirty)
            return;

        int width = outerView.getWidth();
        // The controls panel's height is excluded so the video never sits under it.
        int height = outerView.getHeight() - outerView.findViewById(ViewIds.controlsPanel).getHeight();

        int vHeight = intentData.media.height;
        int vWidth = intentData.media.width;
        int newWidth = width;
        int newHeight = height;
        int marginStart;
        int marginTop = 0;
        int marginBottom = 0;
        int marginEnd = 0;

        // Width and height are swapped first so a stored 90 or 270 rotation is fitted by its
        // displayed shape.
        if (intentData.media.rotation == 90 || intentData.media.rotation == 270) {
            int temp = vWidth;
            vWidth = vHeight;
            vHeight = temp;
        }
        if (vWidth > vHeight || intentData.media.isLandscape()) {

            // When rotated sideways, keep the width within the available height
            if (editInfo.rotation == 90 || editInfo.rotation == 270) {
                while (newWidth > height)
                    newWidth--;
            }

            // Example: a 1920x1080 video in 1080x1500 gives ratio 0.5625 and height 607 at full
            // width. On a phone the top margin is (1500 - 607) / 2 = 446.
            float ratio = (float)vHeight / vWidth;

            // If the new height is greater than the view's height, lower the width until the
            // height fits.
            int nextHeight = (int)(ratio * newWidth);

            while (nextHeight > height) {
                newWidth--;
                nextHeight = (int)(ratio * newWidth);
            }
            newHeight = nextHeight;

            // Center the video horizontally.
            marginStart = (width - newWidth) / 2;
            marginEnd = marginStart;

            // Phones center the video vertically; other devices push it to the bottom of the area
            // by using the whole gap as top margin.
            if (editInfo.rotation == 0 || editInfo.rotation == 180) {
                if (AppUtils.isPhone(outerView.getContext()))
                    marginTop = (height - newHeight) / 2;
                else
                    marginTop = height - newHeight;
            }
            else {
                marginBottom = marginTop = (height - newHeight) / 2;
            }
        }
        else if (vHeight > vWidth) {

            // When rotated sideways, keep the height within the available width
            if (editInfo.rotation == 90 || editInfo.rotation == 270) {
                while (newHeight > width)
                    newHeight--;
            }

            float ratio = (float)vWidth / vHeight;

            int nextWidth = (int)(ratio * newHeight);

            while (nextWidth > width) {
                newHeight--;
                nextWidth = (int)(ratio * newHeight);
            }
            newWidth = nextWidth;

            marginStart = (width - newWidth) / 2;
            marginEnd = marginStart;
            if (editInfo.rotation == 0) {
                if (AppUtils.isPhone(outerView.getContext()))
                    marginTop = (height - newHeight) / 2;
                else
                    marginTop = height - newHeight;
            }
            else if (height > newHeight)
                marginBottom = marginTop = (height - newHeight) / 2;
            else
                marginTop = 0;
        }
        else {
            // Square video keeps the full area size with no margins.
            marginStart = 0;
            marginTop = 0;
            marginBottom = 0;
            marginEnd = 0;
        }
        layoutParams = new FrameLayout.LayoutParams(newWidth, newHeight);
        layoutParams.setMargins(marginStart, marginTop, marginEnd, marginBottom);

        videoView.setLayoutParams(layoutParams);
        videoView.invalidate();

        // Update other layouts to fit the new size
        if (listener != null) {
            // With the view turned sideways, the horizontal and vertical margins are passed
            // swapped.
            if (editInfo.rotation != 0 && editInfo.rotation != 180)
                listener.onPreviewMarginsChanged(marginTop, marginStart);
            else
                listener.onPreviewMarginsChanged(marginStart, marginTop);
        }

        layoutDirty = false;
    }

    /**
     * Refreshes the timeline of the video. It computes the total duration of all
     * the clips and sets the offset to the duration of the clips before the selected one.
     * @param playing If false, also updates the seek bar and the time text
     *        in the bottom panel
     */
    private void refreshTimeline(boolean playing) {

        // Also returns when not attached to EditMediaActivity, leaving mediaOffset unchanged.
        if (getView() == null || !(getActivity() instanceof EditMediaActivity))
            return;

        ArrayList<MediaUnit> clips = ((EditMediaActivity)getActivity()).getClips();
        int index = ((EditMediaActivity)getActivity()).getSelectedIndex();

        // One dot per boundary between clips. Example: durations 5000, 3000 and 4000 with index 2
        // give dots 5000 and 8000, total 12000 and mediaOffset 8000.
        int[] dotPositions = new int[clips.size() - 1];
        long total = 0;
        mediaOffset = 0L;
        for (int i = 0; i < clips.size(); i++) {
            if (i > 0)
                dotPositions[i - 1] = (int) total;
            total += clips.get(i).getDuration();
            if (i < index)
                mediaOffset += clips.get(i).getDuration();
        }

        // While playing, progressUpdater owns the seek bar, so only max, dots and progress are
        // skipped here, not the offset.
        if (!playing) {
            DottedSeekBar seekBar = getView().findViewById(ViewIds.seekBar);
            seekBar.setProgress((int) mediaOffset);
            seekBar.setMax((int) total);
            seekBar.setDots(dotPositions);
            // Update the current position text
            ((TextView)getView().findViewById(ViewIds.positionText)).setText(AppUtils.formatTimeShort(mediaOffset));
        }
    }

    /** Rotates the video view and updates the info bar */
    private void onRotationChange(final int angle) {

        if (getView() == null)
            return;

        // The layout is refit before the view rotates so the sideways size limits use the current
        // rotation setting.
        updateLayout();

        videoView.setRotation(angle);
        videoView.requestLayout();

        // Example: 90 shows as "90°"; 0 clears the label.
        if (angle > 0)
            ((TextView)getView().findViewById(ViewIds.rotateLabel)).setText(
                    String.format("%s\u00B0", String.valueOf(angle)));
        else
            ((TextView)getView().findViewById(ViewIds.rotateLabel)).setText("");
        updateControls();
    }

    public VideoView getVideoView() {
        return getView() == null ? null : getView().findViewById(ViewIds.videoView);
    }

    public long getCurrentAbsolutePosition() {
        // Unlike progressUpdater, no trim or split time is subtracted.
        return mediaOffset + videoView.getCurrentPosition();
    }

    /**
     * Set up the video view and the click listeners for the buttons
     */
    @Override
    protected void onViewReady(View view) {
        setupVideoView(view);

        // Play button listener
        view.findViewById(ViewIds.playButton).setOnClickListener(v -> {
            onPlayPauseClick(v);
        });

        // Mode listener
        view.findViewById(ViewIds.modeButton).setOnClickListener(onModeClickListener);
        ((SeekBar)view.findViewById(ViewIds.seekBar)).setOnSeekBarChangeListener(onSeekBarChangeListener);

        // Previous and next clip listeners
        view.findViewById(ViewIds.prevButton).setOnClickListener(onPrevClickListener);
        view.findViewById(ViewIds.nextButton).setOnClickListener(onNextClickListener);
    }

    @Override
    public void onMediaInfo(MediaInfo item) {
        pendingMedia = item;
        // New media starts from its own beginning, not the old clip's saved position.
        positionBeforePause = 0;
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVideoPath(item.path);
        }
    }

    @Override
    public void setData(MediaUnit item) {
        super.setData(item);
        // Both restore fields are cleared so onPrepared does not seek or autoplay the new clip
        // from stale state.
        positionBeforePause = 0;
        wasPlayingBeforePause = false;
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.setVideoPath(intentData.media.path);
            videoView.setVolume(1);
        }
    }

    /***
     * Loads one of the project's clips into the preview
     * @param model One of the current project's clips
     */
    public void onSwitchClip(MediaUnit model) {
        model.copyTo(intentData);
        // Passing false resets the seek bar to the new clip's offset.
        refreshTimeline(false);
        playAfterLoad = false;
        positionBeforePause = 0;
        wasPlayingBeforePause = false;
        videoView.stopPlayback();
        videoView.setVideoPath(intentData.media.path);
    }

    /** Mutes the video when true and updates the mute icon */
    @Override
    public void setReady(boolean ready) {
        super.setReady(ready);
        if (videoView != null) {
            videoView.setVolume(ready ? 0 : 1);
        }
        runOnUiThread(this::updateMuteIcon);
    }

    /**
     * Shows the mute icon in the information bar when the clip is muted.
     */
    private void updateMuteIcon() {
        if (getView() != null) {
            if (visible)
                ((ImageButton) getView().findViewById(ViewIds.muteButton)).setImageResource(DrawableIds.muteIcon);
            else
                ((ImageButton) getView().findViewById(ViewIds.muteButton)).setImageResource(0);
        }
        updateControls();
    }

    /**
     * Applies the playback speed and shows the clip's speed in the information bar.
     * @param speed The speed ratio for current media item
     */
    private void updateSpeedLabel(float speed) {
        if (getView() != null) {
            if (videoView.getPlaybackSpeed() != speed)
                videoView.setPlaybackSpeed(speed);
            if (intentData.editInfo.speed != 1)
                ((TextView) getView().findViewById(ViewIds.speedLabel)).setText(String.format("%sx", new DecimalFormat("##.##").format(intentData.editInfo.speed)));
            else
                ((TextView) getView().findViewById(ViewIds.speedLabel)).setText("");
        }
        updateControls();
    }

    /** Called when a seek completes; resumes progress updates and pending playback */
    @Override
    public void onReadyForPlayback() {
        runOnUiThread(progressUpdater);
        // Delayed 100 ms so the listener hears the position after the seek has settled.
        VideoEditorApplication.getInstance().handler.postDelayed(() -> {
            notifyProgressListener();
        }, 100);
        // One-shot flag set by onPlayPauseClick; it is cleared so a later seek does not start
        // playback.
        if (resumeAfterSeek) {
            if (getView() != null)
                startPlaybackLoop(getView().findViewById(ViewIds.playButton));
            resumeAfterSeek = false;
        }
    }

    /**
     * Sets the volume on a logarithmic scale from a value out of a total.
     */
    public void setVolumeFromRatio(int total, int value) {
        // Example: total 100 and value 90 give 1 - ln 10 / ln 100 = 0.5; value 0 gives 0.
        float volume = value == total ? 1f : (float)(1 - Math.log(total - value) / Math.log(total));
        if (videoView != null)
            videoView.setVolume(volume);
    }

    /** Mirrors the video view */
    @Override
    public void setAudioEnabled(boolean enable) {
        super.setAudioEnabled(enable);
        runOnUiThread(() -> {
            setMirrored(enable);
        });
    }

    /** Processes playback speed change */
    @Override
    public void setVolume(float volume) {
        super.setVolume(volume);
        runOnUiThread(() -> {
            updateSpeedLabel(volume);
        });
    }

    /** Rotates the video view and updates the info bar */
    @Override
    public void setRotation(final int rotation, final boolean playing) {
        super.setRotation(rotation, playing);
        runOnUiThread(() -> {
            onRotationChange(rotation);
        });
    }

    /**
     * Changes the play button state to match the given state
     * @param playing Whether the video is playing or not
     */
    public void syncPlayButton(boolean playing) {
        if (getView() != null) {
            if (playing) {
                // Clicks only when the tag disagrees with the requested state, so repeated calls
                // with the same state do not toggle playback.
                if (getView().findViewById(ViewIds.playButton).getTag().equals(getString(StringIds.play)))
                    getView().findViewById(ViewIds.playButton).performClick();
            }
            else {
                if (getView().findViewById(ViewIds.playButton).getTag().equals(getString((StringIds.pause))))
                    getView().findViewById(ViewIds.playButton).performClick();
            }
        }
    }

    @Override
    public void layoutPreview(int width, int height, int top, int left, int line2, int line3) {
        View outerView = getView();
        if (outerView == null)
            return;
        // Marked clean so updateVideoLayout does not overwrite this explicit placement.
        layoutDirty = false;
        layoutParams = new FrameLayout.LayoutParams(width, height);
        AppUtils.setStartMargin(outerView.getContext(), layoutParams, left);
        layoutParams.topMargin = top;
        layoutParams.bottomMargin = line3;
        outerView.findViewById(ViewIds.videoView).setLayoutParams(layoutParams);
        outerView.findViewById(ViewIds.videoView).invalidate();
    }

    /**
     * Returns a Rect of the video view with size and position, rotated by an angle
     * around its center
     * @param angle The angle to rotate the view's rect
     * @return Rect with view position and size
     */
    public Rect getRotatedBounds(int angle) {

        View outerView = getView();
        if (outerView == null)
            return null;

        Rect frame;
        // Stored layout params are preferred because the view may not have been laid out with them
        // yet.
        if (layoutParams != null) {
            frame = new Rect(layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.leftMargin + layoutParams.width,
                    layoutParams.topMargin + layoutParams.height);
        }
        else
            frame = new Rect(videoView.getLeft(), videoView.getTop(), videoView.getRight(), videoView.getBottom());
        RectF rectF = new RectF(frame.left, frame.top, frame.right, frame.bottom);

        Matrix matrix = new Matrix();

        // Rotate the rect around its center by angle
        matrix.setRotate(angle, rectF.left + rectF.width() / 2, rectF.top + rectF.height() / 2);
        // mapRect yields the axis-aligned box around the rotated rect. Example: 200x100 at 0,0
        // turned 90 degrees gives 50, -50, 150, 150.
        matrix.mapRect(rectF);

        // The int cast truncates toward zero.
        return new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
    }

    /**
     * Returns rects describing the video view's position inside the container view
     * @param set If true, the first rect is placed at the video's position with the
     *            container's size; otherwise it is the video's size at the origin
     * @return Rect array with the first rect at index 0 and the video's
     *          left/top offsets with the container's right/bottom distances at index 1
     */
    @Override
    public Rect[] getCropRects(boolean set) {
        super.getCropRects(set);

        View outerView = getView();
        if (outerView == null)
            return null;

        Rect[] rects = new Rect[2];
        View containerView = outerView.findViewById(ViewIds.previewContainer);

        Rect frame;
        if (layoutParams != null) {
            frame = new Rect(layoutParams.leftMargin,
                    layoutParams.topMargin,
                    layoutParams.leftMargin + layoutParams.width,
                    layoutParams.topMargin + layoutParams.height);
        }
        else {
            View videoView = outerView.findViewById(ViewIds.videoView);
            frame = new Rect(videoView.getLeft(), videoView.getTop(), videoView.getRight(), videoView.getBottom());
        }

        int rectWidth = containerView.getWidth();
        int rectHeight = containerView.getHeight();
        int rectY = frame.top;
        int rectX = frame.left;
        int offsetBottom = containerView.getHeight() - frame.bottom;
        int offsetRight = containerView.getWidth() - frame.right;

        // With set, the first rect is the container's size placed at the video's offset.
        if (set)
            rects[0] = new Rect(rectX, rectY, rectX + rectWidth, rectY + rectHeight);
        else
            rects[0] = new Rect(0, 0, frame.width(), frame.height());
        // Holds distances, not coordinates: left and top offsets with the gaps to the container's
        // right and bottom. Example: container 1080x1500 and frame 0, 446, 1080, 1053 give 0, 446,
        // 0, 447.
        rects[1] = new Rect(rectX, rectY, offsetRight, offsetBottom);

        return rects;
    }
}
