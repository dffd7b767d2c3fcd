/*
 * Turns a single-clip edit into one output file with one FFmpeg run, which is retried up to five
 * times. prepareMedia counts passes, may correct a rotated image, builds the music merge, renders
 * text, folds overlays into stickers, reads metadata and computes the duration. runConversion then
 * picks one of three modes: a target file size, extraction of the audio stream alone, or a normal
 * edit that copies the audio stream where it can.
 */
package com.briderio.videoandimageeditor.services.mediaprocessing;

import app.constants.EditFile;
import app.constants.EditorConstants;
import app.constants.MediaInfo;
import app.constants.MediaUnit;
import app.constants.MediaUnitsEdit;
import app.ffmpeg.AudioLevelCalculator;
import app.ffmpeg.FfmpegCommand;
import media.MediaItem;
import app.project.model.MusicFilterList;
import app.project.model.TextFilterList;
import app.project.model.VisualFilterList;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.CodecExtensions;
import app.util.MediaMetadataReader;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.arthenica.mobileffmpeg.Config;

import java.io.File;
import java.util.ArrayList;

public class SingleMediaProcessingService extends BaseVideoProcessor {

    public static void startMediaProcessing(Context context, Intent work) {
        JobIntentService.enqueueWork(context, SingleMediaProcessingService.class,1620, work);
    }

