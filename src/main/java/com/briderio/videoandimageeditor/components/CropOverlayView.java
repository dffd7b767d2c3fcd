/*
 * The crop window over the media, kept in four shared CropEdge positions rather than in fields of
 * this view. setBitmapRect must come first: drawing and touch do nothing while bitmapRect is null.
 * Once it is set, a pending reset lays the window out. The ratio setters lay it out again and
 * notify the listener. A drag runs from ACTION_DOWN to ACTION_UP. GeometryUtils picks the handle
 * under the finger, and each move hands the new point to that handle's resize method within the
 * bitmap bounds. Then the listener is told and the view redraws. Each frame draws the dim strips,
 * the border, the thirds grid while dragging, and the corner marks.
 */
package com.briderio.videoandimageeditor.components;

import app.constants.FloatRect;

import edge.CropEdge;
import handle.BlurRegion;
import overlay.DrawingResources;
import overlay.GeometryUtils;
import overlay.MathUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop window over the media: the area outside it is dimmed, and its edges, corners and centre
 * can be dragged inside the bitmap rectangle, keeping the aspect ratio when it is fixed. The window
 * lives in the static CropEdge positions, in this view's coordinates.
 */
public class CropOverlayView extends View {

    /** Corner handle geometry, in dp, as in BlurOverlayView. */
    private static final float handleOffsetX = (DrawingResources.getBaseSize() / 2f) - (DrawingResources.getMarkerSize() / 2f);
    /**
     * The vertical corner arm reaches further out than the horizontal one, by half the base size.
     */
    private static final float handleOffsetY = (DrawingResources.getBaseSize() / 2f) + handleOffsetX;

    /**
     * The mask dims what is outside the window, overlay draws its border, grid the thirds and
     * corner the L-shaped marks.
     */
    private Paint overlayPaint;
    private Paint gridPaint;
    private Paint cornerPaint;
    private Paint maskPaint;

    /**
     * Null until setBitmapRect. Drags are kept inside it, and it sets the area the mask covers.
     */
    private Rect bitmapRect;
    private boolean locked;
    private boolean aspectRatioFixed;
    /**
     * The ratio is held as two integers, 1:1 by default. It is used only while aspectRatioFixed is
     * true.
     */
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /**
     * Set by resetCropArea: the next setBitmapRect lays the window out again instead of keeping it.
     */
    private boolean resetPending = true;
    private OnCropAreaUpdateListener cropAreaListener;

