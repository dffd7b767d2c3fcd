/*
 * Draws a video trimming strip: a row of thumbnails taken from a video with
 * MediaMetadataRetriever, overlaid with two draggable handles whose positions are kept as
 * fractions, leftProgress and rightProgress, of the strip width. setVideoPath opens the retriever
 * and reads the duration; the first onDraw that finds no frames and no pending task calls
 * loadFrames(0), and each FrameExtractTask runs on the BackgroundRunner, appends its bitmap and
 * queues the next index, so thumbnails arrive one at a time. Touch drags on a handle or on the
 * range between them update the fractions, report them through TimelineListener and redraw.
 * setMode swaps between two stored pairs of fractions, and the shared LOCK keeps release from
 * freeing the retriever while a task reads from it.
 */
package com.briderio.videoandimageeditor.components;

import app.constants.EditorConstants;
import app.constants.NoOpCallback;
import res.ColorIds;
import app.util.AppUtils;
import app.util.BackgroundRunner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class VideoTimelineView extends View {

    /**
     * Static, so one lock covers every instance; release and FrameExtractTask.call both take it
     * around the retriever.
     */
    private static final Object LOCK = new Object();

    private BackgroundRunner taskRunner;

    private int frameCount;
    private int frameHeight;
    private Paint handlePaint;
    private float leftProgress;
    private boolean handlesVisible;
    /**
     * Told about new fractions only from touch drags; the setters change them silently.
     */
    private TimelineListener delegate;
    private boolean draggingWindow;
    private boolean draggingLeft;
    private MediaMetadataRetriever retriever;
    private float rightProgress;
    private boolean draggingRight;
    private long startTime;
    /**
     * Distance between the finger and the grabbed handle at touch down, subtracted while dragging
     * so the handle does not jump to the finger.
     */
    private float touchOffset;
    private int mode;
    private long endTime;
    private long videoDuration;
    /**
     * Finger x of the previous move while dragging the range; each move shifts the range by the
     * difference.
     */
    private float lastTouchX;
    private int frameWidth;
    private Paint shadePaint;
    /**
     * Time in milliseconds between consecutive thumbnails, set by loadFrames(0).
     */
    private long frameDuration;
    /**
     * Thumbnails in index order, drawn left to right; a null entry still takes a slot. The view
     * owns these bitmaps and recycles them when clearing.
     */
    private final ArrayList frames;

    /**
     * The task whose results are accepted; addFrame discards the output of any other task, so
     * replacing or nulling this field stops the running chain.
     */
    private NoOpCallback frameTask;

    /**
     * altLeft/altRight hold the MODE_NORMAL range while the other mode is shown, starting at the
     * full 0..1; savedLeft/savedRight hold the other mode's range while MODE_NORMAL is shown,
     * starting at 0.25..0.75.
     */
    private float altLeftProgress;
    private float altRightProgress;
    private float savedLeftProgress;
    private float savedRightProgress;

    public interface TimelineListener {
        void onLeftProgressChanged(float value);
        void onRightProgressChanged(float value);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.videoDuration = 0;
        this.leftProgress = 0.0f;
        this.rightProgress = 1.0f;

        this.altLeftProgress = 0.0f;
        this.altRightProgress = 1f;

        this.savedLeftProgress = 0.25f;
        this.savedRightProgress = 0.75f;

        this.draggingLeft = false;
        this.draggingRight = false;
        this.draggingWindow = false;
        this.touchOffset = 0.0f;
        this.lastTouchX = 0.0f;
        this.retriever = null;
        this.delegate = null;
        this.frames = new ArrayList<>();
        this.frameTask = null;
        this.frameDuration = 0;
        this.frameWidth = 0;
        this.frameHeight = 0;
        this.frameCount = 0;
        this.handlesVisible = false;
        this.startTime = 0;
        this.endTime = 0;

        this.init(context);
    }

    // Uses the whole video when no sub-range has been set.
    private long getTimeLineDuration() {
        if (this.startTime == 0 && (this.endTime == 0 || this.endTime == this.videoDuration)) {
            return this.videoDuration;
        }
        // Examples with a 10000 ms video: start 0 with end 0 or 10000 gives 10000; start 2000 with
        // end 0 gives 8000; start 2000 with end 6000 gives 4000.
        if (this.endTime == 0) {
            return this.videoDuration - this.startTime;
        }
        return this.endTime - this.startTime;
    }

    private void init(Context context) {

        this.handlePaint = new Paint();
        this.handlePaint.setColor(ContextCompat.getColor(context, ColorIds.TIMELINE_HANDLE));

        this.shadePaint = new Paint();
        // Semi-transparent black (alpha 0x99), used for the shaded overlays.
        this.shadePaint.setColor(0x99000000);

        this.mode = EditorConstants.PermissionCodes.MODE_NORMAL;

    }

    /**
     * Takes the finger x less touchOffset, clamps it between the left inset AppUtils.toPixels(16)
     * and minX, the right handle's current x, and stores the fraction of width past the inset.
     * With a 16 px inset and width 300, x 166 gives (166 - 16) / 300 = 0.5.
     */
    private void updateLeftProgress(float x, float width, int minX, boolean notify) {

        int px = (int)(x - this.touchOffset);
        if (px < AppUtils.toPixels(16)) {
            px = AppUtils.toPixels(16);
        } else if (px > minX) {
            px = minX;
        }

        this.leftProgress = (float)(px - AppUtils.toPixels(16)) / width;
        if (this.delegate != null && notify) {
            this.delegate.onLeftProgressChanged(this.leftProgress);
        }

    }

    /**
     * maxX arrives as the left handle's x and doubles as the result: a finger left of it leaves
     * the right handle on the left one, a finger past the end is capped at width plus the inset,
     * and anything in between is used as is. With a 16 px inset and width 300, x 400 gives (316 -
     * 16) / 300 = 1.0.
     */
    private void updateRightProgress(float x, int width, int maxX, boolean notify) {
        int px = (int)(x - this.touchOffset);
        if (px >= maxX) {
            if (px > width + AppUtils.toPixels(16)) {
                maxX = width + AppUtils.toPixels(16);
            } else {
                maxX = px;
            }
        }

        this.rightProgress = (float)(maxX - AppUtils.toPixels(16)) / width;
        if (this.delegate != null && notify) {
            this.delegate.onRightProgressChanged(this.rightProgress);
        }

    }

    private void loadFrames(int index) {
        // Without a retriever, nothing is queued. Each call makes a new task the current one and
        // runs it on the shared runner.
        if (this.retriever == null) {
            return;
        }

        if (index == 0) {
            // Index 0 lays out the row: frames 40 units tall, as many as fit in the width past the
            // inset, widened by ceil to fill it, each covering an equal slice of the timeline.
            // With 984 px free and 40 px frames, that gives 24 frames, 41 px wide, and for 12000
            // ms, 500 ms apart.
            this.frameHeight = AppUtils.toPixels(40);
            this.frameCount = (this.getMeasuredWidth() - AppUtils.toPixels(16)) / this.frameHeight;
            this.frameWidth = (int)Math.ceil((float)(this.getMeasuredWidth() - AppUtils.toPixels(16)) / this.frameCount);
            this.frameDuration = this.getTimeLineDuration() / this.frameCount;
        }

        this.frameTask = new FrameExtractTask(this, index);

        if (this.taskRunner == null) {
            // Created on first use and reused for every later frame.
            this.taskRunner = new BackgroundRunner();
        }

        this.taskRunner.execute(this.frameTask);

    }

    public float getLeftProgress() {
        return this.leftProgress;
    }

    public float getRightProgress() {
        return this.rightProgress;
    }

    /**
     * Switching to MODE_NORMAL stores the current range as the other mode's and restores the
     * normal one; switching away does the reverse. Setting the same mode twice in a row copies the
     * shown range into the other mode's slot.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == EditorConstants.PermissionCodes.MODE_NORMAL) {
            this.savedLeftProgress = this.leftProgress;
            this.savedRightProgress = this.rightProgress;
            this.leftProgress = this.altLeftProgress;
            this.rightProgress = this.altRightProgress;
        } else {
            this.altLeftProgress = this.leftProgress;
            this.altRightProgress = this.rightProgress;
            this.leftProgress = this.savedLeftProgress;
            this.rightProgress = this.savedRightProgress;
        }
        this.invalidate();
    }

    /**
     * Afterwards frames is empty and there is no task, so the next onDraw starts extraction again
     * from index 0.
     */
    public void clearFrames() {

        Iterator it = this.frames.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = (Bitmap)it.next();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        this.frames.clear();

        if (this.frameTask != null) {
            this.frameTask = null;
        }

        this.invalidate();
    }

    public void release() {

        // Freeing the retriever under LOCK means a running task either finishes its getFrameAtTime
        // first or finds the retriever null. Unlike clearFrames, this does not request a redraw.
        synchronized (LOCK) {
            try {
                if (this.retriever != null) {
                    this.retriever.release();
                    this.retriever = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Iterator it = this.frames.iterator();
        while (it.hasNext()) {
            Bitmap bitmap = (Bitmap)it.next();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        this.frames.clear();

        // With no current task, a result still in flight is recycled by addFrame instead of being
        // added.
        if (this.frameTask != null) {
            this.frameTask = null;
        }

    }

    public void setHandlesVisible(boolean visible) {
        if (this.handlesVisible != visible) {
            this.handlesVisible = visible;
            this.invalidate();
        }
    }

    /**
     * Resets the handles to the full range only when reset is true. Dropping the task and calling
     * loadFrames(0) restarts extraction from the new start time and duration.
     */
    public void setTimeRange(long start, long end, boolean reset) {

        this.startTime = start;
        this.endTime = end;

        if (reset) {
            this.leftProgress = 0f;
            this.rightProgress = 1f;
        }

        this.frames.clear();
        this.frameTask = null;
        this.loadFrames(0);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        int count;
        Bitmap bitmap;
        // Handle x positions are the inset plus the fraction of the drawable width; everything is
        // clipped to the strip from the inset to width plus 20 units, 44 units high.
        int width = this.getMeasuredWidth() - AppUtils.toPixels(36);
        float cropWidth = (float)width;
        int leftWidth = (int)(this.leftProgress * cropWidth) + AppUtils.toPixels(16);
        int rightWidth = (int)(cropWidth * this.rightProgress) + AppUtils.toPixels(16);

        canvas.save();

        canvas.clipRect(AppUtils.toPixels(16), 0, width + AppUtils.toPixels(20), AppUtils.toPixels(44));

        count = 0;
        // No frames and no task starts the first extraction; empty frames with a task pending
        // draws no thumbnails yet. Thumbnail i is drawn at the inset plus i times frameWidth.
        if (this.frames.isEmpty() && this.frameTask == null) {
            this.loadFrames(0);
        } else {
            Iterator it = this.frames.iterator();
            while (it.hasNext()) {
                bitmap = (Bitmap)it.next();
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, AppUtils.toPixels(16) + (float)(this.frameWidth * count), AppUtils.toPixels(2), null);
                }
                count++;
            }
        }

        // There are three looks: handles hidden shades the whole strip; MODE_NORMAL shades outside
        // the range and draws both handles with knobs and top and bottom bars joining them; the
        // other mode shades inside the range and frames the two outer parts, with knobs on the
        // inner edges.
        if (!this.handlesVisible) {
            canvas.drawRect(AppUtils.toPixels(16), 0, AppUtils.toPixels(20) + width,AppUtils.toPixels(44), this.shadePaint);
        } else if (this.mode == EditorConstants.PermissionCodes.MODE_NORMAL) {
            canvas.drawRect(AppUtils.toPixels(16), AppUtils.toPixels(2), (float)leftWidth,  AppUtils.toPixels(42), this.shadePaint);
            canvas.drawRect((float)(AppUtils.toPixels(4) + rightWidth),  AppUtils.toPixels(2), (float)(AppUtils.toPixels(16) + width + AppUtils.toPixels(4)), (float)AppUtils.toPixels(42), this.shadePaint);
            canvas.drawRect((float)leftWidth, 0, (float)(AppUtils.toPixels(2) + leftWidth),  AppUtils.toPixels(44), this.handlePaint);
            canvas.drawCircle((float)leftWidth, (float)(AppUtils.toPixels(22)), (float)(AppUtils.toPixels(10)), this.handlePaint);
            canvas.drawRect((float)( AppUtils.toPixels(2) + rightWidth), 0, (float)(AppUtils.toPixels(4) + rightWidth),  AppUtils.toPixels(44), this.handlePaint);
            canvas.drawCircle((float)( AppUtils.toPixels(2) + rightWidth), (float)(AppUtils.toPixels(22)), (float)(AppUtils.toPixels(10)), this.handlePaint);
            canvas.drawRect((float)( AppUtils.toPixels(2) + leftWidth), 0, (float)(AppUtils.toPixels(4) + rightWidth), (float)AppUtils.toPixels(2), this.handlePaint);
            canvas.drawRect((float)(leftWidth + AppUtils.toPixels(2)), (float)(AppUtils.toPixels(42)), (float)(rightWidth + AppUtils.toPixels(4)), (float)(AppUtils.toPixels(44)), this.handlePaint);
        } else {
            float left = (float)( AppUtils.toPixels(16));
            float left1 = (float) leftWidth;
            float right = (float)(AppUtils.toPixels(20) + width);
            float f2 = (float)( AppUtils.toPixels(2));
            float right1 = (float) rightWidth;
            canvas.drawRect(left1, 0, (float)( AppUtils.toPixels(2) + rightWidth), (float)(AppUtils.toPixels(44)), this.shadePaint);
            canvas.drawRect(left, 0, left1, f2, this.handlePaint);
            canvas.drawRect(left, (float)( AppUtils.toPixels(42)), left1, (float)( AppUtils.toPixels(44)), this.handlePaint);
            canvas.drawRect(left, 0, (float)(AppUtils.toPixels(16) + AppUtils.toPixels(2)), (float)( AppUtils.toPixels(44)), this.handlePaint);
            canvas.drawRect(left1, 0, (float)(leftWidth + AppUtils.toPixels(2)), (float)( AppUtils.toPixels(44)), this.handlePaint);
            canvas.drawRect(right1, 0, right, f2, this.handlePaint);
            canvas.drawRect(right1, (float)( AppUtils.toPixels(42)), (float)( AppUtils.toPixels(20) + width), (float)( AppUtils.toPixels(44)), this.handlePaint);
            canvas.drawRect(right1, 0, (float)( AppUtils.toPixels(2) + rightWidth), (float)( AppUtils.toPixels(44)), this.handlePaint);
            canvas.drawRect((float)( AppUtils.toPixels(18) + width), 0, (float)(width + AppUtils.toPixels(20)), (float)( AppUtils.toPixels(44)), this.handlePaint);
            canvas.drawCircle(left1, (float)(AppUtils.toPixels(22)), (float)(AppUtils.toPixels(10)), this.handlePaint);
            canvas.drawCircle((float)( AppUtils.toPixels(2) + rightWidth), (float)(AppUtils.toPixels(22)), (float)(AppUtils.toPixels(10)), this.handlePaint);
        }

        canvas.restore();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event == null) {
            return false;
        }

        float x = event.getX();
        float y = event.getY();

        int width = this.getMeasuredWidth() - AppUtils.toPixels(32);
        int rightWidth = width;
        float cropWidth = (float)rightWidth;
        int leftWidth = (int)(this.leftProgress * cropWidth) + AppUtils.toPixels(16);
        rightWidth = (int)(this.rightProgress * cropWidth) + AppUtils.toPixels(16);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // Down hits are tested in order, so when both handles sit within 12 units of the
            // finger the left one wins; a touch between them, clear of both tolerances, drags the
            // whole range. Anything else returns false and the event is not consumed.
            int tolerance = AppUtils.toPixels(12);
            if (x >= (leftWidth - tolerance) && x <= (leftWidth + tolerance) && y >= 0 && y <= this.getMeasuredHeight()) {
                this.draggingLeft = true;
                this.touchOffset = (float)((int)(x - (float)leftWidth));
                // Stops the parent, such as a scrolling container, from taking over the gesture
                // while dragging.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                this.invalidate();
                return true;
            } else if (x >= (rightWidth - tolerance) && x <= (rightWidth +tolerance) && y >= 0 && y <= this.getMeasuredHeight()) {
                this.draggingRight = true;
                this.touchOffset = (float)((int)(x - (float)rightWidth));
                this.getParent().requestDisallowInterceptTouchEvent(true);
                this.invalidate();
                return true;
            } else if (x > leftWidth + tolerance && x < rightWidth -tolerance) {
                this.draggingWindow = true;
                this.lastTouchX = x;
                this.touchOffset = 0;
                this.getParent().requestDisallowInterceptTouchEvent(true);
                this.invalidate();
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // Ends whichever drag is active; touchOffset is left as it was and is overwritten at
            // the next down.
            if (this.draggingLeft) {
                this.draggingLeft = false;
                return true;
            } else if (this.draggingRight) {
                this.draggingRight = false;
                return true;
            } else if (this.draggingWindow) {
                this.draggingWindow = false;
                this.lastTouchX = 0;
                return true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            if (this.draggingLeft) {
                // Each handle is clamped by the other's current pixel x, so they cannot cross.
                this.updateLeftProgress(x, cropWidth, rightWidth, true);
                this.invalidate();
                return true;
            } else if (this.draggingRight) {
                this.updateRightProgress(x, width, leftWidth, true);
                this.invalidate();
                return true;
            } else if (this.draggingWindow) {

                // Moves both handles together by the drag distance.
                int padding = AppUtils.toPixels(16);
                // Direction comes from comparing with the previous x. Moving left runs only while
                // the left handle is past the inset, and moving right only while the right handle
                // is short of the end; both updates use the positions from before the move as
                // their bounds.
                float delta = Math.abs(x - this.lastTouchX);
                if (this.lastTouchX > x) {
                    if (leftWidth > padding) {
                        this.updateLeftProgress(leftWidth - delta, cropWidth, rightWidth, true);
                        this.updateRightProgress(rightWidth - delta, width, leftWidth, true);
                    }
                } else if (rightWidth - padding < width) {
                    this.updateLeftProgress(leftWidth + delta, cropWidth, rightWidth, true);
                    this.updateRightProgress(rightWidth + delta, width, leftWidth, true);
                }
                // Storing the current x makes the next move use only the new increment.
                this.lastTouchX = x;
                this.invalidate();
                return true;
            }

        }

        return false;

    }

    /**
     * Only the stored slots are reset; the shown fractions and the display stay as they are.
     */
    public void resetProgress() {
        this.altLeftProgress = 0.0f;
        this.altRightProgress = 1f;
        this.savedLeftProgress = 0.25f;
        this.savedRightProgress = 0.75f;
    }

    public void setDelegate(TimelineListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Sets the value unclamped and without notifying the delegate.
     */
    public void setLeftProgress(float leftProgress) {
        this.leftProgress = leftProgress;
        this.invalidate();
    }

    public void setRightProgress(float rightProgress) {
        this.rightProgress = rightProgress;
        this.invalidate();
    }

    /**
     * Releases the previous retriever and frames before opening the new path. A missing or
     * non-numeric duration throws and is caught, leaving videoDuration at its previous value.
     */
    public void setVideoPath(String path) {

        this.release();
        this.retriever = new MediaMetadataRetriever();

        try {
            this.retriever.setDataSource(path);
            this.videoDuration = Long.parseLong(this.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            this.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Extracts one thumbnail frame in the background, then queues the next one.
    private static class FrameExtractTask extends NoOpCallback {

        /**
         * Held weakly so a queued task does not keep the view alive; call returns null once the
         * view has been collected.
         */
        private final WeakReference viewRef;
        private final int frameIndex;

        FrameExtractTask(VideoTimelineView view, int index) {
            this.viewRef = new WeakReference(view);
            this.frameIndex = index;
        }

        @Override
        public void onResult(Object bitmap) {
            this.addFrame((Bitmap)bitmap);
        }

        @Override
        public Bitmap call() {

            if (this.viewRef.get() == null) {
                return null;
            }

            Bitmap bitmap = null;
            try {
                VideoTimelineView view = (VideoTimelineView)this.viewRef.get();
                synchronized (LOCK) {
                    if (view.retriever != null) {
                        // The frame time is in milliseconds and getFrameAtTime takes microseconds:
                        // start 2000, frameDuration 500 and index 3 ask for 3500 ms, or 3500000.
                        bitmap = view.retriever.getFrameAtTime((view.startTime + (view.frameDuration * this.frameIndex)) * 1000);
                    }
                }
                if (bitmap != null) {
                    Bitmap frame = Bitmap.createBitmap(view.frameWidth, view.frameHeight, bitmap.getConfig());
                    Canvas canvas = new Canvas(frame);
                    float scaleX = (float)view.frameWidth / (float)bitmap.getWidth();
                    float scaleY = (float)view.frameHeight / (float)bitmap.getHeight();
                    // The larger ratio makes the scaled image cover the whole slot: 1920x1080 into
                    // 41x40 gives max(0.021, 0.037) = 0.037, about 71x40.
                    float value = Math.max(scaleX, scaleY);
                    int width = (int)((float)bitmap.getWidth() * value);
                    int height = (int)((float)bitmap.getHeight() * value);
                    Rect srcRect, destRect;
                    // Frame 0 drops 10 units from the source's right side and shifts the
                    // destination 10 units right.
                    if (this.frameIndex == 0) {
                        srcRect = new Rect(0, 0, bitmap.getWidth() - AppUtils.toPixels(10), bitmap.getHeight());
                        destRect = new Rect((view.frameWidth - width) / 2 + AppUtils.toPixels(10), (view.frameHeight - height) / 2, width + AppUtils.toPixels(10), height);
                    } else {
                        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        destRect = new Rect((view.frameWidth - width) / 2, (view.frameHeight - height) / 2, width, height);
                    }
                    canvas.drawBitmap(bitmap, srcRect, destRect, null);
                    // Only the scaled copy is kept, so the full-size source is recycled here.
                    bitmap.recycle();
                    bitmap = frame;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        /**
         * A result from a task that is no longer the view's current one is recycled and dropped.
         * Otherwise it is appended, even when null, and while frameIndex is below frameCount the
         * next index is queued, so indices 0 through frameCount are fetched, frameCount + 1 frames
         * in all.
         */
        public void addFrame(Bitmap frame) {
            if (this.viewRef.get() != null) {
                if (((VideoTimelineView)this.viewRef.get()).frameTask != this) {
                    if (frame != null) {
                        frame.recycle();
                    }
                    return;
                }
                ((VideoTimelineView)this.viewRef.get()).frames.add(frame);
                ((VideoTimelineView)this.viewRef.get()).invalidate();
                if (this.frameIndex < ((VideoTimelineView)this.viewRef.get()).frameCount) {
                    ((VideoTimelineView)this.viewRef.get()).loadFrames(this.frameIndex + 1);
                }
            }
        }

    }

}