    @Override
    void runConversion() {


        // Only the first unit is used.
        ArrayList<MediaUnit> mediaUnits = mediaModel.units;
        MediaUnit unit = mediaUnits.get(0);
        MediaItem media = unit.media;

        // Metadata is read here when prepareMedia left mediaInfo unset. That happens when the unit
        // has no edit info and copyAudio is off, or when prepareMedia threw.
        if (mediaInfo == null) {
            AppUtils2.logMessage("SingleMediaProcessing processMedia mediaMetaData is null");
            mediaInfo = MediaMetadataReader.readMetadata(media.path);
        }



        encoder = new FfmpegCommand.Builder(media.path, mediaModel.label, media.mediaType).withSource(mediaInfo);

        // Size-target mode passes the source bitrate, the requested size, whether stretching is
        // allowed (the opposite of keepSize) and the source extension.
        if (mediaModel.size > 0) {

            long outputByteLim = media.bitrate;
            boolean allowStretching = !mediaModel.keepSize;
            encoder.setOutputFile(new AudioLevelCalculator(outputByteLim, mediaModel.size, allowStretching, new EditFile(media.path).getExtension()));
            // The bitrate is computed from the source bitrates and duration plus the trim length,
            // which is 0 without a trim. Output is forced to x264 defaults, AAC audio and an mp4
            // container, and the output extension is changed to match.
            if (mediaModel.keepSize) {
                MediaInfo mmd = new MediaInfo();
                mmd.audioBitrate = mediaInfo.audioBitrate;
                mmd.videoBitrate = mediaInfo.videoBitrate;
                mmd.totalBitrate = mediaInfo.totalBitrate;
                mmd.averageBitrate = media.bitrate;
                mmd.durationSeconds = mediaInfo.durationSeconds;
                long trimLen = (unit.editInfo != null && unit.editInfo.trim != null) ? unit.editInfo.trim.getLength() : 0;
                encoder.computeBitrate(mmd, trimLen);
                encoder.useX264Defaults();
                encoder.setAudioCodec("aac");
                encoder.setOutputFormat("mp4");
                changeOutputExtension("mp4");

            }

        } else if (mediaModel.copyAudio) {
            // Audio-only mode chooses the output extension from the audio codec and makes the name
            // unique in the directory for REQUEST_CODE_I.
            encoder.setAudioOnly(mediaInfo.audioStreamName);

            EditFile inFile = new EditFile(((MediaUnit) mediaModel.units.get(0)).media.path);
            inFile.ensurePrefixedName();
            String codec = mediaInfo.audioCodec;
            String extension = CodecExtensions.codecToExtension(codec);
            inFile.setExtension(extension);
            File audioPath = inFile.getFile();

            EditFile outFile = new EditFile(audioPath.getAbsolutePath());
            // The label is replaced with that unique path, so the model names the file actually
            // written.
            mediaModel.label = outFile.findUniqueFile(AppUtils.getDirectoryForType(EditorConstants.REQUEST_CODE_I));
            encoder.setOutputPath(mediaModel.label);
        } else {
            TextFilterList tf = mediaModel.text;
            // The video bitrate is pinned to the source value only when there is no text and no
            // sticker.
            if (tf == null || tf.textFilters == null || tf.textFilters.size() == 0) {
                VisualFilterList vf = mediaModel.sticker;
                if (vf == null || vf.visualFilters == null || vf.visualFilters.size() == 0) {
                    encoder.setVideoBitrate(mediaInfo.formatBitrate(0));
                }
            }

            String audioCodec = mediaInfo.audioCodec;
            // The audio stream is copied only when the codec is not vorbis, there is no music
            // filter, the video codec is known and is not vp8, speed is 1 or there is no edit
            // info, and no overlay carries audio.
            if (audioCodec == null || !audioCodec.trim().toLowerCase().equals("vorbis")) {
                MusicFilterList mf = mediaModel.musicFilter;
                if (mf == null || mf.musicFilters == null || mf.musicFilters.size() == 0) {
                    String vCodec = mediaInfo.videoCodec;
                    if (vCodec != null && !vCodec.trim().toLowerCase().equals("vp8")) {
                        if (unit.editInfo == null || unit.editInfo.speed == 1) {
                            VisualFilterList ov = mediaModel.overlay;
                            if (ov == null || ov.visualFilters == null || ov.visualFilters.size() == 0 || !mediaModel.overlay.hasAnyAudioStream()) {
                                encoder.setAudioCodec("copy");
                            }
                        }
                    }
                }

            }

        }
        // Stops on success, on a stop request, when the service is no longer running, or on
        // interrupt, with a two-second pause after each failure.
        for (int i = 0; i < 5; i++) {
            configureEncoder(unit.editInfo, unit.media, audioMerger,  mediaModel.resize, mediaModel.text, mediaModel.sticker);
            lastReturnCode = Config.getLastReturnCode();
            if (lastReturnCode != 0 && !stopped) {
                if (!isRunning()) {
                    break;
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
            } else
                break;
        }
    }

    @Override
    void prepareMedia(MediaUnitsEdit mediaModel) {
        // One pass is always counted, for the main encode.
        passCount++; //For actual processing

        try {

            MediaUnit unit = (MediaUnit) mediaModel.units.get(0);
            media.MediaInfo media = unit.media;
            // A rotated REQUEST_CODE_H item is preprocessed first, and its path is replaced only
            // when a non-empty path comes back.
            if (media.rotation != 0 && media.mediaType == EditorConstants.REQUEST_CODE_H) {
                String correctedPath = preProcessImage(media);

                if (correctedPath.length() > 0)
                    media.path = correctedPath;
            }

            // The music merge is built for the clip's duration.
            audioMerger = buildAudioMerge(media.duration);
            if (audioMerger == null || !audioMerger.isFinalized()) {
                if (this.mediaModel.size > 0 && this.mediaModel.keepSize) {

                    passCount++;
                }
            }
            if (unit.editInfo != null) {

                // Text is rendered against the clip, its background and its rotation.
                ArrayList textBitmaprops = renderTextOverlays(media, unit.editInfo.getBackground(), unit.editInfo.rotation);
                VisualFilterList currentSticker = this.mediaModel.sticker;
                VisualFilterList currentOverlay = this.mediaModel.overlay;
                // With no sticker list the overlays become the stickers. With both lists, the
                // overlay filters are appended.
                if (currentSticker == null && currentOverlay != null) {
                    this.mediaModel.sticker = this.mediaModel.overlay;
                } else if (currentSticker != null) {

                    if (currentSticker.visualFilters != null && currentOverlay != null && currentOverlay.visualFilters != null) {
                        currentSticker.visualFilters.addAll(currentOverlay.visualFilters);
                    }
                }
                scaleMediaItems(media, unit.editInfo.getBackground(), unit.editInfo.rotation, textBitmaprops);

                // Metadata is read from media.path, which may now be the corrected image.
                mediaInfo = MediaMetadataReader.readMetadata(media.path);
                // The flag is set when the ratios differ by 0.02 or more. For example, a square
                // background of 1.0 on an unrotated 1.333 clip gives a delta of 0.333, so the
                // background is custom.
                if (unit.editInfo.getBackground() != null && unit.editInfo.getBackground().getAspectRatio() != null) {
                    unit.editInfo.getBackground().setCustomSize(mediaInfo.sampleAspectRatio);
                    float ar1 = unit.editInfo.getBackground().getRatioValue();
                    float ar2 = unit.editInfo.rotation % 180 == 0 ? AppUtils.getAspectRatio(unit.media) : 1 / AppUtils.getAspectRatio(unit.media);
                    float delta = Math.abs(ar1 - ar2);
                    unit.editInfo.getBackground().isCustomAspectRatio = delta >= 0.02;
                }

            } else if (mediaModel.copyAudio) {

                mediaInfo = MediaMetadataReader.readMetadata(unit.media.path);
            }
            float speed = (unit.editInfo == null) ? 1 : unit.editInfo.speed;
            computeTotalDuration(false, speed);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils2.logMessage("Exception in parseEditMediaModel of SMP " + e.getMessage() + " Model=" + this.mediaModel.toString());
        }
    }
}
