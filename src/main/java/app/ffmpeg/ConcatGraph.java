/*
 * Builds the ffmpeg filter_complex text that joins several clips with the concat filter,
 * optionally followed by an overlay graph and a scale chain. The constructor fixes the clip list,
 * target size and audio choice. buildFilterGraph then emits per-clip scale or setsar steps, the
 * concat step and the post chain, and records the final video label for getVideoLabel.
 * updateSarFromLog reads a concat mismatch message and stores a SAR that the next buildFilterGraph
 * call forces on every clip, so the graph has to be rebuilt after it returns true.
 */
package app.ffmpeg;

import app.constants.IntSize;
import app.constants.MediaInfo;

import app.processing.OutputTarget;

import java.util.ArrayList;

public class ConcatGraph {

    private IntSize targetSize;
    /**
     * Last output label of the built graph; it stays empty until buildFilterGraph runs.
     */
    private String videoLabel = "";
    private boolean omitAudio;
    private ArrayList filterInputs;
    /**
     * Compared with the clip count: any difference means audio is concatenated too, both in
     * buildFilterGraph and in getAudioLabel.
     */
    private int inputCount;
    /**
     * SAR taken from the ffmpeg log in its a:b form; empty means no SAR is forced on the clips.
     */
    private String sarValue = "";

    ConcatGraph(ArrayList sourceList, boolean noAudio, IntSize mergeSize, int count) {
        filterInputs = sourceList;
        targetSize = mergeSize;
        omitAudio = noAudio;
        inputCount = count;
    }

    String buildFilterGraph(FilterGraphBuilder2 mixFilters, ScaleFilter overlay) {
        MediaInfo mediaInfo;

        StringBuilder preFilterBuilder = new StringBuilder();
        StringBuilder audioFilterBuilder = new StringBuilder();
        boolean extraInputsAdded;

        extraInputsAdded = inputCount != filterInputs.size();

        // concat takes each segment's streams in order, video then audio, so both labels of a clip
        // go into the same builder inside the loop, while scale steps go to preFilterBuilder,
        // which is emitted ahead of them.
        for (int i = 0; i < filterInputs.size(); i++) {

            mediaInfo = ((OutputTarget) filterInputs.get(i)).mediaInfo;
            int videoWidth = mediaInfo.resolution.width;
            int videoHeight = mediaInfo.resolution.height;
            int orientation = mediaInfo.rotation;

            // A 90 or 270 degree rotation swaps width and height, so a 1280x720 clip rotated 90 is
            // compared as 720x1280.
            if (orientation == 90 || orientation == 270) {
                videoWidth = mediaInfo.resolution.height;
                videoHeight = mediaInfo.resolution.width;
            }

            // Inputs differing from targetSize are scaled to it with square pixels, and any learned
            // SAR is forced, written a/b as setsar reads a ratio. The result is labelled "[vN]" for
            // the concat input list.
            if ((targetSize.width != videoWidth || targetSize.height != videoHeight)) {
                preFilterBuilder.append("[").append(i).append(":v]").append("scale=").append(targetSize.width).append("x").append(targetSize.height).append(",setsar=1")
                        .append((sarValue.length() > 0) ? "," + "setsar=" + sarValue.replace(':', '/') : "").append("[v").append(i).append("];");
                audioFilterBuilder.append("[v").append(i).append("]");
            } else if (sarValue.length() > 0) {
                preFilterBuilder.append("[").append(i).append(":v]").append("setsar=").append(sarValue.replace(':', '/')).append("[v").append(i).append("];");
                audioFilterBuilder.append("[v").append(i).append("]");
            } else {
                audioFilterBuilder.append("[").append(i).append(":v]");
            }

            // A clip without an audio codec takes its audio from input number filterInputs.size(),
            // the first input after the clips; with three clips that is [3:a].
            if (!omitAudio && extraInputsAdded) {
                String audioLabel = mediaInfo.audioCodec;
                if (audioLabel != null && audioLabel.length() > 0)
                    audioFilterBuilder.append("[").append(i).append(":a]");
                else
                    audioFilterBuilder.append("[").append(filterInputs.size()).append(":a]");
            }
        }

        boolean addTransition = ((mixFilters != null || overlay != null));
        boolean addAudioTransition = (!omitAudio && extraInputsAdded);

        // With two unscaled clips and audio this yields
        // [0:v][0:a][1:v][1:a]concat=n=2:v=1:a=1[mergedv][mergeda]; the trailing ";" is added only
        // when a post chain follows.
        audioFilterBuilder.append("concat=n=").append(filterInputs.size())
                .append(":v=1")
                .append(addAudioTransition ? ":a=1" : "")
                .append("[mergedv]")
                .append(addAudioTransition ? "[mergeda]" : "")
                .append(addTransition ? ";" : "");

        videoLabel = "[mergedv]";
        StringBuilder postFilter = new StringBuilder();

        if (mixFilters != null) {
            postFilter.append(mixFilters.buildFilterGraph(videoLabel, "[mergeda]", null));
            videoLabel = mixFilters.lastLabel;
        }

        if (overlay != null) {
            // The overlay chain starts from whichever label is current, [mergedv] or the mix
            // graph's last label, and a ";" separates it from the mix graph.
            postFilter.append(overlay.chainAfter((mixFilters != null ? ";" : "") + videoLabel));
            videoLabel = "[vmscaled]";
        }

        return preFilterBuilder.append(audioFilterBuilder).append(postFilter).toString();
    }

    /**
     * Must use the same audio condition as buildFilterGraph, since FfmpegCommand maps the label
     * returned here.
     */
    String getAudioLabel() {
        String audioLine = "";
        if (!omitAudio && inputCount != filterInputs.size())
            audioLine = "[mergeda]";

        return audioLine;
    }

    String getVideoLabel() {
        return videoLabel;
    }

    public boolean updateSarFromLog(String filterLine) {
        // expects a concat mismatch log line such as:
        // [Parsed_concat_0 @ 0x559b0517d400] Input link in3:v0 parameters (size 960x960, SAR 439:439) do not match the corresponding output link in0:v0 parameters (1280x720, SAR 1:1)

        if (filterLine.contains("Input link") && filterLine.contains("parameters") && filterLine.contains("do not match the corresponding output link")) {
            // Splitting on "SAR" leaves the input link's ratio at the start of parts[1] and the
            // output link's ratio in parts[2]; a line with only one SAR throws on parts[2] and
            // returns false.
            String[] parts = filterLine.split("SAR");
            if (parts.length > 1) {
                try {
                    String inputLinkSar = parts[1].split("\\)")[0].trim();
                    String outputLinkSar = parts[2].replace(")", "").trim();

                    // With sarValue empty, the input SAR is taken. Later, a line whose output SAR
                    // equals the stored value replaces it with that line's input SAR, and one
                    // whose input SAR equals it switches to the output SAR. Any other line leaves
                    // it unchanged but still returns true.
                    if (sarValue.length() == 0 || outputLinkSar.equals(sarValue)) {
                        sarValue = inputLinkSar;
                    } else {
                        if (inputLinkSar.equals(sarValue)) {
                            sarValue = outputLinkSar;
                        }
                    }
                } catch (Exception exc) {
                    return false;

                }
                return true;
            }
        }

        return false;
    }

    public boolean hasInputs() {
        return (filterInputs != null && filterInputs.size() > 0);
    }
}
