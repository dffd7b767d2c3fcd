/*
 * Fills public fields for one media file by parsing text lines of the forms shown in the method
 * examples: a Duration: line, Stream … Video: and Stream … Audio: lines, and a rotate line. It
 * then maps raw codec, language and pixel-format values to display labels. The parse methods share
 * no state beyond these fields and can run in any order, and fields stay null or zero until a
 * matching line is parsed. parseVideoStream and parseResolution both take a video stream line and
 * fill different fields from it. The describe methods read the fields, and the language ones also
 * trim theirs in place.
 */
package app.constants;

import app.util.AppUtils;

import java.io.Serializable;

/**
 * Holds media file information.
 */
public class MediaInfo implements Serializable {


    /**
     *
     * time
     */
    public long durationMillis;

    /**
     * Seconds computed by parseDuration as hours*3600 + minutes*60 + fractional seconds; set to 0
     * when the duration text has no colon.
     */
    public float durationSeconds;

    /**
     * Whole frames per second, set by parseResolution only from a field ending in fps whose number
     * AppUtils.isInteger accepts.
     */
    public int videoFps;
    
    public int rotation = 0;

    /**
     * kbps
     */
    public float totalBitrate;


    /**
     * kb/s value taken by parseVideoBitrate; formatBitrate returns an empty string while it is 0
     * or below.
     */
    public float videoBitrate;

    public float averageBitrate;

    public float audioBitrate;

    /**
     * Frame rate from the field ending in fps in parseVideoStream, kept as a float such as 29.97.
     */
    public float videoFrameRate;

    /**
     * First comma field after Audio:, stored untrimmed, e.g. " vorbis" with its leading space.
     */
    public String audioCodec;

    public String audioSampleRate;

    public String audioChannel;


    /**
     * First comma field after Video:, untrimmed; isTunable and isNotMpeg4 both return false for
     * null but treat an empty value differently.
     */
    public String videoCodec;

    private String pixelFormat;

    /**
     * Video resolution i.e. dimensions
     */
    public IntSize resolution;

    /**
     * The sample (or pixel) aspect ratio is the ratio of the horizontal length unit to the vertical length unit of a sample.
     */
    public IntSize sampleAspectRatio;

    /**
     * The DAR (display aspect ratio of a frame, the ratio of width to height)
     */
    public IntSize displayAspectRatio;

    public String extra;

    /**
     * Language codes taken from the parentheses in the stream header, e.g. eng from Stream
     * #0:1(eng); the describe methods trim them in place.
     */
    private String videoLanguage;
    private String audioLanguage;
    public String audioStreamName;
    public String videoStreamName;

    /**
     * Parse sample aspect ratio and display aspect ratio, i.e. "SAR 1611:625 DAR 25911:10625"
     */
    private void parseAspectRatios(String input) {
        // Trace for "SAR 1611:625 DAR 25911:10625]": splitting on SAR and then on DAR leaves "
        // 1611:625 " and " 25911:10625]", which gives SAR 1611:625 and DAR 25911:10625. The ]
        // comes from the bracketed form handled in parseResolution and is stripped only from the
        // DAR height. A missing keyword leaves both fields untouched, and a ratio is set only when
        // it has exactly two parts that AppUtils.isInteger accepts.
        String[] vals = input.split("SAR");
        if (vals.length > 1) {
            vals = vals[1].split("DAR");
            if (vals.length > 1) {
                String[] sarVals = vals[0].split(":");
                if (sarVals.length == 2
                        && AppUtils.isInteger(sarVals[0])
                        && AppUtils.isInteger(sarVals[1])) {
                    sampleAspectRatio = new IntSize(Integer.parseInt(sarVals[0].trim()),
                            Integer.parseInt(sarVals[1].trim()));
                }

                String[] darVals = vals[1].split(":");
                if (darVals.length == 2
                        && AppUtils.isInteger(darVals[0])
                        && AppUtils.isInteger(darVals[1].replace("]", ""))) {
                    displayAspectRatio =
                            new IntSize(Integer.parseInt(darVals[0].trim()),
                                    Integer.parseInt(darVals[1].replace("]", "").trim()));
                }
            }
        }
    }

