/*
 * Renders each clip of a multi-clip edit that needs edits into a temporary file, then joins every
 * clip into one output file with text, stickers, overlays and music. prepareMedia builds a
 * MediaQueue with one OutputTarget per unit and counts the passes. runConversion then renders the
 * edited units in order and calls mergeUnits only if all of them succeeded. The two phases work
 * through state inherited from the base class, such as mediaInfo, encoder, outputTarget,
 * lastReturnCode, currentPass, passCount and audioMerger. runConversion does nothing until
 * prepareMedia has set mediaQueue.
 */
package com.briderio.videoandimageeditor.services.mediaprocessing;

import app.constants.EditFile;
import app.constants.EditorConstants;
import app.constants.IntSize;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;
import app.ffmpeg.FfmpegCommand;
import media.MediaInfo;
import app.processing.MediaQueue;
import app.processing.OutputTarget;
import app.project.model.VisualFilterList;
import app.sticker.StickerModel;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.MediaMetadataReader;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.arthenica.mobileffmpeg.Config;

import java.io.File;
import java.util.ArrayList;

public class MultipleMediaProcessingService extends BaseVideoProcessor {

    /**
     * Holds one OutputTarget per unit, in unit order. prepareMedia fills it, and runConversion and
     * mergeUnits read it.
     */
    private MediaQueue mediaQueue;

    public static void startMediaProcessing(Context context, Intent work) {
        JobIntentService.enqueueWork(context, MultipleMediaProcessingService.class,1623, work);
    }

    /**
     * Points the inherited mediaInfo at this clip's metadata so the duration and the builder use
     * this clip. Speed falls back to 1 when the unit has no edit info.
     */
    private boolean processUnit(OutputTarget oTarget) {
        mediaInfo = oTarget.mediaInfo;
        MediaUnit unit = oTarget.unit;
        float speed = 1;
        if (unit != null && unit.editInfo != null)
            speed = unit.editInfo.speed;
        computeTotalDuration(false, speed);
        // Writes to oTarget.path, which is the temporary file that prepareMedia chose for an
        // edited clip.
        encoder = new FfmpegCommand.Builder(unit.media.path, oTarget.path, EditorConstants.AD_TYPE_BANNER_ALT).withSource(mediaInfo);
        encoder.setVideoBitrate(mediaInfo.formatBitrate(0));
        String audioCodec = mediaInfo.audioCodec;
        // The audio stream is copied unchanged only when all of these hold: the audio codec is not
        // vorbis, the video codec is known and is not vp8, speed is exactly 1, and no overlay
        // filter carries audio. Otherwise the builder keeps its default audio codec.
        if (audioCodec == null || !audioCodec.trim().toLowerCase().equals("vorbis")) {
            String vCodec = mediaInfo.videoCodec;
            if (vCodec != null && !vCodec.trim().toLowerCase().equals("vp8")) {
                if (oTarget.unit.editInfo.speed == 1) {
                    if (mediaModel.overlay == null || mediaModel.overlay.visualFilters == null || mediaModel.overlay.visualFilters.size() == 0 || !mediaModel.overlay.hasAnyAudioStream()) {
                        encoder.setAudioCodec("copy");
                    }
                }
            }
        }

        // Up to five attempts with no pause between them. Returns true only on a zero lastReturnCode
        // while not stopped. Leaves early once the service stops running.
        for (int i = 0; i < 5; i++) {
            // outputTarget refers to this clip while it is encoded. mergeUnits sets it back to
            // null before the join.
            outputTarget = oTarget;
            AppUtils2.logMessage("Processing unit before merge:" + unit.toString());
            configureEncoder(unit.editInfo, unit.media, null, null,null,null);
            // mobile-ffmpeg reports the return code of its most recent execution here, and zero
            // means success.
            lastReturnCode = Config.getLastReturnCode();
            if (lastReturnCode == 0 && !stopped)
                return true;
            if (!isRunning()) {
                break;
            }
        }
        return false;
    }

