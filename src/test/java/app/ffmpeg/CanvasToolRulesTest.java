package app.ffmpeg;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.briderio.videoandimageeditor.components.CropOverlayView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the crop and aspect-ratio tools rest on. */
@RunWith(RobolectricTestRunner.class)
public class CanvasToolRulesTest {

    private static void touch(CropOverlayView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void fixedRatioWindowStaysInsideTheFrameAndKeepsItsRatio() {
        CropOverlayView window = new CropOverlayView(RuntimeEnvironment.getApplication(), null);
        window.setAspectRatio(true, 1, 1);
        window.setBitmapRect(new Rect(0, 0, 400, 300));
        assertEquals(new RectF(50, 0, 350, 300), window.getBoundingRect());

        // the bottom-right corner is dragged far outside the frame
        touch(window, MotionEvent.ACTION_DOWN, 350, 300);
        touch(window, MotionEvent.ACTION_MOVE, 900, 900);
        touch(window, MotionEvent.ACTION_UP, 900, 900);

        RectF moved = window.getBoundingRect();
        assertEquals(moved.width(), moved.height(), 0.5f);
        assertEquals(true, new RectF(0, 0, 400, 300).contains(moved));
    }

    @Test
    public void wideRatioPadsTheSidesAndTallRatioPadsAboveAndBelow() {
        FilterGraphBuilder wide = new FilterGraphBuilder(160, 120, "", "16:9", null);
        assertEquals(213, wide.scaledWidth);
        assertEquals(120, wide.scaledHeight);

        FilterGraphBuilder tall = new FilterGraphBuilder(160, 120, "", "9:16", null);
        assertEquals(160, tall.scaledWidth);
        assertEquals(284, tall.scaledHeight);
    }
}
