/*
 * Draws a draggable rectangle over a media view and paints a blurred or pixelated copy of the
 * current frame either around that rectangle or inside it, refreshing that copy on a background
 * runner. The rectangle's edges live in the static CropEdge values. layoutBounds seeds them from
 * the media bitmap rectangle, touch handling moves them through a BlurRegion handle, and onDraw,
 * getBoundingRect and the blur task all read them. updateBlurAsync starts a BlurTask, which takes
 * a frame from a VideoView or ImageView in onPreExecute, rotates, crops and blurs it in call(),
 * and stores the output as blurredBitmap in postResult. The processing and pendingRedraw flags
 * make a request that arrives while a task is running set a flag, which postResult turns into one
 * follow-up pass. setBitmapRect has to run before dragging or blur updates, because both read
 * bitmapRect.
 */
package com.briderio.videoandimageeditor.components;

import app.constants.FloatRect;
import app.constants.NoOpCallback;
import app.project.model.BlurSettings;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.BackgroundRunner;

import com.briderio.videoandimageeditor.utilities.blur.BlurEngine;

import edge.CropEdge;
import handle.BlurRegion;
import overlay.DrawingResources;
import overlay.GeometryUtils;
import overlay.MathUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A View laid over the media; it only works once setBitmapRect has told it where the media bitmap
 * sits in view coordinates.
 */
public class BlurOverlayView extends View {

    /**
     * Base size used to construct marker/handle geometry.
     */
    private static final float baseSize = DrawingResources.getBaseSize();

    /**
     * Marker size used to derive the handle offsets.
     */
    private static final float markerSize = DrawingResources.getMarkerSize();

    /**
     * Distance between a corner handle line and the crop edge.
     */
    private static final float handleOffsetX = (baseSize / 2f) - (markerSize / 2f);

    /**
     * Length by which a corner handle line extends past the corner.
     */
    private static final float handleOffsetY = (baseSize / 2f) + handleOffsetX;

    // ==========================================
    // Private Member Variables
    // ==========================================

    private BackgroundRunner asyncTaskRunner;
    private Handler handler;
    /**
     * Latest output of BlurTask, or null. In surrounding mode it spans the view's measured size
     * and is sliced into bands; in solid mode it is the rectangle's own content and is drawn at
     * its top-left corner.
     */
    private Bitmap blurredBitmap;
    /**
     * Paint for the blurred bitmap slices; applyBlurSettings recolors it.
     */
    private Paint bitmapPaint;
    private Paint overlayPaint;
    private Paint gridPaint;
    private Paint cornerPaint;
    /**
     * Fill for any band that has no blurred pixels yet, or whose slice could not be cut.
     */
    private Paint maskPaint;

    private Drawable watermark;
    /**
     * Where the media bitmap lies inside this view. Edge positions are turned into bitmap
     * coordinates by subtracting its left and top.
     */
    private Rect bitmapRect;

    private final float minWidthRatio = 1.0f;
    private final float minHeightRatio = 1.0f;

    /**
     * Whether blurred regions are drawn at all. BlurTask also switches it off when the filter is
     * disabled or the video position is outside the filter's time window.
     */
    private boolean blurEnabled;
    /**
     * True from BlurTask construction until postResult ends the chain; while true, updateBlurAsync
     * only records a pending request.
     */
    private final AtomicBoolean processing = new AtomicBoolean(false);
    /**
     * Set when updateBlurAsync is called during a running task, so that postResult starts one more
     * pass with the latest edges.
     */
    private final AtomicBoolean pendingRedraw = new AtomicBoolean(false);
    /**
     * Provides blurSolid (blur inside the rectangle rather than around it), blurIntensity,
     * blurType, enabled and the startTime/endTime window that BlurTask checks.
     */
    private BlurSettings blurFilter;
    private BlurEngine blurManager;
    private OnBlurAreaUpdateListener blurAreaListener;

    // -- Overlay Lock
    private boolean locked;

    // -- Watermark Settings
    private boolean watermarkEnabled = false;

    /**
     * 2 shows the thirds grid at all times, 1 only while a handle is being dragged; init starts at
     * 1.
     */
    private int gridMode;
    /**
     * When true, layoutBounds and dragTo keep the rectangle at aspectScale, and layoutBounds may
     * rewrite aspectScale when its size is clamped.
     */
    private boolean aspectRatioFixed = false;
    private float aspectScale = 1.0f;
    /**
     * Length in pixels of each arm of the corner handles (20dp, set in init).
     */
    private float cornerLength;
    private int baseRotation = 0;
    /**
     * Degrees the blur task rotates the frame by before cropping or scaling; set through the int
     * overload of setRotation.
     */
    private int rotation = 0;
    /**
     * When true, the blur task mirrors the frame horizontally, but only for rotations of 0 or 180.
     */
    private boolean flipped;

    // -- Media reference
    private View mediaView;

    /**
     * Handle currently being dragged, or null.
     */
    private BlurRegion activeElement;

    /**
     * Touch offset keeps the drag anchored to the grabbed point.
     */
    private Pair touchOffset;

    /**
     * Maximum distance for grabbing a handle.
     */
    private float touchRadius;

    /**
     * Handle size passed to the region when resizing.
     */
    private float handleSize;

    /**
     * Length by which corner handle lines extend past the corner, in pixels.
     */
    private float cornerOffsetY;

