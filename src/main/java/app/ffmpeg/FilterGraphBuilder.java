/*
 * Builds an FFmpeg filter graph that fits a clip into a frame of another aspect ratio by stacking
 * it between two bars. The bars are either blurred strips cut from the clip's own edges or solid
 * color sources. The constructor parses the "w:h" size spec, and computeDimensions derives the
 * enclosing frame once. buildFilterGraph chains optional turn, blur overlay, crop, eq and mirror
 * steps onto the foreground, has buildStackFilter append the two bar chains, and joins everything
 * with two hstack or vstack steps. adjustForError reads FFmpeg error text and updates the radii or
 * input size, so a later buildFilterGraph call uses the new values.
 */
package app.ffmpeg;

import app.util.AppUtils;

public class FilterGraphBuilder {

    /**
     * Every computeDimensions branch sets width and height to the constructor's input size. Unlike
     * inputWidth and inputHeight, adjustForError never changes them.
     */
    private int width;
    private int height;
    /**
     * Frame enclosing the input at the size spec's aspect ratio: one axis keeps the input size and
     * the other is grown to reach the ratio.
     */
    public int scaledWidth;
    public int scaledHeight;
    /**
     * Set only by adjustForError from a reported maximum; once either is positive, the named radii
     * replace blurRadius in the boxblur arguments.
     */
    private int lumaRadius;
    private int chromaRadius;
    private int inputWidth;
    private int inputHeight;
    /**
     * Zero until the first buildFilterGraph call without a color, which derives it from the input
     * size and keeps it for later calls.
     */
    private int blurRadius;
    private final String sarValue;
    /**
     * Background color in hex, with or without "#"; when non-empty, color sources replace the
     * blurred bars.
     */
    private String customFilter;

    private String sizeSpec;
    /**
     * Label of the graph's final output: "[stack]", or "[rstack]" once buildFilterGraph has added
     * a scale filter.
     */
    String stackLabel;
    /** The clip's turn (transpose filters), after its mirror and before the rest, on both the picture and its background; empty for none. */
    String turn = "";

    public FilterGraphBuilder(int inW, int inH, String customFilter, String sizeSpec, String sarValue) {
        this.stackLabel = "[stack]";

        this.inputWidth = inW;
        this.inputHeight = inH;

        this.customFilter = customFilter;
        this.sizeSpec = sizeSpec;
        this.sarValue = sarValue;

        // sizeSpec must hold two integers as "w:h"; they only set the target aspect ratio, not an
        // output size.
        int w = Integer.parseInt(sizeSpec.split(":")[0]);
        int h = Integer.parseInt(sizeSpec.split(":")[1]);

        computeDimensions(true, inW, inH, w, h);
    }

    /**
     * Grows one axis of the input until it reaches aspect w:h, truncating to int. The first pass
     * grows the axis picked by orientation; if that would not enclose the input, the second pass
     * (checkVertical false) grows the other one. For 1920x1080 at 4:3, scaledHeight = 1920*3/4 =
     * 1440 > 1080, so the frame is 1920x1440. At 21:9, 1920*9/21 = 822 ≤ 1080, so the second pass
     * gives 2520x1080.
     */
    private void computeDimensions(boolean checkVertical, int videoW, int videoH, float w, float h) {
        if (videoH <= videoW) {
            if (checkVertical) {
                scaledWidth = videoW;
                width = videoW;
                scaledHeight = (int) (videoW * h / w);
                height = videoH;
                if (videoH >= scaledHeight) {
                    computeDimensions(false, videoW, videoH, w, h);
                }
            } else {
                scaledHeight = videoH;
                height = videoH;
                scaledWidth = (int) (videoH * w / h);
                width = videoW;
            }
        } else {
            if (!checkVertical) {
                scaledWidth = videoW;
                width = videoW;
                scaledHeight = (int) (videoW * h / w);
                height = videoH;
            } else {
                // A portrait input first keeps its height. For example, 1080x1920 at 16:9 gives
                // scaledWidth = 1920*16/9 = 3413, wider than 1080, so no second pass runs.
                scaledHeight = videoH;
                height = videoH;
                scaledWidth = (int) (videoH * w / h);
                width = videoW;
                if (videoW >= scaledWidth) {
                    computeDimensions(false, videoW, videoH, w, h);
                }
            }
        }
    }