    /**
     * Raises the video bitrate by percent and returns it as text, e.g. 1000 and 20 give 1000 +
     * 20000/100 = 1200.0 and "1200.0k"; a negative percent lowers it. The math is in float because
     * videoBitrate is a float, so the division does not truncate.
     */
    public String formatBitrate(int percent) {
        if (videoBitrate > 0) {
            float extra = videoBitrate + (videoBitrate * percent) / 100;
            return String.format("%sk", extra);
        }
        return "";
    }

    /**
     * Strips kb/s and parses the rest, e.g. " 4967 kb/s" gives 4967; text that is not a number,
     * such as N/A, leaves totalBitrate at its earlier value.
     */
    private void parseTotalBitrate(String input) {
        String tb = input.replace("kb/s", "").trim();
        try {
            totalBitrate = Float.parseFloat(tb);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Return audio codec name.
     */
    public String describeAudioCodec() {
        // Tests run in order and the first match wins, so a value containing both aac and mp3 is
        // labeled AAC, and mp2 is tried only after mp3. wmav2, qdm2 and cook must be the leading
        // word and pcm_dvd the whole trimmed value. Unknown codecs come back unchanged, and null
        // or empty gives an empty string.
        String audio = "";
        if (audioCodec != null && audioCodec.length() > 0) {
            if (audioCodec.trim().toLowerCase().startsWith("wmav2")) {
                audio = "Windows Media Audio 2 (WMA2)";
            } else if (audioCodec.toLowerCase().contains("aac")) {
                audio = "MPEG AAC Audio (mp4a)";
            } else if (audioCodec.toLowerCase().contains("mp3")) {
                if (audioCodec.toLowerCase().contains(".mp3")) {
                    audio = "MPEG Audio layer 1/2 (.mp3)";
                } else {
                    audio = "MPEG Audio layer 3 (mp3)";
                }
            } else if (audioCodec.toLowerCase().contains("vorbis")) {
                audio = "Vorbis Audio (vorb)";
            } else if (audioCodec.toLowerCase().contains("amr_nb")) {
                audio = "AMR narrow band";
                if (audioCodec.toLowerCase().contains("samr")) {
                    audio = audio + " (samr)";
                }
            } else if (audioCodec.toLowerCase().contains("mp2")) {
                audio = "MPEG Audio layer 1/2 (mpga)";
            } else if (audioCodec.trim().toLowerCase().split(" ")[0].equals("qdm2")) {
                audio = "QDM2 Audio (QDM2)";
            } else if (audioCodec.trim().toLowerCase().equals("pcm_dvd")) {
                audio = "DVD LPCM Audio (lpcm)";
            } else if (audioCodec.trim().toLowerCase().split(" ")[0].equals("cook")) {
                audio = "Cook Audio(cook)";
            } else {
                audio = audioCodec;
            }
        }
        return audio;
    }

    /**
     * Maps two- and three-letter language codes to names by case-sensitive exact match, e.g. eng
     * or en gives English. Unknown codes come back as given, and null gives an empty string. The
     * field is trimmed and written back first. describeVideoLanguage holds its own copy of this
     * table.
     */
    public String describeAudioLanguage() {
        String lang = "";

        if (audioLanguage != null) {
            audioLanguage = audioLanguage.trim();
            if (audioLanguage.equals("mul")) {
                lang = "Multiple";
            } else if (audioLanguage.equals("und")) {
                lang = "Undetermined";
            } else if (audioLanguage.equals("mis")) {
                lang = "Uncoded languages";
            } else if (audioLanguage.equals("ang")) {
                lang = "Old English";
            } else if (audioLanguage.equals("ben") || audioLanguage.equals("bn")) {
                lang = "Bengali";
            } else if (audioLanguage.equals("eng") || audioLanguage.equals("en")) {
                lang = "English";
            } else if (audioLanguage.equals("fas") || audioLanguage.equals("fa")) {
                lang = "Persian";
            } else if (audioLanguage.equals("fra") || audioLanguage.equals("fr")) {
                lang = "French";
            } else if (audioLanguage.equals("frm")) {
                lang = "Middle French";
            } else if (audioLanguage.equals("deu") || audioLanguage.equals("de")) {
                lang = "German";
            } else if (audioLanguage.equals("spa") || audioLanguage.equals("es")) {
                lang = "Spanish";
            } else if (audioLanguage.equals("ara") || audioLanguage.equals("ar")) {
                lang = "Arabic";
            } else if (audioLanguage.equals("hye") || audioLanguage.equals("hy")) {
                lang = "Armenian";
            } else if (audioLanguage.equals("jpn") || audioLanguage.equals("ja")) {
                lang = "Japanese";
            } else if (audioLanguage.equals("por") || audioLanguage.equals("pt")) {
                lang = "Portuguese";
            } else if (audioLanguage.equals("ita") || audioLanguage.equals("it")) {
                lang = "Italian";
            } else if (audioLanguage.equals("kor") || audioLanguage.equals("ko")) {
                lang = "Korian";
            } else if (audioLanguage.equals("zho") || audioLanguage.equals("zh")) {
                lang = "Chinese";
            } else if (audioLanguage.equals("ind") || audioLanguage.equals("id")) {
                lang = "Indonesian";
            } else if (audioLanguage.equals("tur") || audioLanguage.equals("tr")) {
                lang = "Turkish";
            } else {
                lang = audioLanguage;
            }

        }

        return lang;
    }

    /**
     * First match wins: wmv3, wmv2 and wmv1 are prefixes of the trimmed value, h264 through mjpeg
     * may appear anywhere, and svq3, mpeg2video and rv30 must be the leading word. mpeg1video and
     * mpeg2video share one label, and unknown codecs come back unchanged.
     */
    public String describeVideoCodec() {
        String video = "";
        if (videoCodec != null && videoCodec.length() > 0) {
            if (videoCodec.trim().toLowerCase().startsWith("wmv3")) {
                video = "Windows Media Video 9 (WMV3)";
            } else if (videoCodec.trim().toLowerCase().startsWith("wmv2")) {
                video = "Windows Media Video 8 (WMV2)";
            } else if (videoCodec.trim().toLowerCase().startsWith("wmv1")) {
                video = "Windows Media Video 7 (WMV1)";
            } else if (videoCodec.toLowerCase().contains("h264")) {
                video = "H264 - MPEG-4 AVC(part 10) (avc1)";
            } else if (videoCodec.toLowerCase().contains("mpeg4")) {
                if (videoCodec.toLowerCase().contains("xvid")) {
                    video = "MPEG-4 Video (XVID)";
                } else {
                    video = "MPEG-4 Video (mp4v)";
                }
            } else if (videoCodec.toLowerCase().contains("vp8")) {
                video = "Google/On2's VP8 Video (VP80)";
            } else if (videoCodec.toLowerCase().contains("theora")) {
                video = "Xiph.org's Theora Video(theo)";
            } else if (videoCodec.toLowerCase().contains("h263")) {
                video = "H263 (h263)";
            } else if (videoCodec.toLowerCase().contains("flv1")) {
                video = "Flash Video (FLV1)";
            } else if (videoCodec.toLowerCase().contains("mpeg1video")) {
                video = "MPEG-1/2 Video (mpgv)";
            } else if (videoCodec.toLowerCase().contains("mjpeg")) {
                video = "Motion JPEG Codec";
            } else if (videoCodec.trim().toLowerCase().split(" ")[0].equals("svq3")) {
                video = "SVQ-3 (Sorenson Video v3)(SVQ3)";
            } else if (videoCodec.trim().toLowerCase().split(" ")[0].equals("mpeg2video")) {
                video = "MPEG-1/2 Video (mpgv)";
            } else if (videoCodec.trim().toLowerCase().split(" ")[0].equals("rv30")) {
                video = "RealVideo 8 (3.0)(RV30)";
            } else {
                video = videoCodec;
            }
        }
        return video;
    }

    /**
     * A null codec gives false and an empty codec gives true. Otherwise the result is true unless
     * the trimmed codec starts with lower-case mpeg4, e.g. " h264 (High)" gives true and " mpeg4
     * (Simple Profile)" gives false.
     */
    public boolean isNotMpeg4() {
        boolean isNo = false;
        if (videoCodec != null) {
            if (videoCodec.length() == 0 || (!videoCodec.trim().startsWith("mpeg4"))) {
                isNo = true;
            }
        }

        return isNo;
    }

    /**
     * yuv422 must match exactly in lower case, while RGB24, BGR24, YUV422P and yuvj420p ignore
     * case. Any other non-empty value, such as yuv420p, gets the planar 4:2:0 label, and null or
     * empty gives an empty string.
     */
    public String describePixelFormat() {
        String format = "";
        if (pixelFormat != null && pixelFormat.length() > 0) {
            if (pixelFormat.trim().equals("yuv422")) {
                format = "Packed 4:2:2 YUV";
            } else if (pixelFormat.trim().equalsIgnoreCase("RGB24")) {
                format = "Packed 8:8:8 RGB";
            } else if (pixelFormat.trim().equalsIgnoreCase("BGR24")) {
                format = "Packed 8:8:8 RGB";
            } else if (pixelFormat.trim().equalsIgnoreCase("YUV422P")) {
                format = "Planar 4:2:2 YUV";
            } else if (pixelFormat.trim().equalsIgnoreCase("yuvj420p")) {
                format = "Planar 4:2:0 YUV full scale";
            } else {
                // "yuv420", "yuvj420"
                // and others
                format = "Planar 4:2:0 YUV";
            }
        }
        return format;
    }

    /**
     * Uses the same codes and names as describeAudioLanguage, written as a switch on the trimmed
     * field, which is written back; null gives an empty string.
     */
    public String describeVideoLanguage() {
        String lang = "";

        if (videoLanguage != null) {
            videoLanguage = videoLanguage.trim();
            switch (videoLanguage) {
                case "mul":
                    lang = "Multiple";
                    break;
                case "und":
                    lang = "Undetermined";
                    break;
                case "mis":
                    lang = "Uncoded languages";
                    break;
                case "ang":
                    lang = "Old English";
                    break;
                case "ben":
                case "bn":
                    lang = "Bengali";
                    break;
                case "eng":
                case "en":
                    lang = "English";
                    break;
                case "fas":
                case "fa":
                    lang = "Persian";
                    break;
                case "fra":
                case "fr":
                    lang = "French";
                    break;
                case "frm":
                    lang = "Middle French";
                    break;
                case "deu":
                case "de":
                    lang = "German";
                    break;
                case "spa":
                case "es":
                    lang = "Spanish";
                    break;
                case "ara":
                case "ar":
                    lang = "Arabic";
                    break;
                case "hye":
                case "hy":
                    lang = "Armenian";
                    break;
                case "jpn":
                case "ja":
                    lang = "Japanese";
                    break;
                case "por":
                case "pt":
                    lang = "Portuguese";
                    break;
                case "ita":
                case "it":
                    lang = "Italian";
                    break;
                case "kor":
                case "ko":
                    lang = "Korian";
                    break;
                case "zho":
                case "zh":
                    lang = "Chinese";
                    break;
                case "ind":
                case "id":
                    lang = "Indonesian";
                    break;
                case "tur":
                case "tr":
                    lang = "Turkish";
                    break;
                default:
                    lang = videoLanguage;
                    break;
            }

        }

        return lang;
    }

    /**
     * Takes the text before the first kb/s, splits it on commas and parses the last piece, e.g.
     * "stereo, fltp, 128 kb/s" gives 128. Without a comma, nothing changes. Unlike
     * parseTotalBitrate, a last piece that is not a number throws NumberFormatException to the
     * caller.
     */
    public void parseAudioBitrate(String input) {
        if (input.contains("kb/s")) {
            String[] abs = input.split("kb/s")[0].split(",");
            if (abs.length > 1) {
                audioBitrate = Float.parseFloat(abs[abs.length - 1].trim());
            }
        }
    }

    /**
     * Parse audio stream information from one line. i.e.
     * Stream #0:1(eng): Audio: vorbis, 48000 Hz, stereo
     */
    public void parseAudioStream(String input) {
        // Trace for the example: the header "Stream #0:1(eng): " becomes stream name 0:1 and
        // language eng, the codec is " vorbis", the sample rate "48000 Hz" and the channel Stereo.
        // A line without Audio: changes nothing.
        String[] audioInfos = input.split("Audio:");
        if (audioInfos.length > 1) {
            String astream = audioInfos[0].replace("Stream", "").split("\\(")[0].replace("#", "");
            if (astream.endsWith(":")) {
                // remove the last ':' symbol
                astream = astream.substring(0, astream.length() - 1);
            }
            audioStreamName = astream.trim();
            String[] vals = audioInfos[1].split(",");
            audioCodec = vals[0];
            // Every piece is checked, the codec piece included; stereo is tested before mono, and
            // a later matching piece overwrites an earlier one.
            for (String val : vals) {
                if (val.contains("stereo")) {
                    audioChannel = "Stereo";
                } else if (val.contains("mono")) {
                    audioChannel = "Mono";
                } else if (val.trim().endsWith("Hz")) {
                    audioSampleRate = val.trim();
                }
            }

            // The language is the text between the first ( and the next ) of the header; without a
            // (, the old value stays.
            vals = audioInfos[0].split("\\(");
            if (vals.length > 1) {
                audioLanguage = vals[1].split("\\)")[0];
            }
        }
    }

    public void parseVideoBitrate(String input) {
        if (input.contains("kb/s")) {
            String[] vbs = input.split("kb/s")[0].split(",");
            if (vbs.length > 1) {
                videoBitrate = Float.parseFloat(vbs[vbs.length - 1].trim());
            }
        }
    }

    /**
     * Parse video stream information from one line. i.e.
     * Stream #0:0(eng): Video: vp8, yuv420p, 720x576 SAR 1611:625 DAR 25911:10625, 25 tbr, 1k tbn, 20 tbc
     */
    public void parseVideoStream(String input) {
        // For the example this yields stream name 0:0, language eng, codec " vp8" and pixel format
        // " yuv420p", while tbr, tbn and tbc are ignored. The size and aspect ratios are left to
        // parseResolution. A line without Video: changes nothing.
        String[] videoInfos = input.split("Video:");
        if (videoInfos.length > 1) {
            String vstream = videoInfos[0].replace("Stream", "").split("\\(")[0].replace("#", "");
            if (vstream.endsWith(":")) {
                // remove the last ':' symbol
                vstream = vstream.substring(0, vstream.length() - 1);
            }
            videoStreamName = vstream.trim();
            String[] vals = videoInfos[1].split(",");
            videoCodec = vals[0];
            for (String val : vals) {
                // A piece starting with yuv is cut before any parenthesis and left untrimmed. A
                // piece ending in fps sets videoFrameRate, and a parse failure is ignored.
                if (val.trim().startsWith("yuv")) {
                    pixelFormat = val.split("\\(")[0];
                } else if (val.trim().endsWith("fps")) {
                    val = val.replace("fps", "").trim();
                    try {
                        videoFrameRate = Float.parseFloat(val);
                    } catch (Exception ignored) {
                    }
                }
            }

            vals = videoInfos[0].split("\\(");
            if (vals.length > 1) {
                videoLanguage = vals[1].split("\\)")[0];
            }
        }
    }

    /**
     * Parse video duration from one line 00:03:42.05, start: 0.000000, bitrate: 4967 kb/s
     */
    public void parseDuration(String durationLine) {
        // The line must contain Duration:, and a time with any colon must have exactly three
        // parts, or an index or number exception is thrown. Trace: "Duration: 00:03:42.05, start:
        // 0.000000, bitrate: 4967 kb/s" gives 0*3600 + 3*60 + 42.05 = 222.05 seconds,
        // durationMillis about 222050 and totalBitrate 4967.
        String[] vals = durationLine.split("Duration:");

        // 00:03:42.05, start: 0.000000, bitrate: 4967 kb/s
        vals = vals[1].split(",");
        String duration = vals[0].trim();

        String[] units = duration.split(":");

        if (units.length > 1) {
            durationSeconds = Integer.valueOf(units[0]) * 3600 +
                    Integer.valueOf(units[1]) * 60 +
                    Float.valueOf(units[2]);
            durationMillis = (long) (1000 * durationSeconds);
        } else {
            // A time without a colon, such as N/A, zeroes durationSeconds but leaves
            // durationMillis as it was.
            durationSeconds = 0;
        }

        // The text after the word bitrate is passed on from past its first colon. With no colon,
        // totalBitrate is reset to 0, and without the word bitrate it is left alone.
        if (durationLine.split("bitrate").length > 1) {
            String bitrate = durationLine.split("bitrate")[1];
            if (bitrate.split(":").length > 1) {
                parseTotalBitrate(bitrate.split(":")[1]);
            } else {
                totalBitrate = 0;
            }
        }
    }

    /**
     * Parse resolution line like:
     *  0: Stream #0:1(eng): Video: vp8, yuv420p, 480x320, 25 fps, 25 tbr, 1k tbn, 20 tbc
     */
    public void parseResolution(String input) {
        // Each comma piece is tested in order. A piece that splits on x into two parts is read as
        // a size, e.g. " 720x576 [SAR 1:1 DAR 16:9]" gives 720x576, and the bracket part gives SAR
        // 1:1 and DAR 16:9. Failing that, a piece with both SAR and DAR sets the ratios, and a
        // piece ending in fps sets videoFps.
        String[] vals = input.split(",");
        for (String val : vals) {
            if (val.split("x").length == 2) {
                String[] vals2 = val.split("\\[");
                // Only the text before any [ is used for width and height, and ratios are parsed
                // only when the bracket part mentions SAR.
                if ((AppUtils.isInteger(vals2[0].split("x")[0])) &&
                        (AppUtils.isInteger(vals2[0].split("x")[1]))) {
                    // resolution 630x630 or 1024x576
                    resolution = new IntSize(Integer.parseInt(vals2[0].split("x")[0].trim()),
                            Integer.parseInt(vals2[0].split("x")[1].trim()));
                    if (vals2.length > 1 && vals2[1].contains("SAR")) {
                        parseAspectRatios(vals2[1]);
                    }
                }
            } else if (val.contains("SAR") && val.contains("DAR")) {
                parseAspectRatios(val);
            } else if (val.trim().endsWith("fps") &&
                    AppUtils.isInteger(val.replace("fps", "").trim())) {
                videoFps = Integer.parseInt(val.replace("fps", "").trim());
            }
        }
    }

    /**
     * Parses the text after rotate with colons removed, e.g. "rotate : 90" gives 90. Input without
     * rotate throws ArrayIndexOutOfBoundsException, and a non-integer value throws
     * NumberFormatException.
     */
    public void parseRotation(String input) {
        String[] vals = input.split("rotate");
        rotation = Integer.parseInt(vals[1].trim().replace(":", "").trim());
    }
    
    /**
     * True when the source has a video stream, which the encoder's crf and preset can tune.
     */
    public boolean isTunable() {
        // Checks only for non-null and non-empty, so a value of only spaces still counts.
        return videoCodec != null && videoCodec.length() > 0;
    }

    @Override
    public String toString() {
        return "TotalBitrate:" + totalBitrate
                + " VideoBitrate:" + videoBitrate
                + " AudioBitrate:" + audioBitrate
                + " VideoDuration:" + durationSeconds
                + " VideoCodec:" + (videoCodec == null ? "n/a" : videoCodec)
                + " VideoFrameRate:" + videoFrameRate
                + " AudioChannel:" + audioChannel
                + " AudioSampleRate:" + audioSampleRate
                + " VideoDecodedFormat:" + pixelFormat
                + " AudioCodec:" + (audioCodec == null ? "n/a" : audioCodec)
                + " VideoResolution:" + (resolution == null ? "n/a" : resolution.width + "," + resolution.height)
                + " SampleAspectRatio:" + (sampleAspectRatio == null ? "n/a" : sampleAspectRatio.width + "," + sampleAspectRatio.height)
                + " DisplayAspectRatio:" + (displayAspectRatio == null ? "n/a" : displayAspectRatio.width + "," + displayAspectRatio.height)
                + " FrameRate" + videoFps;
    }
}
