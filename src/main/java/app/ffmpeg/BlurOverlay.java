/*
 * Builds ffmpeg filtergraph text that blurs or pixelates a rectangle of the video, or everything
 * around it, either for the whole clip or only between a start and an end time. The two builders,
 * buildFilter and buildFilterList, read the same fields. cropped picks inside versus outside the
 * rectangle, boxBlur picks boxblur versus the two-pass scale from scaleFilter, and a positive
 * durationSeconds adds between(t,...) enable expressions built by the two timestamp helpers. Each
 * build ends at a named label and stores it in outputLabel for the next filter. adjustRadius turns
 * an ffmpeg error into radii that the next build uses.
 */
package app.ffmpeg;

import app.constants.FloatRect;
import app.constants.IntSize;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class BlurOverlay {

    /**
     * Zero means no limit is known yet. Only adjustRadius sets it, and setParams leaves it alone,
     * so a value learned from one failed run carries into later builds.
     */
    private int chromaRadius;
    /**
     * Same rules as chromaRadius: zero is unset, and only adjustRadius writes it.
     */
    private int lumaRadius;
    /**
     * True blurs only the rectangle and lays the blurred patch back in place. False blurs the
     * whole frame and lays the sharp rectangle back on top, so everything outside the rectangle
     * ends up blurred.
     */
    private boolean cropped;
    /**
     * Passed positionally as the boxblur radius when neither learned radius is set. It is also the
     * divisor that scaleFilter uses to shrink the picture, so larger values give coarser blocks.
     */
    private int strength;
    private boolean boxBlur;
    /**
     * Start and end of the effect window in milliseconds. When end is not after start, the
     * builders drop every enable expression and apply the effect to the whole clip.
     */
    private long startMillis;

    /**
     * Full frame size, read only by scaleFilter when cropped is false.
     */
    private IntSize size;

    private long endMillis;
    /**
     * Rectangle in pixels. Its width, height, left and top feed crop= and overlay= in both cropped
     * and uncropped graphs.
     */
    private FloatRect crop;
    /**
     * Label of the last pad of the most recent build, either [tmp0] or [sc]. It stays null until a
     * builder runs.
     */
    String outputLabel;


    /**
     * Radii are not taken here and start at zero, so a fresh instance blurs with strength until
     * adjustRadius learns a limit.
     */
    BlurOverlay(FloatRect crop, boolean cropped, int strength, long startMillis, long endMillis,
                boolean boxBlur, IntSize size)
    {
        this.crop = crop;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.cropped = cropped;
        this.strength = strength;
        this.boxBlur = boxBlur;
        this.size = size;
    }

    // Reads the allowed radius from an ffmpeg boxblur error; returns true if the error was about a radius.
    public boolean adjustRadius(String error) {
        if ( error.contains("Invalid chroma radius value") || error.contains("Invalid chroma_param radius value") ) {
            // Takes the text after the first "<=", so an error ending "<= 7" gives 7. That text,
            // once trimmed, must be a bare integer or parseInt throws NumberFormatException. With
            // no "<=" the radius keeps its old value, yet the method still returns true.
            if ( error.split("<=").length > 1 ) {
                chromaRadius = Integer.parseInt(error.split("<=")[1].trim());
            }
            // An unset luma radius becomes twice the chroma limit, so a chroma limit of 7 gives
            // luma 14 and a later build emits chroma_radius=7:luma_radius=14.
            if ( chromaRadius > 0 && lumaRadius == 0) {
                lumaRadius = 2 * chromaRadius;
            }
            return true;
        }
        if ( error.contains("Invalid luma radius value") || error.contains("Invalid luma_param radius value") ) {
            if ( error.split("<=").length > 1 ) {
                lumaRadius = Integer.parseInt(error.split("<=")[1].trim());
            }
            // Integer halving: a luma limit of 9 gives chroma 4, and a limit of 1 gives 0, which
            // stays unset.
            if ( lumaRadius > 0 && chromaRadius == 0 ) {
                chromaRadius = lumaRadius / 2;
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces every field the constructor sets, but not the two radii, so limits learned by
     * adjustRadius survive re-use of the instance.
     */
    void setParams(FloatRect crop, boolean cropped, int strength, long startMillis,
                          long endMillis, boolean boxBlur, IntSize size) {
        this.crop = crop;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.cropped = cropped;
        this.strength = strength;
        this.boxBlur = boxBlur;
        this.size = size;
    }

    /**
     * The window's length in seconds, so a 900 ms window gives 0.9 and 1500 ms gives 1.5. When
     * end is before start the result is negative.
     */
    private float durationSeconds() {
        return (endMillis - startMillis) / 1000f;
    }

    /**
     * Splits endMillis into whole seconds plus a six-digit microsecond part, formatted with the US
     * locale. 1500 ms gives 1 s and 500 ms, printed as "1.500000"; 62005 ms gives "62.005000".
     */
    private String endTimestamp() {
        final TimeUnit milliseconds = TimeUnit.MILLISECONDS;
        final long seconds = milliseconds.toSeconds(endMillis);
        return String.format(AppUtils.getUsLocale(), "%d.%06d", seconds, milliseconds.toMicros(endMillis - TimeUnit.SECONDS.toMillis(seconds)));
    }

    /**
     * Pixelates by shrinking the picture and scaling it back up with nearest-neighbour sampling,
     * so each block of about strength pixels becomes one flat square. The text is a bare chain
     * with no labels, so the caller supplies them.
     */
    private String scaleFilter() {
        if ( cropped ) {
            // Width is divided by strength and height follows the aspect ratio: a 300x200 crop at
            // strength 10 gives 30x20, producing scale='30:20',scale='300:200:flags=neighbor'.
            int w = (int) (crop.width() * 1.0 / strength);
            int h = (int) ((float) (crop.height() * 1.0 / crop.width()) * w);

            // Odd sizes are lowered by one so both passes get even dimensions. A crop 301 wide is
            // restored to 300, one pixel narrower than the area it covers.
            if ( w % 2  != 0) w = w - 1;
            if ( h % 2  != 0) h = h - 1;

            int _w = (int) crop.width();
            int _h = (int) crop.height();

            if ( _w % 2 != 0 ) _w = _w - 1;
            if ( _h % 2 != 0 ) _h = _h - 1;

            // The second scale returns to the evened full size. flags=neighbor keeps the block
            // edges hard instead of smoothing them back.
            return "scale='"+ w + ":" + h + "'," +
                    "scale='"+ _w + ":" + _h + ":flags=neighbor'";
        } else {
            // The uncropped branch pixelates the whole frame, using size in place of the
            // rectangle.
            int w = (int) (size.width * 1.0 / strength);
            int h = (int) ((float) (size.height * 1.0 / size.width) * w);

            if ( w % 2  != 0) w = w -1;
            if ( h % 2  != 0) h = h -1;

            int _w = size.width;
            int _h = size.height;

            if ( _w % 2  != 0) _w = _w -1;
            if ( _h % 2  != 0) _h = _h -1;

            return "scale='"+ w + ":" + h + "'," +
                    "scale='"+ _w + ":" + _h + ":flags=neighbor'";
        }
    }

    /**
     * scaleFilter on a copy split off the chain, laid over its other copy only from start to end,
     * as scale takes no enable: outside that time the frame is left as it was.
     */
    private String scaleFilterBetween() {
        // The labels bgs, bgp and bgz are fixed, and the text starts with a bare split, so the
        // caller must put an input label or a comma before it and an output label after it.
        return "split[bgs][bgp];[bgp]" + scaleFilter() + "[bgz];[bgs][bgz]overlay=0:0:enable='between(t," + startTimestamp() + "," + endTimestamp() + ")'";
    }

    /**
     * Same formatting as endTimestamp, applied to startMillis: 900 ms gives "0.900000".
     */
    private String startTimestamp() {
        final TimeUnit milliseconds = TimeUnit.MILLISECONDS;
        final long seconds = milliseconds.toSeconds(startMillis);
        return String.format(AppUtils.getUsLocale(), "%d.%06d", seconds, milliseconds.toMicros(startMillis - TimeUnit.SECONDS.toMillis(seconds)));
    }

    /**
     * Returns one filtergraph fragment that starts at in and ends at [tmp0], and sets outputLabel
     * to [tmp0]. blurCommand collects the source setup and the blur chains, and overlayCommand
     * holds the final overlay. That overlay is appended last so that it follows the chains whose
     * labels it reads.
     */
    String buildFilter(String in, boolean hFlip) {
        StringBuilder blurCommand = new StringBuilder();
        StringBuilder overlayCommand = new StringBuilder();
        String radius;
        String blurInput, overlayInput;

        // Learned radii win over strength. Chroma 7 with luma 14 gives
        // "chroma_radius=7:luma_radius=14"; with neither set, strength 5 gives "5".
        if ( chromaRadius > 0 || lumaRadius > 0) {
            blurCommand.append(chromaRadius > 0 ? "chroma_radius=" + chromaRadius : "")
                    .append(lumaRadius > 0 ? ":luma_radius=" + lumaRadius : "");
            radius = blurCommand.toString();
        } else {
            radius = String.valueOf(strength);
        }
        // A fresh builder, so the radius text used above does not end up at the head of the graph.
        blurCommand = new StringBuilder();

        // With hFlip the in argument is flipped and then split into two copies.
        if ( hFlip ) {
            blurInput = "[flvs1]";
            overlayInput = "[flvs2]";
            blurCommand.append(in).append("hflip").append("[flvs]").append(";");
            blurCommand.append("[flvs]").append("split").append(blurInput).append(overlayInput).append(";");
        } else {
            // A file stream label such as [0:v] can feed two pads directly. Any other label is the
            // output of an earlier filter and can feed only one, so it is split into [flvs1] and
            // [flvs2] first.
            if (!in.equalsIgnoreCase("[0:v]")) {
                blurInput = "[flvs1]";
                overlayInput = "[flvs2]";
                blurCommand.append(in);
                blurCommand.append("split").append(blurInput).append(overlayInput).append(";");
            } else {
                blurInput = in;
                overlayInput = in;
            }
        }

        if ( cropped ) {
            // An empty or negative window applies the effect for the
            // whole clip with no enable expression.
            if ( durationSeconds() > 0 ) {
                // The rectangle is cut from one copy and blurred with boxblur, which carries its
                // own enable for the window.
                if ( boxBlur ) {
                    blurCommand.append(blurInput)
                            .append("crop=")
                            .append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                            .append(",")
                            .append("boxblur=").append(radius).append(":").append("enable=")
                            .append("'").append("between").append("(").append("t").append(",").append(startTimestamp()).append(",").append(endTimestamp()).append(")").append("'").append("[fg0]")
                            .append(";");
                } else {
                    // scale has no enable option, so the pixelated patch is built for every frame.
                    // The overlay below limits it to the window.
                    blurCommand.append(blurInput)
                            .append("crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                            .append(",")
                            .append(scaleFilter())
                            .append("[fg0]")
                            .append(";");
                }

                // The patch goes back at crop.left:crop.top, so it covers exactly the area it was
                // cut from, and only between the two timestamps.
                overlayCommand.append(overlayInput)
                        .append("[fg0]")
                        .append("overlay").append("=").append(crop.left).append(":").append(crop.top).append(":").append("enable=")
                        .append("'").append("between").append("(").append("t").append(",").append(startTimestamp()).append(",").append(endTimestamp()).append(")").append("'")
                        .append("[tmp0]");
            } else {
                // Whole-clip variant with no enable anywhere. The overlay is written straight into
                // blurCommand, so overlayCommand stays empty and the final append adds nothing.
                if ( boxBlur ) {
                    blurCommand.append(blurInput)
                            .append("crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                            .append(",")
                            .append("boxblur=").append(radius)
                            .append("[fg]").append(";")
                            .append(overlayInput)
                            .append("[fg]").append(" overlay=").append(crop.left).append(":").append(crop.top)
                            .append("[tmp0]");
                } else {
                    blurCommand.append(blurInput)
                            .append("crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                            .append(",")
                            .append(scaleFilter())
                            .append("[fg]").append(";")
                            .append(overlayInput)
                            .append("[fg]").append(" overlay=").append(crop.left).append(":").append(crop.top)
                            .append("[tmp0]");
                }
            }
        }
        else {
            // Uncropped with a window: the whole frame on one copy is blurred, and the untouched
            // rectangle from the other copy is laid back over it.
            if ( durationSeconds() > 0 ) {
                if ( boxBlur ) {
                    // The expression if(between(...),1,0) yields 1 inside the window and 0
                    // outside, so boxblur acts just like a plain between enable.
                    blurCommand.append(blurInput)
                            .append("boxblur=").append(radius)
                            .append(":enable=")
                            .append("'")
                            .append("if(")
                            .append("between(t,")
                            .append(startTimestamp())
                            .append(",")
                            .append(endTimestamp())
                            .append(")")
                            .append(",1,0)")
                            .append("'")
                            .append("[bg]")
                            .append(";");
                } else {
                    // scaleFilterBetween does its own split and overlay because scale cannot be
                    // enabled per frame. Its result is labelled [bg] like the boxblur path.
                    blurCommand.append(blurInput)
                            .append(scaleFilterBetween())
                            .append("[bg]")
                            .append(";");
                }

                // The sharp rectangle comes from the copy that was not blurred.
                blurCommand.append(overlayInput)
                        .append("crop=")
                        .append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                        .append("[fg0]")
                        .append(";");

                // The sharp patch is laid back only inside the window. Outside the window [bg] is
                // already unblurred, so nothing needs covering there.
                overlayCommand.append("[bg]").append("[fg0]")
                        .append("overlay=").append(crop.left).append(":").append(crop.top)
                        .append(":")
                        .append("enable=")
                        .append("'")
                        .append("between").append("(")
                        .append("t").append(",").append(startTimestamp()).append(",")
                        .append(endTimestamp()).append(")")
                        .append("'")
                        .append("[tmp0]");
            } else {
                // Whole-clip uncropped variant: the full frame is blurred once, the sharp
                // rectangle is cropped from the other copy, and it is overlaid at its own position
                // with no time limit.
                if ( boxBlur ) {
                    blurCommand.append(blurInput)
                            .append("boxblur=")
                            .append(radius)
                            .append("[bg]")
                            .append(";")
                            .append(overlayInput)
                            .append("crop=")
                            .append(crop.width()).append(":").append(crop.height())
                            .append(":").append(crop.left).append(":").append(crop.top)
                            .append("[fg]")
                            .append(",").append("[bg]").append("[fg]")
                            .append("overlay=")
                            .append(crop.left).append(":").append(crop.top)
                            .append("[tmp0]");
                } else {
                    blurCommand.append(blurInput)
                            .append(scaleFilter())
                            .append("[bg]")
                            .append(";")
                            .append(overlayInput)
                            .append("crop=")
                            .append(crop.width()).append(":").append(crop.height())
                            .append(":").append(crop.left).append(":").append(crop.top)
                            .append("[fg]")
                            .append(",").append("[bg]").append("[fg]")
                            .append("overlay=")
                            .append(crop.left).append(":").append(crop.top)
                            .append("[tmp0]");
                }
            }
        }

        // In the whole-clip branches overlayCommand is empty and the graph already ends at [tmp0].
        // In the windowed branches this append adds the final overlay.
        blurCommand.append(overlayCommand);
        outputLabel = "[tmp0]";
        return blurCommand.toString();
    }

    /**
     * Builds the same four shapes as buildFilter, adds an optional rotation before every crop and
     * blur, and chains an optional scale on the end. It returns a list holding that single graph
     * string and sets outputLabel to match.
     */
    ArrayList buildFilterList(RotateFilter rotation, ScaleFilter scaleFilter,
                              boolean flipped, String in)
    {
        StringBuilder blurCommand = new StringBuilder();
        StringBuilder overlayCommand = new StringBuilder();
        String radius;
        String blurInput, overlayInput;

        ArrayList<String> list = new ArrayList<>();

        if ( chromaRadius > 0 || lumaRadius > 0) {
            blurCommand.append(chromaRadius > 0 ? "chroma_radius=" + chromaRadius : "")
                    .append(lumaRadius > 0 ? ":luma_radius=" + lumaRadius : "");
            radius = blurCommand.toString();
        } else {
            radius = String.valueOf(strength);
        }

        // Rotation is applied only when the object exists and its rotation is above zero. A null
        // or zero rotation builds the same text as the unrotated branches.
        boolean doRotate = rotation != null && rotation.rotation > 0 ;
        boolean doScale = scaleFilter != null;

        blurCommand = new StringBuilder();

        // Same split rules as buildFilter, with a space before hflip.
        if ( flipped ) {
            blurInput = "[flvs1]";
            overlayInput = "[flvs2]";
            // As in buildFilter, the flip reads from in.
            blurCommand.append(in).append(" hflip").append("[flvs]").append(";");
            blurCommand.append("[flvs]").append("split").append(blurInput).append(overlayInput).append(";");
        } else {
            if (!in.equalsIgnoreCase("[0:v]")) {
                blurInput = "[flvs1]";
                overlayInput = "[flvs2]";
                blurCommand.append(in);
                blurCommand.append("split").append(blurInput).append(overlayInput).append(";");
            } else {
                blurInput = in;
                overlayInput = in;
            }
        }

        if ( cropped ) {
            // An empty or negative window takes the whole-clip branch, as in buildFilter.
            if ( durationSeconds() > 0 ) {
                if (!doRotate) {
                    if ( boxBlur ) {
                      blurCommand.append(blurInput)
                                .append(" crop=")
                                .append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                                .append(",")
                                .append("boxblur=").append(radius).append(":").append("enable=")
                                .append("'").append("between").append("(").append("t").append(",").append(startTimestamp()).append(",").append(endTimestamp()).append(")").append("'").append("[fg0]")
                                .append(";");
                    } else {
                      blurCommand.append(blurInput)
                                .append("crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                                .append(",")
                                .append(scaleFilter())
                                .append("[fg0]")
                                .append(";");
                    }

                    overlayCommand.append(overlayInput)
                            .append("[fg0]")
                            .append("overlay").append("=").append(crop.left).append(":").append(crop.top).append(":").append("enable=")
                            .append("'").append("between").append("(").append("t").append(",").append(startTimestamp()).append(",").append(endTimestamp()).append(")").append("'")
                            .append("[tmp0]");
                } else {
                    // Both copies get the same rotation so the blurred patch lines up with the
                    // frame it is laid on. crop.left and crop.top are therefore read in the
                    // rotated picture.
                    if ( boxBlur ) {
                        blurCommand.append(blurInput)
                                .append(" ").append(rotation.toFilter())
                                .append("[tr];[tr]");
                        blurCommand.append("crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                                .append(",")
                                .append("boxblur=").append(radius).append(":").append("enable=")
                                .append("'").append("between").append("(").append("t").append(",").append(startTimestamp()).append(",").append(endTimestamp()).append(")").append("'").append("[fg0]")
                                .append(";");
                    } else {
                        blurCommand.append(blurInput)
                                .append(" ").append(rotation.toFilter())
                                .append("[tr];[tr]");
                        blurCommand.append("crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                                .append(",")
                                .append(scaleFilter())
                                .append("[fg0]")
                                .append(";");
                    }
                    
                    // The overlay copy is rotated here into [as] before receiving the patch,
                    // matching the [tr] rotation on the blur side.
                    overlayCommand.append(overlayInput)
                            .append(rotation.toFilter())
                            .append("[as];")
                            .append("[as]")
                            .append("[fg0]")
                            .append("overlay").append("=").append(crop.left).append(":").append(crop.top).append(":").append("enable=")
                            .append("'").append("between").append("(").append("t").append(",").append(startTimestamp()).append(",").append(endTimestamp()).append(")").append("'")
                            .append("[tmp0]");
                }
            } else {
                if (!doRotate) {
                    if ( boxBlur ) {
                        blurCommand.append(blurInput)
                                .append(" crop=")
                                .append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                                .append(",")
                                .append("boxblur=").append(radius)
                                .append(" ")
                                .append("[fg]").append(";")
                                .append(overlayInput)
                                .append("[fg]").append(" overlay=").append(crop.left).append(":").append(crop.top)
                                .append("[tmp0]");
                    } else {
                        blurCommand.append(blurInput)
                                .append("crop=").append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                                .append(",")
                                .append(scaleFilter())
                                .append("[fg]").append(";")
                                .append(overlayInput)
                                .append("[fg]").append(" overlay=").append(crop.left).append(":").append(crop.top)
                                .append("[tmp0]");
                    }
                } else {
                    // Whole-clip rotated variant: both copies are rotated, and the overlay is
                    // written into blurCommand with no enable, so overlayCommand stays empty.
                    if ( boxBlur ) {
                        blurCommand.append(blurInput)
                                .append(rotation.toFilter())
                                .append("[tr];[tr]");
                        blurCommand.append("crop=")
                                .append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                                .append(",")
                                .append("boxblur=").append(radius)
                                .append(" ")
                                .append("[fg]").append(";")
                                .append(overlayInput);
                        blurCommand.append(rotation.toFilter())
                                .append("[as];")
                                .append("[as]")
                                .append("[fg]").append(" overlay=")
                                .append(crop.left).append(":").append(crop.top)
                                .append("[tmp0]");
                    } else {
                        blurCommand.append(blurInput)
                                .append(rotation.toFilter())
                                .append("[tr];[tr]");
                        blurCommand.append("crop=")
                                .append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                                .append(",")
                                .append(scaleFilter())
                                .append("[fg]").append(";")
                                .append(overlayInput);
                        blurCommand.append(rotation.toFilter())
                                .append("[as];")
                                .append("[as]")
                                .append("[fg]").append(" overlay=")
                                .append(crop.left).append(":").append(crop.top)
                                .append("[tmp0]");
                    } 
                }
            }

        }
        else {
            if ( durationSeconds() > 0 ) {
                if (!doRotate) {
                    if ( boxBlur ) {
                        blurCommand.append(blurInput)
                                .append(" boxblur=").append(radius)
                                .append(" :enable=")
                                .append("'")
                                .append("if(")
                                .append("between(t,")
                                .append(startTimestamp())
                                .append(",")
                                .append(endTimestamp())
                                .append(")")
                                .append(",1,0)")
                                .append("'")
                                .append("[bg]")
                                .append(";");
                    } else {
                            blurCommand.append(blurInput)
                                    .append(scaleFilterBetween())
                                    .append("[bg]").append(";");
                    }

                    blurCommand.append(overlayInput)
                            .append(" crop=")
                            .append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                            .append("[fg0]")
                            .append(";");

                    overlayCommand.append("[bg]").append("[fg0]")
                            .append("overlay=").append(crop.left).append(":").append(crop.top)
                            .append(":")
                            .append("enable=")
                            .append("'")
                            .append("between").append("(")
                            .append("t").append(",").append(startTimestamp()).append(",")
                            .append(endTimestamp()).append(")")
                            .append("'")
                            .append("[tmp0]");
                } else {
                    // Uncropped and rotated: the rotation is chained by comma straight into
                    // boxblur, so the blurred background is also in the rotated frame.
                    if ( boxBlur ) {
                        blurCommand.append(blurInput)
                                .append(rotation.toFilter());
                        blurCommand.append(",")
                                .append("boxblur=").append(radius)
                                .append(" :enable=")
                                .append("'")
                                .append("if(")
                                .append("between(t,")
                                .append(startTimestamp())
                                .append(",")
                                .append(endTimestamp())
                                .append(")")
                                .append(",1,0)")
                                .append("'")
                                .append("[bg]")
                                .append(";");
                    } else {
                            // This works after a comma because scaleFilterBetween begins with a
                            // bare split that takes the rotated picture as its input.
                            blurCommand.append(blurInput)
                                    .append(rotation.toFilter());
                            blurCommand.append(",")
                                    .append(scaleFilterBetween())
                                    .append("[bg]").append(";");
                    }

                    // The sharp copy is rotated the same way before cropping, so the rectangle
                    // matches the rotated background.
                    blurCommand.append(overlayInput)
                            .append(rotation.toFilter()).append(",");
                    blurCommand.append("crop=")
                            .append(crop.width()).append(":").append(crop.height()).append(":").append(crop.left).append(":").append(crop.top)
                            .append("[fg0]")
                            .append(";");

                    overlayCommand.append("[bg]").append("[fg0]")
                            .append("overlay=").append(crop.left).append(":").append(crop.top)
                            .append(":")
                            .append("enable=")
                            .append("'")
                            .append("between").append("(")
                            .append("t").append(",").append(startTimestamp()).append(",")
                            .append(endTimestamp()).append(")")
                            .append("'")
                            .append("[tmp0]");
                }
            } else {
                if (!doRotate) {
                    if ( boxBlur ) {
                        blurCommand.append(blurInput)
                                .append(" boxblur=")
                                .append(radius)
                                .append("[bg]")
                                .append(";")
                                .append(overlayInput)
                                .append(" crop=")
                                .append(crop.width()).append(":").append(crop.height())
                                .append(":").append(crop.left).append(":").append(crop.top)
                                .append(" ")
                                .append("[fg]")
                                .append(",").append("[bg]").append("[fg]")
                                .append("overlay=")
                                .append(crop.left).append(":").append(crop.top)
                                .append("[tmp0]");
                    } else {
                            blurCommand.append(blurInput)
                                    .append(scaleFilter())
                                    .append("[bg]")
                                    .append(";")
                                    .append(overlayInput)
                                    .append("crop=")
                                    .append(crop.width()).append(":").append(crop.height())
                                    .append(":").append(crop.left).append(":").append(crop.top)
                                    .append(" ")
                                    .append("[fg]")
                                    .append(",").append("[bg]").append("[fg]")
                                    .append("overlay=")
                                    .append(crop.left).append(":").append(crop.top)
                                    .append("[tmp0]");
                    }
                } else {
                    // Whole-clip, uncropped and rotated: both copies are rotated, one is blurred
                    // into [bg], and the sharp rectangle from the other is overlaid with no time
                    // limit.
                    if ( boxBlur ) {
                        blurCommand.append(blurInput)
                                .append(rotation.toFilter())
                                .append(",")
                                .append("boxblur=")
                                .append(radius)
                                .append("[bg]")
                                .append(";")
                                .append(overlayInput);
                        blurCommand.append(rotation.toFilter())
                                .append(",");
                        blurCommand.append("crop=")
                                .append(crop.width()).append(":").append(crop.height())
                                .append(":").append(crop.left).append(":").append(crop.top)
                                .append(" ")
                                .append("[fg]")
                                .append(",").append("[bg]").append("[fg]")
                                .append("overlay=")
                                .append(crop.left).append(":").append(crop.top)
                                .append("[tmp0]");
                    } else {
                            blurCommand.append(blurInput)
                                    .append(rotation.toFilter())
                                    .append(",")
                                    .append(scaleFilter())
                                    .append("[bg]")
                                    .append(";")
                                    .append(overlayInput);
                            blurCommand.append(rotation.toFilter())
                                    .append(",");
                            blurCommand.append("crop=")
                                    .append(crop.width()).append(":").append(crop.height())
                                    .append(":").append(crop.left).append(":").append(crop.top)
                                    .append(" ")
                                    .append("[fg]")
                                    .append(",").append("[bg]").append("[fg]")
                                    .append("overlay=")
                                    .append(crop.left).append(":").append(crop.top)
                                    .append("[tmp0]");
                    }
                }
            }
        }

        blurCommand.append(overlayCommand);

        // With a ScaleFilter, the single "[tmp0]" is replaced so the scale chains onto the last
        // filter. A graph ending "overlay=10.0:20.0[tmp0]" becomes "overlay=10.0:20.0," plus the
        // scale text and " [sc]".
        list.add(doScale ? blurCommand.toString().replace("[tmp0]",","+scaleFilter.toFilter()+" [sc]") : blurCommand.toString());
        // Kept in step with the replace above so the next filter reads the label that the graph
        // actually ends at.
        outputLabel = doScale ? "[sc]" : "[tmp0]";
        return list;
    }

}
