/*
 * Runs the ffmpeg command-line tool to make a two-second clip, then reads it back with
 * MediaMetadataReader.readMetadata. The test needs an ffmpeg executable on the path. Each
 * assertion matches a setting of that command.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.constants.IntSize;
import app.constants.MediaInfo;

/** Media info: a clip made by ffmpeg is probed through the app's own reader. */
@RunWith(RobolectricTestRunner.class)
public class MediaMetadataReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsDurationSizeAndStreamsOfAClip() throws Exception {
        File clip = new File(folder.getRoot(), "clip.mp4");
        // Input 0 is a 320x240 test picture at 25 frames per second and input 1 is a sine tone. -t
        // 2 and -shortest stop at 2 s, and -ac 2 makes the audio two-channel, which is why the
        // reader reports Stereo.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine", "-t", "2", "-shortest", "-ac", "2", clip.getPath())
                .redirectErrorStream(true).start();
        // Stderr is merged into stdout and never read, so only the exit code shows whether the
        // clip was made.
        assertEquals(0, ffmpeg.waitFor());

        MediaInfo info = MediaMetadataReader.readMetadata(clip.getPath());

        // The duration may differ from 2.0 s by up to 0.1 s.
        assertEquals(2.0f, info.durationSeconds, 0.1f);
        assertEquals(new IntSize(320, 240), info.resolution);
        // The video comes from input 0 and the audio from input 1, so their streams are 0:0 and
        // 0:1.
        assertEquals("0:0", info.videoStreamName);
        assertEquals("0:1", info.audioStreamName);
        assertTrue(info.videoCodec, info.videoCodec.contains("h264"));
        assertTrue(info.audioCodec, info.audioCodec.contains("aac"));
        assertEquals("Stereo", info.audioChannel);
    }
}
