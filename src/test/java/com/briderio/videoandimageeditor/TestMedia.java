package com.briderio.videoandimageeditor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Test helper: media files made with the machine's ffmpeg.
 */
public final class TestMedia {
    private TestMedia() {
    }

    public static File ffmpeg(File out, String... input) throws Exception {
        ArrayList<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(Arrays.asList(input));
        cmd.add(out.getAbsolutePath());
        out.getParentFile().mkdirs();
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return out;
    }

    /** One second of 160x120 video at 10 fps with a 440 Hz AAC tone. */
    public static File clip(File out) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i",
                "sine=frequency=440", "-t", "1", "-c:v", "mpeg4", "-c:a", "aac");
    }

    /** A 32x24 picture (PNG by its name), or an animated GIF of three frames for a .gif name. */
    public static File picture(File out) throws Exception {
        return ffmpeg(out, "-f", "lavfi", "-i", "testsrc=size=32x24:rate=5",
                out.getName().endsWith(".gif") ? "-t" : "-frames:v", out.getName().endsWith(".gif") ? "0.6" : "1");
    }
}
