/*
 * Builds the ffmpeg filter-graph text that draws text layers and overlays clips onto a background
 * stream, and mixes the clips' audio. buildOutputChains is the entry point. It prepares the
 * background through one of three paths, and each path calls buildDefaultFilter, which delegates
 * to buildFilterGraph. buildFilterGraph sorts the clip list so REQUEST_CODE_L layers come first,
 * then walks it. Each text layer becomes a drawtext filter through buildTextOverlay, and each
 * other clip becomes an overlay stage labelled [overlayN], followed by optional audio trims and an
 * amix. Callers must set mediaType, hasAudioTrack, inputOffset and maxDuration before building,
 * then read lastLabel and audioLabel afterwards as the names of the final video and audio streams.
 */
package app.ffmpeg;

import app.constants.EditorConstants;
import app.constants.EditorConstants.ScrollModes;
import app.constants.IntSize;

import app.util.AppUtils;

import android.content.Context;
import android.media.AudioManager;

import com.briderio.videoandimageeditor.VideoEditorApplication;

import model.AudioItem;
import model.ResumableRequest;
import app.sticker.StickerModel;
import model.TimeRange;
import app.overlay.OverlayItem;
import text.TextStyle;
import media.MediaInfo;
import media.MediaItem;
import fonts.FontLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

class FilterGraphBuilder2 {

    /**
     * Holds StickerModel objects; every use casts them. The constructor copies the list,
     * buildFilterGraph sorts it in place, and addClips appends to it.
     */
    private ArrayList clips;
    /**
     * Comes in from the constructor and is rewritten during a build. It becomes the unbracketed
     * label of the last banner-type audio stream, "[outa]" after an amix, or that value re-wrapped
     * in brackets in the single-input case.
     */
    String audioLabel;
    /**
     * Added to each clip's position to find its ffmpeg input number, because input 0 is the
     * background. With offset 0, two text layers and then a clip at position 2, the clip reads
     * [1:v] (0 + 2 + 1 - 2).
     */
    int inputOffset = 0;
    /**
     * Compared with AD_TYPE_BANNER_ALT and REQUEST_CODE_H. It decides whether [0:a] joins the mix,
     * whether REQUEST_CODE_K clips are handled in queued mode, and whether a lone audio chain is
     * emitted.
     */
    int mediaType;
    /**
     * Set by buildFilterGraph to the last overlay label, then overwritten by buildOutputChains
     * with the label of its final stage.
     */
    String lastLabel = "";
    /**
     * In milliseconds. When positive, a clip whose start plus media duration runs past it gets its
     * audio capped and its overlay marked shortest=1.
     */
    long maxDuration = 0;
    boolean hasAudioTrack = false;
    /**
     * Set to true whenever buildFilterGraph appends audio chains to the graph.
     */
    private boolean hasAmix = false;
    /**
     * Its width and height are the starting coordinates for SCROLL_RIGHT motion and for the
     * fallback vertical motion, and its width is the width of the loop text band.
     */
    private IntSize canvas;

    /**
     * Copies the incoming list, so the sort inside buildFilterGraph does not reorder the caller's
     * list.
     */
    FilterGraphBuilder2(ArrayList clips, String audioLabel, IntSize canvas) {
        this.clips = new ArrayList(clips);
        this.canvas = canvas;
        this.audioLabel = audioLabel;
    }

    /**
     * "[0:a]" is added to amix only when mediaType is the banner type and hasAudioTrack is set.
     */
    private String buildDefaultFilter(String backgroundLabel, ScaleFilter watermark) {
        String inputsList = "[0:a]";

        // The watermark, when given, is appended to the chain of the last layer, just before that
        // chain's final [overlayN] label.
        return buildFilterGraph(backgroundLabel, inputsList, watermark);
    }

