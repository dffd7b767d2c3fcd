/*
 * Fills a MediaInfo with duration, creation time, rotation and first video and audio stream
 * details by scanning the text that FFprobe or FFmpeg prints about an input file. readMetadata
 * tries FFprobe first. When that yields no information, readMetadataHardWay runs ffmpeg with an
 * input only and collects its log through a callback. Both paths parse the same line kinds, and
 * each field is filled only while it is still at its default.
 */
package app.util;

import android.annotation.SuppressLint;

import app.constants.MediaInfo;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.FFprobe;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.MediaInformation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class MediaMetadataReader {

    /**
     * Returns null only when the fallback throws. Otherwise it returns a MediaInfo whose fields
     * stay at their defaults for any kind of line that was not found.
     */
    public static MediaInfo readMetadata(String file) {
        MediaInfo info = new MediaInfo();
        // extra starts empty so the length check below can tell whether a creation time has
        // already been taken.
        info.extra = "";
        MediaInformation mediaInformation = FFprobe.getMediaInformation(file);

        if (mediaInformation != null) {
            // Each trimmed line is sorted by its leading keyword; creation_time is matched
            // anywhere in the line.
            String[] lines = mediaInformation.getRawOutput().split("\n");
            for (String line : lines) {
                if (line.trim().startsWith("Duration:")) {
                    // Duration is parsed only while durationSeconds is still 0, so the first
                    // duration that parses is kept.
                    if(info.durationSeconds == 0)
                        info.parseDuration(line);
                } else if (info.extra.length() == 0 && line.trim().contains("creation_time")) {
                    try {
                        // Expects a UTC value in yyyy-MM-ddTHH:mm:ss.SSSZ form. Formatting it
                        // again with the same pattern stores a normalized string. A parse failure
                        // leaves extra empty, so a later creation_time line can still be tried.
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat creationTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        creationTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        // the value after the first colon still contains the colons of the time
                        Date creationDate = creationTimeFormat.parse(line.substring(line.indexOf(':') + 1).trim());
                        info.extra = creationTimeFormat.format(creationDate);
                    }catch (Exception e){
                        // creation time stays empty
                    }
                } else if (line.trim().startsWith("rotate")) {
                    try {
                        // Any exception from parseRotation is swallowed, so one bad line does not
                        // stop the scan.
                        if(info.rotation == 0)
                            info.parseRotation(line);
                    }catch (Exception e){
                        // rotation stays unset
                    }
                } else if (line.trim().startsWith("Stream")) {
                    // Only the first video stream is used, because later video lines are skipped
                    // once resolution is set.
                    if (line.contains("Video:")) {
                        if (info.resolution == null) {
                            info.parseVideoBitrate(line);
                            info.parseResolution(line);
                            info.parseVideoStream(line);
                        }
                    } else if (line.contains("Audio:")) {
                        // Audio details come from the first stream, read while no audio codec
                        // description exists yet.
                        if (info.describeAudioCodec() == null || info.describeAudioCodec().length() == 0) {
                            info.parseAudioBitrate(line);
                            info.parseAudioStream(line);
                        }
                    }
                }
            }
        }else{
            // The file's existence is logged to tell a missing file apart from one that FFprobe
            // could not read.
            AppUtils2.logException(new Exception("Get meta data failed on " + file + " Exist:" + new File(file).exists()+" trying hard way."));
            try {
                info = readMetadataHardWay(file);
            } catch (Exception e) {
                AppUtils2.logException(new Exception("Got exception while manually getting meta data from ffmpeg "+e.getMessage()));
                return null;
            }
        }

        return info;
    }

    /**
     * Runs "ffmpeg -hide_banner -i file" with no output. ffmpeg prints the input description and
     * then complains that an output file must be specified, and that complaint marks the log as
     * complete.
     */
    private static MediaInfo readMetadataHardWay(String file) throws InterruptedException {
        ArrayList<String> cmdParams = new ArrayList<>();
        cmdParams.add("-hide_banner");
        cmdParams.add("-i");
        cmdParams.add(file);

        MediaInfo info = new MediaInfo();
        info.extra = "";

        // The callback can run off the caller's thread, so lines go into a thread-safe queue and
        // completion goes into a one-element array that the lambda can write to.
        final LinkedBlockingQueue<String> logLines = new LinkedBlockingQueue<>();
        final boolean[] finished = {false};

        MediaMetadataReader.execute(cmdParams, logMessage -> {
            if (logMessage.getText() != null && logMessage.getText().length() > 0) {
                // ffmpeg has printed the input info once it complains about the missing output file
                if(logMessage.getText().startsWith("At least") && logMessage.getText().contains("output file must be specified")){
                    finished[0] = true;
                }
                logLines.add(logMessage.getText());
            }
        });


        long now = new Date().getTime();
        // Polls every 500 ms for up to 3000 ms. For example, completion seen at 1.2 s is noticed
        // at the check near 1.5 s.
        while (!finished[0] && new Date().getTime() - now < 3000) {
            Thread.sleep(500);
        }
        StringBuilder sb = new StringBuilder();
        // Drains the queue. Pieces are appended with no separator, so line breaks come only from
        // the logged text itself.
        while (!logLines.isEmpty()) {
            String poll = logLines.take();
            sb.append(poll);
        }
        String logline = sb.toString();
        // Parsing happens only when the completion line was seen. Otherwise the default-filled
        // info is returned and the collected log is reported.
        if (finished[0]) {
            String[] lines = sb.toString().split("\n");
            for (String line : lines) {
                if (line.trim().startsWith("Duration:")) {
                    if(info.durationSeconds == 0)
                        info.parseDuration(line);
                } else if (info.extra.length() == 0 && line.trim().contains("creation_time")) {
                    try {
                        @SuppressLint("SimpleDateFormat") SimpleDateFormat creationTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
                        creationTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String trimmedLine = line.trim();
                        // the value after the first colon still contains the colons of the time
                        Date creationDate = creationTimeFormat.parse(trimmedLine.substring(trimmedLine.indexOf(':') + 1).trim());
                        info.extra = creationTimeFormat.format(creationDate);
                    }catch (Exception e){
                        // creation time stays empty
                    }
                } else if (line.trim().startsWith("rotate")) {
                    try {
                        if (info.rotation == 0)
                            info.parseRotation(line);
                    }catch (Exception e){
                        // rotation stays unset
                    }
                } else if (line.trim().startsWith("Stream")) {
                    if (line.contains("Video:")) {
                        if (info.resolution == null) {
                            info.parseVideoBitrate(line);
                            info.parseResolution(line);
                            info.parseVideoStream(line);
                        }
                    } else if (line.contains("Audio:")) {
                        if (info.audioCodec == null || info.audioCodec.length() == 0) {
                            info.parseAudioBitrate(line);
                            info.parseAudioStream(line);
                        }
                    }
                }
            }

        }else{
            AppUtils2.logException(new Exception("Getting meta data hard way failed  "+logline));
        }
        return info;
    }


    /**
     * The callback is registered on the library-wide Config, replacing the one set before, and
     * then ffmpeg runs with the parameters as an array.
     */
    public static void execute(ArrayList<String> ffmpegParams, LogCallback logMessageCallback) {
        Config.enableLogCallback(logMessageCallback);
        FFmpeg.execute(ffmpegParams.toArray(new String[ffmpegParams.size()]));
    }
}