    /**
     * Checks the bar along the grown axis; because the difference is halved in integer math, a
     * one-pixel difference counts as no padding.
     */
    boolean hasPadding() {
        return height == scaledHeight ? (scaledWidth - width) / 2 != 0 : (scaledHeight - height) / 2 != 0;
    }

    /**
     * The output order is: turned clip, blur overlay, crop, eq or hflip, the bar chains, then
     * [bga] with the foreground into [stack1], then [stack1] with [bgb] and optional setsar into
     * [stack], and an optional scale into [rstack]. mirror goes to the first step that consumes it
     * and is then cleared, so the foreground is flipped once.
     */
    String buildFilterGraph(EqFilter eqFilter, ScaleFilter scaleFilter, BlurOverlay blurOverlay, CropFilter cropFilter, String input, boolean mirror) {
        StringBuilder sb = new StringBuilder();
        String outputLabel = input;

        // Without a background color the blurred background and the foreground need separate input labels
        if (outputLabel.equals("[orss]")) {
            if (customFilter == null || customFilter.length() == 0) {
                outputLabel = "[orss1]";
                input = "[orss2]";
            } else {
                input = outputLabel;
            }
        }
        String blurRadiusStr = null;
        // Only blurred bars need a radius; with a color, blurRadiusStr stays null and
        // buildStackFilter emits color sources instead.
        if (customFilter == null || customFilter.length() == 0) {
            if (blurRadius == 0) {
                blurRadius = AppUtils.getScaleFactor(inputWidth,inputHeight, 20);
            }
            // Either the bare radius, or named chroma_radius and luma_radius options once
            // adjustForError has set either of them.
            blurRadiusStr = chromaRadius <= 0 && lumaRadius <= 0 ? String.valueOf(blurRadius)
                    : new StringBuilder().append(chromaRadius > 0 ? "chroma_radius=" + chromaRadius : "")
                    .append(lumaRadius > 0 ? ":luma_radius=" + lumaRadius : "").toString();
        }

        // Bar size in scaled space, made even: (2520-1920)/2 = 300 for hstack, or (1440-1080)/2 =
        // 180 for vstack. The other crop dimension stays the input size.
        boolean isScaledHeight = height == scaledHeight;
        int cropW = inputWidth;
        int cropH = inputHeight;
        if (isScaledHeight) {
            cropW = (scaledWidth - width) / 2;
            if (cropW % 2 != 0) {
                cropW--;
            }
        } else {
            cropH = (scaledHeight - height) / 2;
            if (cropH % 2 != 0) {
                cropH--;
            }
        }
        // Runs before the turn and mirror are consumed below, so the background receives the same
        // hflip and turn as the picture.
        String stackFilter = buildStackFilter(isScaledHeight, mirror, outputLabel, sb, blurRadiusStr, customFilter, scaledHeight, scaledWidth, width, height, cropW, cropH);
        String video = "";
        String filterBefore = "";
        String blurStr = "";
        String mirrorStr = "";
        String turned = "";
        if (turn.length() > 0) {
            turned = input + (mirror ? "hflip," : "") + turn + "[tvs];";
            input = "[tvs]";
            mirror = false;
        }
        // The blur mirrors the clip itself; the crop (scaled to the frame) and eq follow it.
        if (blurOverlay != null) {
            video = blurOverlay.buildFilter(input, mirror) + ";";
            input = blurOverlay.outputLabel;
            mirror = false;
        }
        // From here cropW and cropH both hold the input size, which is the size the crop window is
        // scaled back to.
        if (height == scaledHeight) {
            cropW = inputWidth;
        } else {
            cropH = inputHeight;
        }
        if (cropFilter != null) {
            // The window lies on the picture as shown, so a clip still to be mirrored is mirrored first.
            filterBefore = input + (mirror ? "hflip," : "") + cropFilter.toFilter(null, null, null) + ",scale=" + cropW + ":" + cropH + "[crscv];";
            input = "[crscv]";
            mirror = false;
        }
        if (eqFilter != null) {
            blurStr = eqFilter.toFilterWithFlip(input, mirror) + ";";
            input = eqFilter.outputLabel;
        } else if (mirror) {
            mirrorStr = input + "hflip[hvs];";
            input = "[hvs]";
        }
        String scaleFilterStr = "";
        // The scale runs on the stacked output under a new label, so stackLabel then names the
        // scaled output.
        if (scaleFilter != null) {
            stackLabel = "[rstack]";
            scaleFilterStr = ";[stack]" + (scaleFilter.toFilter()) + "[rstack]";
        }
        String sarModStr = "";
        if (sarValue != null && sarValue.length() > 0) {
            sarModStr = ",setsar=" + sarValue;
        }

        // The first stack puts [bga] before the foreground; the second appends [bgb] after it,
        // giving bar, picture, bar along the grown axis.
        String stackStart = "[stack1];[stack1][bgb]";
        return turned + video + filterBefore + blurStr + mirrorStr + sb.toString() + "[bga]" + input + stackFilter + stackStart + stackFilter  + sarModStr + "[stack]" + scaleFilterStr;
    }