    /**
     * Returns one drawtext filter for a text layer, without an output label; buildFilterGraph adds
     * the separators and the [overlayN] label. It may be prefixed by the background label and a
     * full-width drawbox. As a side effect it writes the text to a file and records that path in
     * item.textFilePath.
     */
    private String buildTextOverlay(OverlayItem item, int position, String backgroundLabel) {
        StringBuilder textOverlayBuilder = new StringBuilder();
        StringBuilder textBoxBuilder = new StringBuilder();

        String enable = "";
        String positionStr;
        boolean loop;

        // Splits milliseconds into whole seconds plus the leftover microseconds for "%d.%06d". For
        // example, 2500 ms gives 2 and 500000, printed as "2.500000".
        long start_sec = TimeUnit.MILLISECONDS.toSeconds(item.timeRange.start);
        long start_mic = TimeUnit.MILLISECONDS.toMicros(item.timeRange.start - TimeUnit.SECONDS.
                toMillis(TimeUnit.MILLISECONDS.toSeconds(item.timeRange.start)));
        long end_sec = TimeUnit.MILLISECONDS.toSeconds(item.timeRange.end);
        long end_mic = TimeUnit.MILLISECONDS.toMicros(item.timeRange.end - TimeUnit.SECONDS.
                toMillis(TimeUnit.MILLISECONDS.toSeconds(item.timeRange.end)));

        // A time range of 0..0 adds no enable option, so the text shows for the whole output.
        // Otherwise drawtext is active only between start and end.
        if (item.timeRange.start > 0 || item.timeRange.end > 0) {
            enable = ":enable='" + "between(t," +
                    String.format(AppUtils.getUsLocale(), "%d.%06d", start_sec, start_mic) + "," +
                    String.format(AppUtils.getUsLocale(), "%d.%06d", end_sec, end_mic) + ")'";
        }

        // Every motion formula below wraps its position in if(lte(t-end,0), formula, x or y), so
        // the formula applies until the animation end time. Commas are written as "\\," so the
        // filter-graph parser does not treat them as filter separators.
        if (item.animation != null && !item.animation.mode.equals(ScrollModes.NONE)) {
            loop = item.animation.mode.equals(ScrollModes.LOOP);
            boolean scroll = item.animation.mode.equals(ScrollModes.SCROLL_LEFT) ||
                    item.animation.mode.equals(ScrollModes.SCROLL_RIGHT);
            String start = String.format(AppUtils.getUsLocale(), "%d.%06d", start_sec, start_mic);
            // The animation ends at the layer's start time plus the animation duration. A start of
            // 1000 ms with a 3000 ms duration gives end "4.000000".
            long endMillis = item.timeRange.start + item.animation.getDuration();
            String end = String.format(AppUtils.getUsLocale(), "%d.%06d", TimeUnit.MILLISECONDS.toSeconds(endMillis),
                    TimeUnit.MILLISECONDS.toMicros(endMillis - TimeUnit.SECONDS.
                            toMillis(TimeUnit.MILLISECONDS.toSeconds(endMillis))));
            if (scroll) {
                if (item.animation.mode.equals(ScrollModes.SCROLL_LEFT)) {
                    // x moves linearly from minus the animation width to position.width between
                    // start and end. With width 200, target 100, start 1 and end 4, at t=2.5 x is
                    // -200 + 300 * 1.5 / 3 = -50.
                    String startX = String.valueOf(0 - (item.animation.size.width));
                    String endX = String.valueOf(item.position.width);
                    positionStr = textOverlayBuilder
                            .append(":x=")
                            .append("'i")
                            .append("f(lte(t-")
                            .append(end)
                            .append("\\,0)\\,").append(startX).append("+(").append(endX)
                            .append("-").append(startX).append(")*(t-").append(start)
                            .append(")/(").append(end).append("-").append(start).append(")\\,x)'")
                            .append(":y=")
                            .append(item.position.height)
                            .toString();
                } else {
                    // x starts at the canvas width and falls at ds/seconds pixels per second. With
                    // canvas 1080, target 280 and 4000 ms, ds is 800 and the rate is "200.00", so
                    // x is 880 one second after start.
                    int posX = this.canvas.width;
                    int ds = posX - item.position.width;
                    String ds_dt = String.format(AppUtils.getUsLocale(), "%.2f",
                            ds / (item.animation.getDuration() / 1000d));
                    positionStr = textOverlayBuilder
                            .append(":x=")
                            .append("'if(lte(t-")
                            .append(end)
                            .append("\\,0)\\,")
                            .append(posX).append("-(").append(ds_dt).append("*(t-")
                            .append(start).append("))\\,x)'")
                            .append(":y=")
                            .append(item.position.height)
                            .toString();
                }
            } else if (loop) {
                // The duration is truncated to whole seconds, so 3500 ms becomes 3. x cycles from
                // w down to -tw, wrapping every duration seconds.
                int duration = (int) (item.animation.getDuration() / 1000d);
                // "tw" is the rendered text width in drawtext
                positionStr = textOverlayBuilder
                        .append(":x=")
                        .append("w-mod(max(t\\,0)*(w+tw)/")
                        .append(duration)
                        .append("\\,(w+tw)):y=")
                        .append(item.position.height)
                        .toString();
            } else {
                // SCROLL_UP moves y from minus the animation height to position.height. Every
                // other remaining mode falls into the else branch, which moves y from the canvas
                // height toward position.height.
                if (item.animation.mode.equals(ScrollModes.SCROLL_UP)) {
                    String startY = String.valueOf(0 - (item.animation.size.height));
                    String endY = String.valueOf(item.position.height);

                    positionStr = textOverlayBuilder
                            .append(":y=")
                            .append("'i")
                            .append("f(lte(t-")
                            .append(end)
                            .append("\\,0)\\,")
                            .append(startY)
                            .append("+(")
                            .append(endY)
                            .append("-")
                            .append(startY)
                            .append(")*(t-")
                            .append(start)
                            .append(")/(")
                            .append(end)
                            .append("-")
                            .append(start)
                            .append(")\\,y)'")
                            .append(":x=")
                            .append(item.position.width)
                            .toString();
                } else {
                    // Same rate rule as the horizontal case. With canvas height 1920, target 1520
                    // and 2000 ms, the rate is "200.00".
                    int posY = this.canvas.height;
                    int ds = posY - item.position.height;
                    String ds_dt = String.format(AppUtils.getUsLocale(), "%.2f",
                            ds / (item.animation.getDuration() / 1000d));

                    positionStr = textOverlayBuilder
                            .append(":y=")
                            .append("'if(lte(t-")
                            .append(end)
                            .append("\\,0)\\,")
                            .append(posY)
                            .append("-(")
                            .append(ds_dt)
                            .append("*(t-")
                            .append(start)
                            .append("))\\,y)'")
                            .append(":x=")
                            .append(item.position.width)
                            .toString();
                }
            }
            // For looping text with a background colour, a band spanning the whole canvas width is
            // drawn behind the line instead of the drawtext box; boxBorder is left empty for
            // loops. With y 500, padding height 10 and animation height 60, the band is y=490,
            // h=80.
            if (loop && item.getStyle().getBackgroundColor() != 0) {
                // The background label must start the chain once. Here it goes before the drawbox,
                // and the check at the later background-label step is written so it does not add
                // it again.
                if (position == 0 && backgroundLabel.length() > 0) {
                    textBoxBuilder.append(backgroundLabel);
                }
                // When item.padding is null, the values of a fresh IntSize are used as the
                // padding.
                IntSize padding = new IntSize();
                if (item.padding != null) {
                    padding.width = item.padding.width;
                    padding.height = item.padding.height;
                }

                textBoxBuilder.append("drawbox=");
                textBoxBuilder.append("x=").append(0);
                textBoxBuilder.append(":y=").append(item.position.height - padding.height);
                textBoxBuilder.append(":w=").append(this.canvas.width);
                textBoxBuilder.append(":h=").append(item.animation.size.height + (padding.height * 2));
                // Masking with 0xFFFFFF drops the alpha byte, so 0x80FF0000 prints as FF0000.
                textBoxBuilder.append(":color=0x").
                        append(String.format("%06X", (0xFFFFFF & item.getStyle().getBackgroundColor())));
                textBoxBuilder.append(":t=fill").append(",");

            }
        } else {
            // A layer without animation sits at a fixed position and is treated as not looping.
            positionStr = ":x=" + item.position.width + ":y=" + item.position.height;
            loop = false;
        }

        TextStyle style = item.getStyle();

        // The FontLoader path is used when that file exists. Otherwise ensureFont is called for
        // the trash directory, and the file of that name inside it is used.
        String fontName = FontLoader.getFontPath(style.getFontName());
        File fontFile;
        if (new File(fontName).exists())
            fontFile = new File(fontName);
        else {
            AppUtils.ensureFont(AppUtils.getTrashDirectory(), fontName);
            fontFile = new File(AppUtils.getTrashDirectory() + File.separator + fontName);
        }
        String txt = item.getText();
        // Each build overwrites text_overlay_<position>.txt. If writing throws, the stack trace is
        // printed and textFilePath keeps whatever it held before; when it is null or empty, the
        // text is inlined with :text= instead.
        File textFile = new File(AppUtils.getTrashDirectory(), "text_overlay_" + position + ".txt");
        Writer output = null;
        try {
            output = new FileWriter(textFile, false);
            output.write(txt);
            item.textFilePath = textFile.getAbsolutePath();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (null != output)
                    output.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        String boxBorder;
        int background = style.getBackgroundColor();
        // The drawtext box is used only for non-looping text with a non-zero background colour.
        if (background != 0 && !loop)
            boxBorder = ":box=1:boxcolor=0x" + String.format("%06X", (0xFFFFFF & background));
        else
            boxBorder = "";

        // This condition is the negation of the drawbox case, so the background label is written
        // exactly once for position 0, whichever branch ran.
        if (position == 0 && backgroundLabel.length() > 0 && (background == 0 || !loop)) {
            textBoxBuilder.append(backgroundLabel);
        }
        String text;
        if (null != item.textFilePath && item.textFilePath.length() > 0)
            text = ":textfile=" + item.textFilePath;
        else
            text = ":text=" + item.getText();
        textBoxBuilder.append("drawtext=fontfile=")
                .append("'").append(fontFile.getAbsolutePath()
                ).append("'")
                .append(":fontsize=").append(style.getTextSize())
                .append(":fontcolor=0x").append(String.format("%06X", (0xFFFFFF & style.getTextColor())))
                .append(style.getAlpha() < 255 ? ":alpha=" +
                        String.format(AppUtils.getUsLocale(), "%.2f",
                                style.getAlpha() / 255d
                        ) : ""
                )
                .append(boxBorder)
                .append(text)
                .append(positionStr)
                .append(enable);

        return textBoxBuilder.toString();
    }

    // Text layers are ordered before all other layers
    private static int compareLayer(StickerModel a, StickerModel b) {
        // Two layers that are both non-REQUEST_CODE_L compare equal. Because Collections.sort is
        // stable, they keep their relative order.
        if (a.type == b.type)
            return 0;
        if (a.type == EditorConstants.REQUEST_CODE_L) {
            return -1;
        } else {
            return b.type == EditorConstants.REQUEST_CODE_L ? 1 : 0;
        }
    }

    /**
     * A null argument is ignored. New clips go after the existing ones, and the next
     * buildFilterGraph sort moves text layers to the front.
     */
    void addClips(ArrayList clips) {
        if (null != clips)
            if (null != this.clips)
                this.clips.addAll(clips);
            else
                this.clips = new ArrayList<>(clips);
    }

    /**
     * Produces the video chain, which ends in [overlayN] where N is the last clip position,
     * followed by any audio chains and amix. Video stages are separated by ";". Consecutive text
     * layers share one chain joined by ",", and each stage reads the previous [overlayN] or, for
     * position 0, backgroundLabel.
     */
    String buildFilterGraph(
            String backgroundLabel,
            String inputsList,
            ScaleFilter watermark
    ) {
        StringBuilder outputBuilder = new StringBuilder();
        StringBuilder audioFilter = new StringBuilder();
        StringBuilder audioInputs = new StringBuilder();
        // The STREAM_MUSIC maximum is the divisor for clip volumes. It stays 0 when no
        // AudioManager is returned.
        final AudioManager audioManager =
                (AudioManager) VideoEditorApplication.getInstance().getSystemService(
                        Context.AUDIO_SERVICE);
        int maxVolume = 0;
        if (audioManager != null) {
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        // Sorting moves text layers first, so positions, labels and input numbers below all follow
        // this order. Because the field itself is sorted, getClips returns the sorted order
        // afterwards.
        Collections.sort((ArrayList<StickerModel>) clips, FilterGraphBuilder2::compareLayer);
        int inputCount = 0;
        // In banner mode with an audio track, the inputsList stream ([0:a] from
        // buildDefaultFilter) becomes the first amix input.
        if (mediaType == EditorConstants.AD_TYPE_BANNER_ALT && hasAudioTrack) {
            audioInputs.append(inputsList);
            ++inputCount;
        }
        // In queued mode the scan records the index of the last REQUEST_CODE_K clip seen. Any
        // AD_TYPE_BANNER_ALT clip cancels queued mode and stops the scan, so for types K, X, K
        // trim_index ends at 2.
        boolean queued = mediaType == EditorConstants.REQUEST_CODE_H;

        int trim_index = -1;
        if (queued) {
            for (int p = 0; p < clips.size(); ++p) {
                StickerModel item = (StickerModel) clips.get(p);
                if (item.type == EditorConstants.REQUEST_CODE_K) {
                    trim_index = p;
                } else if (item.type == EditorConstants.AD_TYPE_BANNER_ALT) {
                    queued = false;
                    break;
                }
            }
        }
        // In queued mode, the first REQUEST_CODE_K clip without a positive time range gets no
        // shortest flag. Later ones are governed by looping and trim_index.
        boolean firstAudioSeen = false;
        // overlayCount counts the text layers seen so far. They use no ffmpeg input, so it is
        // subtracted when numbering clip inputs.
        for (int position = 0, overlayCount = 0, clipCount = clips.size();
             position < clipCount; ++position) {
            StickerModel clip = (StickerModel) clips.get(position);
            boolean nextIsText;

            if (clip.type == EditorConstants.REQUEST_CODE_L) {
                ++overlayCount;
                outputBuilder.append(buildTextOverlay((OverlayItem) clip, position, backgroundLabel));
                // No label is emitted when another text layer follows; the next drawtext continues
                // the same chain after the comma, and the label comes at the end of the loop.
                nextIsText = position < clipCount - 1 &&
                        ((StickerModel) clips.get(position + 1)).type
                                == EditorConstants.REQUEST_CODE_L;
                if (nextIsText) {
                    outputBuilder.append(",");
                }
            } else {
                // Input number is inputOffset + position + 1 - overlayCount. The audio label uses
                // the same number until an audio chain replaces it.
                String input = "[" + (inputOffset + position + 1 -
                        overlayCount) + ":v]";
                String audio_input = "[" + (inputOffset + position + 1 -
                        overlayCount) + ":a]";
                // [sv(position+1)] names the preprocessed clip stream whenever trimming, rotation,
                // scaling or opacity adds filters before the overlay.
                String rect_lbl = "[sv" + (position + 1) + "]";
                // Opacity 0 and 255 both leave alpha alone; anything between becomes
                // colorchannelmixer aa=opacity/255, so 128 gives 0.5019608.
                boolean supportsAlpha = clip.opacity != 0 && clip.opacity != 0xFF;
                // isFiltered marks a ResumableRequest that reports trimming; its video and audio
                // get trim filters from trimStart and trimEnd.
                boolean isFiltered = clip instanceof ResumableRequest && ((ResumableRequest) clip).isTrimmed();
                String rotateFilterGraph = "";
                String rfg = "";
                boolean indirectTi = false;

                // Angles that are not multiples of 90 use a generic rotate with a transparent fill
                // and an output size from rotw/roth. Its yuva444p format already carries alpha, so
                // the later format=rgba is skipped. Multiples of 90 use RotateFilter.
                if (clip.rotation != 0) {
                    if (clip.rotation % 90 != 0) {
                        indirectTi = true;
                        rfg = "format=yuva444p,rotate="
                                + ((int) clip.rotation) + "*PI/180:c=black@0:oh='roth("
                                + ((int) clip.rotation) + "*PI/180)':ow='rotw("
                                + ((int) clip.rotation) + "*PI/180)'";
                    } else {
                        rfg = new RotateFilter((int) clip.rotation).toFilter();
                    }
                }
                String brightnessAlphaTransform = "";

                // This string starts with a comma so it can follow other filters. The branch that
                // puts it first strips the comma with substring(1).
                if (supportsAlpha)
                    brightnessAlphaTransform = "," + (indirectTi ? "" : "format=rgba,") +
                            "colorchannelmixer=aa=" + (float) ((double) ((double) clip.opacity * 1.0 / 255.0));

                // For REQUEST_CODE_H clips whose media reports a rotation, transposes are applied
                // first: transpose=1 for 90, transpose=2 for 270, and two transpose=2 for 180.
                // degree_filter also carries the input label.
                if (clip.type == EditorConstants.REQUEST_CODE_H
                        && ((MediaInfo) clip.media).rotation > 0) {
                    MediaInfo item = ((MediaInfo) clip.media);
                    int degree = item.rotation;
                    String degree_filter = "";
                    if (degree == 90) {
                        degree_filter = input + "transpose=1";
                    } else if (degree == 180) {
                        degree_filter = input + "transpose=2,transpose=2";
                    } else if (degree == 270) {
                        degree_filter = input + "transpose=2";
                    }
                    // A comma is prepended so the user rotation follows the transposes within the
                    // same chain.
                    if (rfg.length() > 0) rfg = "," + rfg;
                    if (clip.isResized()) {
                        rotateFilterGraph = degree_filter + rfg +
                                brightnessAlphaTransform +
                                ",scale=" + clip.size.width + ":" +
                                clip.size.height + rect_lbl + ";";
                    } else {
                        rotateFilterGraph = degree_filter + rfg +
                                brightnessAlphaTransform +
                                rect_lbl + ';';
                    }
                    // From here the overlay reads the preprocessed [svN] stream instead of the raw
                    // input.
                    input = "[sv" + (position + 1) + "]";
                } else {
                    TimeRange time_range = clip.timeRange;
                    String setPtsConstraint = "";

                    if (time_range != null) {
                        long startMillis = time_range.start;
                        // A positive start shifts the clip's timestamps so its first frame lands
                        // at that time. 1500 ms gives "setpts=PTS-STARTPTS+1.500000/TB".
                        if (startMillis > 0) {
                            long startSec = TimeUnit.MILLISECONDS.toSeconds(startMillis);
                            long startMicros = TimeUnit.MILLISECONDS.toMicros(startMillis - TimeUnit.SECONDS.
                                    toMillis(TimeUnit.MILLISECONDS.toSeconds(startMillis))
                            );
                            setPtsConstraint = "setpts=PTS-STARTPTS+" +
                                    String.format(AppUtils.getUsLocale(), "%d.%06d", startSec, startMicros) + "/TB";
                        }
                    }

                    String trimmedRect = "";
                    // The trim keeps the span from trimStart to trimEnd. trimStart 2000 and
                    // trimEnd 7500 give "trim=start=2.000000:duration=5.500000". A plain PTS reset
                    // is added only when no start shift follows.
                    if (isFiltered) {
                        ResumableRequest t = (ResumableRequest) clip;
                        long startSec = TimeUnit.MILLISECONDS.toSeconds(t.trimStart);
                        long startMicros = TimeUnit.MILLISECONDS.toMicros(t.trimStart - TimeUnit.SECONDS.
                                toMillis(TimeUnit.MILLISECONDS.toSeconds(t.trimStart))
                        );

                        long length = t.trimEnd - t.trimStart;

                        long lenSec = TimeUnit.MILLISECONDS.toSeconds(length);
                        long lenMicros = TimeUnit.MILLISECONDS.toMicros(length - TimeUnit.SECONDS.
                                toMillis(TimeUnit.MILLISECONDS.toSeconds(length))
                        );
                        trimmedRect = "trim=start=" + String.format(AppUtils.getUsLocale(), "%d.%06d", startSec,
                                startMicros) + ":duration=" + String.format(AppUtils.getUsLocale(), "%d.%06d", lenSec,
                                lenMicros) + (setPtsConstraint.length() == 0 ? ",setpts=PTS-STARTPTS" : "");

                        // The trailing comma lets the scale filter built below continue the chain.
                        if (clip.isResized())
                            trimmedRect += ",";
                    }

                    // Four cases are chosen in order: resized, trimmed only, alpha only, rotation
                    // only. When none applies, rotateFilterGraph stays empty and the overlay reads
                    // the raw [n:v] input. Resized clips run trim, rotate, scale, start shift,
                    // then alpha.
                    if (clip.isResized()) {
                        rotateFilterGraph = "" + input + trimmedRect + (
                                rfg.length() > 0
                                        ? (rfg + ",")
                                        : ""
                        ) + "scale=" + clip.size.width + ":" + clip.size.height +
                                (
                                        (setPtsConstraint.length() > 0
                                                ? ("," + setPtsConstraint)
                                                : ""
                                        )
                                ) + brightnessAlphaTransform + rect_lbl + ";";

                        input = "[sv" + (position + 1) + "]";
                    } else if (isFiltered) {
                        // Trimmed clips that are not resized run trim, rotate, start shift, then
                        // alpha, into [svN].
                        rotateFilterGraph = "" + input +
                                trimmedRect + (
                                rfg.length() > 0
                                        ? (rfg + ",")
                                        : ""
                        ) + (
                                setPtsConstraint.length() > 0
                                        ? (setPtsConstraint + ",")
                                        : ""
                        ) + brightnessAlphaTransform + rect_lbl + ";";

                        input = "[sv" + (position + 1) + "]";
                    } else if (brightnessAlphaTransform.length() > 0) {
                        rotateFilterGraph = input + (
                                rfg.length() > 0
                                        ? (rfg + ",")
                                        : ""
                        ) + brightnessAlphaTransform.substring(1) +
                                rect_lbl + ";";
                        input = "[sv" + (position + 1) + "]";
                    } else if (rfg.length() > 0) {
                        rotateFilterGraph = input + rfg +
                                rect_lbl + ";";
                        input = "[sv" + (position + 1) + "]";
                    }
                }
                outputBuilder.append(rotateFilterGraph);
                // A muted ResumableRequest gets no audio chain and is never added as an amix
                // input.
                boolean isUpdateOverlay = clip instanceof ResumableRequest && ((ResumableRequest) clip).muted;
                TimeRange time_range = clip.timeRange;
                String opt_sep = "";
                String stopAfter = "";

                if (time_range != null) {
                    long start = TimeUnit.MILLISECONDS.toSeconds(time_range.start);
                    long startMicros = TimeUnit.MILLISECONDS.toMicros(time_range.start - TimeUnit.SECONDS.
                            toMillis(TimeUnit.MILLISECONDS.toSeconds(time_range.start))
                    );
                    long end = TimeUnit.MILLISECONDS.toSeconds(time_range.end);
                    long endMicros = TimeUnit.MILLISECONDS.toMicros(time_range.end - TimeUnit.SECONDS.
                            toMillis(TimeUnit.MILLISECONDS.toSeconds(time_range.end))
                    );
                    // Encodes the sign of the end time: -1, 0 or 1. Only a positive end produces
                    // an enable window for non-REQUEST_CODE_H clips.
                    int time_range_state = time_range.end < 0 ? -1 : (
                            time_range.end == 0 ? 0 : 1
                    );
                    // Timing options and audio handling apply only when the range has a positive
                    // end or a positive start.
                    if (time_range_state > 0 ||
                            time_range.start > 0) {

                        // REQUEST_CODE_H clips get only the enable window; no audio chain is built
                        // for them here.
                        if (clip.type == EditorConstants.REQUEST_CODE_H) {
                            opt_sep = ':' + "enable=" + "'between(t," +
                                    String.format(AppUtils.getUsLocale(), "%d.%06d", start, startMicros) + "," +
                                    String.format(AppUtils.getUsLocale(), "%d.%06d", end, endMicros) + ")'";
                        } else {
                            // A clip counts as overrunning when its start plus its media duration
                            // passes maxDuration; trimmed clips are excluded. Start 3000, duration
                            // 4000 and max 5000 give true.
                            boolean shortest = this.maxDuration > 0
                                    && !isFiltered
                                    && (time_range.start + clip.media.getDuration()) > this.maxDuration;

                            int volume = clip instanceof ResumableRequest ?
                                    ((ResumableRequest) clip).volume : 0;

                            boolean delayedAudio = volume > 0;
                            // An audio chain is built only for unmuted media with audio that needs
                            // a delay, a volume, a cap or a trim. Its output [(position+1)ad] then
                            // replaces [n:a] as this clip's audio label.
                            if (!isUpdateOverlay && clip.media instanceof MediaInfo && (
                                    (MediaInfo) clip.media
                            ).hasAudio &&
                                    (
                                            time_range.start > 0 || delayedAudio || shortest ||
                                                    isFiltered
                                    )) {
                                audio_input = '[' + String.valueOf(position + 1) +
                                        "ad]";
                                audioFilter.append("[");
                                audioFilter.append(inputOffset + position + 1 - overlayCount);
                                audioFilter.append(":a]");
                                String s, e = "";
                                // Caps audio at the shorter of the clip window and maxDuration. A
                                // window of 1000..9000 ms with maxDuration 5000 gives
                                // atrim=end=5.000000.
                                if (shortest) {
                                    long durMillis = time_range.end - time_range.start;
                                    if (time_range.end <= 0 || durMillis > this.maxDuration)
                                        durMillis = this.maxDuration;
                                    s = "" + TimeUnit.MILLISECONDS.toSeconds(
                                            durMillis
                                    );
                                    e = String.format(AppUtils.getUsLocale(), "%06d", TimeUnit.MILLISECONDS.toMicros(durMillis - TimeUnit.SECONDS.
                                            toMillis(TimeUnit.MILLISECONDS.toSeconds(durMillis)))
                                    );
                                    audioFilter.append("atrim=end=");
                                    audioFilter.append(s);
                                    audioFilter.append(".");
                                    audioFilter.append(e);
                                    audioFilter.append(",asetpts=PTS-STARTPTS");
                                } else if (isFiltered) {
                                    // Trimmed audio uses the same start and duration as the video
                                    // trim. The PTS reset is skipped when adelay follows, because
                                    // adelay sets the offset instead.
                                    ResumableRequest t = (ResumableRequest) clip;
                                    long startSec = TimeUnit.MILLISECONDS.toSeconds(t.trimStart);
                                    long startAudioMicros = TimeUnit.MILLISECONDS.toMicros(t.trimStart - TimeUnit.SECONDS.
                                            toMillis(TimeUnit.MILLISECONDS.toSeconds(t.trimStart))
                                    );
                                    long length = t.trimEnd - t.trimStart;

                                    long lenSec = TimeUnit.MILLISECONDS.toSeconds(length);
                                    long lenAudioMicros = TimeUnit.MILLISECONDS.toMicros(length - TimeUnit.SECONDS.
                                            toMillis(TimeUnit.MILLISECONDS.toSeconds(length))
                                    );
                                    audioFilter.append("atrim=");
                                    audioFilter.append("start=").append(startSec);
                                    audioFilter.append(String.format(AppUtils.getUsLocale(), ".%06d", startAudioMicros));
                                    audioFilter.append(":duration=").append(lenSec);
                                    audioFilter.append(String.format(AppUtils.getUsLocale(), ".%06d", lenAudioMicros));
                                    audioFilter.append(time_range.start > 0 ? "" : ",asetpts=PTS-STARTPTS");
                                }
                                // adelay takes milliseconds for each channel, separated by "|", so
                                // a 1500 ms start gives adelay=1500|1500. A comma is needed only
                                // when an atrim precedes it.
                                if (time_range.start > 0) {
                                    audioFilter.append(!shortest && !isFiltered ? "" : ",");
                                    audioFilter.append("adelay=");
                                    audioFilter.append(time_range.start)
                                            .append('|').append(time_range.start);
                                }
                                // The gain is volume / maxVolume, so 7 of 15 gives 0.46666667. The
                                // comma rule mirrors whether any filter precedes it in this chain.
                                if (delayedAudio) {
                                    double vol = volume * 1.0;
                                    float v1 = (float) (vol / maxVolume);
                                    audioFilter.append(time_range.start <= 0 && !shortest && !isFiltered ? "" : ",");
                                    audioFilter.append("volume=");
                                    audioFilter.append(v1);
                                }
                                audioFilter.append(audio_input);
                                audioFilter.append(";");
                            }
                            // shortest=1 ends the overlay when the shorter input ends; it is added
                            // only for overrunning clips.
                            stopAfter = this.maxDuration > 0 && shortest ? (":shortest=1") : "";
                            // A start-only range gets no enable window, since its setpts or adelay
                            // already places the clip in time.
                            opt_sep = time_range_state > 0
                                    ? (':' + "enable=" + "'between(t," +
                                    String.format(AppUtils.getUsLocale(), "%d.%06d", start, startMicros) + "," +
                                    String.format(AppUtils.getUsLocale(), "%d.%06d", end, endMicros) + ")'")
                                    : "";
                        }
                    } else if (queued && clip.type == EditorConstants.REQUEST_CODE_K) {
                        if (!firstAudioSeen) {
                            stopAfter = "";
                            firstAudioSeen = true;
                        } else {
                            boolean isLast = trim_index == position;

                            // Later queued REQUEST_CODE_K clips get shortest=1 unless they loop
                            // and are not the clip at trim_index. Every such clip is flagged as
                            // mixed.
                            stopAfter = ((AudioItem) clip).looping &&
                                    !isLast ? "" : ":shortest=1";
                        }
                        ((AudioItem) clip).mixed = true;
                    }
                }
                // Banner-type clips with unmuted audio become amix inputs, and audioLabel keeps
                // the last one's label without brackets. In non-queued mode, REQUEST_CODE_K clips
                // default to shortest=1.
                if (!isUpdateOverlay && clip.type == EditorConstants.AD_TYPE_BANNER_ALT
                        && ((MediaInfo) clip.media).hasAudio) {
                    audioInputs.append(audio_input);
                    ++inputCount;
                    this.audioLabel = audio_input.replace("[", "").replace("]", "");
                } else if (!queued && clip.type == EditorConstants.REQUEST_CODE_K) {
                    if (stopAfter.length() == 0)
                        stopAfter = ":shortest=1";
                }
                String moveEffect = "";

                // Uses the same motion formulas as the text layers, applied to the overlay's x and
                // y. In loop mode the media width stands in for tw, and it is 0 when the media is
                // not a MediaInfo.
                if (clip.animation != null && !clip.animation.mode.equals(ScrollModes.NONE)) {
                    boolean loop = clip.animation.mode.equals(ScrollModes.LOOP);
                    boolean scroll = clip.animation.mode.equals(ScrollModes.SCROLL_LEFT)
                            || clip.animation.mode.equals(ScrollModes.SCROLL_RIGHT);
                    StringBuilder moveBuilder = new StringBuilder();
                    String start = String.format(AppUtils.getUsLocale(), "%d.%06d", TimeUnit.MILLISECONDS.toSeconds(clip.timeRange.start),
                            TimeUnit.MILLISECONDS.toMicros(clip.timeRange.start - TimeUnit.SECONDS.
                                    toMillis(TimeUnit.MILLISECONDS.toSeconds(clip.timeRange.start))));
                    long endMillis = clip.timeRange.start + clip.animation.getDuration();
                    String end = String.format(AppUtils.getUsLocale(), "%d.%06d", TimeUnit.MILLISECONDS.toSeconds(endMillis),
                            TimeUnit.MILLISECONDS.toMicros(endMillis - TimeUnit.SECONDS.
                                    toMillis(TimeUnit.MILLISECONDS.toSeconds(endMillis))));
                    if (scroll) {
                        if (clip.animation.mode.equals(ScrollModes.SCROLL_LEFT)) {
                            String startX = String.valueOf(0 - (clip.animation.size.width));
                            String endX = String.valueOf(clip.position.width);
                            moveEffect = moveBuilder
                                    .append(":x=")
                                    .append("'i")
                                    .append("f(lte(t-")
                                    .append(end)
                                    .append("\\,0)\\,").append(startX).append("+(").append(endX)
                                    .append("-").append(startX).append(")*(t-").append(start)
                                    .append(")/(").append(end).append("-").append(start).append(")\\,x)'")
                                    .append(":y=")
                                    .append(clip.position.height)
                                    .toString();
                        } else {
                            int posX = this.canvas.width;
                            int ds = posX - clip.position.width;
                            String ds_dt = String.format(AppUtils.getUsLocale(), "%.2f",
                                    ds / (clip.animation.getDuration() / 1000d));
                            moveEffect = moveBuilder
                                    .append(":x=")
                                    .append("'if(lte(t-")
                                    .append(end)
                                    .append("\\,0)\\,")
                                    .append(posX).append("-(").append(ds_dt).append("*(t-")
                                    .append(start).append("))\\,x)'")
                                    .append(":y=")
                                    .append(clip.position.height)
                                    .toString();
                        }
                    } else if (loop) {
                        int duration = (int) (clip.animation.getDuration() / 1000d);

                        int width = 0;
                        MediaItem item = clip.media;
                        if (item instanceof MediaInfo) {
                            width = ((MediaInfo) item).width;
                        }

                        moveEffect = moveBuilder
                                .append(":x=")
                                .append("w-mod(max(t\\,0)*(w+")
                                .append(width)
                                .append(")/")
                                .append(duration)
                                .append("\\,(w+")
                                .append(width)
                                .append(")):y=")
                                .append(clip.position.height)
                                .toString();
                    } else {
                        if (clip.animation.mode.equals(ScrollModes.SCROLL_UP)) {
                            String startY = String.valueOf(-(clip.animation.size.height));
                            String endY = String.valueOf(clip.position.height);

                            moveEffect = moveBuilder
                                    .append(":y=")
                                    .append("'if(lte(t-")
                                    .append(end)
                                    .append("\\,0)\\,")
                                    .append(startY)
                                    .append("+(")
                                    .append(endY)
                                    .append("-")
                                    .append(startY)
                                    .append(")*(t-")
                                    .append(start)
                                    .append(")/(")
                                    .append(end)
                                    .append("-")
                                    .append(start)
                                    .append(")\\,y)'")
                                    .append(":x=")
                                    .append(clip.position.width)
                                    .toString();
                        } else {
                            int posY = this.canvas.height;
                            int ds = posY - clip.position.height;
                            String ds_dt = String.format(AppUtils.getUsLocale(), "%.2f",
                                    ds / (clip.animation.getDuration() / 1000d));

                            moveEffect = moveBuilder
                                    .append(":y=")
                                    .append("'if(lte(t-")
                                    .append(end)
                                    .append("\\,0)\\,")
                                    .append(posY)
                                    .append("-(")
                                    .append(ds_dt)
                                    .append("*(t-")
                                    .append(start)
                                    .append("))\\,y)'")
                                    .append(":x=")
                                    .append(clip.position.width)
                                    .toString();
                        }
                    }
                }

                // Each overlay reads the previous stage. For layers text, text, clip: position 0
                // starts with the background label, position 1 ends that chain with [overlay1],
                // and position 2 reads [overlay1] and overlays its own input.
                outputBuilder.append(position == 0
                                ? backgroundLabel
                                : ("[overlay" + (position - 1)
                                + "]")
                        ).append(input)
                        .append("overlay=")
                        .append(clip.position.width)
                        .append(":")
                        .append(clip.position.height)
                        .append(stopAfter)
                        .append(opt_sep)
                        .append(moveEffect);
                nextIsText = false;
            }
            // The last position gets the optional watermark and its [overlayN] label with no
            // trailing ";", so audio or later stages can be appended. For three layers, lastLabel
            // becomes [overlay2].
            if (clipCount == position + 1) {
                boolean applyWatermark = watermark != null;
                if (applyWatermark) {
                    outputBuilder.append(",");
                    String wtrmrkLayout = watermark.toFilter();
                    outputBuilder.append(wtrmrkLayout);
                }
                outputBuilder.append("[overlay");
                outputBuilder.append(position);
                outputBuilder.append("]");
                this.lastLabel = "[overlay" +
                        position +
                        "]";
            } else if (!nextIsText) {
                outputBuilder.append("[overlay");
                outputBuilder.append(position);
                outputBuilder.append("];");
            }
        }

        // With two or more audio inputs, the audio chains follow the video, then every input label
        // feeds amix, for example "[0:a][2ad]amix=inputs=2[outa]".
        if (inputCount > 1) {
            this.audioLabel = "[outa]";
            outputBuilder = outputBuilder.append(";").append(audioFilter);
            outputBuilder.append(audioInputs.append("amix=" +
                            "inputs=" + inputCount + "[outa]")
            );
            this.hasAmix = true;
        } else if (inputCount == 1) {
            if ((mediaType == EditorConstants.REQUEST_CODE_H ||
                    !hasAudioTrack) &&
                    audioFilter.length() > 0) {
                outputBuilder.append(";");
                outputBuilder.append(audioFilter.substring(0, audioFilter.length() - 1));
                audioLabel = '[' + audioLabel + "]";
                this.hasAmix = true;
            }
        }

        return outputBuilder.toString();
    }

    /**
     * Builds the video graph through one of three paths: the aspectRatioGraph effect, the blurOverlay
     * graphs, or plain padding. It returns the graph strings in order and sets lastLabel to the
     * final stage's label.
     */
    ArrayList buildOutputChains(
            RotateFilter rotation,
            ScaleFilter scaleFilter,
            CropFilter cropFilter,
            BlurOverlay blurOverlay,
            SpeedFilter speedFilter,
            EqFilter eqFilter,
            FilterGraphBuilder aspectRatioGraph,
            boolean pendingRotation,
            boolean pendingHFlip,
            String inputLabel
    ) {
        // Holds graph strings in the order they must be used. The blur path may add several, the
        // other paths one each.
        ArrayList<String> graphVec = new ArrayList<>();
        // Matches the [overlayN] label that buildFilterGraph gives the last clip.
        // effectiveLastTrackIndex grows by one for each stage chained after it, such as crop,
        // scale or speed.
        final int lastTrackIndex = clips.size() - 1;
        int effectiveLastTrackIndex = lastTrackIndex;

        if (aspectRatioGraph != null) {
            // The aspect-ratio graph's output label becomes the overlay background. scaleFilter is
            // passed in the watermark slot, so it joins the last overlay chain.
            String effectGraph = aspectRatioGraph.buildFilterGraph(eqFilter, scaleFilter, blurOverlay, cropFilter,
                    inputLabel, pendingHFlip);

            effectGraph += ";";

            effectGraph += buildDefaultFilter(aspectRatioGraph.stackLabel, scaleFilter);

            // Chains speedFilter onto the last overlay and produces [overlay(clips.size())].
            if (speedFilter != null) {
                String overlay_last_label = "[overlay" + (clips.size() - 1) + "]";
                String layerLabel = "[overlay" + clips.size() + "]";
                effectGraph += ";" + speedFilter.buildSetpts(overlay_last_label, layerLabel);
                ++effectiveLastTrackIndex;
            }
            graphVec.add(effectGraph);
        } else if (blurOverlay != null) {
            // Only the last list entry is extended with the eq, overlays, crop and speed; earlier
            // entries are kept unchanged.
            ArrayList padIn = blurOverlay.buildFilterList(rotation, null, pendingHFlip, inputLabel);
            String effectsChain = (String) padIn.get(padIn.size() - 1);
            effectsChain += ";";
            // The eq follows the blur and the crop (with the scaleFilter) the clip overlays, as below.
            if (eqFilter != null) {
                effectsChain += eqFilter.toFilter(blurOverlay.outputLabel) + "[frv];";
            }
            // When a crop is present, scaleFilter is kept out of the overlay chain and handed to
            // the crop filter instead.
            effectsChain += buildDefaultFilter(eqFilter != null ? "[frv]" : blurOverlay.outputLabel, cropFilter != null ? null : scaleFilter);
            if (cropFilter != null) {
                // The crop reads the last overlay and writes the next index; with two clips it
                // goes from [overlay1] to [overlay2].
                effectsChain += ",[overlay" + lastTrackIndex + "]" + cropFilter.toFilter(null, scaleFilter, null) + "[overlay" + (++effectiveLastTrackIndex) + "]";
            }

            // The speed stage reads whichever label came last, so with a crop and two clips it
            // goes from [overlay2] to [overlay3].
            if (speedFilter != null) {
                String overlay_last_label = "[overlay" + effectiveLastTrackIndex + "]";
                String layerLabel = "[overlay" + (effectiveLastTrackIndex + 1) + "]";
                effectsChain += ";" + speedFilter.buildSetpts(overlay_last_label, layerLabel);
                ++effectiveLastTrackIndex;
            }
            // Replaces the last entry with the extended chain.
            padIn.set(padIn.size() - 1, effectsChain);
            graphVec.addAll(padIn);
        } else { // input padding and filter graph creation
            StringBuilder padOut = new StringBuilder();
            String bg = inputLabel;
            // hflip runs first, then rotation and eqFilter. Each step relabels the stream so the
            // next one reads from it.
            if (pendingHFlip) {
                // hflip writes [flvs], which becomes the input to the later steps.
                padOut.append(inputLabel);
                padOut.append(" hflip[flvs];");
                bg = "[flvs]";
            }
            String ri = "";
            if (rotation != null) {
                // The eqFilter follows the rotation as a second filter in the same chain.
                ri = String.format("%s%s", rotation.toFilter(),
                        eqFilter != null ? eqFilter.toFilter(",") : ""
                );
            }
            // ri holds the rotation plus any eq. When there is no rotation, eq alone writes [frv].
            if (ri.length() > 0) {
                padOut.append(bg);
                padOut.append(ri);
                padOut.append("[frv];");
                bg =  "[frv]";
            } else if (eqFilter != null) {
                padOut.append(
                        eqFilter.toFilter(bg));
                padOut.append("[frv];");
                bg = "[frv]";
            }
            // The scaleFilter is applied after the clip overlays, either through cropFilter or on
            // its own, so it is not passed here.
            padOut.append(buildDefaultFilter(bg, null));
            // Crop and scale both read [overlay(lastTrackIndex)] and write the next index, so with
            // three clips they write [overlay3].
            if (cropFilter != null) {
                padOut.append(",[overlay");
                padOut.append(lastTrackIndex);
                padOut.append("]");
                // cropFilter receives the scaleFilter, so this branch does not add it separately.
                padOut.append(cropFilter.toFilter(null,
                        scaleFilter,
                        null
                ));
                padOut.append("[overlay");
                padOut.append
                        (++effectiveLastTrackIndex);
                padOut.append("]");
            } else if (scaleFilter != null) {
                padOut.append(",[overlay");
                padOut.append(lastTrackIndex);
                padOut.append("]");
                padOut.append(
                        String.format("%s%s",
                                scaleFilter.toFilter(),
                                ("[overlay" + (++effectiveLastTrackIndex) + "]"
                                )
                        )
                );
            }
            // speedFilter is chained onto whatever stage came last.
            if (speedFilter != null) {
                // With three clips and a scale stage, speed reads [overlay3] and writes
                // [overlay4].
                String overlay_last_label = ("[overlay" + effectiveLastTrackIndex + "]");
                ++effectiveLastTrackIndex;
                String layerLabel = "[overlay" + effectiveLastTrackIndex + "]";
                padOut.append(";");
                padOut.append(speedFilter.buildSetpts(overlay_last_label, layerLabel));
            }
            graphVec.add(padOut.toString());
        }
        // The label of the final stage in whichever path ran; it replaces the value
        // buildFilterGraph stored.
        this.lastLabel = ("[overlay" + effectiveLastTrackIndex + "]");

        return graphVec;
    }

    /**
     * Returns the internal list itself, which is in sorted order once buildFilterGraph has run.
     */
    ArrayList getClips() {
        return clips;
    }

    /**
     * True when any banner-type clip has media with audio and is not muted. Such clips are cast to
     * MediaInfo media and to ResumableRequest.
     */
    boolean hasPendingOverlay() {
        for (StickerModel clip : (ArrayList<StickerModel>) clips) {
            if (clip.type == EditorConstants.AD_TYPE_BANNER_ALT && ((MediaInfo) clip.media).hasAudio &&
                    !((ResumableRequest) clip).muted) {
                return true;
            }
        }
        return false;
    }
}
