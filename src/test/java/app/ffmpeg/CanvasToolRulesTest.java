/*
 * Checks the frame size FilterGraphBuilder computes when a 160×120 source is fitted into another
 * aspect ratio.
 */
package app.ffmpeg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the aspect-ratio tool rests on. */
@RunWith(RobolectricTestRunner.class)
public class CanvasToolRulesTest {

    @Test
    public void wideRatioPadsTheSidesAndTallRatioPadsAboveAndBelow() {
        // For 16:9 the height stays 120 and the width becomes 120 × 16 / 9 ≈ 213.3, kept as 213.
        // For 9:16 the width stays 160 and the height becomes 160 × 16 / 9 ≈ 284.4, kept as 284.
        FilterGraphBuilder wide = new FilterGraphBuilder(160, 120, "", "16:9", null);
        assertEquals(213, wide.scaledWidth);
        assertEquals(120, wide.scaledHeight);

        FilterGraphBuilder tall = new FilterGraphBuilder(160, 120, "", "9:16", null);
        assertEquals(160, tall.scaledWidth);
        assertEquals(284, tall.scaledHeight);
    }
}
