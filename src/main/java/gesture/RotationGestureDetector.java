/*
 * Tracks the angle between pointers 0 and 1 across touch events and, after each move, reports the
 * signed change since the previous move. The first move after tracking (re)starts only sets the
 * reference angle, so no jump is reported when a second finger lands or a third one lifts.
 */
package gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger rotation. The angle of the line through the first two pointers is measured in
 * degrees, counter-clockwise positive; each move reports the change since the last one.
 */
public class RotationGestureDetector {

    /** Told of each rotation step. */
    public static class RotationGestureListener {
        /**
         * By default each step is ignored; subclasses override this method to react.
         */
        public boolean onRotate(RotationGestureDetector detector) {
            return false;
        }
    }

    private final RotationGestureListener listener;
    private float previousAngle;
    private boolean tracking;
    private float rotationDelta;

    public RotationGestureDetector(Context context, RotationGestureListener listener) {
        this.listener = listener;
    }

    /** The change of angle of the last step, in degrees, within (-180, 180]. */
    public float getRotationDelta() {
        return rotationDelta;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Tracking starts only when a pointer-down leaves exactly two pointers; any
                // pointer-up, or a third pointer, stops it until the next move re-anchors.
                tracking = event.getPointerCount() == 2 && event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN;
                if (tracking) {
                    previousAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float current = angle(event);
                    if (!tracking) {
                        tracking = true;
                        previousAngle = current;
                        return true;
                    }
                    // The change is wrapped into (-180, 180]: previous 170 and current -170 give
                    // -340, and adding 360 gives 20, a small turn rather than a full spin.
                    float delta = current - previousAngle;
                    while (delta > 180f) {
                        delta -= 360f;
                    }
                    while (delta <= -180f) {
                        delta += 360f;
                    }
                    previousAngle = current;
                    rotationDelta = delta;
                    if (listener != null) {
                        listener.onRotate(this);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return true;
            default:
                return true;
        }
    }

    private static float angle(MotionEvent event) {
        double dx = event.getX(1) - event.getX(0);
        // Screen y grows downward, so y is subtracted in reverse order to make counter-clockwise
        // turns positive.
        double dy = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }
}