    /**
     * Distance between corner handle lines and the crop edges, in pixels.
     */
    private float cornerOffsetX;
    /**
     * Becomes true on the first layoutBounds call; until then setFixedAspectRatio and refresh only
     * store state and skip relayout.
     */
    public boolean initialized = false;
    /**
     * One-shot bounds from setBoundingRect; the next layoutBounds applies them instead of the
     * default layout and then clears them.
     */
    private FloatRect pendingBounds;

    // Constructor & Initialization
    public BlurOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Creates the runner on first use and reuses it for every later BlurTask, including the
     * follow-up passes postResult starts.
     */
    private BackgroundRunner getAsyncTaskRunner() {
        if (asyncTaskRunner == null) {
            asyncTaskRunner = new BackgroundRunner();
        }
        return asyncTaskRunner;
    }

    /**
     * Only draws when blurEnabled is true. In surrounding mode it cuts four slices from
     * blurredBitmap and draws them where they came from: full-width bands above and below the
     * rectangle, and strips left and right of it between its top and bottom. Bitmap x/y are view
     * x/y minus bmpRect.left/top. Example: bmpRect (0,100,1080,1000) and top edge 300 give a top
     * slice from bitmap y 0 with height 200, drawn at view y 100. A band whose slice fails, for
     * example zero height because the edge touches the bitmap border, is filled with maskPaint.
     */
    private void drawBlurredRegions(Canvas canvas, Rect bmpRect) {

        if (bmpRect == null) {
            return;
        }

        float left = CropEdge.LEFT.getPosition();
        float top = CropEdge.TOP.getPosition();
        float right = CropEdge.RIGHT.getPosition();
        float bottom = CropEdge.BOTTOM.getPosition();
        if (blurEnabled) {
            if (blurredBitmap != null) {
                if (!blurFilter.blurSolid) {

                    try {
                        // Top band: from the bitmap's first row down to the rectangle's top edge,
                        // across the bitmap's full width.
                        canvas.drawBitmap(Bitmap.createBitmap(blurredBitmap, 0, 0,
                                        bmpRect.width(), (int) (top - bmpRect.top)), bmpRect.left, bmpRect.top,
                                bitmapPaint);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        canvas.drawRect(bmpRect.left, bmpRect.top, bmpRect.right, top, maskPaint);
                    }


                    try {

                        // Bottom band: starts at the rectangle's bottom edge in bitmap rows and
                        // runs to the end of bmpRect.
                        canvas.drawBitmap(Bitmap.createBitmap(blurredBitmap, 0, (int) (bottom - bmpRect.top),
                                        bmpRect.width(), (int) (bmpRect.bottom - bottom)), bmpRect.left, (int) bottom,
                                bitmapPaint);
                    } catch (Exception ex) {
                        canvas.drawRect(bmpRect.left, bottom, bmpRect.right, bmpRect.bottom, maskPaint);
                    }
                    try {
                        // Left strip: spans only between the top and bottom edges, so it does not
                        // overlap the full-width bands.
                        canvas.drawBitmap(Bitmap.createBitmap(blurredBitmap, 0, (int) top - bmpRect.top,
                                        (int) left - bmpRect.left, (int) (bottom - top)), bmpRect.left, top,
                                bitmapPaint);
                    } catch (Exception ex) {

                        canvas.drawRect(bmpRect.left, top, left, bottom, maskPaint);

                    }

                    try {
                        // Right strip: from the right edge to bmpRect's right side, again only
                        // between top and bottom.
                        canvas.drawBitmap(Bitmap.createBitmap(blurredBitmap, (int) right - bmpRect.left,
                                        (int) top - bmpRect.top, (int) (bmpRect.right - right), (int) (bottom - top)), right, top,
                                bitmapPaint);
                    } catch (Exception ex) {
                        canvas.drawRect(right, top,
                                bmpRect.right, bottom, maskPaint);
                    }
                }
                else
                {
                    try{
                        // Solid mode: blurredBitmap holds just the rectangle's pixels, so one draw
                        // at the rectangle's top-left covers it.
                        canvas.drawBitmap(blurredBitmap, left,top, bitmapPaint);
                    }catch (Exception ex){
                        ex.printStackTrace();
                        canvas.drawRect(left,top,right,bottom, maskPaint);
                    }
                }

            } else {

                // No task result yet: the same four bands are filled with maskPaint, so the
                // surroundings stay covered until the first blur arrives.
                canvas.drawRect(bmpRect.left, bmpRect.top, bmpRect.right, top, maskPaint);

                canvas.drawRect(bmpRect.left, bottom, bmpRect.right, bmpRect.bottom, maskPaint);
                canvas.drawRect(bmpRect.left, top, left, bottom, maskPaint);

                canvas.drawRect(right, top,
                        bmpRect.right, bottom, maskPaint);
            }
        }


    }