    /**
     * The handle held from ACTION_DOWN until up or cancel; while it is set, onDraw also shows the
     * thirds grid.
     */
    private BlurRegion activeElement;
    /**
     * Distance from the finger to the exact handle position, added on every move so the handle
     * does not jump to the finger.
     */
    private Pair touchOffset;
    /**
     * How far from a handle a touch may land and still grab it.
     */
    private float touchRadius;
    /**
     * Passed to both resize methods on every move.
     */
    private float handleSize;
    private float cornerLength;
    /**
     * The corner marks sit outside the window by these offsets, in pixels.
     */
    private float cornerOffsetX;
    private float cornerOffsetY;

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        touchRadius = GeometryUtils.getTouchRadius(context);
        // Each dp size is converted once to pixels for this display.
        handleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics);
        overlayPaint = DrawingResources.createOverlayPaint(context);
        gridPaint = DrawingResources.createGridPaint();
        maskPaint = DrawingResources.createMaskPaint(context);
        cornerPaint = DrawingResources.createCornerPaint(context);
        cornerOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleOffsetX, metrics);
        cornerOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleOffsetY, metrics);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics);
    }

    private float getAspectScale() {
        // Float division, so 16:9 gives about 1.78 instead of the integer 1.
        return (float) aspectRatioX / (float) aspectRatioY;
    }

    /**
     * A free window covers the whole bitmap; a fixed one is the largest window of that ratio,
     * centred in the bitmap. A 1000x600 bitmap at 1:1 gives 200, 0, 800, 600.
     */
    private void layoutBounds(Rect bmpRect) {
        resetPending = false;
        // A bitmap wider than the ratio keeps its full height. At 1000x600 and 1:1, 1.67 > 1, so
        // the window is 600 high and 600 wide, centred on x 500.
        if (aspectRatioFixed && MathUtils.getRectAspectRatio(bmpRect) > getAspectScale()) {
            float width = MathUtils.computeWidth(bmpRect.top, bmpRect.bottom, getAspectScale());
            CropEdge.TOP.setPosition(bmpRect.top);
            CropEdge.BOTTOM.setPosition(bmpRect.bottom);
            CropEdge.LEFT.setPosition(bmpRect.exactCenterX() - width / 2f);
            CropEdge.RIGHT.setPosition(bmpRect.exactCenterX() + width / 2f);
        } else if (aspectRatioFixed) {
            float height = MathUtils.computeHeight(bmpRect.left, bmpRect.right, getAspectScale());
            CropEdge.LEFT.setPosition(bmpRect.left);
            CropEdge.RIGHT.setPosition(bmpRect.right);
            CropEdge.TOP.setPosition(bmpRect.exactCenterY() - height / 2f);
            CropEdge.BOTTOM.setPosition(bmpRect.exactCenterY() + height / 2f);
        } else {
            CropEdge.LEFT.setPosition(bmpRect.left);
            CropEdge.TOP.setPosition(bmpRect.top);
            CropEdge.RIGHT.setPosition(bmpRect.right);
            CropEdge.BOTTOM.setPosition(bmpRect.bottom);
        }
        invalidate();
    }

    /** Lays the window out again for the current ratio and reports it. */
    private void relayout() {
        // Before a bitmap rect is known nothing happens. The stored ratio still applies at the
        // first setBitmapRect, because resetPending stays as it was.
        if (bitmapRect != null) {
            layoutBounds(bitmapRect);
            if (cropAreaListener != null) {
                cropAreaListener.onCropAreaUpdated();
            }
        }
    }

    /**
     * These two only store the value. It takes effect at the next layout: setFixedAspectRatio,
     * setAspectRatio, or a pending reset.
     */
    public void setAspectRatioX(int aspectRatioX) {
        this.aspectRatioX = aspectRatioX;
    }

    public void setAspectRatioY(int aspectRatioY) {
        this.aspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixed) {
        aspectRatioFixed = fixed;
        relayout();
    }

    /**
     * All three values are set before the single layout, so the window is laid out once.
     */
    public void setAspectRatio(boolean fixed, int x, int y) {
        aspectRatioFixed = fixed;
        aspectRatioX = x;
        aspectRatioY = y;
        relayout();
    }

    /** The next setBitmapRect starts the window afresh. */
    public void resetCropArea() {
        resetPending = true;
    }

    /**
     * The media's rectangle in this view. The window is kept unless resetCropArea asked for a new
     * one.
     */
    public void setBitmapRect(Rect bmpRect) {
        // A null rect keeps the previous one.
        if (bmpRect == null) {
            return;
        }
        bitmapRect = bmpRect;
        // Without a pending reset the window keeps its old positions, even if the new rect is
        // different.
        if (resetPending) {
            layoutBounds(bmpRect);
        }
    }

    /** A window kept from an earlier crop, in this view's coordinates. */
    public void setBoundingRect(FloatRect rect) {
        // The positions are taken as given, with no clamping to the bitmap, no ratio check and no
        // listener call.
        CropEdge.LEFT.setPosition(rect.left);
        CropEdge.TOP.setPosition(rect.top);
        CropEdge.RIGHT.setPosition(rect.right);
        CropEdge.BOTTOM.setPosition(rect.bottom);
        resetPending = false;
        invalidate();
    }

    public RectF getBoundingRect() {
        // A new RectF on each call, so later drags do not change what the caller holds.
        return new RectF(CropEdge.LEFT.getPosition(), CropEdge.TOP.getPosition(),
                CropEdge.RIGHT.getPosition(), CropEdge.BOTTOM.getPosition());
    }

    /** A locked window takes no touches and shows no handles. */
    public void setLocked(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setOnCropAreaUpdateListener(OnCropAreaUpdateListener listener) {
        this.cropAreaListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the bitmap rect is known.
        if (bitmapRect == null) {
            return;
        }
        float l = CropEdge.LEFT.getPosition();
        float t = CropEdge.TOP.getPosition();
        float r = CropEdge.RIGHT.getPosition();
        float b = CropEdge.BOTTOM.getPosition();
        // The dimmed strips around the window: top and bottom across, the sides between them.
        canvas.drawRect(bitmapRect.left, bitmapRect.top, bitmapRect.right, t, maskPaint);
        canvas.drawRect(bitmapRect.left, b, bitmapRect.right, bitmapRect.bottom, maskPaint);
        // The side strips span only from t to b, so no area is covered by two strips.
        canvas.drawRect(bitmapRect.left, t, l, b, maskPaint);
        canvas.drawRect(r, t, bitmapRect.right, b, maskPaint);
        // A locked window shows only the dimming, with no border, grid or corner marks.
        if (locked) {
            return;
        }
        canvas.drawRect(l, t, r, b, overlayPaint);
        if (activeElement != null) {
            // Thirds of the current window: at 300 wide, the lines lie at l + 100 and r - 100.
            float stepX = CropEdge.getCropWidth() / 3f;
            float stepY = CropEdge.getCropHeight() / 3f;
            canvas.drawLine(l + stepX, t, l + stepX, b, gridPaint);
            canvas.drawLine(r - stepX, t, r - stepX, b, gridPaint);
            canvas.drawLine(l, t + stepY, r, t + stepY, gridPaint);
            canvas.drawLine(l, b - stepY, r, b - stepY, gridPaint);
        }
        // Each corner is two lines. The vertical arm runs from cornerOffsetY outside the edge to
        // cornerLength inside it, and the horizontal arm lies cornerOffsetX outside the edge. The
        // other three corners mirror the top left one.
        canvas.drawLine(l - cornerOffsetX, t - cornerOffsetY, l - cornerOffsetX, t + cornerLength, cornerPaint);
        canvas.drawLine(l, t - cornerOffsetX, l + cornerLength, t - cornerOffsetX, cornerPaint);
        canvas.drawLine(r + cornerOffsetX, t - cornerOffsetY, r + cornerOffsetX, t + cornerLength, cornerPaint);
        canvas.drawLine(r, t - cornerOffsetX, r - cornerLength, t - cornerOffsetX, cornerPaint);
        canvas.drawLine(l - cornerOffsetX, b + cornerOffsetY, l - cornerOffsetX, b - cornerLength, cornerPaint);
        canvas.drawLine(l, b + cornerOffsetX, l + cornerLength, b + cornerOffsetX, cornerPaint);
        canvas.drawLine(r + cornerOffsetX, b + cornerOffsetY, r + cornerOffsetX, b - cornerLength, cornerPaint);
        canvas.drawLine(r, b + cornerOffsetX, r - cornerLength, b + cornerOffsetX, cornerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the events pass to other views.
        if (!isEnabled() || locked || bitmapRect == null) {
            return false;
        }
        float l = CropEdge.LEFT.getPosition();
        float t = CropEdge.TOP.getPosition();
        float r = CropEdge.RIGHT.getPosition();
        float b = CropEdge.BOTTOM.getPosition();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Null when the touch is more than touchRadius from every handle. The event is
                // still consumed, so the later moves arrive but change nothing.
                activeElement = GeometryUtils.findHandleAt(event.getX(), event.getY(), l, t, r, b, touchRadius);
                if (activeElement != null) {
                    touchOffset = GeometryUtils.computeTouchOffset(activeElement, event.getX(), event.getY(), l, t, r, b);
                    invalidate();
                }
                // Reports the touch as a click for accessibility services.
                performClick();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (activeElement != null) {
                    // The offset fields are boxed in an untyped Pair, so each is cast back to
                    // float.
                    float x = event.getX() + (float) touchOffset.first;
                    float y = event.getY() + (float) touchOffset.second;
                    if (aspectRatioFixed) {
                        // With a fixed ratio, the handle's resize method is given the ratio
                        // together with the bitmap bounds.
                        activeElement.resizeWithAspect(x, y, getAspectScale(), bitmapRect, handleSize);
                    } else {
                        activeElement.resizeFree(x, y, bitmapRect, handleSize);
                    }
                    // The listener hears every move step, not only the end of a drag.
                    if (cropAreaListener != null) {
                        cropAreaListener.onCropAreaUpdated();
                    }
                    invalidate();
                }
                // The parent may not take over the gesture, even when no handle was grabbed.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent take touches again once the finger lifts.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                activeElement = null;
                invalidate();
                return true;
        }
        // Other actions, such as a second pointer, are left unhandled.
        return false;
    }

    @Override
    public boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }

    /**
     * Called after a relayout and after each drag step; setBitmapRect and setBoundingRect do not
     * call it.
     */
    public interface OnCropAreaUpdateListener {
        void onCropAreaUpdated();
    }
}
