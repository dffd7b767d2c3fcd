/*
 * Builds the speed part of the filter graph: the picture chain retimed by setpts into [v],
 * followed unless suppressed by an atempo chain from [0:a] into [a]. buildVideoChain picks one
 * path (graph builder, blur overlay, or plain flip/rotate/crop/scale/eq) and then closes it with
 * setpts. videoInput moves along to each stage's output label as the chain is built. disableTempo
 * must be called before building to leave the audio out.
 */
package app.ffmpeg;

import java.util.ArrayList;

public class SpeedFilter {
    public float speed;
    String outputLabel = "";
    boolean suppressTempo;
    /**
     * videoInput advances to each stage's output label, while sourceInput keeps the original label
     * for hflip.
     */
    private String videoInput = "[0:v]";
    private String sourceInput = "[0:v]";

    SpeedFilter(float speedMultiplier, boolean skipAudioTempo, String inputLabel) {
        this.speed = speedMultiplier;
        this.suppressTempo = skipAudioTempo;
        if (inputLabel.length() > 0) {
            this.videoInput = inputLabel;
            this.sourceInput = inputLabel;
        }
    }

    /**
     * Maps speed to an atempo chain for six speeds. 3x is built as 1.5 then 2.0, and 4x as 2 then
     * 2.0.
     */
    private String tempoFilter() {
        if (this.speed == 0.5f) {
            return "[0:a]atempo=0.5[a]";
        } else if (this.speed == 0.75f) {
            return "[0:a]atempo=0.75[a]";
        } else if (this.speed == 1.5f) {
            return "[0:a]atempo=1.5[a]";
        } else if (this.speed == 2.0f) {
            return "[0:a]atempo=2.0[a]";
        } else if (this.speed == 3.0f) {
            return "[0:a]atempo=1.5,atempo=2.0[a]";
        } else {
            return this.speed == 4.0f ? "[0:a]atempo=2,atempo=2.0[a]" : "";
        }
    }

    /**
     * The factor is about 1/speed, so 2x halves the timestamps and 0.5x doubles them.
     */
    private float ptsMultiplier() {
        if (this.speed == 0.5f) {
            return 2.0f;
        }
        if (this.speed == 0.75f) {
            return 1.33f;
        }
        if (this.speed == 1.5f) {
            return 0.67f;
        }
        if (this.speed == 2.0f) {
            return 0.5f;
        }
        if (this.speed == 3.0f) {
            return 0.34f;
        }
        return this.speed == 4.0f ? 0.25f : 0.0f;
    }

    /**
     * With speed 2, [0:v] and [v] this gives [0:v]setpts=0.5*PTS[v];[0:a]atempo=2.0[a].
     */
    String buildSetpts(String input, String output) {
        return String.format("%ssetpts=%s*PTS%s", input, Float.valueOf(ptsMultiplier()), output + (this.suppressTempo ? "" : ";" + tempoFilter()));
    }

    /**
     * Returns a one-element list. The graph builder is used when its scaledHeight is above 0 and
     * takes precedence over the blur overlay. A rotation counts only when above 0, and a crop only
     * when its width is above 0.
     */
    ArrayList buildVideoChain(RotateFilter rotate, CropFilter crop, ScaleFilter scale, BlurOverlay blurOverlay, FilterGraphBuilder graphBuilder, EqFilter eqFilter, boolean hFlip, String extra) {
        boolean activeRotation;
        boolean activeCrop;
        boolean activeScale;
        boolean activeBlurOverlay;
        boolean activeGraph;
        if (rotate == null || rotate.rotation <= 0) {
            activeRotation = false;
        } else {
            activeRotation = true;
        }
        if (crop == null || crop.width <= 0.0f) {
            activeCrop = false;
        } else {
            activeCrop = true;
        }
        if (graphBuilder == null || graphBuilder.scaledHeight <= 0) {
            activeGraph = false;
        } else {
            activeGraph = true;
        }
        if (scale != null) {
            activeScale = true;
        } else {
            activeScale = false;
        }
        if (blurOverlay != null) {
            activeBlurOverlay = true;
        } else {
            activeBlurOverlay = false;
        }
        ArrayList filters = new ArrayList();
        StringBuilder chain = new StringBuilder();
        String afterVideoInput;

        if (activeGraph) {
            afterVideoInput = graphBuilder.buildFilterGraph(eqFilter, scale, blurOverlay, crop, extra, hFlip);
            // The graph's stack label becomes the input that setpts retimes.
            this.videoInput = graphBuilder.stackLabel;
            chain.append(String.format("%ssetpts=%s*PTS[v]" + (this.suppressTempo ? "" : ";"), afterVideoInput + ";" + this.videoInput, Float.valueOf(ptsMultiplier())));
        } else if (activeBlurOverlay) {
            // Scale goes to the blur only when there is no crop, because the crop then applies the
            // scale.
            ArrayList blurFilters = blurOverlay.buildFilterList(rotate, activeCrop ? null : scale, hFlip, extra);
            StringBuilder allFilters = new StringBuilder();
            for (String flt : (ArrayList<String>) blurFilters) {
                allFilters.append(flt);
            }
            afterVideoInput = allFilters.toString();
            this.videoInput = blurOverlay.outputLabel;
            // The crop (with its size and eq), or else the eq, follows the blur.
            String blurred = activeCrop ? this.videoInput + crop.toFilter(null, scale, eqFilter) + "," : eqFilter != null ? eqFilter.toFilter(this.videoInput) + "," : this.videoInput;
            chain.append(String.format("%ssetpts=%s*PTS[v]" + (this.suppressTempo ? "" : ";"), afterVideoInput + ";" + blurred, Float.valueOf(ptsMultiplier())));
        } else {
            if (hFlip) {
                // Flipping first into [flvs] means every later filter works on the mirrored
                // picture.
                chain.append(this.sourceInput + " hflip[flvs];");
                this.videoInput = "[flvs]";
            }
            if (!activeCrop) {
                String str = "%ssetpts=%s*PTS[v]" + (this.suppressTempo ? "" : ";");
                Object[] objArr = new Object[2];
                // Rotation goes before scale and eq after it, and each piece ends in a comma so that
                // setpts closes the chain.
                objArr[0] = this.videoInput + (activeRotation ? rotate.toFilter() + "," : "") + (activeScale ? scale.toFilter() + "," : "");
                // Example: speed 2, rotation 90 and 1280x720 with no eq give
                // [0:v]transpose=1,scale=1280:720,setpts=0.5*PTS[v].
                objArr[0] = eqFilter != null ? eqFilter.toFilter((String) objArr[0]) + "," : objArr[0];
                objArr[1] = Float.valueOf(ptsMultiplier());
                chain.append(String.format(str, objArr));
            } else {
                // With a crop, the crop step builds rotation, scale and eq into itself.
                chain.append(String.format("%ssetpts=%s*PTS[v]" + (this.suppressTempo ? "" : ";"), this.videoInput + crop.toFilter(rotate, scale, eqFilter) + ",", Float.valueOf(ptsMultiplier())));
            }
        }
        this.outputLabel = "[v]";
        // The semicolon added by the format string already separates this audio chain from [v].
        if (!this.suppressTempo) {
            chain.append(tempoFilter());
        }
        filters.add(chain.toString());
        return filters;
    }

    /**
     * Has effect only on chains built after this call.
     */
    public void disableTempo() {
        this.suppressTempo = true;
    }
}
