// Stand-in for mobile-ffmpeg's Config (the library is not served; its native code is Android-only): runs Debian's
// /usr/bin/ffmpeg and ffprobe through ProcessBuilder and hands back their real output, return code and log lines.
// Paths: system properties mobileffmpeg.ffmpeg and mobileffmpeg.ffprobe. FFmpeg 5 words three things differently
// from the 4.x output the app parses; those lines are handed back in the 4.x form (see handleLine).
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
    public static final int RETURN_CODE_CANCEL = 255;

    /** "[component @ 0x...] [level] text" as printed with -loglevel level+info. */
    private static final Pattern LINE = Pattern.compile("^(\\[[^\\]]* @ 0x[0-9a-fA-F]+\\] )?\\[([a-z]+)\\] (.*)$");
    /** FFmpeg 5 prints "Stream #0:1[0x2](und)" where 4.x printed "Stream #0:1(und)". */
    private static final Pattern STREAM_ID = Pattern.compile("(Stream #\\d+:\\d+)\\[0x[0-9a-fA-F]+\\]");
    /** FFmpeg 5 prints the display matrix only; 4.x also printed "rotate : N" with N = -angle mod 360. */
    private static final Pattern ROTATION = Pattern.compile("^(\\s*)displaymatrix: rotation of (-?[0-9.]+) degrees");
    /** FFmpeg 5's refusal of a second frame into one image file; 4.x named the frame, the file and -frames:v 1. */
    private static final String SAME_NAME = "Cannot write more than one file with the same name. Are you missing the -update option or a sequence pattern?";

    private static LogCallback logCallback;
    private static volatile int lastReturnCode = 0;
    private static final StringBuffer lastCommandOutput = new StringBuffer();
    private static volatile Process running;
    private static volatile boolean cancelled;
    private static volatile String output = "";

    /** enableLogCallback: every log line of later runs goes to the callback (null: to logcat). */
    public static void enableLogCallback(final LogCallback callback) {
        logCallback = callback;
    }

    public static int getLastReturnCode() {
        return lastReturnCode;
    }

    /** getLastCommandOutput: the whole log of the last run. */
    public static String getLastCommandOutput() {
        return lastCommandOutput.toString();
    }

    /** setLastReturnCode. */
    static void setLastReturnCode(final int rc) {
        lastReturnCode = rc;
    }

    static int nativeFFprobeExecute(final String[] arguments) {
        return run(System.getProperty("mobileffmpeg.ffprobe", "ffprobe"), false, arguments);
    }

    static int runFFmpeg(final String[] arguments) {
        return run(System.getProperty("mobileffmpeg.ffmpeg", "ffmpeg"), true, arguments);
    }

    static void cancel() {
        cancelled = true;
        final Process process = running;
        if (process != null) {
            process.destroy();
        }
    }

    private static int run(final String binary, final boolean ffmpeg, final String[] arguments) {
        final List<String> command = new ArrayList<>();
        command.add(binary);
        if (ffmpeg) {
            command.add("-nostdin");
        }
        // global options go first: ffmpeg ignores options after the last output
        command.add("-loglevel");
        command.add("level+info");
        command.addAll(Arrays.asList(arguments));
        lastCommandOutput.setLength(0);
        cancelled = false;
        output = arguments.length > 0 ? arguments[arguments.length - 1] : "";
        final Process process;
        try {
            process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
        } catch (IOException e) {
            deliver(Level.AV_LOG_ERROR, "Cannot run " + binary + ": " + e.getMessage());
            return 1;
        }
        running = process;
        try (Reader reader = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
            final StringBuilder line = new StringBuilder();
            Level level = Level.AV_LOG_INFO;
            int c;
            while ((c = reader.read()) != -1) {
                // progress lines end with \r, the others with \n
                if (c == '\n' || c == '\r') {
                    if (line.length() > 0) {
                        level = handleLine(line.toString(), level);
                        line.setLength(0);
                    }
                } else {
                    line.append((char) c);
                }
            }
            if (line.length() > 0) {
                handleLine(line.toString(), level);
            }
            final int rc = process.waitFor();
            return cancelled ? RETURN_CODE_CANCEL : rc;
        } catch (IOException e) {
            // destroy() closes the stream while it is read
            process.destroy();
            return RETURN_CODE_CANCEL;
        } catch (InterruptedException e) {
            process.destroy();
            Thread.currentThread().interrupt();
            return RETURN_CODE_CANCEL;
        } finally {
            running = null;
        }
    }

    /** Splits off the level tag of one printed line and delivers it; returns the line's level. */
    private static Level handleLine(final String printed, final Level previous) {
        final Matcher m = LINE.matcher(printed);
        Level level = m.matches() ? Level.fromTag(m.group(2)) : null;
        if (level == null) {
            // a line without a tag continues the previous message
            deliver(previous, printed);
            return previous;
        }
        String text = (m.group(1) == null ? "" : m.group(1)) + m.group(3);
        text = STREAM_ID.matcher(text).replaceFirst("$1").replace(SAME_NAME, "Could not get frame filename number 2 from pattern '"
                + output + "'. Use '-frames:v 1' for a single image, or '-update' option, or use a pattern such as %03d within the filename.");
        deliver(level, text);
        final Matcher rotation = ROTATION.matcher(text);
        if (rotation.find()) {
            final int rotate = ((int) -Math.round(Double.parseDouble(rotation.group(2))) % 360 + 360) % 360;
            deliver(level, String.format(Locale.US, "%s%-16s: %d", rotation.group(1), "rotate", rotate));
        }
        return level;
    }

    /** One message a line, ending with a line feed as av_log's own messages do. */
    private static void deliver(final Level level, final String text) {
        final String message = text + "\n";
        lastCommandOutput.append(message);
        final LogCallback callback = logCallback;
        if (callback != null) {
            callback.apply(new LogMessage(0, level, message));
        } else {
            Log.i("mobile-ffmpeg", text);
        }
    }
}