    /**
     * Appends the two bar chains ending in [bga] and [bgb] to sb and returns the stack filter that
     * joins them. Blurred bars blur the whole clip once, split it, cut a strip from each edge
     * whose size is the bar converted to input pixels, and stretch each strip to the bar size.
     * Color bars are two one-second color sources of the bar size.
     */
    private String buildStackFilter(boolean isScaledHeight, boolean mirror, String outputLabel, StringBuilder sb, String blurRadiusStr, String customFilter, int scaledHeight, int scaledWidth, int width, int height, int cropW, int cropH) {
        String stackFilter;
        // Same label, hflip and turn as the foreground, so the strips come from the edges of the
        // picture as shown.
        String middle = (mirror ? outputLabel + "hflip," : outputLabel) + (turn.length() > 0 ? turn + "," : "");
        if (isScaledHeight) {
            stackFilter = "hstack";
            // Converts the bar width from scaled space back to input pixels. For example,
            // 1920/2520*300 = 228.57, truncated to 228 and kept even. The left strip starts at x=0,
            // the right one at inputWidth - cropBefore, and each is stretched to cropW.
            int cropBefore = (int) (((1.0f * inputWidth) / (scaledWidth)) * ((scaledWidth - width) / 2));
            if (cropBefore % 2 != 0) {
                cropBefore--;
            }
            if (blurRadiusStr != null && blurRadiusStr.length() > 0) {
                sb.append(middle);
                sb.append("boxblur=").append(blurRadiusStr).append(",split=2[b1][b2];");
                sb.append("[b1]").append("crop=").append(cropBefore).append(":").append(inputHeight).append(":").append("0:0").append(",scale=w=")
                        .append(cropW).append(":h=").append(inputHeight).append("[bga];");
                sb.append("[b2]").append("crop=").append(cropBefore).append(":").append(inputHeight).append(":").append(inputWidth - cropBefore).append(":0,scale=w=")
                        .append(cropW).append(":h=").append(inputHeight).append("[bgb];");
            } else {
                sb.append("color=0x");
                // The "#" is dropped so the hex value follows the 0x prefix.
                sb.append(customFilter.replace("#", "")).append(":s=").append(cropW).append("x").append(inputHeight).append(":d=1").append("[bga];");
                sb.append("color=0x");
                sb.append(customFilter.replace("#", "")).append(":s=").append(cropW).append("x").append(inputHeight).append(":d=1").append("[bgb];");
            }
        } else {
            stackFilter = "vstack";
            // For 1920x1080 at 4:3 this gives 1080/1440*180 = 135, evened to 134. The top strip
            // starts at y=0 and the bottom one at 1080-134 = 946; each is 1920x134, stretched to
            // 1920x180.
            int cropAfter = (int) (((1.0f * inputHeight) / (scaledHeight)) * ((scaledHeight - height) / 2));
            if (cropAfter % 2 != 0) {
                cropAfter--;
            }
            if (blurRadiusStr != null && blurRadiusStr.length() > 0) {
                sb.append(middle);
                sb.append("boxblur=").append(blurRadiusStr).append(",split=2[b1][b2];");
                sb.append("[b1]").append("crop=").append(inputWidth).append(":").append(cropAfter).append(":").append("0:0").append(",scale=w=")
                        .append(inputWidth).append(":h=").append(cropH).append("[bga];");
                sb.append("[b2]").append("crop=").append(inputWidth).append(":").append(cropAfter).append(":").append("0:").append(inputHeight - cropAfter).append(",scale=w=")
                        .append(inputWidth).append(":h=").append(cropH).append("[bgb];");
            } else {
                sb.append("color=0x");
                sb.append(customFilter.replace("#", "")).append(":s=").append(inputWidth).append("x").append(cropH).append(":d=1").append("[bga];");
                sb.append("color=0x");
                sb.append(customFilter.replace("#", "")).append(":s=").append(inputWidth).append("x").append(cropH).append(":d=1").append("[bgb];");
            }
        }
        return stackFilter;
    }

