package overlay;

import android.content.Context;
import android.util.Pair;
import android.util.TypedValue;

import handle.BlurRegion;

/**
 * Hit testing of the crop rectangle's handles.
 */
public class GeometryUtils {

    /** How far from a handle a touch still grabs it: 24 dp, in pixels. */
    public static float getTouchRadius(Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.getResources().getDisplayMetrics());
    }

    /**
     * The handle under the point: a corner, else an edge, else the centre when the point is
     * inside the rectangle; null when none.
     */
    public static BlurRegion findHandleAt(float x, float y, float left, float top, float right, float bottom, float radius) {
        if (near(x, y, left, top, radius)) {
            return BlurRegion.TOP_LEFT;
        } else if (near(x, y, right, top, radius)) {
            return BlurRegion.TOP_RIGHT;
        } else if (near(x, y, left, bottom, radius)) {
            return BlurRegion.BOTTOM_LEFT;
        } else if (near(x, y, right, bottom, radius)) {
            return BlurRegion.BOTTOM_RIGHT;
        }
        boolean withinX = x > left && x < right;
        boolean withinY = y > top && y < bottom;
        if (withinX && Math.abs(y - top) <= radius) {
            return BlurRegion.TOP;
        } else if (withinX && Math.abs(y - bottom) <= radius) {
            return BlurRegion.BOTTOM;
        } else if (withinY && Math.abs(x - left) <= radius) {
            return BlurRegion.LEFT;
        } else if (withinY && Math.abs(x - right) <= radius) {
            return BlurRegion.RIGHT;
        } else if (withinX && withinY) {
            return BlurRegion.CENTER;
        }
        return null;
    }

    /**
     * The offset from the touch to the point the handle stands for (its corner, its edge, or the
     * centre), so a drag keeps the handle where it was grabbed.
     */
    public static Pair<Float, Float> computeTouchOffset(BlurRegion handle, float x, float y,
                                                        float left, float top, float right, float bottom) {
        float dx = 0f;
        float dy = 0f;
        switch (handle) {
            case TOP_LEFT:
                dx = left - x;
                dy = top - y;
                break;
            case TOP_RIGHT:
                dx = right - x;
                dy = top - y;
                break;
            case BOTTOM_LEFT:
                dx = left - x;
                dy = bottom - y;
                break;
            case BOTTOM_RIGHT:
                dx = right - x;
                dy = bottom - y;
                break;
            case LEFT:
                dx = left - x;
                break;
            case TOP:
                dy = top - y;
                break;
            case RIGHT:
                dx = right - x;
                break;
            case BOTTOM:
                dy = bottom - y;
                break;
            case CENTER:
                dx = (left + right) / 2f - x;
                dy = (top + bottom) / 2f - y;
                break;
        }
        return new Pair<>(dx, dy);
    }

    private static boolean near(float x, float y, float px, float py, float radius) {
        return Math.abs(x - px) <= radius && Math.abs(y - py) <= radius;
    }
}
