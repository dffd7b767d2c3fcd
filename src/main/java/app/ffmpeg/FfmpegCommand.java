/*
 * Assembles an ffmpeg argument list from editing settings. Builder setters store filters, codecs
 * and flags on a private FfmpegCommand, and buildCommand turns them into global flags, inputs, one
 * filter graph, codec and bitrate options, map options and an output path. A single owner, chosen
 * by priority, builds the graph, and its final labels are written back into videoMap and audioMap
 * for the map options. Calls depend on order: setOutputFile comes before computeBitrate and
 * useX264Defaults, which test the size budget; finalizeFilters comes before buildCommand to choose
 * stream copy; and setTwoPass comes before each buildCommand of a two-pass encode.
 */
package app.ffmpeg;

import app.constants.EditorConstants;
import app.constants.FloatRect;
import app.constants.IntSize;
import app.constants.MediaInfo;
import app.project.model.AspectRatioSettings;
import app.project.model.BlurSettings;
import app.project.model.TextFilterList;
import app.project.model.VideoSize;
import app.project.model.VisualFilterList;

import app.sticker.StickerModel;
import model.AudioItem;

import app.util.AppUtils;
import app.util.PrefsStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class FfmpegCommand {
    /**
     * Preference key whose stored int is compared with the PRESET_ values in addPresetFlags.
     */
    private static final String PREFERENCE_VIDEO_SELECTED_SPEED_KEY = "PreferenceVideoSelectedSpeed";
    /**
     * Stored preference values; PRESET_DEFAULT_INT means no -preset flag is written.
     */
    private static final int PRESET_DEFAULT_INT = 618;
    private static final int PRESET_FAST = 619;
    private static final int PRESET_SLOW = 620;
    private static final int PRESET_VERYSLOW = 621;
    private static final int PRESET_ULTRAFAST = 622;
    /**
     * Codec ids compared with codecId to decide whether stream copy is allowed in finalizeFilters
     * and setSinglePass.
     */
    private static final int ENCODER_MP3 = 21;
    private static final int MUXER_GIF = 23;
    private static final int MUXER_WEBM = 24;
    /**
     * Compared with BlurSettings.blurType: a match passes true to BlurOverlay, and any other type
     * passes false.
     */
    private static final int BLUR_BLUR = 111;
    private static final String CODEC_COPY = "copy";
    private static final String CODEC_X264 = "libx264";

    // main ffmpeg command properties
    private int mode;
    private String outputPath;
    private String videoCodec;
    private String audioCodec;
    private String videoBitrate;
    private String videoMap;
    private String audioMap;
    private String audioBitrate;
    private boolean silentAudio;
    private boolean noAudio;
    /**
     * 0 leaves -crf out; useX264Defaults sets it to 18 when there is no bitrate budget.
     */
    private int crf;
    /**
     * Selects which pass buildCommand emits under a bitrate budget; only setTwoPass changes it.
     */
    private int passNumber = 0;
    /**
     * A value of 3 shifts the pass numbering by one in buildCommand; at 1, passNumber 1 and 2
     * select the two passes.
     */
    private int passCount = 1;
    private boolean singleFrame = false;

    // auxiliary properties
    private boolean audioOnly;
    private boolean experimental;
    /**
     * Routes the source through an even-size scale labelled [orss] before the filter chain.
     */
    private boolean splitOutput = false;
    private boolean vsync = false;
    /**
     * Cleared by useX264Defaults when there is no budget, which drops both -b:v and -b:a.
     */
    private boolean includeBitrate = true;
    private boolean fixedAspect;

    // complex objects structures
    private ArrayList inputs;
    private MediaInfo bitrateInfo;
    private MediaInfo sourceMedia;

    // filter structures
    private HorizontalFlip flip;
    private RotateFilter rotateFilter;
    private SpeedFilter timeScale;
    private EqFilter eqFilter;
    private CropFilter cropFilter;
    private ScaleFilter scaleFilter;
    private FilterGraphBuilder aspectRatioGraph;
    private BlurOverlay blurOverlay;
    private TimeRange trim;
    private FilterGraphBuilder2 overlayGraph;
    private ConcatGraph concatGraph;
    /**
     * Null means no size limit; useFileSize selects -fs, otherwise a two-pass bitrate budget is
     * used.
     */
    private AudioLevelCalculator sizeBudget;
    private AudioMixer audioMixer;


    /**
     * Null means never set, which supportsVideoSize treats as true.
     */
    private Boolean enabled;
    private int codecId;
    /**
     * 0 leaves -r out even when the speed changes.
     */
    private int frameRate;

    /**
     * buildCommand writes videoMap, audioMap and audioMixer.inputLabel back into the command. A
     * later call, such as the next pass after setTwoPass, sees those values.
     */
    public static class Builder {
        private int muxingQueueSize = 0;

        // base object
        private FfmpegCommand command;

        /**
         * With audioFilters true, extra audio inputs alone require -filter_complex; with false
         * only video work counts, which lets callers single out an audio-only mix.
         */
        private boolean needsFilterComplex(boolean audioFilters) {
            boolean videoFilters = hasScaleFilter() || hasBlur()
                    || hasSpeedChange() || hasMixInputs() || hasConcatFilter();

            if (audioFilters)
                return videoFilters || hasExtraInputs();
            else
                return videoFilters;
        }

        private boolean hasMixInputs() {
            return (command.overlayGraph != null && command.overlayGraph.getClips() != null
                    && command.overlayGraph.getClips().size() > 0);
        }

        private boolean hasConcatFilter() {
            return (command.concatGraph != null && command.concatGraph.hasInputs());
        }

        private boolean hasRotation() {
            return (command.rotateFilter != null && command.rotateFilter.rotation > 0);
        }

        private boolean hasCrop() {
            return (command.cropFilter != null && command.cropFilter.width > 0);
        }

        private boolean hasVideoSize() {
            return (command.scaleFilter != null);
        }

        private boolean hasColorFilter() {
            return (command.eqFilter != null);
        }

        private boolean hasHorizontalFlip() {
            return (command.flip != null);
        }

        private boolean hasScaleFilter() {
            // True only when the aspect-ratio graph has a positive scaled width and adds padding.
            return (command.aspectRatioGraph != null && command.aspectRatioGraph.scaledWidth > 0 && command.aspectRatioGraph.hasPadding());
        }

        private boolean hasSpeedChange() {
            // Exact float comparison: any speed other than 1.0 counts, and a missing SpeedFilter
            // counts as no change.
            return (command.timeScale != null && command.timeScale.speed != 1.0f);
        }

        private boolean hasBlur() {
            return command.blurOverlay != null;
        }

        private boolean hasAudioStretch() {
            // True whenever a SpeedFilter exists and tempo is not suppressed, even at speed 1.0,
            // so addMapFlags also checks hasSpeedChange.
            return (command.timeScale != null && !command.timeScale.suppressTempo);
        }

        private boolean hasBitrateBudget() {
            // A bitrate budget means two-pass encoding with computed bitrates; a file-size budget
            // uses -fs instead.
            return (command.sizeBudget != null && !command.sizeBudget.useFileSize);
        }

        private boolean hasVideoEffects() {
            return (hasCrop() || hasRotation() || hasVideoSize() || hasColorFilter() || hasHorizontalFlip());
        }

        private boolean hasExtraInputs() {
            return (command.audioMixer != null && command.audioMixer.getClips() != null && command.audioMixer.getClips().size() > 0);
        }

        /**
         * Audio produced by the filter graph cannot be stream-copied, so finalizeFilters keeps the
         * audio codec when this holds.
         */
        private boolean needsAudioMap() {
            return (hasExtraInputs() || (hasMixInputs() && command.overlayGraph.hasPendingOverlay()));
        }

        private void addCrfFlags(ArrayList stringArgs) {
            // In this mode sourceMedia must have been set with withSource, because isTunable is
            // called on it; crf 0 leaves the flag out.
            if (command.mode == EditorConstants.AD_TYPE_BANNER_ALT  && command.sourceMedia.isTunable() && command.crf > 0) {
                stringArgs.add("-crf");
                stringArgs.add(String.valueOf(command.crf));
            }
        }


        private void addPresetFlags(ArrayList stringArgs) {
            if (command.mode == EditorConstants.AD_TYPE_BANNER_ALT  && command.sourceMedia.isTunable()) {
                // The stored default omits -preset, so the encoder keeps its own preset; the other
                // four values map to preset names.
                int selectedPreset = (int) PrefsStore.getValue(PREFERENCE_VIDEO_SELECTED_SPEED_KEY, PRESET_DEFAULT_INT);

                if (selectedPreset != PRESET_DEFAULT_INT) {
                    stringArgs.add("-preset");
                    if (selectedPreset == PRESET_ULTRAFAST) {
                        stringArgs.add("ultrafast");
                    } else if (selectedPreset == PRESET_FAST) {
                        stringArgs.add("fast");
                    } else if (selectedPreset == PRESET_SLOW) {
                        stringArgs.add("slow");
                    } else if (selectedPreset == PRESET_VERYSLOW) {
                        stringArgs.add("veryslow");
                    }
                }
            }
        }

        /**
         * muxingQueueSize stays 0 and is omitted until increaseMuxingQueue is called. -vsync 2 is
         * added only after setVariableFrameRate.
         */
        private void addQueueFlags(ArrayList stringArgs) {
            if (command.singleFrame) {
                stringArgs.add("-frames:v");
                stringArgs.add("1");
            }

            // Two increaseMuxingQueue calls give -max_muxing_queue_size 2048.
            if (muxingQueueSize > 0) {
                stringArgs.add("-max_muxing_queue_size");
                stringArgs.add(String.valueOf(muxingQueueSize));
            }

            if (command.vsync) {
                stringArgs.add("-vsync");
                stringArgs.add("2");
            }
        }

        private void addExtraFlags(ArrayList stringArgs) {
            boolean fixedAspect = command.fixedAspect;
        }
        private void addMapFlags(ArrayList stringArgs) {
            // Without a video label no -map is written and ffmpeg picks streams itself;
            // buildCommand sets videoMap to 0:v when extra audio is mixed.
            if (command.videoMap != null && command.videoMap.length() > 0) {
                stringArgs.add("-map");
                stringArgs.add(command.videoMap);

                // Audio label priority: mixer output, then overlay graph audio, then the [a] label
                // of the tempo chain, then an explicit audioMap, then 0:a?, whose "?" maps nothing
                // instead of failing when the input has no audio.
                if (hasExtraInputs()) {
                    stringArgs.add("-map");
                    stringArgs.add(command.audioMixer.filterLabel);
                } else if (hasMixInputs() && command.overlayGraph.hasPendingOverlay()) {
                    if (command.overlayGraph.audioLabel.length() > 0) {
                        stringArgs.add("-map");
                        stringArgs.add(command.overlayGraph.audioLabel);
                    }
                } else if (hasSpeedChange() && hasAudioStretch() && !command.noAudio) {
                    stringArgs.add("-map");
                    stringArgs.add("[a]");
                } else if (command.audioMap != null && command.audioMap.length() > 0) {
                    stringArgs.add("-map");
                    stringArgs.add(command.audioMap);
                } else if (!command.noAudio) {
                    stringArgs.add("-map");
                    stringArgs.add("0:a?");
                }
            }
        }

        /**
         * inputCount follows ffmpeg's input numbering. overlayGraph.lastInputIndex and
         * audioMixer.audioInputIndex are taken from it, so inputs must be appended in this exact
         * order. The trim options go before the first -i, so ffmpeg applies them to that input
         * only.
         */
        private ArrayList buildInputArgs() {
            ArrayList stringArgs = new ArrayList();
            int inputCount = 0;

            if (command.trim != null) {
                stringArgs.addAll(command.trim.toFfmpegArgs());
            }

            for (Object input : command.inputs) {
                stringArgs.add("-i");
                stringArgs.add((String) input);
                inputCount++;
            }

            // Adds a tenth of a second of generated silence, counted as the next input after the
            // sources.
            if (command.silentAudio) {
                // silent audio input
                stringArgs.add("-f");
                stringArgs.add("lavfi");
                stringArgs.add("-t");
                stringArgs.add("0.1");
                stringArgs.add("-i");
                stringArgs.add("anullsrc");
                inputCount++;
            }

            if (hasMixInputs()) {
                // Set to the index of the last main input, so with one source and no silent audio
                // it is 0 and the first clip with a path becomes input 1.
                command.overlayGraph.inputOffset = inputCount - 1;

                for (int i = 0; i < command.overlayGraph.getClips().size(); i++) {
                    StickerModel stickerModel = (StickerModel) command.overlayGraph.getClips().get(i);
                    // Clips without a path add no -i and do not advance inputCount.
                    if (stickerModel.media.path != null && stickerModel.media.path.length() > 0) {
                        // Clips of this type must be AudioItem instances, as they are cast;
                        // -ignore_loop 0 makes the demuxer follow the file's own loop setting, and
                        // -stream_loop -1 repeats the input without end.
                        if (stickerModel.type == EditorConstants.REQUEST_CODE_K) {
                            if (((AudioItem) stickerModel).isAnimated) {
                                stringArgs.add("-ignore_loop");
                                stringArgs.add("0");
                            }

                            if (((AudioItem) stickerModel).looping) {
                                stringArgs.add("-stream_loop");
                                stringArgs.add("-1");
                            }
                        }
                        stringArgs.add("-i");
                        stringArgs.add(stickerModel.media.path);
                        inputCount++;
                    }
                }

            }

            if (hasExtraInputs()) {
                // The index the next input will take, which is the mixer's outputPath input when
                // that is set.
                command.audioMixer.audioInputIndex = String.valueOf(inputCount);
            }

            if (command.audioMixer != null && command.audioMixer.outputPath != null && command.audioMixer.outputPath.length() > 0) {
                // additional input for the audio mixer
                stringArgs.add("-i");
                stringArgs.add(command.audioMixer.outputPath);
            }

            // Placed after every -i, so ffmpeg reads it as an output option. The US locale keeps
            // "." as the decimal mark; for example, targetSizeKbit 2.5 gives "320.00".
            if (command.sizeBudget != null && command.sizeBudget.useFileSize) {
                stringArgs.add("-fs");
                stringArgs.add(String.format("%s", String.format(Locale.US, "%.2f", command.sizeBudget.targetSizeKbit * 128)));
            }

            if (hasSpeedChange() && command.frameRate != 0) {
                stringArgs.add("-r");
                // The output rate scales with speed: 30 fps at speed 2.0 gives -r 60.0, as the
                // float is printed.
                stringArgs.add(String.valueOf(command.frameRate * command.timeScale.speed));
            }

            return stringArgs;
        }

        public void blur(BlurSettings blurSettings, IntSize resolution) {
            if (blurSettings.enabled) {

                // An existing overlay is updated in place; disabled settings leave any earlier
                // overlay as it was.
                if (command.blurOverlay != null) {
                    command.blurOverlay.setParams(blurSettings.blurRectangle, blurSettings.blurSolid, blurSettings.blurIntensity,
                            blurSettings.startTime, blurSettings.endTime, (blurSettings.blurType == BLUR_BLUR), resolution);
                } else {
                    command.blurOverlay = new BlurOverlay(blurSettings.blurRectangle, blurSettings.blurSolid, blurSettings.blurIntensity,
                            blurSettings.startTime, blurSettings.endTime, (blurSettings.blurType == BLUR_BLUR), resolution);
                }
            }
        }

        public void crop(FloatRect cropRect) {
            command.cropFilter = new CropFilter(cropRect);
        }

        public void enhance(float brightness, float saturation, float contrast, float gamma) {
            command.eqFilter = new EqFilter(brightness, saturation, contrast, gamma);
        }

        public void computeBitrate(MediaInfo info, long duration) {
            // Without a bitrate budget the bitrates stay unchanged; the US locale keeps "." as the
            // decimal mark, so 1500.5 becomes 1500.50k.
            if (hasBitrateBudget()) {
                command.bitrateInfo = command.sizeBudget.computeBudget(duration, command.sizeBudget.targetSizeKbit, info);
                command.videoBitrate = String.format(AppUtils.getUsLocale(), "%.2f", command.bitrateInfo.videoBitrate) + "k";
                command.audioBitrate = String.format(AppUtils.getUsLocale(), "%.2f", command.bitrateInfo.audioBitrate) + "k";
            }
        }

        public void setCodecId(int codecId) {
            command.codecId = codecId;
        }

        public void finalizeFilters() {
            // Stream copy applies only when nothing filters or re-encodes and the output is not
            // WEBM; GIF still re-encodes video, and MP3 output or audio made by the graph keeps
            // the audio codec.
            if (!needsFilterComplex(true) && !hasVideoEffects() && !hasBitrateBudget() && command.codecId != MUXER_WEBM) {
                if (command.codecId != MUXER_GIF) {
                    command.videoCodec = CODEC_COPY;
                }

                if (command.codecId != ENCODER_MP3 && !needsAudioMap()) {
                    command.audioCodec = CODEC_COPY;
                }
            }
        }

        public Builder(String source, String output, int newmode) {
            command = new FfmpegCommand();

            command.inputs = new ArrayList();
            command.inputs.add(source);
            command.outputPath = output;
            command.mode = newmode;
        }

        /**
         * noiseInput adds a short silent lavfi input after the sources in buildInputArgs.
         */
        public Builder(ArrayList sources, boolean noiseInput, String output, int newmode) {
            command = new FfmpegCommand();

            command.inputs = sources;
            command.outputPath = output;
            command.mode = newmode;
            command.silentAudio = noiseInput;
        }

        public Builder withSource(MediaInfo info) {
            command.sourceMedia = info;
            return this;
        }

        public void markFixedAspect() {
            command.fixedAspect = true;
        }

        public void setConcatInputs(ArrayList filterInputs, boolean audioValue, int inputCount, IntSize resolution) {
            // audioValue becomes ConcatGraph's omitAudio; note that the argument order differs
            // from the constructor's.
            command.concatGraph = new ConcatGraph(filterInputs, audioValue, resolution, inputCount);
        }

        public String getOutputPath() {
            return command.outputPath;
        }

        public void setOutputPath(String output) {
            command.outputPath = output;
        }

        public void setVideoBitrate(String bitrate) {
            command.videoBitrate = bitrate;
        }

        public void useX264Defaults() {
            setVideoCodec(CODEC_X264);
            // Must follow setOutputFile to see the budget; without one, CRF 18 replaces fixed
            // bitrates, and with one the bitrates from computeBitrate stay.
            if (!hasBitrateBudget()) {
                command.includeBitrate = false;
                command.crf = 18;
            }
        }

        public void enableExperimentalCodecs() {
            command.experimental = true;
        }

        public void setFrameRate(int frameRate) {
            command.frameRate = frameRate;
        }

        public void setVariableFrameRate() {
            command.vsync = true;
        }

        public void setOutputFormat(String format) {
            // Ignored without a size budget; used as -f on the first pass, whose discarded output
            // has no extension to infer a format from.
            if (command.sizeBudget != null) {
                command.sizeBudget.format = format;
            }
        }

        public int getPassCount() {
            return command.passCount;
        }

        public SpeedFilter getSpeedFilter() {
            return command.timeScale;
        }

        public void fixOddDimensions() {
            // buildCommand then scales the source to even dimensions and reads it as [orss].
            command.splitOutput = true;
        }

        public void setEnabled(boolean value) {
            command.enabled = value;
        }

        public void setAudioCodec(String codec) {
            command.audioCodec = codec;
        }

        public void increaseMuxingQueue() {
            this.muxingQueueSize += 1024;
        }

        public void setOutputFile(AudioLevelCalculator newOutputFile) {
            command.sizeBudget = newOutputFile;
        }

        public void setVideoSize(VideoSize resolution) {
            // null removes an earlier size.
            if (resolution != null)
                command.scaleFilter = new ScaleFilter(resolution);
            else
                command.scaleFilter = null;
        }

        public void rotate(int sourceRotation, int rotation) {
            command.rotateFilter = new RotateFilter(sourceRotation, rotation);
        }

        public void trim(long start, long end) {
            command.trim = new TimeRange(start, end);
        }

        public TimeRange getTrimRange() {
            return command.trim;
        }

        /**
         * The trim keeps its start and runs to the end of the input.
         */
        public void removeTrimEnd() {
            // Needs a prior trim call, because it writes into the existing range; the new end is
            // one day in milliseconds.
            command.trim.endMs = java.util.concurrent.TimeUnit.DAYS.toMillis(1);
        }

        public void reset() {
            if (command.overlayGraph != null && command.overlayGraph.getClips() != null) {
                // Emptying the clips makes hasMixInputs false, so the overlay graph drops out of
                // later commands.
                command.overlayGraph.getClips().clear();
            }
        }

        public void setAspectRatio(int width, int height, AspectRatioSettings aspectRatio) {
            // Only the first call builds the graph; later calls keep it unchanged.
            if (command.aspectRatioGraph == null) {
                command.aspectRatioGraph = new FilterGraphBuilder(width, height, aspectRatio.label, aspectRatio.getAspectRatio(), aspectRatio.getCustomRatioText());
            }
        }

        public void addVisualFilters(VisualFilterList visualFilters, String audioLabel, int startFrom, long itemDuration, boolean useCrop, IntSize resolution) {
            // The first call creates the overlay graph and later calls append clips, while
            // mediaType, maxDuration and hasAudioTrack take the latest call's values.
            if (command.overlayGraph == null) {
                command.overlayGraph = new FilterGraphBuilder2(visualFilters.visualFilters, audioLabel, resolution);
            } else {
                command.overlayGraph.addClips(visualFilters.visualFilters);
            }
            command.overlayGraph.mediaType = startFrom;
            command.overlayGraph.maxDuration = itemDuration;
            command.overlayGraph.hasAudioTrack = useCrop;
        }

        public void addTextFilters(TextFilterList textFilters, String audioLabel, int startFrom, long itemDuration, boolean useCrop, IntSize resolution) {
            // Merges the same way as addVisualFilters, sharing one overlay graph with it.
            if (command.overlayGraph == null) {
                command.overlayGraph = new FilterGraphBuilder2(textFilters.textFilters, audioLabel, resolution);
            } else {
                command.overlayGraph.addClips(textFilters.textFilters);
            }
            command.overlayGraph.mediaType = startFrom;
            command.overlayGraph.maxDuration = itemDuration;
            command.overlayGraph.hasAudioTrack = useCrop;
        }

        public boolean supportsVideoSize() {
            if (command.enabled == null)
                return true;

            return command.enabled;
        }

        public void setSpeed(float timeScaleValue, boolean skipAudioTempo) {
            command.timeScale = new SpeedFilter(timeScaleValue, skipAudioTempo, "");
        }

        public void setAudioMerge(AudioMixer newExtraInput) {
            command.audioMixer = newExtraInput;
        }

        public Builder setTwoPass(boolean increase) {
            // Moves passNumber by one and returns the builder, so a pass can be written as
            // setTwoPass(true).buildCommand().
            if (increase)
                command.passNumber++;
            else
                command.passNumber--;

            return this;
        }

        public void setSinglePass() {
            boolean hasVideoFilters = hasVideoEffects();
            boolean needsComplexFilter = needsFilterComplex(false);

            // When only audio mixing needs a graph, video is copied unless the output is WEBM, and
            // the bitrate is cleared so -b:v is not written beside -c:v copy.
            if (!hasVideoFilters && !needsComplexFilter && hasExtraInputs()) {
                if (command.codecId != MUXER_WEBM) {
                    setVideoCodec(CODEC_COPY);
                    setVideoBitrate("");
                }
            }
        }

        public void setAudioOnly(String audioCodecMap) {
            // buildCommand then takes the audio-only branch unless a bitrate budget is set;
            // audioCodecMap becomes the stream mapped there.
            command.audioOnly = true;
            command.audioCodec = CODEC_COPY;
            command.audioMap = audioCodecMap;
        }

        public void enableSingleFrameOutput() {
            command.singleFrame = true;
        }

        public void reverse() {
            command.flip = new HorizontalFlip();
        }

        public void mute() {
            command.noAudio = true;
        }

        void setVideoCodec(String codec) {
            command.videoCodec = codec;
        }

        public ArrayList buildCommand() {
            String finalVideoOutput;
            ArrayList stringSet = new ArrayList();
            // Collects the filter flag, the graph and the codec options, which are spliced into
            // stringSet according to the pass.
            ArrayList filterComplex = new ArrayList();

            stringSet.add("-hide_banner");
            stringSet.add("-y");
            stringSet.addAll(buildInputArgs());

            // [orss] is the label made by the even-size scale further down; without it the chains
            // read the source directly.
            if (command.splitOutput)
                finalVideoOutput = "[orss]";
            else
                finalVideoOutput = "[0:v]";


            // Only one builder owns the graph, in the order concat, mix, speed, scale, blur. The
            // others' settings are passed in so that builder can fold them into its chain.
            if (needsFilterComplex(true)) {
                filterComplex.add("-filter_complex");
                // the ratio's graph turns the clip, whichever builder owns it
                if (command.aspectRatioGraph != null)
                    command.aspectRatioGraph.turn = hasRotation() ? command.rotateFilter.toFilter() : "";

                // Each branch writes the label of its last filter into videoMap, which addMapFlags
                // later maps.
                if (hasConcatFilter()) {
                    filterComplex.add(command.concatGraph.buildFilterGraph(command.overlayGraph, command.scaleFilter));
                    command.videoMap = command.concatGraph.getVideoLabel();
                    command.audioMap = command.concatGraph.getAudioLabel();
                } else if (hasMixInputs()) {
                    filterComplex.addAll(command.overlayGraph.buildOutputChains(command.rotateFilter, command.scaleFilter, command.cropFilter,
                            command.blurOverlay, command.timeScale, command.eqFilter, command.aspectRatioGraph, command.noAudio, hasHorizontalFlip(), finalVideoOutput));
                    command.videoMap = command.overlayGraph.lastLabel;

                    // The mixer reads the overlay graph's audio label unless that label is the
                    // plain 0:a? map.
                    if (command.audioMixer != null && !command.overlayGraph.audioLabel.equalsIgnoreCase("0:a?")) {
                        command.audioMixer.inputLabel = command.overlayGraph.audioLabel;
                    }
                } else if (hasSpeedChange()) {
                    filterComplex.addAll(command.timeScale.buildVideoChain(command.rotateFilter, command.cropFilter,
                            command.scaleFilter, command.blurOverlay, command.aspectRatioGraph, command.eqFilter, hasHorizontalFlip(), finalVideoOutput));
                    command.videoMap = command.timeScale.outputLabel;
                } else if (hasScaleFilter()) {
                    String filterChain = command.aspectRatioGraph.buildFilterGraph(command.eqFilter, command.scaleFilter, command.blurOverlay,
                            command.cropFilter, finalVideoOutput, hasHorizontalFlip());

                    if (filterChain.length() > 0) {
                        filterComplex.add(filterChain);
                        command.videoMap = command.aspectRatioGraph.stackLabel;
                    }
                } else if (hasBlur()) {
                    filterComplex.addAll(command.blurOverlay.buildFilterList(command.rotateFilter, hasCrop() ? null : command.scaleFilter, hasHorizontalFlip(), finalVideoOutput));
                    command.videoMap = command.blurOverlay.outputLabel;
                    // The crop (with its size and colour adjust), or else the colour adjust, follows the blur.
                    if (hasCrop()) {
                        filterComplex.set(filterComplex.size() - 1, filterComplex.get(filterComplex.size() - 1) + ";" + command.videoMap + command.cropFilter.toFilter(null, command.scaleFilter, command.eqFilter) + "[crv]");
                        command.videoMap = "[crv]";
                    } else if (hasColorFilter()) {
                        filterComplex.set(filterComplex.size() - 1, filterComplex.get(filterComplex.size() - 1) + ";" + command.eqFilter.toFilterWithFlip(command.videoMap, false));
                        command.videoMap = command.eqFilter.outputLabel;
                    }
                }
            } else if (hasVideoEffects())
                filterComplex.add("-filter:v");

            // The cropFilter chain also carries rotateFilter, scaleFilter and eqFilter. A flip is prepended as
            // "hflip,".
            if (hasCrop() && !hasSpeedChange() && !hasMixInputs() && !hasScaleFilter() && !hasBlur() && !hasConcatFilter()) {
                filterComplex.add(finalVideoOutput + (hasHorizontalFlip() ? command.flip.getFilterName() + "," : "") +
                        command.cropFilter.toFilter(command.rotateFilter, command.scaleFilter, command.eqFilter));
            } else if (hasVideoSize() && !hasBlur() && !hasScaleFilter() && !hasSpeedChange() && !hasConcatFilter() &&
                    !hasMixInputs()) {
                String flipFilter = hasHorizontalFlip() ? command.flip.getFilterName() + "," : "";
                flipFilter = flipFilter + command.scaleFilter.toFilterWithRotation(command.rotateFilter);
                // eqFilter.toFilter(",") appends the colour adjust to the same chain after the
                // scale.
                filterComplex.add(finalVideoOutput + (command.eqFilter != null ? flipFilter + command.eqFilter.toFilter(",") : flipFilter));
            }

            // Fallback for flip, rotateFilter and eqFilter only. eqFilter gets the input label when it comes
            // first and a "," separator otherwise.
            if (!hasCrop() && !hasBlur() && !hasScaleFilter() && !hasVideoSize() && !hasSpeedChange() && !hasMixInputs()) {
                String chainFilters = "";

                if (hasHorizontalFlip())
                    chainFilters = command.flip.getFilterName();

                if (command.rotateFilter != null && !command.rotateFilter.toFilter().isEmpty()) {
                    chainFilters = (hasHorizontalFlip() ? chainFilters + "," : "") + command.rotateFilter.toFilter();
                }

                if (hasColorFilter()) {
                    chainFilters = chainFilters + command.eqFilter.toFilter(((command.rotateFilter == null || command.rotateFilter.toFilter().isEmpty()) && !hasHorizontalFlip()) ? finalVideoOutput : ",");
                }

                if (chainFilters.length() > 0) {
                    if (!chainFilters.startsWith(finalVideoOutput))
                        filterComplex.add(finalVideoOutput + chainFilters);
                    else
                        filterComplex.add(chainFilters);
                }
            }

            // Relies on the filter flag at index 0 and the graph at index 1, which gets the
            // even-size scale as a prefix. An aspect graph with a scaled height and no custom
            // filter gets two copies, [orss1] and [orss2]; otherwise the single [orss] is made.
            if (command.splitOutput && filterComplex.size() > 1) {
                String scalePrejob;

                if (command.aspectRatioGraph != null && command.aspectRatioGraph.scaledHeight > 0 && !command.aspectRatioGraph.hasCustomFilter())
                    scalePrejob = "[0:v]scale='iw-mod(iw,2)':'ih-mod(ih,2)'" + ",split=2[orss1][orss2];";
                else
                    scalePrejob = "[0:v]scale='iw-mod(iw,2)':'ih-mod(ih,2)'" + "[orss];";

                scalePrejob = scalePrejob + filterComplex.get(1);
                filterComplex.set(1, scalePrejob);
            }

            if (hasExtraInputs()) {
                boolean hasAudioStream = false;

                // Audio counts as present when concat produced [mergeda], or when the source has
                // an audio codec and is not muted.
                if (command.concatGraph != null && command.concatGraph.hasInputs() &&
                        command.concatGraph.getAudioLabel() != null && command.concatGraph.getAudioLabel().length() > 0) {
                    hasAudioStream = true;
                } else if (!command.noAudio && (command.sourceMedia.audioCodec != null && command.sourceMedia.audioCodec.length() > 0)) {
                    hasAudioStream = true;
                }

                // With extra inputs, needsFilterComplex(true) already added -filter_complex, so
                // without video work the mixer graph becomes the graph argument; otherwise it
                // joins the last graph with ";".
                if (!hasVideoEffects() && !needsFilterComplex(false)) {
                    filterComplex.add(command.audioMixer.buildFilterGraph(hasAudioStream, command.noAudio, hasSpeedChange()));
                } else {
                    String lastFilter = (String) filterComplex.get(filterComplex.size() - 1) + ";" +
                            command.audioMixer.buildFilterGraph(hasAudioStream, command.noAudio, hasSpeedChange());

                    filterComplex.set(filterComplex.size() - 1, lastFilter);
                }

                // addMapFlags writes nothing without a video label, so the first input's video is
                // mapped.
                if (command.videoMap == null || command.videoMap.length()  == 0)
                    command.videoMap  = "0:v";
            }

            if (command.videoCodec != null && command.videoCodec.length() > 0) {
                filterComplex.add("-c:v");
                filterComplex.add(command.videoCodec);
            }

            if (command.includeBitrate && command.videoBitrate != null && command.videoBitrate.length() > 0) {
                filterComplex.add("-b:v");
                filterComplex.add(command.videoBitrate);
            }

            // Audio codec and audio bitrate options are written only in this mode.
            if (command.mode == EditorConstants.AD_TYPE_BANNER_ALT) {
                if (!command.noAudio && command.audioCodec != null && command.audioCodec.length() > 0) {
                    filterComplex.add("-c:a");
                    filterComplex.add(command.audioCodec);
                } else if (command.noAudio && !hasExtraInputs()) {
                    filterComplex.add("-an");

                    if (!hasVideoEffects() && !needsFilterComplex(false) && !hasBitrateBudget()) {
                        filterComplex.add("-c:v");
                        filterComplex.add("copy");
                    }
                }

                if (command.includeBitrate && command.audioBitrate != null && command.audioBitrate.length() > 0) {
                    filterComplex.add("-b:a");
                    filterComplex.add(command.audioBitrate);
                }
            }

            // two-pass encoding unless the output is limited by file size
            if (hasBitrateBudget()) {
                // At the initial passCount of 1, startingPass is 0, so passNumber 1 writes pass 1
                // and passNumber 2 writes pass 2; any other number adds no output.
                int startingPass = (getPassCount() == 3) ? 1 : 0;

                if (command.passNumber == startingPass + 1) {
                    stringSet.addAll(filterComplex);
                    stringSet.add("-pass");
                    stringSet.add("1");
                    addExtraFlags(stringSet);
                    addMapFlags(stringSet);
                    addPresetFlags(stringSet);
                    addQueueFlags(stringSet);
                    addCrfFlags(stringSet);
                    // The first pass only gathers statistics into the shared log file, so its
                    // output goes to /dev/null with an explicit format.
                    stringSet.add("-f");
                    stringSet.add(command.sizeBudget.format);
                    stringSet.add("-passlogfile");
                    stringSet.add(new File(AppUtils.getGarbageDirectory(), "multipasslogfile").getAbsolutePath());
                    stringSet.add("/dev/null");
                } else if (command.passNumber == startingPass + 2) {
                    stringSet.addAll(filterComplex);
                    stringSet.add("-pass");
                    stringSet.add("2");
                    addExtraFlags(stringSet);
                    addMapFlags(stringSet);
                    addPresetFlags(stringSet);
                    addQueueFlags(stringSet);
                    addCrfFlags(stringSet);
                    // Pass 2 reads the same log path that pass 1 wrote.
                    stringSet.add("-passlogfile");
                    stringSet.add(new File(AppUtils.getGarbageDirectory(), "multipasslogfile").getAbsolutePath());
                    stringSet.add(command.outputPath);
                }
            } else if (command.audioOnly) {
                // -vn drops the video and the audio is copied as-is. The chosen stream is mapped
                // without the id that ffmpeg prints after it for MPEG-TS, as in 0:1[0x101].
                if (command.audioMap != null && command.audioMap.length() > 0) {
                    stringSet.add("-map");
                    stringSet.add(command.audioMap.split("\\[")[0]);
                }
                stringSet.add("-vn");
                stringSet.add("-c:a");
                stringSet.add("copy");

                if (command.experimental) {
                    stringSet.add("-strict");
                    stringSet.add("-2");
                }

                stringSet.add(command.outputPath);
            } else {
                // Single run: filters and codecs first, then maps, preset, queue and CRF flags,
                // then the output path.
                stringSet.addAll(filterComplex);
                addMapFlags(stringSet);
                addExtraFlags(stringSet);
                addPresetFlags(stringSet);
                addQueueFlags(stringSet);
                addCrfFlags(stringSet);

                if (command.experimental) {
                    stringSet.add("-strict");
                    stringSet.add("-2");
                }

                stringSet.add(command.outputPath);
            }

            return stringSet;
        }

        public FilterGraphBuilder getScaleFilter() {
            return command.aspectRatioGraph;
        }

        public BlurOverlay getTextFilter() {
            return command.blurOverlay;
        }

        public ConcatGraph getConcatGraph() {
            return command.concatGraph;
        }

        public AudioMixer getExtraInput() {
            return command.audioMixer;
        }
    }

}
