/*
 * Checks three plain computations behind the clip tools, with no Robolectric runner: the length of
 * a split trim, the speed filter text SpeedFilter builds, and the size ScaleFilter writes.
 */
package app.ffmpeg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import app.constants.EditorConstants;
import app.constants.IntSize;
import app.project.model.TrimSettings;
import app.project.model.VideoSize;

/** The rules the trim, speed and resolution tools rest on. */
public class ClipToolRulesTest {

    @Test
    public void splitTrimKeepsBothRanges() {
        // In CUT mode the kept ranges 1000–3000 (2000 ms) and 5000–8000 (3000 ms) add up to 5000.
        TrimSettings trim = new TrimSettings();
        trim.mode = EditorConstants.PermissionCodes.CUT;
        trim.splitStart = 1000;
        trim.splitEnd = 3000;
        trim.splitResume = 5000;
        trim.splitEndResume = 8000;

        assertEquals(5000, trim.getLength());
    }

    @Test
    public void speedsOverTwoChainTempoStagesOfAtMostTwo() {
        // At 3× the audio chains atempo 1.5 and 2.0 (1.5 × 2 = 3), and the video's 1/3 appears as
        // 0.34. At 4× the stages are 2 and 2.0, with setpts 0.25.
        assertEquals("[0:v]setpts=0.34*PTS[v];[0:a]atempo=1.5,atempo=2.0[a]",
                new SpeedFilter(3f, false, "").buildSetpts("[0:v]", "[v]"));
        assertEquals("[0:v]setpts=0.25*PTS[v];[0:a]atempo=2,atempo=2.0[a]",
                new SpeedFilter(4f, false, "").buildSetpts("[0:v]", "[v]"));
    }

    @Test
    public void oddOutputSizeIsRoundedDownToEven() {
        // 641×361 is rounded down to the even size 640×360.
        VideoSize size = new VideoSize(new IntSize(641, 361));

        assertEquals("scale=640:360", new ScaleFilter(size).toFilter());
    }
}