    /**
     * Gathers each clip's path, the largest display size and the count of silent clips, then
     * builds the concat command. It makes up to five attempts, with a two-second pause after each
     * failure.
     */
    private void mergeUnits() {
        ArrayList<String> paths = new ArrayList();
        IntSize biggestDisplayDim = new IntSize();
        {
            int silentMedia = 0;
            for (OutputTarget target : mediaQueue.items) {
                String unitPath = target.path;
                // A path that differs from the source is a rendered temporary file, so its
                // metadata is read again and the values below describe the file actually joined.
                // If that read fails, the metadata from prepareMedia is kept.
                if (!unitPath.equals(target.unit.media.path)) {
                    try {
                        target.mediaInfo = MediaMetadataReader.readMetadata(unitPath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                int currentWidth = target.mediaInfo.resolution.width;
                int currentHeight = target.mediaInfo.resolution.height;
                // Width and height are swapped for 90 and 270 degrees so the size is as displayed.
                // For example, 1920x1080 rotated 90 counts as 1080x1920.
                if (target.mediaInfo.rotation == 90 || target.mediaInfo.rotation == 270) {
                    int temp = currentWidth;
                    currentWidth = currentHeight;
                    currentHeight = temp;
                }
                // The size is replaced whenever either dimension is larger, so it is not a
                // per-axis maximum. For example, with 1080x1920 followed by 1920x1080, the result
                // is 1920x1080, because 1080 < 1920 on width.
                if (biggestDisplayDim.width < currentWidth || biggestDisplayDim.height < currentHeight) {
                    biggestDisplayDim = new IntSize(currentWidth, currentHeight);
                }
                String audioCodec = target.mediaInfo.audioCodec;
                // A clip with a null or empty audio codec counts as silent.
                if (audioCodec == null || audioCodec.length() == 0)
                    silentMedia++;

                paths.add(unitPath);
            }


            computeTotalDuration(true, 1);
            outputTarget = null;

            //Check if some media are without audio and others are with audio
            boolean isSilentAudioNeeded = (silentMedia > 0 && silentMedia != mediaQueue.items.size());

            // The first clip's metadata is used when mediaInfo is still null. Otherwise the
            // existing value is kept, and processUnit leaves it as the last rendered clip's
            // metadata.
            mediaInfo = mediaInfo == null ? mediaQueue.items.get(0).mediaInfo : mediaInfo;

            // The duration is replaced with the model's total length, because the joined output
            // spans all clips.
            mediaInfo.durationMillis = mediaModel.getTotalDuration();
            encoder = new FfmpegCommand.Builder(paths, isSilentAudioNeeded, mediaQueue.label, EditorConstants.AD_TYPE_BANNER_ALT).withSource(mediaInfo);

            // Placeholder metadata that carries only the merged frame size, so text and stickers
            // are rendered and scaled against the largest display dimensions.
            MediaInfo mi = new MediaInfo("", "", 0, 0);
            mi.width = biggestDisplayDim.width;
            mi.height = biggestDisplayDim.height;
            ArrayList textBitmaprops = renderTextOverlays(mi, null, 0);
            VisualFilterList currentSticker = mediaModel.sticker;
            VisualFilterList currentOverlay = mediaModel.overlay;
            // Overlays are merged into stickers. With no sticker list, the overlay list is used as
            // the stickers. With both lists, the overlay filters are appended to the sticker list.
            if (currentSticker == null && currentOverlay != null) {
                mediaModel.sticker = mediaModel.overlay;
            } else if (currentSticker != null) {

                if (currentSticker.visualFilters != null && currentOverlay != null && currentOverlay.visualFilters != null) {
                    currentSticker.visualFilters.addAll(currentOverlay.visualFilters);
                }
            }
            scaleMediaItems(mi, null, 0, textBitmaprops);
            // The items, and the length of their scroll, are laid on the joined file, where each clip runs at its speed.
            ArrayList<StickerModel> items = new ArrayList<>();
            if (mediaModel.sticker != null && mediaModel.sticker.visualFilters != null)
                items.addAll(mediaModel.sticker.visualFilters);
            items.addAll(mediaModel.text.textFilters);
            for (StickerModel item : items) {
                if (item.timeRange != null) {
                    if (item.animation != null) {
                        // The animation length is remapped as outputTime(start + duration) -
                        // outputTime(start), so it covers the same span of source once speed
                        // changes apply.
                        item.animation.setDuration(outputTime(item.timeRange.start + item.animation.getDuration()) - outputTime(item.timeRange.start));
                    }
                    // Start and end are replaced in place in the model's items.
                    item.timeRange.start = outputTime(item.timeRange.start);
                    item.timeRange.end = outputTime(item.timeRange.end);
                }
            }
            encoder.setConcatInputs(mediaQueue.items, mediaModel.muted, silentMedia, biggestDisplayDim);
            // Three clips with one silent give isSilentAudioNeeded true and hasAudio true. Three
            // silent clips give false for both.
            boolean hasAudio = silentMedia != mediaQueue.items.size();
            MediaInfo mmd = new MediaInfo("Merged", mediaModel.label, -1, EditorConstants.AD_TYPE_BANNER_ALT);
            mmd.hasAudio = hasAudio;
            // Stops on success, on a stop request, when the service is no longer running, or on
            // interrupt. On interrupt it restores the interrupt flag before leaving.
            for (int i = 0; i < 5; i++) {
                configureEncoder(null, mmd, audioMerger, mediaModel.resize, mediaModel.text, mediaModel.sticker);
                lastReturnCode = Config.getLastReturnCode();
                if (lastReturnCode != 0 && !stopped) {
                    if (!isRunning()) {
                        break;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                } else
                    break;
            }
        }
    }

    @Override
    protected void runConversion() {
        if (mediaQueue != null) {
            boolean continueProcessing = true;
            // Only units with edits are rendered, and each success advances currentPass. A failed
            // unit stops the loop and skips the merge. A thrown exception is logged and treated
            // as a failed unit.
            for (int x = 0; x < mediaQueue.items.size(); x++) {

                try {
                    if (mediaQueue.items.get(x).unit.hasEdits()) {
                        continueProcessing = processUnit(mediaQueue.items.get(x));
                        if (continueProcessing)
                            currentPass++;
                        else
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils2.logMessage("Exception while processing unit before merge:" + e.getMessage());
                    continueProcessing = false;
                    // A nonzero code records the failure for whoever reads lastReturnCode after
                    // this run.
                    lastReturnCode = 1;
                    break;
                }
            }
            // The merge also runs when no unit had edits, because continueProcessing then stays
            // true.
            if (continueProcessing)
                mergeUnits();
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        super.onHandleWork(intent);
    }

    @Override
    protected void prepareMedia(MediaUnitsEdit mediaModel) {
        mediaQueue = new MediaQueue();
        mediaQueue.label = mediaModel.label;
        mediaQueue.items = new ArrayList();
        for (int i = 0; i < mediaModel.units.size(); i++) {
            MediaUnit unit = mediaModel.units.get(i);
            OutputTarget ot = new OutputTarget();
            try {
                ot.unit = unit;
                // If reading metadata or preparing the unit throws, the save fails instead of
                // merging without it.
                ot.mediaInfo = MediaMetadataReader.readMetadata(unit.media.path);

                boolean buildNeeded = unit.hasEdits();
                // Compares the background ratio with the clip ratio, inverting the clip ratio for
                // 90 or 270 degrees. If the background is 1.778 and getAspectRatio gives 1.778 on
                // a clip rotated 90, ar2 is 0.5625 and delta is 1.215, so the background is
                // flagged as custom. hasEdits is checked again because the flag and custom size
                // were just changed.
                if (unit.editInfo.getBackground() != null) {
                    float ar1 = unit.editInfo.getBackground().getRatioValue();
                    float ar2 = unit.editInfo.rotation % 180 == 0 ? AppUtils.getAspectRatio(unit.media) : 1 / AppUtils.getAspectRatio(unit.media);
                    float delta = Math.abs(ar1 - ar2);
                    unit.editInfo.getBackground().isCustomAspectRatio = delta >= 0.02;
                    unit.editInfo.getBackground().setCustomSize(ot.mediaInfo.sampleAspectRatio);
                    buildNeeded = unit.hasEdits();
                }

                // An edited clip gets a temporary file in the garbage directory, named "um_" plus
                // its 1-based index plus the source file name, and it adds one pass. An unedited
                // clip is joined from its source path.
                if (buildNeeded) {
                    EditFile file = new EditFile(unit.media.path);
                    File unitFile = new File(AppUtils.getGarbageDirectory(), "um_" + (i + 1) + file.getFileName());
                    ot.path = unitFile.getAbsolutePath();
                    passCount++;
                } else {
                    ot.path = unit.media.path;
                }
                MediaInfo mmd = new MediaInfo("", "", 0, 0);
                mmd.duration = this.mediaModel.getTotalDuration();
                mediaQueue.items.add(ot);
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils2.logMessage("Exception in parseEditMediaModel of MMP " + e.getMessage() + " Model=" + mediaModel.toString());
                throw new RuntimeException(e);
            }

        }

        // A failure here is only logged and does not stop preparation.
        try {
            audioMerger = buildAudioMerge(mediaModel.getTotalDuration());
            if (audioMerger != null)
                audioMerger.inputLabel = "[mergeda]";
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils2.logMessage("Exception in preProcessMusicFilter of MMP " + e.getMessage());
        }
        // One more pass is counted for a target size with keepSize when there is no audio merge or
        // the merge is not finalized.
        if (audioMerger == null || !audioMerger.isFinalized()) {
            if (this.mediaModel.size > 0 && this.mediaModel.keepSize) {
                passCount++;
            }
        }
        passCount++; //For merging
    }
}