    /**
     * Each corner gets two strokes forming an L just outside the rectangle. One runs along the
     * side at cornerOffsetX outward, starting cornerOffsetY beyond the corner and ending
     * cornerLength inside it. The other runs along the top or bottom at cornerOffsetX outward,
     * from the corner for cornerLength inward.
     */
    private void drawCornerHandles(Canvas canvas) {
        float l = CropEdge.LEFT.getPosition();
        float t = CropEdge.TOP.getPosition();
        float r = CropEdge.RIGHT.getPosition();
        float b = CropEdge.BOTTOM.getPosition();

        // Corner handles are drawn as L-shaped short lines at each corner.

        // Top-left
        canvas.drawLine(l - cornerOffsetX, t - cornerOffsetY,
                l - cornerOffsetX, t + cornerLength, cornerPaint);
        canvas.drawLine(l, t - cornerOffsetX,
                l + cornerLength, t - cornerOffsetX, cornerPaint);

        // Top-right
        canvas.drawLine(r + cornerOffsetX, t - cornerOffsetY,
                r + cornerOffsetX, t + cornerLength, cornerPaint);
        canvas.drawLine(r, t - cornerOffsetX,
                r - cornerLength, t - cornerOffsetX, cornerPaint);

        // Bottom-left
        canvas.drawLine(l - cornerOffsetX, b + cornerOffsetY,
                l - cornerOffsetX, b - cornerLength, cornerPaint);
        canvas.drawLine(l, b + cornerOffsetX,
                l + cornerLength, b + cornerOffsetX, cornerPaint);

        // Bottom-right
        canvas.drawLine(r + cornerOffsetX, b + cornerOffsetY,
                r + cornerOffsetX, b - cornerLength, cornerPaint);
        canvas.drawLine(r, b + cornerOffsetX,
                r - cornerLength, b + cornerOffsetX, cornerPaint);
    }

    /**
     * Splits the rectangle into thirds with two vertical and two horizontal lines. Example: left
     * 100 and width 300 give vertical lines at x 200 and x 300.
     */
    private void drawGridLines(Canvas canvas) {

        float l = CropEdge.LEFT.getPosition();
        float t = CropEdge.TOP.getPosition();
        float r = CropEdge.RIGHT.getPosition();
        float b = CropEdge.BOTTOM.getPosition();

        float step = CropEdge.getCropWidth() / 3f;
        canvas.drawLine(l + step, t,
                l + step, b, gridPaint);
        canvas.drawLine(r - step, t,
                r - step, b, gridPaint);

        float stepY = CropEdge.getCropHeight() / 3f;
        canvas.drawLine(l, t + stepY, r,
                t + stepY, gridPaint);
        canvas.drawLine(l, b - stepY, r,
                b - stepY, gridPaint);
    }

    /**
     * Pins the watermark at its intrinsic size to the bottom-right corner of the media bitmap
     * area. It needs watermark to have been loaded by applyBlurSettings.
     */
    private void drawWatermark(Canvas canvas, Rect bmpRect) {

        if (bmpRect == null) {
            return;
        }

        int wWidth = watermark.getIntrinsicWidth();
        int wHeight = watermark.getIntrinsicHeight();
        watermark.setBounds(bmpRect.right - wWidth, bmpRect.bottom - wHeight,
                bmpRect.right, bmpRect.bottom);
        watermark.draw(canvas);
    }

