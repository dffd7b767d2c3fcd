package overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;

/**
 * Sizes and paints of the crop rectangle overlay.
 */
public class DrawingResources {

    /** The handle's base size, in dp. */
    public static float getBaseSize() {
        return 6f;
    }

    /** The handle marker's size, in dp. */
    public static float getMarkerSize() {
        return 2f;
    }

    /** The rectangle's border. */
    public static Paint createOverlayPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#AAFFFFFF"));
        paint.setStrokeWidth(dp(context, 1f));
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /** The thin third-lines inside the rectangle. */
    public static Paint createGridPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#AAFFFFFF"));
        paint.setStrokeWidth(1f);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /** The translucent fill around (or inside) the rectangle. */
    public static Paint createMaskPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#B0000000"));
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }

    /** The thick L-shaped corner handles. */
    public static Paint createCornerPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(dp(context, 3f));
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    private static float dp(Context context, float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