    /**
     * Reacts to one FFmpeg error line. Returns false when the line matches none of the handled
     * messages or gives a value it cannot apply. For a radius message shaped like "... value 20,
     * ... <= 13", the value before the first comma (20) must equal blurRadius or the current
     * radius. That radius then becomes 13, and the other one becomes 8 if it was zero.
     */
    public boolean adjustForError(String str) {
        int reportedValue = 0;
        if (str.contains("Invalid chroma radius value") || str.contains("Invalid chroma_param radius value")) {
            try {
                // If the reported value cannot be parsed it stays 0, which still matches when
                // blurRadius or chromaRadius is 0.
                if (str.split(",").length > 1) {
                    reportedValue = Integer.parseInt(str.split(",")[0].split("value")[1].trim());
                }
            } catch (Exception ignored) {
            }
            if (str.split("<=").length > 1) {
                int maxValue = Integer.parseInt(str.split("<=")[1].trim());
                if (reportedValue != blurRadius && reportedValue != chromaRadius) {
                    return false;
                }
                chromaRadius = maxValue;
                if (lumaRadius == 0) {
                    lumaRadius = maxValue - 5;
                }
            }
            // A chroma message without "<=" also returns true and changes nothing.
            return true;
        }
        if (!str.contains("Invalid luma radius value") && !str.contains("Invalid luma_param radius value")) {
            // Looks only for a neighbour one pixel away, larger first, matched as a substring
            // anywhere in the message. For example, inputWidth 1919 and a message containing 1920
            // give 1920.
            if (str.contains("Input 1 width") && str.contains("does not match input 0 width")) {
                int larger = inputWidth + 1;
                if (str.contains(String.valueOf(larger))) {
                    inputWidth = larger;
                    return true;
                }
                int smaller = inputWidth - 1;
                if (str.contains(String.valueOf(smaller))) {
                    inputWidth = smaller;
                    return true;
                }
            } else if (str.contains("Input 1 height") && str.contains("does not match input 0 height")) {
                int larger = inputHeight + 1;
                if (str.contains(String.valueOf(larger))) {
                    inputHeight = larger;
                    return true;
                }
                int smaller = inputHeight - 1;
                if (str.contains(String.valueOf(smaller))) {
                    inputHeight = smaller;
                    return true;
                }
            }
            return false;
        }
        // Luma mirror of the chroma case above: a matching value sets lumaRadius to the maximum
        // and fills a zero chromaRadius with the maximum minus 5.
        try {
            if (str.split(",").length > 1) {
                reportedValue = Integer.parseInt(str.split(",")[0].split("value")[1].trim());
            }
        } catch (Exception ignored) {
        }
        if (str.split("<=").length > 1) {
            int maxValue = Integer.parseInt(str.split("<=")[1].trim());
            if (reportedValue != blurRadius && reportedValue != lumaRadius) {
                return false;
            }
            lumaRadius = maxValue;
            if (chromaRadius == 0) {
                chromaRadius = maxValue - 5;
            }
        }
        return true;
    }

    boolean hasCustomFilter() {
        return customFilter != null && customFilter.length() > 0;
    }
}