    /**
     * Converts every size to pixels for the current display. The touch radius comes from
     * GeometryUtils, the handle size is 6dp, and the corner offsets treat the
     * DrawingResources-derived values as dp.
     */
    private void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        touchRadius = GeometryUtils.getTouchRadius(context);
        handleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, metrics);

        // Initialize paint objects
        overlayPaint = DrawingResources.createOverlayPaint(context);

        gridPaint = DrawingResources.createGridPaint();

        maskPaint = DrawingResources.createMaskPaint(context);

        // bitmapPaint comes from the same factory as maskPaint; applyBlurSettings later gives the
        // two different colors.
        bitmapPaint = DrawingResources.createMaskPaint(context);
        cornerPaint = DrawingResources.createCornerPaint(context);

        cornerOffsetX = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleOffsetX, metrics);
        cornerOffsetY = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, handleOffsetY, metrics);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, metrics);
        gridMode = 1;

        handler = new Handler();
    }

    /**
     * Picks the rectangle in one of three ways. Pending bounds from setBoundingRect are applied
     * once and then cleared. With a fixed aspect ratio, the rectangle fills one dimension of the
     * bitmap and is centered on the view's center in the other. Otherwise each side is inset by
     * 10% of the bitmap size. Example: a bmpRect of 1000x800 puts the edges 100 in from the left
     * and right and 80 in from the top and bottom.
     */
    private void layoutBounds(Rect bmpRect) {

        if (!initialized) {
            initialized = true;
        }
        if (pendingBounds == null) {
            if (aspectRatioFixed) {
                float aspect = MathUtils.getRectAspectRatio(bmpRect);
                // The bitmap's ratio from MathUtils is above aspectScale, so height is the
                // limiting side: the rectangle takes the full bitmap height and its width is
                // derived from it.
                if (aspect > aspectScale) {

                    CropEdge.TOP.setPosition(bmpRect.top);
                    CropEdge.BOTTOM.setPosition(bmpRect.bottom);
                    float centerX = getWidth() / 2f;
                    float width = Math.max(40.0f, MathUtils.computeWidth(CropEdge.TOP.getPosition(), CropEdge.BOTTOM.getPosition(), aspectScale));
                    // A width of exactly 40 means the 40px minimum was applied. aspectScale is
                    // then recomputed to the ratio actually shown, so later aspect-locked drags
                    // stay consistent. Example: a height of 800 gives aspectScale 0.05.
                    if (width == 40.0f) {
                        aspectScale = width / (CropEdge.BOTTOM.getPosition() - CropEdge.TOP.getPosition());
                    }
                    CropEdge.LEFT.setPosition(centerX - (width / 2f));
                    CropEdge.RIGHT.setPosition(centerX + (width / 2f));
                } else {
                    CropEdge.LEFT.setPosition(bmpRect.left);
                    CropEdge.RIGHT.setPosition(bmpRect.right);
                    float centerY = getHeight() / 2f;
                    float height = Math.max(40.0f, MathUtils.computeHeight(CropEdge.LEFT.getPosition(), CropEdge.RIGHT.getPosition(), aspectScale));
                    if (height == 40.0f) {
                        // The same clamp in the other orientation: a full width of 1000 over the
                        // 40px minimum height gives aspectScale 25.
                        aspectScale = (CropEdge.RIGHT.getPosition() - CropEdge.LEFT.getPosition()) / height;
                    }
                    CropEdge.TOP.setPosition(centerY - (height / 2f));
                    CropEdge.BOTTOM.setPosition(centerY + (height / 2f));
                }
            } else {
                float offsetX = bmpRect.width() * 0.1f;
                float offsetY = bmpRect.height() * 0.1f;
                CropEdge.LEFT.setPosition(bmpRect.left + offsetX);
                CropEdge.TOP.setPosition(bmpRect.top + offsetY);
                CropEdge.RIGHT.setPosition(bmpRect.right - offsetX);
                CropEdge.BOTTOM.setPosition(bmpRect.bottom - offsetY);
            }
        } else {
            CropEdge.LEFT.setPosition(pendingBounds.left);
            CropEdge.TOP.setPosition(pendingBounds.top);
            CropEdge.RIGHT.setPosition(pendingBounds.right);
            CropEdge.BOTTOM.setPosition(pendingBounds.bottom);
            pendingBounds = null;
        }

    }

    /**
     * Static and reads the shared CropEdge values. Both sides must be at least 100px before onDraw
     * shows the grid.
     */
    public static boolean isLargeEnough() {
        return Math.abs(CropEdge.LEFT.getPosition() - CropEdge.RIGHT.getPosition()) >= 100
                && Math.abs(CropEdge.TOP.getPosition() - CropEdge.BOTTOM.getPosition()) >= 100;
    }

    // Drag Handling
    private void startDrag(float x, float y) {
        // Edges are read before the lock check because the handle search needs all four of them.
        float l = CropEdge.LEFT.getPosition();
        float t = CropEdge.TOP.getPosition();
        float r = CropEdge.RIGHT.getPosition();
        float b = CropEdge.BOTTOM.getPosition();

        // A locked overlay never grabs a handle, so later moves do nothing.
        if (locked) {
            activeElement = null;
            return;
        }

        // Find the handle under the touch point, if any.
        activeElement = GeometryUtils.findHandleAt(x, y, l, t, r, b, touchRadius);
        if (activeElement != null) {
            // The offset between the handle and the finger is stored so dragTo can add it back; a
            // grab slightly off a handle then does not snap the handle under the finger.
            touchOffset = GeometryUtils.computeTouchOffset(activeElement, x, y, l, t, r, b);
            invalidate();
        }
    }

    /**
     * Does nothing unless startDrag found a handle. The region clamps the new position against
     * bitmapRect with handleSize as its minimum-size input. The listener is told on every move,
     * not only when the drag ends.
     */
    private void dragTo(float x, float y) {
        if (activeElement != null) {
            // Preserve the grab offset so the handle does not jump.
            float adjX = x + (float) touchOffset.first;
            float adjY = y + (float) touchOffset.second;

            if (aspectRatioFixed) {
                activeElement.resizeWithAspect(adjX, adjY, aspectScale, bitmapRect, handleSize);
            } else {
                activeElement.resizeFree(adjX, adjY, bitmapRect, handleSize);
            }

            if (blurAreaListener != null) {
                blurAreaListener.onBlurAreaChanged();
            }

            invalidate();
        }
    }

    /**
     * Clearing the handle also hides the grid again in gridMode 1, hence the redraw.
     */
    private void endDrag() {
        if (activeElement != null) {
            activeElement = null;
            invalidate();
        }
    }

    // Public API
    public RectF getBoundingRect() {
        // A fresh snapshot in view coordinates; it is not offset by bitmapRect the way the blur
        // region is.
        return new RectF(
                CropEdge.LEFT.getPosition(),
                CropEdge.TOP.getPosition(),
                CropEdge.RIGHT.getPosition(),
                CropEdge.BOTTOM.getPosition()
        );
    }

    /**
     * Triggered when the overlay is attached to the window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Triggered when the overlay is detached from the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    // Drawing
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Layer order: blurred or masked regions first, then the watermark, then the grid, then
        // the outline and handles on top. Locking hides only the outline and handles.
        drawBlurredRegions(canvas, bitmapRect);

        if (watermarkEnabled) {
            drawWatermark(canvas, bitmapRect);
        }

        if (isLargeEnough()) {
            if (gridMode == 2) {
                drawGridLines(canvas);
            } else if (gridMode == 1 && activeElement != null) {
                drawGridLines(canvas);
            }
        }
        if (!locked) {
            // Draw crop rect
            canvas.drawRect(
                    CropEdge.LEFT.getPosition(),
                    CropEdge.TOP.getPosition(),
                    CropEdge.RIGHT.getPosition(),
                    CropEdge.BOTTOM.getPosition(),
                    overlayPaint
            );
            drawCornerHandles(canvas);
        }
    }

    /**
     * Recalculates handles when the view size changes.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes the edges for the new size; any pending bounds are consumed here.
        if (bitmapRect != null) {
            layoutBounds(bitmapRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled overlay reports touches as unhandled, so they pass to views below.
        if (!isEnabled()) {
            return false;
        }

        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startDrag(event.getX(), event.getY());

                    startDrag(event.getX(), event.getY());

                    // Calling performClick on the down event keeps accessibility click handling
                    // working for this custom touch handler.
                    performClick();
                    return true;

                case MotionEvent.ACTION_MOVE:
                    dragTo(event.getX(), event.getY());
                    // Stops scrolling parents from taking over the gesture mid-drag; the up or
                    // cancel case releases this.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent().requestDisallowInterceptTouchEvent(false);
                    endDrag();
                    return true;
            }
        } catch (NullPointerException ex) {
            return false;
        }
        return false;
    }

    @Override
    public boolean performClick() {
        // Always reports the click as handled.
        super.performClick();
        return true;
    }

    /**
     * Provides the base rotation of the associated media.
     */
    public void setBaseMediaRotation(int mediaRotation) {
        this.baseRotation = mediaRotation;
    }

    /**
     * Notifies the overlay when the media bitmap layout changes.
     */
    public void setBitmapRect(Rect bmpRect) {

        // A null rectangle is ignored and the previous one is kept. Any other call re-runs
        // layoutBounds, which resets the rectangle to its default placement unless bounds are
        // pending.
        if (bmpRect == null) {
            return;
        }
        this.bitmapRect = bmpRect;
        layoutBounds(bitmapRect);
    }

    public void setBlurBackground(boolean blurEnabled) {
        // Only a real change triggers a redraw.
        if (this.blurEnabled != blurEnabled) {
            this.blurEnabled = blurEnabled;
            invalidate();
        }
    }

    /**
     * No redraw; the next BlurTask and draw pick it up.
     */
    public void setBlurFilter(BlurSettings blurFilter) {
        this.blurFilter = blurFilter;

    }

    /**
     * Applies the edges at once and also keeps them as pendingBounds, so the next layoutBounds,
     * for example from setBitmapRect or a size change, restores them instead of the default
     * placement.
     */
    public void setBoundingRect(FloatRect rect) {
        CropEdge.LEFT.setPosition(rect.left);
        CropEdge.TOP.setPosition(rect.top);
        CropEdge.RIGHT.setPosition(rect.right);
        CropEdge.BOTTOM.setPosition(rect.bottom);
        pendingBounds = rect;

        invalidate();
    }

    public void setFixedAspectRatio(boolean fixed) {

        // Before the first layout this only stores the flag. Afterwards it re-lays out the
        // rectangle, replacing the current edges with the default for the new mode.
        this.aspectRatioFixed = fixed;
        if (initialized) {
            layoutBounds(bitmapRect);
            invalidate();
        }

    }

    public void setFlipped(boolean isFlipped) {
        this.flipped = isFlipped;
    }

    /**
     * Locks or unlocks the overlay interactions.
     */
    public void setLocked(boolean isLocked) {
        // Redraws so the outline and handles appear or disappear; startDrag checks the same flag.
        this.locked = isLocked;
        invalidate();
    }

    public void setOnBlurAreaUpdateListener(OnBlurAreaUpdateListener listener) {
        this.blurAreaListener = listener;
    }

    /**
     * Sets the rotation applied to the media bitmap.
     */
    public void setRotation(int rotation) {
        // An int overload that leaves View's own float rotation untouched; the value is only read
        // by BlurTask.
        this.rotation = rotation;
    }

    /**
     * Same relayout as after an aspect change: it discards the current edges unless bounds are
     * pending.
     */
    public void refresh() {
        if (initialized) {
            layoutBounds(bitmapRect);
            invalidate();
        }
    }

    /**
     * The flags are set on every call, but the paints are recolored only when blur is switched on.
     * The watermark is loaded only once, the first time it is wanted. It is looked up by name as a
     * raw resource, and the stream is closed in finally whether decoding succeeded or not. If the
     * lookup returns no id, openRawResource throws and the exception reaches the caller.
     */
    public void applyBlurSettings(Context context, boolean enableBlur, boolean enableWatermark) {
        this.blurEnabled = enableBlur;
        this.watermarkEnabled = enableWatermark;
        if (enableBlur) {
            maskPaint.setColor(Color.parseColor("#88ffffff"));
            bitmapPaint.setColor(Color.parseColor("#ffffff"));
            invalidate();
        }
        if (watermark == null && watermarkEnabled) {

            int resId = context.getResources().getIdentifier("watermark", "raw", context.getPackageName());
            InputStream watermarkStream = null;

            try {
                watermarkStream = context.getResources().openRawResource(resId);
                watermark = Drawable.createFromStream(watermarkStream, "watermark");
            } finally {
                if (watermarkStream != null) {
                    try {
                        watermarkStream.close();
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Needs bitmapRect to be set. The rectangle is converted to bitmap coordinates. Example: edges
     * at left 200 and top 300 with bitmapRect at (0,100) give a region starting at (200,200). The
     * task's output size is the view's measured size. mediaView is stored first, so the task reads
     * the view passed here.
     */
    public void updateBlurAsync(View mediaView) {
        this.mediaView = mediaView;
        if (!processing.get()) {
            Rect blurredRegion = new Rect((int) CropEdge.LEFT.getPosition() - bitmapRect.left, (int) CropEdge.TOP.getPosition() - bitmapRect.top,
                    (int) CropEdge.RIGHT.getPosition() - bitmapRect.left,
                    (int) CropEdge.BOTTOM.getPosition() - bitmapRect.top);
            this.getAsyncTaskRunner().execute(new BlurTask(this, blurredRegion, getMeasuredWidth(), getMeasuredHeight()));
        } else {
            pendingRedraw.set(true);
        }
    }

    /**
     * Notifies observers when the blurred area changes.
     */
    public interface OnBlurAreaUpdateListener {
        void onBlurAreaChanged();
    }

    /**
     * Runs in three stages: onPreExecute takes the frame, call() transforms it, and onResult hands
     * it to postResult. The view is held weakly, so a pending task does not keep it alive. Each
     * stage reads the view's current fields rather than copies taken at construction.
     */
    private static class BlurTask extends NoOpCallback {
        private Bitmap bitmap;
        private boolean ready = false;
        private final WeakReference viewRef;
        private final Rect rectangleToPixelate;
        private final int finalWidth;
        private final int finalHeight;

        BlurTask(BlurOverlayView overlay, Rect rectangle, int finalWidth, int finalHeight) {
            this.viewRef = new WeakReference<>(overlay);
            // processing is set before the runner executes the task, so any updateBlurAsync call
            // from here on only marks pendingRedraw.
            overlay.processing.set(true);
            this.rectangleToPixelate = rectangle;
            this.finalWidth = finalWidth;
            this.finalHeight = finalHeight;
        }

        /**
         * Pixelates by scaling down with filtering and back up without it, which produces square
         * blocks about blurIntensity pixels wide. Example, solid: a 300x200 region at intensity 10
         * becomes 30x20 (the height is 200/300 of 30), then 300x200 again. Example, surrounding: a
         * 1080x1920 view at intensity 20 becomes 54x96, then 1080x1920. Zero sizes are only
         * logged; the scaling call then throws and null is returned.
         */
        private Bitmap pixelate(Bitmap source, BlurSettings settings, int finalWidth, int finalHeight) {
            Bitmap result = null;
            Bitmap downscaledBitmap = null;
            Bitmap blurredBitmap = null;
            try {
                if (settings.blurSolid) {
                    int down_scaled_width = (int) (rectangleToPixelate.width() * 1.0 / settings.blurIntensity);
                    int down_scaled_height = (int) ((float) (rectangleToPixelate.height() * 1.0 / rectangleToPixelate.width()) * down_scaled_width);

                    if (rectangleToPixelate.width() == 0 || rectangleToPixelate.height() == 0) {
                        AppUtils2.logMessage("Problem while creating cropped bitmap for pixelate effect intensity=" + settings.blurIntensity + " rectangleToPixelate=" + rectangleToPixelate.toString());

                    }

                    if (down_scaled_width == 0 || down_scaled_height == 0) {
                        AppUtils2.logMessage("Problem while creating downscaledBitmap bitmap for pixelate effect intensity=" + settings.blurIntensity + " down_scaled_width=" + down_scaled_width + " down_scaled_height=" + down_scaled_height);

                    }

                    downscaledBitmap = Bitmap.createScaledBitmap(source, down_scaled_width, down_scaled_height, true);
                    blurredBitmap = Bitmap.createScaledBitmap(downscaledBitmap, rectangleToPixelate.width(), rectangleToPixelate.height(), false);

                } else {
                    int down_scaled_width = (int) (finalWidth * 1.0 / settings.blurIntensity);
                    int down_scaled_height = (int) ((float) (finalHeight * 1.0 / finalWidth) * down_scaled_width);

                    if (rectangleToPixelate.width() == 0 || rectangleToPixelate.height() == 0) {
                        AppUtils2.logMessage("Problem while creating cropped bitmap for pixelate effect intensity=" + settings.blurIntensity + " rectangleToPixelate=" + rectangleToPixelate.toString());

                    }

                    if (down_scaled_width == 0 || down_scaled_height == 0) {
                        AppUtils2.logMessage("Problem while creating downscaledBitmap bitmap for pixelate effect intensity=" + settings.blurIntensity + " down_scaled_width=" + down_scaled_width + " down_scaled_height=" + down_scaled_height);

                    }

                    downscaledBitmap = Bitmap.createScaledBitmap(source, down_scaled_width, down_scaled_height, true);
                    blurredBitmap = Bitmap.createScaledBitmap(downscaledBitmap, finalWidth, finalHeight, false);
                    result = blurredBitmap;

                }
                result = blurredBitmap;

            } catch (Exception ex) {
                AppUtils2.logMessage("Exception while pixelating bitmap");
                AppUtils2.logException(ex);
                return null;
            }
            try {
                // Inputs are recycled only after success, and never when they are themselves the
                // returned bitmap.
                if (source != result) {
                    source.recycle();
                }
                if (downscaledBitmap != result) {
                    downscaledBitmap.recycle();
                }
            } catch (Exception ex) {

            }

            return result;
        }

        /**
         * Surrounding mode rotates the whole frame about its center, optionally mirrors it, then
         * scales it to the view size; with no rotation or flip a single filtered scale is enough.
         * Solid mode crops rectangleToPixelate from the frame, after rotating or mirroring it when
         * needed. An OutOfMemoryError or any other exception returns whatever result has been
         * built so far, often null.
         */
        private Bitmap blurBitmap(BlurSettings settings, int rotation, boolean flipped, int finalWidth, int finalHeight) {
            Bitmap result = null;
            Bitmap blurredBitmap = null;
            try {
                if (!settings.blurSolid) {

                    if (rotation == 0 && !flipped) {
                        return Bitmap.createScaledBitmap(
                                bitmap,
                                finalWidth,
                                finalHeight,
                                true
                        );
                    }

                    Matrix matrix = new Matrix();
                    if (rotation != 0) {
                        // Rotating about the center keeps the bitmap's dimensions as the
                        // createBitmap call below uses them.
                        matrix.setRotate(rotation, (float) (bitmap.getWidth() / 2.0), (float) (bitmap.getHeight() / 2.0));
                    }

                    if (flipped) {
                        // Mirroring applies only at 0 or 180 degrees; at 90 or 270 a flipped frame
                        // is only rotated.
                        if (rotation == 0 || rotation == 180) {
                            matrix.postScale(-1, 1);
                        }
                    }

                    blurredBitmap = Bitmap.createBitmap(
                            bitmap,
                            0,
                            0,
                            bitmap.getWidth(),
                            bitmap.getHeight(),
                            matrix,
                            false
                    );
                    result = Bitmap.createScaledBitmap(
                            blurredBitmap,
                            finalWidth,
                            finalHeight,
                            false
                    );
                } else {

                    if (rotation == 0 && !flipped) {

                        try {
                            return Bitmap.createBitmap(bitmap, rectangleToPixelate.left,
                                    rectangleToPixelate.top, rectangleToPixelate.width(), rectangleToPixelate.height());
                        } catch (IllegalArgumentException ex) {
                            // The crop failed, typically because the region runs past the frame.
                            // Right and bottom are clamped to the frame size and the crop is
                            // retried. Example: a 720-wide frame with left 600 and right 800
                            // becomes right 720, width 120. The clamp changes the field itself, so
                            // pixelate's solid branch also sees the clamped size.
                            try {
                                if (rectangleToPixelate.left +
                                        rectangleToPixelate.width() >
                                        (bitmap.getWidth())) {
                                    rectangleToPixelate.right = bitmap.getWidth();
                                }
                                if (rectangleToPixelate.top +
                                        rectangleToPixelate.height() >
                                        (bitmap.getHeight())) {
                                    rectangleToPixelate.bottom = bitmap.getHeight();
                                }

                                result = Bitmap.createBitmap(bitmap, rectangleToPixelate.left,
                                        rectangleToPixelate.top, rectangleToPixelate.width(), rectangleToPixelate.height());
                            } catch (Exception ex1) {
                                AppUtils2.logException(ex1);
                            }
                        }


                    } else {
                        try {


                            Matrix matrix = new Matrix();
                            if (rotation != 0) {
                                matrix.setRotate(rotation, (float) (bitmap.getWidth() / 2.0),
                                        (float) (bitmap.getHeight() / 2.0));
                            }

                            if (flipped) {
                                if (rotation == 0 || rotation == 180) {
                                    matrix.postScale(-1, 1);
                                }
                            }

                            blurredBitmap = Bitmap.createBitmap(
                                    bitmap,
                                    0,
                                    0,
                                    bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    matrix,
                                    false
                            );


                            result = Bitmap.createBitmap(blurredBitmap, rectangleToPixelate.left,
                                    rectangleToPixelate.top, rectangleToPixelate.width(), rectangleToPixelate.height());

                        } catch (IllegalArgumentException ex) {
                            // An out-of-range crop of the transformed frame returns null here.
                            return result;
                        }
                    }
                }


            } catch (OutOfMemoryError error) {
                return result;
            } catch (Exception ex) {
                AppUtils2.logMessage("Exception while blurring bitmap");
                AppUtils2.logException(ex);
                return result;
            }
            try {
                // Frees the transformed full-frame copy; every failure path and the untransformed
                // fast paths have already returned above.
                blurredBitmap.recycle();
            } catch (OutOfMemoryError error) {

            } catch (Exception ex) {

            }
            return result;
        }

        /**
         * Nothing is ready while the filter is not enabled. Non-video media is otherwise always
         * ready. For a VideoView, the playback position must lie in the filter's [startTime,
         * endTime) window. Returns false once the view has been collected.
         */
        private boolean isMediaReady() {
            boolean result = false;
            if (viewRef != null) {
                BlurOverlayView view = (BlurOverlayView) viewRef.get();
                if (view != null && view.blurFilter != null && view.blurFilter.enabled) {
                    if (!(view.mediaView instanceof VideoView)) {
                        result = true;
                    } else {
                        if (((VideoView) view.mediaView).getCurrentPosition() < view.blurFilter.endTime &&
                                ((VideoView) view.mediaView).getCurrentPosition() >= view.blurFilter.startTime) {
                            result = true;
                        }
                    }
                }
            }

            return result;
        }

        /**
         * Takes the frame bitmap before call() runs. When not ready (outside the time window, or
         * the filter not enabled) it only switches the blur off and leaves bitmap null, and call()
         * then returns null.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();

            ready = isMediaReady();
            if (!ready) {
                // Not ready: the blur is switched off once and the view redrawn, and bitmap stays
                // null.
                if (((BlurOverlayView) viewRef.get()).blurEnabled) {
                    ((BlurOverlayView) viewRef.get()).blurEnabled = false;
                    ((BlurOverlayView) viewRef.get()).postInvalidate();
                }
            } else {
                ((BlurOverlayView) viewRef.get()).blurEnabled = true;

                if (((BlurOverlayView) viewRef.get()).mediaView instanceof VideoView) {

                    try {
                        // A frame grab that runs out of memory shows a toast and leaves bitmap
                        // null; the later steps then produce no blur.
                        bitmap = ((VideoView) ((BlurOverlayView) viewRef.get()).mediaView).getBitmap();
                    } catch (OutOfMemoryError ex) {
                        AppUtils.showToast("Low Memory, Can not generate preview", 1);
                    }

                } else if (((BlurOverlayView) viewRef.get()).mediaView instanceof ImageView) {
                    // Only a BitmapDrawable is used; other drawables leave bitmap null.
                    Drawable drawable = (((ImageView) ((BlurOverlayView) viewRef.get()).mediaView).getDrawable());
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                }
            }


        }

        @Override
        public void onResult(Object result) {
            // The runner's untyped result is cast and handed to postResult, which also decides
            // whether the chain goes on.
            postResult(((Bitmap) result));
        }

        @Override
        public Bitmap call() {

            // Uses the view's rotation, flip and filter as they are when call() runs. Returns null
            // when the view has been collected or onPreExecute found nothing ready.
            if (viewRef.get() != null && ready) {
                BlurSettings localSettings = ((BlurOverlayView) viewRef.get()).blurFilter;
                Bitmap bitmap = blurBitmap(localSettings, ((BlurOverlayView) viewRef.get()).rotation,
                        ((BlurOverlayView) viewRef.get()).flipped, this.finalWidth, this.finalHeight);
                // blurType 111 goes through a BlurEngine that is created on first need, stored on
                // the view and reused by later tasks, with blurIntensity × 10 as its argument; an
                // exception there yields null. Every other type is pixelated.
                if (localSettings.blurType == 111) {
                    try {
                        if (((BlurOverlayView) viewRef.get()).blurManager == null) {
                            ((BlurOverlayView) viewRef.get()).blurManager = new BlurEngine();
                        }

                        ((BlurOverlayView) viewRef.get()).blurManager.setBitmap(bitmap);
                        return ((BlurOverlayView) viewRef.get()).blurManager.blur(localSettings.blurIntensity * 10);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    return null;
                } else {
                    return pixelate(bitmap, localSettings, this.finalWidth, this.finalHeight);
                }
            }
            return null;
        }

        public void postResult(Bitmap bitmap) {
            if (viewRef != null) {
                BlurOverlayView view = (BlurOverlayView) viewRef.get();
                if (view != null) {

                    // The result is stored even when it is null; a null makes drawBlurredRegions
                    // fall back to the mask fill.
                    view.blurredBitmap = bitmap;
                    view.postInvalidate();

                    // When not ready (outside the filter's time range, or the filter not enabled)
                    // the blur is switched off and both flags are cleared, which ends the chain of
                    // tasks.
                    if (!isMediaReady()) {

                        if (view.blurEnabled) {
                            view.blurEnabled = false;
                            view.postInvalidate();
                        }
                        view.processing.set(false);
                        view.pendingRedraw.set(false);

                    } else if (view.pendingRedraw.get() ||
                            (view.blurFilter == null || view.blurFilter.enabled) &&
                                    view.mediaView instanceof VideoView && ((VideoView) view.mediaView).isPlaying()) {
                        // Another pass starts with the current edges when an update arrived while
                        // this task ran, or when the filter is enabled or absent and the VideoView
                        // reports isPlaying(). processing stays true, so updateBlurAsync keeps queueing
                        // instead of starting a parallel task.
                        view.pendingRedraw.set(false);
                        // Same conversion to bitmap coordinates as updateBlurAsync, using the
                        // edges as they are now.
                        Rect blurredRegion = new Rect((int) CropEdge.LEFT.getPosition() - view.bitmapRect.left, (int) CropEdge.TOP.getPosition() - view.bitmapRect.top,
                                (int) CropEdge.RIGHT.getPosition() - view.bitmapRect.left,
                                (int) CropEdge.BOTTOM.getPosition() - view.bitmapRect.top);
                        view.getAsyncTaskRunner().execute(new BlurTask(view, blurredRegion, view.getMeasuredWidth(), view.getMeasuredHeight()));
                    } else {
                        // Nothing is pending and no video is playing, so the chain ends; the next
                        // updateBlurAsync call starts a task directly.
                        view.processing.set(false);
                    }

                }


            }
        }


    }


}
